package mobi.alriro.ffplayerlib.mementos;

/**
 * An object that can save its state to a memento and take it back.
 */
public interface ObjectOriginator {
    ObjectMemento createMemento();

    void restoreFromMemento(ObjectMemento memento);

    long getOriginatorMark();
}
