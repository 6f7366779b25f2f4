package mobi.alriro.ffplayerlib.mementos;

/**
 * Snapshot of an ImageVideoPart; its type tells the restore to open the path as an image.
 */
public class ImageVideoPartMemento extends VideoPartMemento {

    private static final long serialVersionUID = 1L;
}
