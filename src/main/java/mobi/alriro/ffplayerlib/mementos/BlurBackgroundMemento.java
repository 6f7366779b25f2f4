package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

/**
 * Snapshot of a background made by blurring the frame itself.
 */
public class BlurBackgroundMemento extends BackgroundMemento {

    private static final long serialVersionUID = 1L;

    @Override
    public BackgroundRes createBackgroundRes() {
        return new BlurBackgroundRes();
    }
}
