/*
 * Holds a plain colour background as an int colour next to the fields inherited from
 * BackgroundMemento, and makes a new ColorBackgroundRes when asked.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;

/**
 * Snapshot of a plain colour background.
 */
public class ColorBackgroundMemento extends BackgroundMemento {

    private static final long serialVersionUID = 1L;

    /**
     * The colour is stored as a single int.
     */
    private int color;

    @Override
    public BackgroundRes createBackgroundRes() {
        return new ColorBackgroundRes();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
