package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

import nobo.svideop.lib.resource.WBImageRes;

/**
 * What fills the canvas around the video. Each kind saves itself to a BackgroundMemento that
 * builds the same kind back.
 */
public abstract class BackgroundRes extends WBImageRes implements ObjectOriginator {

    /**
     * Copies the fields every background shares into a memento.
     */
    protected <T extends BackgroundMemento> T fillMemento(T m) {
        m.setName(getName());
        m.setImageFileName(getImageFileName());
        m.setImageType(getImageType());
        m.setFitType(getFitType());
        return m;
    }

    protected void restoreBase(BackgroundMemento m) {
        setName(m.getName());
        setImageFileName(m.getImageFileName());
        setImageType(m.getImageType());
        if (m.getFitType() != null) {
            setFitType(m.getFitType());
        }
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }
}
