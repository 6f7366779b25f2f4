package mobi.alriro.ffplayerlib.player;

import android.os.Handler;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * Shows one transition: plays the project from half a second before a part's head transition
 * until the transition is over, then pauses and tells the listener.
 */
public class PreTransitionHandler {

    public interface PreviewListener {
        void onPreviewTransEnd();
    }

    private static final long LEAD_IN_MS = 500;
    private static final long POLL_MS = 30;

    private final Project project;
    private final OESPlayView playView;
    private final PartPlayer player;
    private final Handler handler = new Handler();
    private PreviewListener listener;
    private boolean previewing;
    private long endTime;

    private final Runnable watcher = new Runnable() {
        @Override
        public void run() {
            if (!previewing) {
                return;
            }
            // PartPlayer is playing while isPaused() is true; a pending seek still shows the old
            // time.
            if (player.seekPending || (player.isPaused() && player.currentTimeMs < endTime)) {
                handler.postDelayed(this, POLL_MS);
                return;
            }
            finish();
            if (listener != null) {
                listener.onPreviewTransEnd();
            }
        }
    };

    public PreTransitionHandler(Project project, OESPlayView playView, PartPlayer player) {
        this.project = project;
        this.playView = playView;
        this.player = player;
    }

    /**
     * Returns false, and plays nothing, when the part has no head transition or is the first part.
     */
    public boolean start(VideoPart part, PreviewListener listener) {
        int index = project.indexOfVideoPart(part);
        if (part == null || part.getHeadTransition() == null || index <= 0) {
            return false;
        }
        finish();
        long partStart = 0;
        for (int i = 0; i < index; i++) {
            partStart += project.getVideoPart(i).getLengthInTime();
        }
        this.listener = listener;
        endTime = partStart + part.getHeadTransition().getDuration();
        previewing = true;
        player.seekToTime(Math.max(0, partStart - LEAD_IN_MS));
        // PartPlayer.pause() starts playback.
        player.pause();
        handler.postDelayed(watcher, POLL_MS);
        return true;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * Stops a running preview where it is, without calling the listener.
     */
    public void finish() {
        handler.removeCallbacks(watcher);
        if (previewing) {
            previewing = false;
            // PartPlayer.resume() pauses playback.
            player.resume();
            playView.requestRender();
        }
    }
}
