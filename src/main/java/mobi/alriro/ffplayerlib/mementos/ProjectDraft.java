package mobi.alriro.ffplayerlib.mementos;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A saved project: one file holding the latest ProjectMemento, written with Java serialization.
 */
public class ProjectDraft {
    private final File file;
    private ProjectMemento nowMemento;
    private boolean loaded;

    ProjectDraft(File file) {
        this.file = file;
    }

    /**
     * Reads the file once; a file that is missing or does not read back leaves no memento.
     */
    private synchronized void load() {
        if (loaded) return;
        loaded = true;
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            Object o = in.readObject();
            if (o instanceof ProjectMemento) {
                nowMemento = (ProjectMemento) o;
            }
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            e.printStackTrace();
            nowMemento = null;
        }
    }

    synchronized void save() throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Written to a temporary file first, so a failed write never damages the old draft.
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeObject(nowMemento);
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot replace " + file);
        }
        loaded = true;
    }

    synchronized void setNowMemento(ProjectMemento memento) {
        nowMemento = memento;
        loaded = true;
    }

    public ProjectMemento getNowMemento() {
        load();
        return nowMemento;
    }

    /**
     * True when the draft's file cannot be read back into a project.
     */
    public boolean checkDamage() {
        return getNowMemento() == null;
    }

    /**
     * The project's duration in ms, 0 for a damaged draft.
     */
    public long getTime() {
        ProjectMemento m = getNowMemento();
        return m == null ? 0 : m.getDuration();
    }

    public void delProjectDraft() {
        file.delete();
    }

    File getFile() {
        return file;
    }
}
