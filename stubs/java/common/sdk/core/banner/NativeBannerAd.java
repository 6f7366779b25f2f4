// Stand-in for an outside regional ad SDK's native banner (not available); never created.
package common.sdk.core.banner;

public class NativeBannerAd {
    public void onDestroy() {
    }
}
