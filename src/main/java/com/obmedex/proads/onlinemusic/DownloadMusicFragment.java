/*
 * Lists the downloaded tracks from OnlineMusicManager in a RecyclerView and lets the user preview,
 * trim, copy credit text for, delete or pick a track. The adapter drives the code through two
 * listeners. Selecting a row calls startPlayMusicRes, which loads the track's path into a
 * MusicPlayService. The play button and the trim controller switch between pause and play, and
 * use() hands a clone of the trimmed track back to the host activity through setResult and finish.
 * Shared fields hold the chosen range and resume point, and a Timer running between onStart and
 * onStop posts to the main-thread handler to refresh progress and loop the range.
 */
package com.obmedex.proads.onlinemusic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obmedex.proads.onlinemusic.resources.MyLinearLayoutManager;
import com.obmedex.proads.onlinemusic.resources.OnlineMusicManager;
import com.obmedex.proads.onlinemusic.service.MusicPlayService;
import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;
import com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView;
import com.obmedex.proads.onlinemusic.widgets.adapter.DownloadListAdapter;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.ExitDialog;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class DownloadMusicFragment extends Fragment {

    /**
     * Result code passed to setResult when a track is chosen in use().
     */
    public static final int AUDIO = 0x1;

    private TextView tv_no_music;
    private RecyclerView recyclerView;

    /**
     * Created on the first startPlayMusicRes; pause, play and the play button call it directly, so
     * they assume a track was selected first.
     */
    private MusicPlayService playService;
    /**
     * Trim range chosen on the controller; endTime also drives the loop in MyTimerTask, and both
     * values are written into the MusicRes returned by use().
     */
    private long startTime, endTime;
    /**
     * Position play() seeks to when resuming; set from the service on pause and reset to the range
     * start after a drag.
     */
    private long pauseTime;

    private RelativeLayout noMusicLayout;
    private List<MusicRes> musicResList;
    private DownloadListAdapter adapter;

    private Handler handler;
    private Timer timer;
    /**
     * True while the preview runs; the adapter reads it through isPlay(), and the timer updates
     * progress only while it is set.
     */
    private boolean isPlay;

    /**
     * True until the first start after a track is loaded; startPlayMusicRes sets it again so the
     * next play goes through the delayed start path.
     */
    private boolean isfirst = true;
    /**
     * Records that playService.start() has run, so stop() stops the service only once per start.
     */
    private boolean isStart;

    private Context mcontext;


    /**
     * Builds the adapter over the shared list and wires both listeners; inidata calls it during
     * onCreateView, after the views and the handler exist.
     */
    private void getData() {

        adapter = new DownloadListAdapter(getContext(), musicResList);
        recyclerView.setAdapter(adapter);

        onMusicTips();


        adapter.setListener(new DownloadListAdapter.DownloadAdapterListener() {
            @Override
            public void clickPlayButton(View view) {
                if (playService.getCurrentMusicPath() != null) {
                    if (playService.isPlaying()) {
                        pause();
                    } else {
                        // On the first play of a newly loaded track, the service starts after a
                        // 200 ms delay and pauseTime is zeroed so playback begins at the start;
                        // later presses resume from pauseTime.
                        if(isfirst){
                            //第一次点击需要延迟
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playService.start();
                                    isStart = true;
                                    isfirst = false;
                                    pauseTime = 0;
                                    play();
                                }
                            },200);
                        }else{
                            play();
                            isfirst = false;
                        }

                    }
                }
            }

            @Override
            public void copy(int position) {
                // Chooses the clipboard API by SDK level: above 11 it uses the content
                // ClipboardManager with ClipData, otherwise the older text ClipboardManager; both
                // store the same text built from the track name at position.
                if (Build.VERSION.SDK_INT > 11) {
                    ClipboardManager clip = (ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData cd = ClipData.newPlainText("online", "Music:"
                            + musicResList.get(position).getMusicName()
                            + "\nURL:https://icons8.com/music/");
                    clip.setPrimaryClip(cd);
                } else {
                    android.text.ClipboardManager clip = (android.text.ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText("Music:" + musicResList.get(position).getMusicName()
                            + "\nURL:https://icons8.com/music/");
                }
            }

            @Override
            public void delete(final int pos) {

                // Playback is paused before the confirm dialog, and the early return skips the
                // dialog when the fragment has no activity.
                pause();
                if (getActivity() == null) {
                    return;
                }
                final ExitDialog draftDelDialog = new ExitDialog(getActivity());
                draftDelDialog.show();
                draftDelDialog.setTitleContext(getString(R.string.delete_music_tips));
                draftDelDialog.setReminderContext(getString(R.string.delete_music));
                draftDelDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id = view.getId();
                        if (id == R.id.btn_exit_cancel) {
                            draftDelDialog.dismiss();
                        } else if (id == R.id.btn_exit_ok) {
                            // Deletion runs only if pos is still in range and the file exists: it
                            // calls the manager's deletListdata for pos, deletes the file,
                            // refreshes the adapter and updates the empty view. If the file is
                            // missing, nothing changes and the dialog stays open.
                            if (pos < musicResList.size()) {
                                File file = new File(musicResList.get(pos).getMusicNativePath());
                                if (file.exists()) {
                                    OnlineMusicManager.getInstance().deletListdata(pos);
                                    file.delete();
                                    adapter.deletMusicResList();
                                    draftDelDialog.dismiss();
                                    onMusicTips();
                                }
                            }
                        }
                    }
                });

            }

            @Override
            public boolean isPlay(){
                return isPlay;
            }

            @Override
            public void startPlayMusicRes(MusicRes res) {
                // One service is reused across tracks, stopping the previous one. The range is
                // reset to the whole track, from 0 to its total time, and the preview is marked
                // not started so the next play waits 200 ms.
                if (playService == null) {
                    playService = new MusicPlayService(getContext());
                } else {
                    playService.stop();
                }
                startTime = 0;
                endTime = res.getMusicTotalTime();
                adapter.setTotalTimeStr(res.getMusicTotalTime());
                playService.setCurrentMusicPath(res.getMusicNativePath());
                isPlay = false;
                isfirst = true;
            }

            @Override
            public void stopPlayMusicRes(MusicRes res) {
                playService.stop();
            }

            @Override
            public void use(MusicRes res) {
                // Stops the preview, writes the trimmed range into res (its total time becomes
                // endTime) and publishes a clone on OnlineSoundActivity.musicRes before returning
                // AUDIO. If cloning fails, the static field keeps its previous value and the
                // activity still finishes.
                stop();
                res.setStartTime(startTime);
                res.setEndTime(endTime);
                res.setMusicTotalTime(endTime);
                try {
                    OnlineSoundActivity.musicRes = res.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent();
                stop();
                getActivity().setResult(AUDIO, intent);
                getActivity().finish();
            }
        });


        adapter.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener() {
            @Override
            public void onStartTime(long time) {
                // Moving the start handle also moves the resume point, so the next play begins at
                // the new start.
                startTime = time;
                pauseTime = time;
            }

            @Override
            public void onEndTime(long time) {
                endTime = time;
            }

            @Override
            public void onScrollChangePlayTime(long time) {

            }

            @Override
            public void onScrollPlayBefore() {
                // A drag pauses playback; onScrollPlayAfter then resumes from startTime.
                pause();
            }

            @Override
            public void onScrollPlayAfter() {
                // Resumes from the range start after a drag, using the same 200 ms delayed first
                // start as the play button.
                pauseTime = startTime;
                if(isfirst){
                    //第一次点击需要延迟
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playService.start();
                            isStart = true;
                            isfirst = false;
                            play();
                        }
                    },200);
                }else{
                    play();
                    isfirst = false;
                }
            }

        });


    }

    /**
     * Takes the list from the singleton manager, so the adapter and the delete path index the same
     * list object.
     */
    private void inidata() {
        musicResList = OnlineMusicManager.getInstance().getResList();
        tv_no_music.setTypeface(MusicSysConfig.TextFont);
        getData();
    }

    /**
     * Shows the empty-state layout when the adapter has zero items and hides it otherwise; it runs
     * after the list is built, after a delete and in upData.
     */
    private void onMusicTips() {
        if (adapter.getItemCount() > 0) {
            noMusicLayout.setVisibility(View.GONE);
        } else {
            noMusicLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mcontext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_list, container, false);
        tv_no_music = view.findViewById(R.id.tv_no_music);
        recyclerView = view.findViewById(R.id.recycler_view);
        noMusicLayout = view.findViewById(R.id.no_music);
        // The handler is created before inidata because the listeners and the timer post to it.
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));

        handler = new Handler();
        inidata();
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending delayed starts and timer posts so they don't run after the fragment is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // A new Timer is made on each start because a cancelled Timer cannot be rescheduled; the
        // first tick comes after 500 ms, then one every 500 ms.
        timer = new Timer();
        timer.schedule(new MyTimerTask(), 500, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends the ticks and stops the preview.
        timer.cancel();
        stop();
    }

    /**
     * Saves the service's current position in pauseTime so play() can seek back to it, and
     * switches the adapter's icon to play.
     */
    public void pause() {
        playService.pause();
        pauseTime = playService.getPlayTime();

        if (adapter != null) {
            adapter.setPlayImg();
        }
        isPlay = false;
    }

    /**
     * Resumes the service and seeks to pauseTime, so callers set pauseTime first: pause saves the
     * position, while a drag or the first start set it to startTime or 0.
     */
    public void play() {
        playService.keepOn();
        playService.seekTo(pauseTime);
        if (adapter != null) {
            adapter.setPauseImg();
        }
        isPlay = true;
    }


    /**
     * Stops the service only if it was started, but always clears isPlay and tells the adapter to
     * cancel its play state.
     */
    public void stop() {
        if (isStart == true) {
            if (playService != null) {
                playService.stop();
            }
            isStart = false;
        }

        isPlay = false;
        if (adapter != null) {
            adapter.cancelPlay();
        }
    }

    /**
     * Refreshes the adapter and the empty view when the download list grows; it does nothing
     * before the view is built.
     */
    public void upData(){
        if(adapter!=null){
            adapter.addMusicResList();
            onMusicTips();
        }
    }

    /**
     * Runs on the Timer thread, so the work is posted to the handler and touches the views and the
     * service on the main thread.
     */
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (adapter != null && isPlay) {
                        if (playService != null) {
                            adapter.setNowPlayTime(playService.getPlayTime());
                            // loop back to the selected start before the end point is reached
                            if (playService.getPlayTime() >= endTime - 550) {
                                // Example: with endTime 30000 the seek fires once the play time
                                // reaches 29450; the 550 margin is wider than the 500 tick
                                // interval, so a tick can land in that window.
                                playService.seekTo(startTime);
                            }
                        }
                    }
                }
            });
        }

    }
}
