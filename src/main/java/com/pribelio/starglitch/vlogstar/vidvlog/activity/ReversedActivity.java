/*
 * Loads one video, described by a JSON string in preferences, into a Project on a background
 * thread and previews it reversed in a VideoPlayView. Three buttons set the project's reverse
 * type, and two audio toggles choose between original sound and a picked music track;
 * showReverseModel syncs the highlights and then calls changeMusic, so every type change also
 * reapplies the audio mode. The first onResume sizes the layout and starts runLoad, and later
 * resumes rebuild the GPU resources that onPause released. Export passes the project to
 * ShareVideoActivity through a static field and closes this screen. A rewarded-ad handler, built
 * on the first onStart, can remove the preview watermark.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obmedex.proads.onlinemusic.OnlineSoundActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.pribelio.starglitch.vlogstar.vidvlog.view.VideoPlayView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.CancelWatermarkDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.VideoQualityDialog2;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerListenerAdapter;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;

import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.resource.buy.BuyMaterial;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

public class ReversedActivity extends FragmentActivityTemplate  {


    /**
     * Full wake lock, created in onCreate only once a video was found; acquired on every onResume
     * and released on every onPause so the two stay paired.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * True until the first onResume has sized the views and started loading; after that, onResume
     * only restores GPU resources.
     */
    private boolean isCreate = true;

    private VideoPlayView playView;          //视频预览
    /**
     * Created and filled on the loader thread in runLoad and read on the UI thread; onDestroy sets
     * it to null, and the loader checks for that to stop early.
     */
    private Project videoProject;        //工程
    /**
     * Holds at most one entry, the video read from preferences in onCreate.
     */
    private List<VideoItemInfo> selectPaths;      //选择的视频信息

    /**
     * The three reverse-type buttons; showReverseModel selects the one that matches the project's
     * type and deselects the other two.
     */
    private View RButton;
    private View reverseOriginalButton;
    private View ORButton;
    private View originalAudioButton;
    private View addMusicButton;
    private View exportButton;
    private TextView musicTxt;
    private Handler handler = new Handler();
    private ImageView playImage;
    private boolean isPlay = true;
    private RewardedHandler rewardedHandler;//广告处理器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reverse);
        // When SysConfig.isArabic is set, the next and back arrow images are flipped horizontally
        // for a right-to-left layout.
        if (SysConfig.isArabic){
            setBtnNext();
            setScaleBack();
        }
        selectPaths = new ArrayList<VideoItemInfo>();
        Gson gson=new Gson();
        //如果没有视频就结束这个页面
        String videoPathLibStr = PreferencesUtil.getString(this, "Tag", "add_one_video_info_key");
        if (videoPathLibStr!=null){
            VideoItemInfo pathLlb = gson.fromJson(videoPathLibStr,VideoItemInfo.class);
            selectPaths.add(pathLlb);
        }
        if(selectPaths.size()==0){
            finish();
            return;
        }
        iniView();
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
    }

    /**
     * 加载广告
     */
    private boolean iscreateAD=true;

    @Override
    protected void onStart() {
        super.onStart();
        // The flag makes the ad handler get built once per activity instance, although onStart
        // runs again after every stop.
        if (iscreateAD){
            iscreateAD=false;
            loadAdmobRewardedAD();
        }
    }

    //初始化控件
    private void iniView(){
        // Binds the views and wires their clicks; most handlers use videoProject, which only
        // exists once runLoad's thread has created it.
        playView = this.findViewById(R.id.video_play_view);
        playImage = this.findViewById(R.id.btn_play);
        // The play image starts in the playing state, so its first click pauses; play and pause
        // swap this listener each time, making it a toggle.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });

        RButton = this.findViewById(R.id.btn_reversed);
        reverseOriginalButton = this.findViewById(R.id.btn_reversed_original);
        ORButton = this.findViewById(R.id.btn_original_reversed);
        originalAudioButton = this.findViewById(R.id.original_audio_ll);
        addMusicButton = this.findViewById(R.id.btn_add_music);
        exportButton = this.findViewById(R.id.btn_export);
        musicTxt = findViewById(R.id.reverse_txt);

        RButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each reverse button only sets the type; showReverseModel then moves the
                // highlight and reapplies the audio mode.
                videoProject.setReverseType(VideoReverse.ReverseType.REVERSE);
                showReverseModel();
            }
        });

        reverseOriginalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoProject.setReverseType(VideoReverse.ReverseType.REVERSE_ORIGINAL);
                showReverseModel();
            }
        });

        ORButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoProject.setReverseType(VideoReverse.ReverseType.ORIGINAL_REVERSE);
                showReverseModel();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until the loader has created the project; playback is paused
                // before the quality dialog opens.
                if (videoProject!=null){
                    pause();
                    VideoQualityDialog2 videoQualityDialog2 = new VideoQualityDialog2(ReversedActivity.this,videoProject, R.style.dialog);
                    // The share screen encodes the project and releases its players, so this
                    // screen, which shows them, closes.
                    videoQualityDialog2.setExportListener(project -> {
                        ShareVideoActivity.videoProject = project;
                        Intent intent = new Intent(ReversedActivity.this, ShareVideoActivity.class);
                        intent.putExtra(ShareVideoActivity.CODING_TYPE_KEY, ShareVideoActivity.CODING_TYPE_REVERSE);
                        startActivity(intent);
                        videoQualityDialog2.dismiss();
                        finish();
                    });
                    videoQualityDialog2.show();
                }
            }
        });


        originalAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMusicButton.setSelected(false);
                // Choosing original audio drops the music, whichever way the toggle goes, and
                // applies the audio mode at once.
                if (originalAudioButton.isSelected()){
                    originalAudioButton.setSelected(false);
                }else {
                    originalAudioButton.setSelected(true);
                }
                musicTxt.setText("");
                // Clearing musicRes sends changeMusic to its second branch, where the toggle state
                // picks REVERSE when original audio is selected and NONE when it is not.
                musicRes = null;
                changeMusic();
            }
        });
        addMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the project duration under "video_time"; its result comes back
                // under request code 1 in onActivityResult, and the music highlight moves over
                // before any result arrives.
                Intent intent = new Intent(ReversedActivity.this,OnlineSoundActivity.class);
                intent.putExtra("video_time",videoProject.getDuration());
                ReversedActivity.this.startActivityForResult(intent,1);
                addMusicButton.setSelected(true);
                originalAudioButton.setSelected(false);
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReversedActivity.this.finish();

            }
        });

        // Original audio starts selected, so the first showReverseModel after loading applies the
        // REVERSE audio mode.
        originalAudioButton.setSelected(true);
    }

    //加载视频片段
    private VideoPart loadVideo(VideoItemInfo path){
        // runLoad already creates the project. Without one the screen has been destroyed, so
        // nothing is loaded.
        if (videoProject==null){
            return null;
        }
        // Runs on the loader thread. It builds a player for the file and wraps it in a part
        // covering frames 0 to frameCount-2, then adds that part to the project.
        VideoPlayer player;
        // A VideoDecoder is used when path.isReadIcon() is true, otherwise a plain VideoPlayer.
        if (path.isReadIcon()) {
            player = new VideoDecoder();
        }else {
            player = new VideoPlayer();
        }
        //屏幕宽度
        int currentMax = DensityUtil.getScreenWidth(this);
        // The second grabber is enabled only on screens at least 1080 px wide, e.g. on for 1080
        // and off for 720.
        player.setSecondGrabberEnabled(currentMax >= 1080);
        player.setDataSource(path.getPath());
        // For a clip of 300 frames, the part spans frames 0 to 298.
        VideoPart part=new VideoPart(player,0,player.getFrameCount()-2);
        // Checked again because onDestroy on the UI thread may clear the project while the player
        // is being opened.
        if(videoProject!=null){
            videoProject.addVideoPart(part);
        }
        return part;
    }

    //在后台线程加载视频
    private void runLoad(){
        // Opening and decoding the video happens off the UI thread. Once at least one part is
        // loaded, the player setup is posted to the main thread, and 70 ms later the progress
        // dialog closes and the reverse mode is shown, which also applies the audio.
        Thread thread = new Thread() {
            @Override
            public void run() {
                videoProject = new Project();
                //默认倒放
                videoProject.setReverseType(VideoReverse.ReverseType.REVERSE);
                if (selectPaths==null){
                    return;
                }
                for (VideoItemInfo vp : selectPaths) {
                    loadVideo(vp);

                }
                // onDestroy may have cleared the project during loading; nothing more is done
                // then.
                if (videoProject==null){
                    return;
                }
                videoProject.updateTimeFormat();
                // If no part was added, the preview is never set up and the progress dialog stays
                // as it is.
                if (videoProject.getVideoPartCount()==0){
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //初始化播放器
                        initPlayer();
                        //显示当前倒放模式
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                                showReverseModel();
                            }
                        },70);
                    }
                });
                if (selectPaths.size()==1){
                }
                if (videoProject.getDuration()<60000L){
                }
            }
        };
        thread.start();
    }



    //加载已经存在的播放组件
    private void initPlayer(){
        // Runs on the main thread after loading. It sets a scale and background on the project,
        // attaches it to the preview, and wires the stop and watermark listeners.
        if(videoProject==null){
            return;
        }
        synchronized (videoProject) {
            if(videoProject==null){
                finish();
                return;
            }
            if(playView==null){
                finish();
                return;
            }
            if(videoProject.getVideoPartCount()==0){
                return;
            }
            // With no scale set, the first part's aspect ratio is used.
            if(videoProject.getVideoScale()<=0&&videoProject.getVideoPartCount()>0){
                videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getAspectRatio());
            }
            BackgroundRes bgRes;
            // Low-end phones get a plain black background; others get a blurred one.
            if(VideoApplication.isLowPhone){
                bgRes=new ColorBackgroundRes();
                ((ColorBackgroundRes)bgRes).setColor(Color.BLACK);
            }else{
                bgRes=new BlurBackgroundRes();
            }

            videoProject.setBackground(bgRes);
            playView.setVideoProject(videoProject);

            // When the player reports stop, the view's playBack is called, unless onDestroy has
            // already cleared the view.
            playView.setVideoPlayListener(new PlayerListenerAdapter(){
                @Override
                public void stop() {
                    if (ReversedActivity.this.playView != null) {
                        ReversedActivity.this.playView.playBack();
                    }
                }
            });
            // Tapping the watermark opens a dialog: agreeing starts the rewarded ad and declining
            // just closes it. The dialog is dismissed afterwards in every case.
            playView.setWatermarkClickListener(v -> {
                final CancelWatermarkDialog dialog = new CancelWatermarkDialog(ReversedActivity.this, R.style.dialog);
                dialog.setOnClickListener(v1 -> {
                    if (v1.getId() == R.id.txt_cancel_agree) {
                        // The watermark is removed only through the ad handler's
                        // cancelWatermark callback, after the ad. Without a handler it stays.
                        if(rewardedHandler!=null){
                            rewardedHandler.showCancelWatermarkRewardedAd();
                        }
                        if(dialog!=null&&dialog.isShowing()){
                            dialog.dismiss();
                        }
                    } else if (v1.getId() == R.id.txt_cancel_break) {
                        dialog.dismiss();
                    }
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                    }
                });
                dialog.show();
            });
        }
    }


    //澳标奖励视频广告
    private void loadAdmobRewardedAD() {
        // Only cancelWatermark acts: it shows a toast and removes the watermark from the preview,
        // while the other callbacks do nothing.
        rewardedHandler=new RewardedHandler(this,new RewardedHandler.RewardedHandlerListener(){
            @Override
            public void onClickRight() {
            }
            @Override
            public void cancelWatermark() {
                Toast.makeText(ReversedActivity.this,R.string.watermarks_have_been_removed,Toast.LENGTH_SHORT).show();
                if(playView!=null){
                    playView.cancelWatermark();
                }
            }

            @Override
            public void buy(BuyMaterial buyMaterial) {

            }

            @Override
            public void cancelBuy(BuyMaterial buyMaterial) {

            }


        },"YOUR_ADMOB_REWARDED_AD_UNIT_ID","YOUR_FACEBOOK_PLACEMENT_ID", "YOUR_ADMOB_AD_UNIT_ID");


        try {
            // If the named class can be loaded, that ad is loaded into the root layout; when the
            // lookup throws ClassNotFoundException, the regular rewarded ad is loaded instead.
            Class c = Class.forName("nobo.svideop.tencentad.advertisement.TencentTableScreenAD");
            if(c!=null){
                rewardedHandler.loadTencentdAD(findViewById(R.id.root_layout));
            }else{
                rewardedHandler.loadRewardedAD();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            rewardedHandler.loadRewardedAD();
        }
    }


    /**
     * The music chosen in the picker, or null while original audio is in use.
     */
    private MusicRes musicRes;
    /**
     * Applies the audio choice to the project, either picked music or original or no sound. The UI
     * thread calls it from the toggles, from the picker result and from showReverseModel.
     */
    public void changeMusic(){
        if (videoProject!=null&&musicRes!=null){
            // With music, the mode becomes ADD_MUSIC and the track, trimmed to its start and end
            // times, is laid over the whole project from 0 to getDuration().
            videoProject.setReverseMode(VideoReverse.ReverseMode.ADD_MUSIC);
            AudioPlayer musicPlayer = new AudioPlayer();
            musicPlayer.setDataSource(musicRes.getMusicNativePath());
            AudioPart partAudio = new AudioPart(musicPlayer, musicRes.getStartTime(), musicRes.getEndTime());
            long duration=videoProject.getDuration();
            MusicPart musicXPart=new MusicPart(partAudio, 0, duration);
            musicXPart.setMusicRes(musicRes);
            // Existing music parts are cleared first, so the project holds at most one.
            videoProject.getMusicParts().clear();
            videoProject.addMusicPart(musicXPart);
            musicTxt.setText(musicRes.getMusicName());
        }else if (videoProject!=null){
            // Without music, the toggle decides: selected gives REVERSE and unselected gives NONE,
            // and any earlier music part is removed.
            if (originalAudioButton.isSelected()){
                videoProject.setReverseMode(VideoReverse.ReverseMode.REVERSE);
            }else{
                videoProject.setReverseMode(VideoReverse.ReverseMode.NONE);
            }
            videoProject.getMusicParts().clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with a non-null intent counts; the track is read from the picker's static
        // field, not from the intent, and resultCode is not checked.
        if (requestCode==1&&data!=null){
            musicRes = OnlineSoundActivity.musicRes;
            changeMusic();
        }
    }

    /**
     * 设置下一步的箭头
     */
    private void setBtnNext(){
        // Mirrors the next-arrow image into a new bitmap of the same size and config.
        ImageView music_next = findViewById(R.id.music_next);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_reversed_addmusic);
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getConfig());
        Canvas canvas = new Canvas(bitmap1);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        // Scaling by -1 maps x to -x, and the translate adds the width: for a 40 px image, x=10
        // becomes -10 and then 30.
        matrix.setScale(-1, 1);
        matrix.postTranslate(bitmap.getWidth(), 0);
        canvas.drawBitmap(bitmap, matrix, paint);
        music_next.setImageBitmap(bitmap1);
    }

    /**
     * 设置返回的箭头
     */
    private void setScaleBack(){
        // Applies the same horizontal mirroring to the back arrow and shows it in reversed_back.
        ImageView music_next = findViewById(R.id.reversed_back);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_back);
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getConfig());
        Canvas canvas = new Canvas(bitmap1);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(bitmap.getWidth(), 0);
        canvas.drawBitmap(bitmap, matrix, paint);
        music_next.setImageBitmap(bitmap1);
    }




    @Override
    protected void onResume() {
        super.onResume();
        if(rewardedHandler!=null){
            rewardedHandler.onResume();
        }
        // The first resume sets the sizes before loading starts. On a 2000 px tall screen the
        // bottom bar gets Math.round(2000*0.47)=940 px.
        if(isCreate){
            View bar=this.findViewById(R.id.bottom_bar_rl);
            RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) bar.getLayoutParams();
            int height=DensityUtil.getScreenHeight(this);
            pm.height = Math.round(height * 0.47F);
            bar.setLayoutParams(pm);
            playView.setVisibility(View.VISIBLE);
            playView.getLayoutParams().width=DensityUtil.getScreenWidth(this);
            // The preview fills the rest minus 50 dp: at density 3 that is 2000-940-150=910 px.
            int h=DensityUtil.getScreenHeight(this)-pm.height- DensityUtil.dip2px(this,50);
            playView.getLayoutParams().height=h;
            playView.setLayoutParams(playView.getLayoutParams());
            runLoad();
            isCreate=false;
        }else{
            // Later resumes rebuild the GPU resources that onPause released.
            playView.refactorGPUResource();
        }
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(rewardedHandler!=null){
            rewardedHandler.onPause();
        }
        // Playback is paused before the preview's GPU resources are released.
        pause();
        playView.releaseGPUResource();
        wakeLock.release();
    }


    //播放视频
    public void play(){
        // Starts playback, shows the stop icon and makes the next tap call pause.
        isPlay = true;
        if (playView!=null) {
            playView.play();
        }
        if (playImage!=null) {
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        }
    }


    //暂停视频
    public void pause(){
        // Stops playback, shows the play icon and makes the next tap call play.
        isPlay = false;
        if (playView!=null) {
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

    //销毁播放器

    @Override
    protected void onDestroy() {
        // Stops the preview and drops both references; the loader thread and the player listeners
        // check these fields for null so they stop touching a destroyed screen.
        super.onDestroy();
        if(rewardedHandler!=null){
            rewardedHandler.onDestroy();
        }
        if (playView!=null){
            playView.stop();
        }
        playView = null;
        videoProject = null;
    }

    /**
     * Highlights the button for the project's current type and then reapplies the audio through
     * changeMusic. It does nothing until the project exists.
     */
    public void showReverseModel() {
        if (videoProject==null){
            return;
        }
        // A type other than these three leaves all three highlights unchanged.
        VideoReverse.ReverseType reverseMode = videoProject.getReverseType();
        if (reverseMode == VideoReverse.ReverseType.REVERSE){
            RButton.setSelected(true);
            ORButton.setSelected(false);
            reverseOriginalButton.setSelected(false);
        }else if(reverseMode == VideoReverse.ReverseType.ORIGINAL_REVERSE){
            ORButton.setSelected(true);
            RButton.setSelected(false);
            reverseOriginalButton.setSelected(false);
        }else if(reverseMode == VideoReverse.ReverseType.REVERSE_ORIGINAL){
            reverseOriginalButton.setSelected(true);
            RButton.setSelected(false);
            ORButton.setSelected(false);
        }
        // The audio is reapplied on every call, so the type and the audio mode stay in step.
        changeMusic();
    }
}
