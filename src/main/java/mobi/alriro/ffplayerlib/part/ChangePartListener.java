package mobi.alriro.ffplayerlib.part;

/**
 * Told when playback moves from one video part to another; oldPart is null for the first part.
 */
public interface ChangePartListener {
    void onChange(VideoPart oldPart, VideoPart newPart);
}
