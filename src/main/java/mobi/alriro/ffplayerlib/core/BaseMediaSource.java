/*
 * Empty abstract base type with no members or behavior.
 */
package mobi.alriro.ffplayerlib.core;

public abstract class BaseMediaSource {

}
