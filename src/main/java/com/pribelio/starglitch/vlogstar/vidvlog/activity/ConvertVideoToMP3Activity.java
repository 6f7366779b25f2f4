/*
 * Plays one chosen video and lets the user export its audio at one of three bitrates. onCreate
 * reads one VideoItemInfo stored as JSON in preferences, and finishes if there is none. The first
 * onResume sizes the bottom bar and starts runLoad. That worker thread builds a Project with one
 * VideoPart per selected item, applies the selected bitrate and sets isLoaded, then posts
 * initPlayer to the main thread. Export passes the project to ShareVideoActivity through a static
 * field, asks it to create the audio file and finishes. A wake lock is taken in onResume and
 * released in onPause.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.pribelio.starglitch.vlogstar.vidvlog.view.VideoPlayView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerListenerAdapter;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;

import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

public class ConvertVideoToMP3Activity extends FragmentActivityTemplate {
    /**
     * Filled in onCreate with at most one item; export names the output after the first item.
     */
    private List<VideoItemInfo> selectPaths;
    private VideoPlayView playView;
    private Project videoProject;
    /**
     * Built while the activity is constructed on the main thread, so Runnables posted from the
     * worker run on the UI thread.
     */
    private Handler handler = new Handler();
    private View lowButton;
    private View mediumButton;
    private View highButton;
    private ImageView playImage;
    private boolean isPlay = true;

    /**
     * Set by the worker in runLoad once the project holds its parts and bitrate.
     */
    private volatile boolean isLoaded = false;

    /**
     * FULL_WAKE_LOCK keeps the screen on while the activity is in the foreground.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * True until the first onResume, so the layout sizing and the load run once rather than on
     * every return to the foreground.
     */
    private boolean isCreate = true;

    /**
     * Must run before runLoad's worker reads which bitrate button is selected. It ends by
     * selecting medium.
     */
    private void iniView() {
        playView = findViewById(R.id.video_play_view);

        playImage = findViewById(R.id.btn_play);
        // The first tap pauses because playback counts as on at start. Each of pause and play
        // rebinds this button to the opposite action.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });

        lowButton = findViewById(R.id.btn_low);
        mediumButton = findViewById(R.id.btn_medium);
        highButton = findViewById(R.id.btn_high);

        lowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is in bits per second. runLoad also reads the button selection, so a
                // choice made before the worker reaches that read still ends up in the project.
                videoProject.setAudioBitrate(128000);
                showButton(lowButton);
            }
        });

        mediumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoProject.setAudioBitrate(192000);
                showButton(mediumButton);
            }
        });

        highButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoProject.setAudioBitrate(320000);
                showButton(highButton);
            }
        });

        exportButton = findViewById(R.id.btn_export);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The worker in runLoad creates and fills the project, so tapping export before
                // loading finishes does nothing.
                if (videoProject == null || !isLoaded) return;
                // ShareVideoActivity reads the project from this static field, not from the
                // intent.
                ShareVideoActivity.videoProject = videoProject;
                // The extension is cut: "clip.mp4" gives "clip". Only the last dot is cut, so
                // "a.b.mp4" gives "a.b"; a name without a dot stays whole.
                String outName = selectPaths.get(0).getName();
                if (outName.lastIndexOf(".") > 0) {
                    outName = outName.substring(0, outName.lastIndexOf("."));
                }

                videoProject.createAudioFile(outName);
                Intent intent = new Intent(ConvertVideoToMP3Activity.this, ShareVideoActivity.class);
                // The coding type extra marks the job for ShareVideoActivity as a video-to-MP3
                // conversion.
                intent.putExtra(ShareVideoActivity.CODING_TYPE_KEY, ShareVideoActivity.CODING_TYPE_VIDEO_TO_MP3);
                startActivity(intent);

                // Finishing here means going back from the share screen does not return to this
                // screen.
                finish();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Medium is selected by default, which matches the 192000 fallback in runLoad.
        showButton(mediumButton);
    }

    /**
     * Runs on the main thread after loading. It returns with no project or no parts, and finishes
     * the activity if the play view is missing. Otherwise it binds the project to the view with a
     * background: black on low-end phones, blur on all others.
     */
    private void initPlayer() {
        if (videoProject == null) return;
        synchronized (videoProject) {
            if (videoProject == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }
            if (videoProject.getVideoPartCount() == 0) {
                return;
            }

            // A scale of zero or below counts as unset and takes the first part's aspect ratio.
            if (videoProject.getVideoScale() <= 0 && videoProject.getVideoPartCount() > 0) {
                videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getAspectRatio());
            }
            BackgroundRes b;
            if (VideoApplication.isLowPhone) {
                b = new ColorBackgroundRes();
                ((ColorBackgroundRes) b).setColor(Color.BLACK);
            } else {
                b = new BlurBackgroundRes();
            }
            videoProject.setBackground(b);
            playView.setVideoProject(videoProject);
            // Only stop is overridden. When playback stops, the view's playBack is called.
            playView.setVideoPlayListener(new PlayerListenerAdapter() {

                @Override
                public void stop() {
                    if (playView != null) {
                        playView.playBack();
                    }
                }
            });

        }
    }

    /**
     * The decoder class depends on isReadIcon. The part gets frame arguments 0 and frameCount - 2,
     * so a 300-frame file gives 0 and 298. The part is then appended to the project, which is
     * created first if absent.
     */
    private VideoPart loadVideo(VideoItemInfo vii) {
        if (videoProject == null) {
            videoProject = new Project();
        }

        VideoPlayer v;
        if (vii.isReadIcon()) {
            v = new VideoDecoder();
        } else {
            v = new VideoPlayer();
        }

        // The second grabber is on only where the reported screen width is 1080 or more.
        v.setSecondGrabberEnabled(DensityUtil.getScreenWidth(this) >= 1080);

        v.setDataSource(vii.getPath());

        VideoPart vp = new VideoPart(v, 0, v.getFrameCount() - 2);
        if (videoProject != null) {
            videoProject.addVideoPart(vp);
        }
        return vp;
    }

    private void runLoad() {
        //需要另起线程，不能卡住UI线程。
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Each run starts a new Project, replacing the field. The reverse type is set
                // before any parts are added.
                videoProject = new Project();
                videoProject.setReverseType(VideoReverse.ReverseType.REVERSE);

                // With no selection the thread ends before isLoaded is set, so export stays inert.
                if (selectPaths == null) return;
                for (VideoItemInfo vii : selectPaths) {
                    loadVideo(vii);
                }

                // Called once all parts are in place.
                videoProject.updateTimeFormat();

                if (videoProject == null) return;
                // With zero parts, isLoaded stays false and initPlayer is never posted.
                if (videoProject.getVideoPartCount() == 0) return;
                // Bitrate of the selected button; medium, which iniView selects, is the default.
                int bitrate = lowButton.isSelected() ? 128000 : (highButton.isSelected() ? 320000 : 192000);
                videoProject.setAudioBitrate(bitrate);
                // Set after the bitrate is applied, so export only sees a filled project. Because
                // the field is volatile, the UI thread sees the write.
                isLoaded = true;
                // initPlayer touches views, so it goes to the main thread. The dialog is dismissed
                // 70 ms after it runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initPlayer();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                            }
                        }, 70);

                    }
                });

                if (selectPaths.size() == 1) {
                }

                if (videoProject.getDuration() < 60 * 1000) {
                }

            }
        };
        thread.start();
    }

    /**
     * Clears all three buttons and then selects b, so exactly one stays selected.
     */
    private void showButton(View b) {
        lowButton.setSelected(false);
        mediumButton.setSelected(false);
        highButton.setSelected(false);
        b.setSelected(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videomp3);

        selectPaths = new ArrayList<>();

        Gson gson = new Gson();
        String videoInfoJson = PreferencesUtil.getString(this, "Tag", "add_one_video_info_key");
        // A missing preference leaves the list empty, which ends the activity just below.
        if (videoInfoJson != null) {
            selectPaths.add(gson.fromJson(videoInfoJson, VideoItemInfo.class));
        }

        if (selectPaths.size() == 0) {
            finish();
            // The return skips iniView and the wake lock setup.
            return;
        }

        iniView();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");


    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
        // Frees the view's GPU resources and releases the lock taken in onResume.
        playView.releaseGPUResource();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCreate) {
            View bottom_bar_rl = findViewById(R.id.bottom_bar_rl);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottom_bar_rl.getLayoutParams();
            // The bar gets 29% of the screen height, rounded: a 2000 px screen gives 580.
            params.height = Math.round((float) DensityUtil.getScreenHeight(this) * 0.29F);
            bottom_bar_rl.setLayoutParams(params);
            playView.setVisibility(View.VISIBLE);
            runLoad();
            isCreate = false;
        }
        // Taken on every resume and paired with the release in onPause.
        wakeLock.acquire();
    }

    /**
     * 暂停视频
     */
    public void pause() {
        isPlay = false;
        if (playView != null) playView.pause();
        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    /**
     * 播放视频
     */
    public void play() {
        isPlay = true;
        if (playView != null) {
            playView.play();
        }
        if (playImage != null) {
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        }
    }

    private View exportButton;
}
