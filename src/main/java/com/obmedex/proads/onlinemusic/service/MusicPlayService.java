package com.obmedex.proads.onlinemusic.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one music file (a path or a content:// URI) through MediaPlayer. Times are in ms.
 */
public class MusicPlayService {

    private final Context context;
    private MediaPlayer player;
    private String currentMusicPath;
    private boolean prepared;

    public MusicPlayService(Context context) {
        this.context = context;
    }

    /**
     * A new path releases the player of the old one; the next prepare, start or keepOn loads it.
     */
    public void setCurrentMusicPath(String path) {
        if (path == null ? currentMusicPath != null : !path.equals(currentMusicPath)) {
            release();
        }
        currentMusicPath = path;
    }

    public String getCurrentMusicPath() {
        return currentMusicPath;
    }

    /**
     * Loads the current path; on failure nothing is prepared and every call below does nothing.
     */
    public void prepare() {
        release();
        if (currentMusicPath == null) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            if (currentMusicPath.startsWith("content://")) {
                mp.setDataSource(context, Uri.parse(currentMusicPath));
            } else {
                mp.setDataSource(currentMusicPath);
            }
            mp.prepare();
            player = mp;
            prepared = true;
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
        }
    }

    /**
     * Loads the current path again and plays it from the start.
     */
    public void start() {
        prepare();
        if (prepared) {
            player.start();
        }
    }

    /**
     * Resumes where playback paused, loading the path first if needed.
     */
    public void keepOn() {
        if (!prepared) {
            prepare();
        }
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (prepared) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        release();
    }

    public void seekTo(long ms) {
        if (prepared) {
            player.seekTo((int) ms);
        }
    }

    /**
     * Also read from progress threads, so a player released meanwhile counts as stopped.
     */
    public boolean isPlaying() {
        try {
            return prepared && player.isPlaying();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public int getPlayTime() {
        try {
            return prepared ? player.getCurrentPosition() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public int getDuration() {
        try {
            return prepared ? player.getDuration() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
