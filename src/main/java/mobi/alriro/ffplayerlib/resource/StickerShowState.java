package mobi.alriro.ffplayerlib.resource;

import android.graphics.Matrix;

import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;

/**
 * One keyframe of a sticker: from startTime on it is drawn through matrix. first marks the
 * keyframe the sticker was placed with.
 */
public class StickerShowState {
    public long startTime;
    public Matrix matrix = new Matrix();
    public boolean first;

    public StickerShowStateMemento createMemento() {
        StickerShowStateMemento m = new StickerShowStateMemento();
        m.setStartTime(startTime);
        float[] values = new float[9];
        matrix.getValues(values);
        m.setMatrix(values);
        m.setFirst(first);
        return m;
    }

    public void restoreFromMemento(StickerShowStateMemento m) {
        startTime = m.getStartTime();
        matrix = new Matrix();
        if (m.getMatrix() != null) {
            matrix.setValues(m.getMatrix());
        }
        first = m.isFirst();
    }
}
