package mobi.alriro.ffplayerlib.mementos;

import java.io.IOException;

import mobi.alriro.ffplayerlib.core.Project;

/**
 * The draft being edited, handed from the draft list to the editor.
 */
public class ProjectDraftHolder {
    private static ProjectDraft projectDraft;

    /**
     * Null starts a new project, which gets its own draft on the first save.
     */
    public static void SetProjectDraft(ProjectDraft draft) {
        projectDraft = draft;
    }

    public static ProjectDraft GetProjectDraft() {
        return projectDraft;
    }

    /**
     * Saves the project's current state as the draft's latest memento and writes it to disk.
     */
    public static synchronized void ReplaceLatestMemento(Project project) {
        if (project == null) return;
        if (projectDraft == null) {
            projectDraft = ProjectDraftManager.getInstance().createDraft();
        }
        projectDraft.setNowMemento(project.createMemento());
        try {
            projectDraft.save();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
