/*
 * Lets the user preview one saved video at a chosen playback speed and export it. onCreate reads a
 * JSON VideoItemInfo from preferences and sets up views. The first onResume starts runLoad, which
 * builds a Project on a background thread and posts initPlayer back to the main thread. The speed
 * slider changes the speed field as it moves, but the value reaches the VideoPart only when the
 * drag ends. onPause and onResume pair the wake lock and GPU release/rebuild, and onDestroy stops
 * the player and nulls the project so that loader threads still running quit early.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.pribelio.starglitch.vlogstar.vidvlog.view.VideoPlayView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.CancelWatermarkDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.VideoControlView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.VideoQualityDialog2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerListenerAdapter;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;

import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.resource.buy.BuyMaterial;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

public class SpeedActivity extends FragmentActivityTemplate {
    /**
     * The part last added by loadVideo. Only one video is loaded here, so it is the project's only
     * part. It stays null until the loader thread has run.
     */
    private VideoPart videoPart;
    //  播放
    private ImageView playImage;
    //  视频项目
    private Project videoProject;
    //  播放控制栏
    private VideoControlView videoControlView;
    //  播放视图
    private VideoPlayView playView;
    //  播放速度
    private TextView playRateText;
    //  时间格式
    private SimpleDateFormat formatter;
    //  选择集合
    private List<VideoItemInfo> selectPaths;
    private PowerManager.WakeLock wakeLock;
    //  出口
    private View exportButton;
    /**
     * True until the first onResume has started loading. Later resumes only rebuild GPU resources.
     */
    private boolean isCreate = true;
    private Handler handler = new Handler();
    /**
     * Playback multiple from the slider: below 1 for slow motion, above 1 for fast.
     */
    private float speed = 1f;
    //  Admob Rewarded
    private RewardedHandler rewardedHandler;
    /**
     * Ensures the rewarded ad is set up on the first onStart only, not again when the activity
     * returns from the background.
     */
    private boolean iscreateAD = true;
    private SeekBar seekBar;
    /**
     * Binds the views and their listeners. It must run before onResume, which uses playView, and
     * before any pause call, which uses playImage.
     */
    private void iniView(){
        playView = findViewById(R.id.video_play_view);
        playImage = findViewById(R.id.btn_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        exportButton = findViewById(R.id.btn_export);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                VideoQualityDialog2 videoQualityDialog2 = new VideoQualityDialog2(SpeedActivity.this, videoProject,R.style.dialog);
                // The share screen encodes the project and releases its players, so this screen,
                // which shows them, closes.
                videoQualityDialog2.setExportListener(project -> {
                    ShareVideoActivity.videoProject = project;
                    Intent intent = new Intent(SpeedActivity.this, ShareVideoActivity.class);
                    intent.putExtra(ShareVideoActivity.CODING_TYPE_KEY, ShareVideoActivity.CODING_TYPE_SPEED);
                    startActivity(intent);
                    videoQualityDialog2.dismiss();
                    finish();
                });
                videoQualityDialog2.show();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        videoControlView = findViewById(R.id.video_control_view);
        playRateText = findViewById(R.id.play_rate_txt);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 20 means normal speed. Below 20 the divisor r=(30-p)/10 gives slow
                // motion: p=0 gives r=3.0, shown as "1/3.0X". At or above 20 the speed is
                // (p-10)/10: p=20 gives 1.0X, p=30 gives 2.0X. Division is on floats, so p=25
                // gives 1.5.
                float p = seekBar.getProgress();
                if(p < 20){
                    float r = (20-p+10)/10;
                    speed = 1f/r;
                    playRateText.setText("1/"+r+"X");
                }else{
                    speed = (p - 20 + 10)/10;
                    playRateText.setText(speed+"X");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ignored until the loader thread has created the part.
                if(videoPart == null){
                    return;
                }
                // The new speed is applied while paused. The current frame is then sent back as
                // the preview frame, so the still image is redrawn under the new timing.
                pause();
                videoPart.setPlaySpeedMultiple(speed);
                int p = playView.getNowPartFrameNumber();
                playView.setPreviewFrameNumber(p);
            }
        });

        // The pattern is used by formatTime.
        formatter =new SimpleDateFormat("mm:ss.SS");
    }

    /**
     * Turns a frame number into a time label. It scales the part's length in time by the frame's
     * share of the part's frames, and DateFormat reads the number as milliseconds. For example,
     * frame 150 of 300 in a 10000 ms part gives 5000, shown as "00:05.00".
     */
    private String formatTime(int n){
        double f = (float) n/videoPart.getFrameLength();
        return formatter.format(videoPart.getLengthInTime()*f);
    }

    private void initPlayer(){
        if(videoProject == null){
            return;
        }
        // The project is nulled by onDestroy and playView can be null, so both are checked again
        // inside the lock. Either one missing closes the screen.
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
            // A project with no scale of its own takes the aspect ratio of its first video.
            if(videoProject.getVideoScale() <= 0 && videoProject.getVideoPartCount() > 0){
                videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getAspectRatio());
            }
            BackgroundRes backgroundRes;
            // Low-end phones get a plain black background instead of a blur, which costs more to
            // render.
            if (VideoApplication.isLowPhone) {
                ColorBackgroundRes colorBackgroundRes = new ColorBackgroundRes();
                colorBackgroundRes.setColor(Color.BLACK);
                backgroundRes = colorBackgroundRes;
            } else {
                backgroundRes = new BlurBackgroundRes();
            }
            videoProject.setBackground(backgroundRes);
            playView.setVideoProject(videoProject);
            playView.setVideoPlayListener(new PlayerListenerAdapter() {
                @Override
                public void stop() {
                    if(playView != null){
                        // When playback reaches the end, playBack is called on the view.
                        playView.playBack();
                    }
                }

                @Override
                public void playTime(long n, String s) {

                }
            });

            //  水印
            playView.setWatermarkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CancelWatermarkDialog dialog = new CancelWatermarkDialog(SpeedActivity.this, R.style.dialog);
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The watermark is removed only later by the rewarded handler's
                            // cancelWatermark callback; without a handler it stays. Either
                            // button closes the dialog.
                            if (v.getId() == R.id.txt_cancel_agree) {
                                //  播放广告
                                if (rewardedHandler != null) {
                                    rewardedHandler.showCancelWatermarkRewardedAd();
                                }

                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();

                            } else if (v.getId() == R.id.txt_cancel_break) {
                                //  dismiss
                                dialog.dismiss();
                            }

                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Creates the rewarded-ad handler. Only its cancelWatermark callback does anything here. If
     * the named ad class is on the classpath, that SDK's ad is loaded into the root layout.
     * Otherwise, or if the lookup throws, the standard rewarded ad is loaded.
     */
    private void loadAdmobRewardedAD(){
        rewardedHandler = new RewardedHandler(this, new RewardedHandler.RewardedHandlerListener() {
            @Override
            public void onClickRight() {

            }

            @Override
            public void cancelWatermark() {
                Toast.makeText(SpeedActivity.this, R.string.watermarks_have_been_removed,Toast.LENGTH_SHORT).show();
                if(playView != null){
                    playView.cancelWatermark();
                }
            }

            @Override
            public void buy(BuyMaterial material) {

            }

            @Override
            public void cancelBuy(BuyMaterial material) {

            }
        }, "ca-app-pub-XXXXXXXXXXXXXXXX/REWARDED_MATERIAL", "FACEBOOK_PLACEMENT_ID_PLACEHOLDER", "ca-app-pub-XXXXXXXXXXXXXXXX/REWARDED_ACTIONBAR");
        try {
            Class s = Class.forName("nobo.svideop.tencentad.advertisement.TencentTableScreenAD");
            if(s != null){
                rewardedHandler.loadTencentdAD(findViewById(R.id.root_layout));
            }else{
                rewardedHandler.loadRewardedAD();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            rewardedHandler.loadRewardedAD();
        }
    }

    private VideoPart loadVideo(VideoItemInfo v){
        // Without a project the screen has been destroyed, so nothing is loaded.
        if(videoProject == null){
            return null;
        }

        VideoPlayer videoPlayer;
        // Items flagged by isReadIcon get a VideoDecoder, and all others get a plain VideoPlayer.
        if(v.isReadIcon()){
            videoPlayer = new VideoDecoder();
        }else{
            videoPlayer = new VideoPlayer();
        }

        // The second grabber is turned on only for screens at least 1080 px wide.
        videoPlayer.setSecondGrabberEnabled(DensityUtil.getScreenWidth(this) >= 1080);
        videoPlayer.setDataSource(v.getPath());
        // The part covers frame 0 to frameCount-2. For example, a 300-frame video gives frames 0
        // to 298.
        videoPart = new VideoPart(videoPlayer, 0, videoPlayer.getFrameCount()-2);
        if(videoProject != null){
            videoProject.addVideoPart(videoPart);
        }
        return videoPart;
    }

    /**
     * Building the project and opening videos runs off the main thread. Only initPlayer, which
     * touches views, is posted back through the handler.
     */
    private void runLoad(){
        new Thread(){
            @Override
            public void run() {
                videoProject = new Project();

                videoProject.setReverseType(VideoReverse.ReverseType.REVERSE);

                if(selectPaths == null){
                    return;
                }

                for (VideoItemInfo v : selectPaths){
                    loadVideo(v);
                }

                // A local copy is used because onDestroy can null the field while this thread is
                // still running. If the screen closed or no video loaded, initPlayer is never
                // posted.
                Project project = videoProject;
                if(project == null){
                  return;
                }

                if(project.getVideoPartCount() == 0){
                    return;
                }

                project.updateTimeFormat();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initPlayer();
                    }
                });
            }
        }.start();
    }

    /**
     * Mirrors the back arrow horizontally for right-to-left layouts, drawing it with the same
     * flip-and-translate step used on the settings screen.
     */
    private void setScaleBack() {
        final ImageView back = ((ImageView) findViewById(R.id.speed_back));

        final Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), bitmap1.getConfig());
        Canvas canvas1 = new Canvas(bitmap2);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Matrix matrix = new Matrix();
        matrix.setScale(-1f, 1f);
        matrix.postTranslate(bitmap1.getWidth(), 0);
        canvas1.drawBitmap(bitmap1, matrix, paint);

        back.setImageBitmap(bitmap2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);
        if(SysConfig.isArabic){
            setScaleBack();
        }
        selectPaths = new ArrayList<>();

        Gson gson = new Gson();
        // The video is passed in as JSON under preferences file "Tag". If it is absent the screen
        // closes before any views or the wake lock are set up.
        String resource = PreferencesUtil.getString(this, "Tag", "add_one_video_info_key");
        if(resource != null){
            VideoItemInfo v = gson.fromJson(resource,VideoItemInfo.class);
            selectPaths.add(v);
        }else{
            finish();
            return;
        }
        if(selectPaths.size() == 0){
            finish();
            return;
        }
        iniView();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A full wake lock keeps the screen on during preview. It is acquired in onResume and
        // released in onPause, so the two calls stay paired.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
    }

    @Override
    protected void onDestroy() {
        // Nulling videoProject makes a loader thread that is still running skip initPlayer, and
        // makes loadVideo return null.
        super.onDestroy();

        if(rewardedHandler != null){
            rewardedHandler.onDestroy();
        }

        if(playView != null){
            playView.stop();
        }
        playView = null;
        videoProject = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(rewardedHandler != null){
            rewardedHandler.onPause();
        }

        // GPU resources are dropped while the screen is in the background and rebuilt by
        // refactorGPUResource on the next resume.
        pause();
        playView.releaseGPUResource();
        wakeLock.release();


    }

    @Override
    protected void onResume() {
        super.onResume();

        if(rewardedHandler != null){
            rewardedHandler.onResume();
        }

        // Loading starts only on the first resume, after onCreate has bound playView.
        if(isCreate){
            playView.setVisibility(View.VISIBLE);
            runLoad();
            isCreate = false;
        }else{
            playView.refactorGPUResource();
        }
        wakeLock.acquire();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //  加载Admob Rewarded Ad
        if(iscreateAD){
            iscreateAD = false;
            loadAdmobRewardedAD();
        }
    }

    /**
     * 暂停
     */
    public void pause(){
        // The button then shows the play icon and its next tap calls play. pause and play swap the
        // icon and listener each time, so one button toggles between them.
        if(playView != null){
            playView.pause();
        }
        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    /**
     * 播放
     */
   public void play(){
       // This mirrors pause: the button shows the stop icon and its next tap pauses again.
       if(playView != null){
           playView.play();
       }
       if(playImage != null){
           playImage.setImageResource(R.mipmap.img_stop);
           playImage.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   pause();
               }
           });
       }
   }
}
