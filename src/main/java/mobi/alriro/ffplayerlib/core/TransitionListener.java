/*
 * Callback contract for transitions that adds start, per-tick play time and end notifications to
 * the part-change callbacks it extends.
 */
package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.part.ChangePartListener;
import mobi.alriro.ffplayerlib.part.VideoPart;

public interface TransitionListener extends ChangePartListener {
    void endTransition(VideoTransition transition);

    void playTransition(long playTimeMs);

    void startTransition(VideoTransition transition, VideoPart currentPart);
}
