/*
 * Keeps a single static holder; each setInstance call replaces the one before.
 */
package mobi.alriro.ffplayerlib.tools;

public class InstanceHolder {
    public static void setInstance(InstanceHolder holder){
        instance=holder;
    }
    private static InstanceHolder instance;
}
