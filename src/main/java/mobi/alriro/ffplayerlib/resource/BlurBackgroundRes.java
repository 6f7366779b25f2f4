/*
 * A background kind that is saved and restored through a BlurBackgroundMemento.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.BlurBackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * A background made from the video frame itself, blurred.
 */
public class BlurBackgroundRes extends BackgroundRes {
    /**
     * Starts at 5 and has no setter. The memento round trip copies only the shared fields, so the
     * radius stays at 5.
     */
    private int blurRadius = 5;

    public int getBlurRadius() {
        return blurRadius;
    }

    @Override
    public ObjectMemento createMemento() {
        return fillMemento(new BlurBackgroundMemento());
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof BlurBackgroundMemento) {
            restoreBase((BlurBackgroundMemento) memento);
        }
    }
}
