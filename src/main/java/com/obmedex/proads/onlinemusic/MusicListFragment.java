/*
 * Shows either the MusicManager resource list or the device music from MusicInfoProvider in a
 * DownloadListAdapter, and previews the selected track with a MusicPlayService. Selecting a row
 * resets the range to the whole track and makes sure a playable file exists, copying a bundled
 * track out of the assets on first use. It then reports the selection and range to the
 * StartPlayListener and starts playback. While playing, a ticker on the main Handler pushes
 * progress to the adapter and seeks back to startTime near endTime. The row listener, the range
 * listener and the ticker all share isPlay, startTime and endTime, and musicType is read only in
 * onCreateView, so setMusicType must come first.
 */
package com.obmedex.proads.onlinemusic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmedex.proads.onlinemusic.service.MusicPlayService;
import com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView;
import com.obmedex.proads.onlinemusic.widgets.adapter.DownloadListAdapter;
import com.obmedex.proads.onlinemusic.widgets.adapter.MusicInfoProvider;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.MusicManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * A list of music to pick from: the bundled tracks (ASSETS) or the music on the device (NATIVE).
 * Selecting a row plays it and reports it; the range bar sets the part that is used and that the
 * preview loops over.
 */
public class MusicListFragment extends Fragment {

    public enum MusicType {
        ASSETS, NATIVE
    }

    public interface StartPlayListener {
        void onStartPlay(MusicListFragment f);

        void onMusicTime(long start, long end);

        void onSelectMusicRes(MusicRes res);
    }

    /**
     * The loop goes back to the range start this long before the range end, one tick early.
     */
    private static final long LOOP_MARGIN = 550;
    /**
     * Delay between ticker runs in ms; LOOP_MARGIN is 50 ms longer, so a tick normally lands
     * inside the margin before playback passes endTime.
     */
    private static final long TICK = 500;

    private MusicType musicType = MusicType.ASSETS;
    private StartPlayListener startPlayListener;
    /**
     * Replaced in onCreateView, and the adapter is given this exact list instance.
     */
    private List<MusicRes> resList = new ArrayList<>();
    private DownloadListAdapter adapter;
    private MusicPlayService playService;
    private Handler handler = new Handler();
    /**
     * Chosen range in ms: reset to 0 and the track's total time on each selection, then moved by
     * the range bar callbacks.
     */
    private long startTime, endTime;
    /**
     * True only while a preview runs with a ticker scheduled; the ticker returns without reposting
     * as soon as it reads false.
     */
    private boolean isPlay;

    public void setMusicType(MusicType musicType) {
        this.musicType = musicType;
    }

    public void setStartPlayListener(StartPlayListener listener) {
        startPlayListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        playService = new MusicPlayService(getContext());
        if (musicType == MusicType.ASSETS) {
            // A new ArrayList, so the adapter rows do not share the manager's list object.
            resList = new ArrayList<>(MusicManager.getInstance().getResList());
        } else {
            resList = new MusicInfoProvider(getContext()).getList();
        }
        adapter = new DownloadListAdapter(getContext(), resList, false);
        adapter.setListener(new ListListener());
        adapter.setOnMusicPlayControllerListener(new RangeListener());
        recyclerView.setAdapter(adapter);
        // An empty list shows the no_music view instead of rows.
        view.findViewById(R.id.no_music).setVisibility(resList.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Stops the preview; the selection stays.
     */
    public void stop() {
        isPlay = false;
        // Dropping the pending tick, together with isPlay false, keeps the ticker from seeking a
        // player that is being stopped.
        handler.removeCallbacks(ticker);
        if (playService != null) {
            playService.stop();
        }
        if (adapter != null) {
            adapter.cancelPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stop();
    }

    private void play(long from) {
        if (startPlayListener != null) {
            startPlayListener.onStartPlay(this);
        }
        // keepOn loads the current path if needed and resumes, while seekTo acts only on a
        // prepared player, so the seek has to come after keepOn.
        playService.keepOn();
        playService.seekTo(from);
        // If loading failed nothing plays, and no ticker is started.
        isPlay = playService.isPlaying();
        if (isPlay) {
            adapter.setPauseImg();
            // Removing before posting keeps a single ticker chain even when play runs while a tick
            // is already queued.
            handler.removeCallbacks(ticker);
            handler.postDelayed(ticker, TICK);
        }
    }

    private void pause() {
        isPlay = false;
        handler.removeCallbacks(ticker);
        playService.pause();
        adapter.setPlayImg();
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!isPlay) {
                return;
            }
            long now = playService.getPlayTime();
            adapter.setNowPlayTime(now);
            // Loops back when within LOOP_MARGIN of endTime or when the player has stopped on its
            // own; for a range of 10000 to 40000 ms, a tick reading 39500 is at least 39450, so it
            // seeks to 10000.
            if (now >= endTime - LOOP_MARGIN || !playService.isPlaying()) {
                playService.keepOn();
                playService.seekTo(startTime);
            }
            // Reposts itself until isPlay turns false or stop or pause remove it.
            handler.postDelayed(this, TICK);
        }
    };

    private void reportTime() {
        if (startPlayListener != null) {
            startPlayListener.onMusicTime(startTime, endTime);
        }
    }

    /**
     * A bundled track is played and used from its native copy, which is written from the assets
     * the first time. Null when the file is not there and cannot be made.
     */
    private String nativePath(MusicRes res) {
        String path = res.getMusicNativePath();
        // Returns the stored path as it is when there is none, when the file already exists, or
        // when the track has no assets source; only a bundled track whose file is missing gets
        // copied.
        if (path == null || new File(path).exists() || res.getMusicAssetsPath() == null
                || res.getMusicAssetsPath().isEmpty()) {
            return path;
        }
        Context context = getContext();
        File out = new File(path);
        // Copying into a .part file and renaming it means an interrupted copy never leaves a
        // truncated file at the final path, which the exists check above would accept.
        File part = new File(path + ".part");
        try {
            File dir = out.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            try (InputStream in = context.getAssets().open(res.getMusicAssetsPath());
                 OutputStream os = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
            }
            if (part.renameTo(out)) {
                return path;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after an exception or a failed rename; the partial copy is removed and null
        // tells the caller there is nothing to play.
        part.delete();
        return null;
    }

    private class ListListener implements DownloadListAdapter.DownloadAdapterListener {
        @Override
        public void clickPlayButton(View view) {
            if (isPlay) {
                pause();
            } else {
                long now = playService.getPlayTime();
                // Resumes from the current position only when it lies inside the range; otherwise
                // playback restarts at startTime. For a range of 0 to 30000, position 29600 is at
                // least 29450, so play starts at 0.
                play(now < startTime || now >= endTime - LOOP_MARGIN ? startTime : now);
            }
        }

        @Override
        public void copy(int position) {
        }

        @Override
        public void delete(int position) {
        }

        @Override
        public boolean isPlay() {
            return isPlay;
        }

        @Override
        public void startPlayMusicRes(MusicRes res) {
            // Stops the previous track's ticker and player before the range and path change.
            stop();
            startTime = 0;
            endTime = res.getMusicTotalTime();
            adapter.setTotalTimeStr(endTime);
            String path = nativePath(res);
            // Set even when null, so the service releases the previous track's player.
            playService.setCurrentMusicPath(path);
            // With no playable file the selection is not reported and nothing plays.
            if (path == null) {
                return;
            }
            if (startPlayListener != null) {
                startPlayListener.onSelectMusicRes(res);
            }
            reportTime();
            play(0);
        }

        @Override
        public void stopPlayMusicRes(MusicRes res) {
            stop();
        }

        @Override
        public void use(MusicRes res) {
        }
    }

    private class RangeListener implements PlayMusicControllerNewView.OnMusicPlayControllerListener {
        @Override
        public void onStartTime(long time) {
            startTime = time;
            reportTime();
        }

        @Override
        public void onEndTime(long time) {
            endTime = time;
            reportTime();
        }

        @Override
        public void onScrollChangePlayTime(long time) {
        }

        @Override
        public void onScrollPlayBefore() {
            // Pauses while the range handles are dragged; onScrollPlayAfter then restarts
            // playback.
            if (isPlay) {
                pause();
            }
        }

        @Override
        public void onScrollPlayAfter() {
            // Restarts from the new startTime even if the preview was paused before the drag.
            play(startTime);
        }
    }
}
