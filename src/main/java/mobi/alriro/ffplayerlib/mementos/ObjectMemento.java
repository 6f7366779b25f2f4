package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;

/**
 * Base of every snapshot. Drafts are written with Java serialization, so every field of a
 * memento must be serializable.
 */
public class ObjectMemento implements Serializable {

    private static final long serialVersionUID = 1L;

    private long originatorMark;

    public long getOriginatorMark() {
        return originatorMark;
    }

    public void setOriginatorMark(long originatorMark) {
        this.originatorMark = originatorMark;
    }
}
