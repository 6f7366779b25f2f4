/*
 * A background kind that holds one ARGB colour int. It draws the colour into a bitmap and saves it
 * beside the shared fields in a ColorBackgroundMemento.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import mobi.alriro.ffplayerlib.mementos.ColorBackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * A background of one plain colour.
 */
public class ColorBackgroundRes extends BackgroundRes {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * A small bitmap of the colour; it is stretched over the canvas.
     */
    @Override
    public Bitmap getLocalImageBitmap() {
        // A new 16 by 16 ARGB_8888 bitmap is made on every call and filled with the colour.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Override
    public ObjectMemento createMemento() {
        ColorBackgroundMemento m = fillMemento(new ColorBackgroundMemento());
        m.setColor(color);
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Other memento types are ignored, which leaves every field as it was.
        if (memento instanceof ColorBackgroundMemento) {
            restoreBase((ColorBackgroundMemento) memento);
            color = ((ColorBackgroundMemento) memento).getColor();
        }
    }
}
