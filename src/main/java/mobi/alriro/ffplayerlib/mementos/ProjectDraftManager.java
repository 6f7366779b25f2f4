/*
 * Keeps the in-memory list of project drafts, which are stored as ".draft" files in a "drafts"
 * folder under the app's files dir. searchNativeDrafts rebuilds the list from disk with the newest
 * file first. createDraft puts a new draft at the front, and getCount, getDraft and
 * delProjectDraft read or change the same list under the instance lock. The single instance is
 * created lazily by getInstance.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerConfig;

/**
 * The drafts found in the app's files dir, newest first.
 */
public class ProjectDraftManager {
    static final String DRAFT_DIR = "drafts";
    static final String DRAFT_SUFFIX = ".draft";

    private static ProjectDraftManager instance;
    private List<ProjectDraft> drafts = new ArrayList<>();

    private ProjectDraftManager() {
    }

    public static synchronized ProjectDraftManager getInstance() {
        if (instance == null) {
            instance = new ProjectDraftManager();
        }
        return instance;
    }

    /**
     * PlayerConfig.appContext must be set before any call, and the folder is not created here.
     */
    static File getDraftDir() {
        return new File(PlayerConfig.appContext.getFilesDir(), DRAFT_DIR);
    }

    /**
     * Rescans the draft folder and reads every draft, so later checks need no disk access.
     */
    public void searchNativeDrafts() {
        // listFiles gives null when the folder is missing or cannot be listed; that case becomes
        // an empty list below.
        File[] files = getDraftDir().listFiles((dir, name) -> name.endsWith(DRAFT_SUFFIX));
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts by descending modification time, so the newest draft
                // ends up at index 0.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<ProjectDraft> found = new ArrayList<>();
        for (File f : list) {
            ProjectDraft draft = new ProjectDraft(f);
            draft.checkDamage();
            found.add(draft);
        }
        // Files are read without the lock and only the swap of the finished list is guarded, so
        // readers see either the whole old list or the whole new one.
        synchronized (this) {
            drafts = found;
        }
    }

    public synchronized int getCount() {
        return drafts.size();
    }

    /**
     * Null for an index out of range.
     */
    public synchronized ProjectDraft getDraft(int index) {
        if (index < 0 || index >= drafts.size()) {
            return null;
        }
        return drafts.get(index);
    }

    /**
     * Only drops the draft from the list; no file is deleted here.
     */
    public synchronized void delProjectDraft(ProjectDraft draft) {
        drafts.remove(draft);
    }

    /**
     * A new, empty draft named by the current time, listed first.
     */
    synchronized ProjectDraft createDraft() {
        // The name is the current time in milliseconds: at 1234567 ms the file is 1234567.draft.
        // Nothing is written to disk until the draft is saved.
        File file = new File(getDraftDir(), System.currentTimeMillis() + DRAFT_SUFFIX);
        ProjectDraft draft = new ProjectDraft(file);
        drafts.add(0, draft);
        return draft;
    }
}
