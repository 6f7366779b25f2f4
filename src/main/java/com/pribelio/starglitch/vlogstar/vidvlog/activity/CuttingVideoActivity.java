/*
 * Lets the user trim one video that arrives as JSON on the launching intent, and returns the
 * chosen start and end frames as JSON under the same key. onCreate parses the extra and starts a
 * background thread that opens the video, builds a Project around it and fills in its scale and
 * background. The thread then posts a message to the handler, which wires up the play view and
 * builds a row of ten thumbnails. All thumbnails share one cached RGB_565 frame bitmap and byte
 * buffer, which are swapped when a different source is needed. onDestroy sets isRelease under the
 * activity's lock, which stops loading and thumbnail work once the screen is torn down.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StarVideoConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.view.TouchStickerView;
import com.pribelio.starglitch.vlogstar.vidvlog.view.VideoPlayView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.TickView2;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.VideoTimeControllerTabStrip;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerListenerAdapter;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class CuttingVideoActivity extends FragmentActivityTemplate implements View.OnClickListener {
    private String DATE_TO_STRING_SHORT_PATTERN = "mm:ss";

    /**
     * Thumbnail size in pixels. initPreview overwrites both values, and getThumb falls back to 40
     * and 50 when either one is not positive.
     */
    private int thumbWidth = 40;
    private int thumbHeight = 50;
    /**
     * Number of thumbnails in the strip. It also divides the screen width and the frame length to
     * give the thumbnail width and the seek step.
     */
    private int previewNumber = 10;
    private LinearLayout recyclerView;
    private TickView2 tickView;
    private VideoPlayView playView;
    private ImageView btnPlay;
    private TextView textThisTime;
    private TextView textTotalTime;
    private SeekBar seekBar;
    private Project project;
    private VideoItemInfo videoItemInfo;
    private SimpleDateFormat simpleDateFormat;
    private VideoTimeControllerTabStrip videoTimeControllerTabStrip;
    /**
     * Runs on the UI thread that created the activity once the loading thread has posted its empty
     * message. onDestroy clears and nulls it so that a late load posts nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initPlayer();
            initPreview();
            dismissProcessDialog();
        }
    };
    private View imgBack;
    private View imgConfirm;
    /**
     * Reused frame bitmap and byte buffer, sized to the current preview source. replacePlaySource
     * replaces both.
     */
    private Bitmap cacheFrame;
    private byte[] pixs;
    /**
     * The most recently loaded part. Its frame length and start frame drive thumbnail seeking, and
     * its length is shown as the total time.
     */
    private VideoPart videoPart;
    private Thread thread;
    /**
     * Source whose grabber fills cacheFrame. It is null until the first thumbnail is built.
     */
    private VideoPlayer previewSource;
    /**
     * Set under the activity lock in onDestroy, and checked by loadVideo and getThumb so they stop
     * working after teardown.
     */
    private boolean isRelease;
    /**
     * Starts false, so the first tap on the play button pauses playback.
     */
    private boolean isPause = false;
    /**
     * Rebuilt on every getThumb call. It maps each part to the number of thumbnails that part
     * takes.
     */
    private List<PreviewIconData> videoIcons = Collections.synchronizedList(new ArrayList<PreviewIconData>());

    public class PreviewIconData {
        public VideoPart videoPart;
        public int frameNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoItemInfoStr = getIntent().getStringExtra(StarVideoConfig.CUTTING_VIDEO_KEY);
        // With no video description there is nothing to cut, so the screen closes at once.
        if (videoItemInfoStr == null || videoItemInfoStr.equals("")) {
            finish();
            return;
        }
        Gson gson = new Gson();
        videoItemInfo = gson.fromJson(videoItemInfoStr, VideoItemInfo.class);
        if (videoItemInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_cutting_video);
        simpleDateFormat = new SimpleDateFormat(DATE_TO_STRING_SHORT_PATTERN);
        // Durations are formatted as if they were epoch times, so UTC keeps the local offset from
        // shifting them. For example, 83000 ms shows as 01:23.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        recyclerView = findViewById(R.id.recycler_view);
        tickView = findViewById(R.id.tick_view);
        playView = findViewById(R.id.video_play_view);
        btnPlay = findViewById(R.id.btn_play);
        textThisTime = findViewById(R.id.txt_this_time);
        textTotalTime = findViewById(R.id.txt_total_time);
        seekBar = findViewById(R.id.seek_bar);
        videoTimeControllerTabStrip = findViewById(R.id.video_controller_tab_strip);
        imgBack = findViewById(R.id.img_back);
        imgConfirm = findViewById(R.id.img_confirm);
        playView.setPlayViewBg(getResources().getColor(R.color.bg_222));
        imgBack.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        imgConfirm.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The position is applied only when the user lets go of the seek bar. A value of 1000
            // or more is sent as 999.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playView != null) {
                    int progress = seekBar.getProgress();
                    if (progress >= 1000) {
                        progress = 999;
                    }
                    playView.setPlayProgress(progress);
                }
            }
        });
        // The dialog stays up until handleMessage runs after loading.
        showProcessDialog();
        runload();
    }

    private void runload() {
        // Loading runs off the UI thread. After loadVideo it reads the project field instead of
        // the return value, because loadVideo returns null if release happened first.
        thread = new Thread() {
            @Override
            public void run() {
                if (videoItemInfo == null) return;
                loadVideo(videoItemInfo);
                Project project = CuttingVideoActivity.this.project;
                if (project == null) {
                    return;
                }
                // A project with no scale takes the aspect ratio of its first part.
                if (project.getVideoScale() <= 0 && project.getVideoPartCount() > 0) {
                    project.setVideoScale(project.getVideoPart(0).getVideoSource().getAspectRatio());
                }
                if (project.getBackground() == null) {
                    BackgroundRes backgroundRes;
                    // Low-end phones get a plain opaque black background instead of a blur.
                    if (VideoApplication.isLowPhone) {
                        backgroundRes = new ColorBackgroundRes();
                        ((ColorBackgroundRes) backgroundRes).setColor(0xff000000);
                    } else {
                        backgroundRes = new BlurBackgroundRes();
                    }
                    project.setBackground(backgroundRes);
                }
                project.updateTimeFormat();
                // Read into a local because onDestroy may null the field in the meantime. A null
                // handler means the screen is gone, so nothing is posted.
                Handler handler = CuttingVideoActivity.this.handler;
                if (handler != null) {
                    Message message = new Message();
                    handler.sendMessage(message);
                }
            }
        };
        thread.start();
    }

    /**
     * Opens the file at info's path, using a decoder when icons are to be read and a plain player
     * otherwise, and wraps all of its frames in one part. The part is added under the activity
     * lock. Either onDestroy then sees the part and releases its player, or isRelease is already
     * set and this method releases the player itself and returns null.
     */
    private VideoPart loadVideo(VideoItemInfo info) {
        if (project == null) {
            project = new Project();
        }
        VideoPlayer player;
        if (info.isReadIcon()) {
            player = new VideoDecoder();
        } else {
            player = new VideoPlayer();
        }
        // The second grabber is enabled only on screens at least 1080 pixels wide.
        player.setSecondGrabberEnabled(DensityUtil.getScreenWidth(this) >= 1080);
        player.setDataSource(info.getPath());
        videoPart = new VideoPart(player, 0, player.getFrameCount());
        synchronized (this) {
            if (isRelease) {
                player.release();
                return null;
            }
            if (project != null) {
                project.addVideoPart(videoPart);
            }
        }
        return videoPart;
    }

    /**
     * Moves the outgoing source back to frame 0, then sizes the shared buffer and bitmap to the
     * new source. A source that reports no size gets a 100 by 100 bitmap.
     */
    private void replacePlaySource(VideoPlayer source) {
        if (previewSource != null && previewSource.getVideoGrabber() != null) {
            previewSource.getVideoGrabber().setFrameNumber(0);
        }
        previewSource = source;
        int w = previewSource.getWidth();
        int h = previewSource.getHeight();
        // RGB_565 frame buffer: two bytes per pixel
        pixs = new byte[w * h * 2];
        if (cacheFrame != null && !cacheFrame.isRecycled()) {
            cacheFrame.recycle();
            cacheFrame = null;
        }
        if (w > 0 && h > 0) {
            cacheFrame = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } else {
            cacheFrame = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        }
    }

    /**
     * Builds thumbnail number index (0 to previewNumber-1). Returns null when released or when the
     * source has no grabber. videoIcons is rebuilt on every call, and the lookup below stops at
     * the first match.
     */
    private Bitmap getThumb(int index) {
        synchronized (this) {
            videoTimeControllerTabStrip.setLengthInTime(project.getDuration());
            tickView.setTotalTime(project.getDuration());
            List<VideoPart> videoParts = project.getVideoParts();
            videoIcons.clear();
            for (VideoPart part : videoParts) {
                PreviewIconData previewIconData = new PreviewIconData();
                previewIconData.videoPart = part;
                // Each part gets a rounded share of the ten thumbnails in proportion to its
                // length. Parts of 30 s and 10 s in a 40 s project give 7.5 and 2.5, which round
                // to 8 and 3. A single part gets all 10.
                double value1 = part.getLengthInTime() / (double) project.getDuration() * 10.0;
                double value2 = (previewNumber * value1 / 10.0);
                previewIconData.frameNumber = (int) Math.round(value2);
                videoIcons.add(previewIconData);
            }
            int frame = 0;
            int oldCount = 0;
            synchronized (videoIcons) {
                // Walks the running totals to find the part that covers index, and sets frame to
                // the position inside that part. With counts 8 and 3, index 9 misses the first
                // total of 8 and hits the second at 11, so frame = 3 - (11 - 9) = 1. If nothing
                // matches, frame stays 0 and the source is left unchanged.
                for (PreviewIconData previewIconData : videoIcons) {
                    oldCount = oldCount + previewIconData.frameNumber;
                    if (index < oldCount) {
                        VideoPart resVideoPart = previewIconData.videoPart;
                        if (previewSource != resVideoPart.getVideoSource()) {
                            replacePlaySource(resVideoPart.getVideoSource());
                        }
                        frame = oldCount - index;
                        frame = previewIconData.frameNumber - frame;
                        break;
                    }
                }
            }
            // Fallbacks for when initPreview has not set a size yet or the row had not been
            // measured.
            if (thumbWidth <= 0) {
                thumbWidth = DensityUtil.getScreenWidth(this);
                thumbWidth = thumbWidth / previewNumber;
                if (thumbWidth <= 0) {
                    thumbWidth = 40;
                }
            }
            if (thumbHeight <= 0) {
                thumbHeight = recyclerView.getMeasuredHeight();
                if (thumbHeight <= 0) {
                    thumbHeight = 50;
                }
            }
            Bitmap bm = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);
            // The seek step comes from the videoPart field, not from the matched part. For
            // example, 300 frames over 10 thumbnails gives a step of 30, so frame 3 seeks to the
            // start plus 90.
            int fn = videoPart.getFrameLength();
            int videoStartFream = videoPart.getStartFrameIndex();
            int pass = Math.round((float) fn / previewNumber);
            Canvas cav = new Canvas(bm);
            Matrix mat = new Matrix();
            float viewR = (float) thumbWidth / thumbHeight;
            // Once release is flagged, the unused thumbnail is recycled and null is returned.
            if (isRelease) {
                if (!bm.isRecycled()) {
                    bm.recycle();
                }
                return null;
            }
            if (cacheFrame != null && !cacheFrame.isRecycled()) {
                int h = cacheFrame.getHeight();
                int w = cacheFrame.getWidth();
                VideoGrabber grabber = previewSource.getVideoGrabber();
                if (null == grabber) {
                    return null;
                }

                // For a rotation of 90 or 270 degrees, the displayed width and height are swapped
                // before the aspect ratios are compared.
                int r = grabber.getVideoRotate();
                if (r == 90 || r == 270) {
                    int t = w;
                    w = h;
                    h = t;
                }

                float videoR = (float) w / h;

                float scale = 1.0f;

                // Example: a 108 by 50 thumbnail (ratio 2.16) and an unrotated 1920 by 1080 frame
                // (ratio 1.78) take this branch. The scale is 108 / 1920 = 0.05625, which gives a
                // 108 by about 61 image. The translate centres it, cropping about 5 pixels at the
                // top and at the bottom.
                if (viewR > videoR) {
                    if (r == 90 || r == 270) {
                        scale = (float) thumbHeight / w;
                    } else {
                        scale = (float) thumbWidth / w;
                    }
                } else {
                    scale = (float) thumbHeight / h;
                }

                mat.setScale(scale, scale);
                // Rotation is about the scaled frame's centre, and the translate then moves that
                // centre to the thumbnail centre.
                mat.postRotate(r, cacheFrame.getWidth() * scale / 2F, cacheFrame.getHeight() * scale / 2F);
                mat.postTranslate((thumbWidth - cacheFrame.getWidth() * scale) / 2F, (thumbHeight - cacheFrame.getHeight() * scale) / 2F);
                // Seeks to the part's start frame plus the step times the in-part index.
                grabber.setFrameNumber(videoStartFream + pass * frame);
                // The release flag is checked again after the seek and after the read, so a
                // flagged release returns null before the frame is copied.
                if (isRelease) {
                    if (!bm.isRecycled()) {
                        bm.recycle();
                    }
                    return null;
                }
                grabber.readFrameToArray(pixs);
                if (isRelease) {
                    if (!bm.isRecycled()) {
                        bm.recycle();
                    }
                    return null;
                }

                // pixs holds the grabbed RGB_565 bytes. They are copied into cacheFrame, which is
                // then drawn through the matrix onto the thumbnail.
                ByteBuffer b = ByteBuffer.wrap(pixs);
                cacheFrame.copyPixelsFromBuffer(b);
                if (cacheFrame != null) {
                    cav.drawBitmap(cacheFrame, mat, null);
                }
                mat.postTranslate(thumbWidth, 0F);
            }
            return bm;
        }
    }


    /**
     * Runs on the handler after loading. It binds the project to the play view and forwards
     * progress to the seek bar. It also sends the current time and the videoPart length to the
     * labels, then sizes the trim strip from the width of the thumbnail row. If the project has no
     * parts it returns early, and the strip is never sized.
     */
    private void initPlayer() {
        if (project == null) return;
        synchronized (project) {
            if (project == null) {
                finish();
                return;
            }
            if (playView == null) {
                finish();
                return;
            }
            if (project.getVideoPartCount() == 0) {
                return;
            }
            playView.hideWatermarkBtn();
            playView.setVideoProject(project);
            playView.setVideoPlayListener(new PlayerListenerAdapter() {

                @Override
                public void playProgress(int progress) {
                    seekBar.setProgress(progress);
                }

                @Override
                public void playTime(long time, String timeFormat) {
                    if (playView != null) {
                        textThisTime.setText(simpleDateFormat.format(time));
                        textTotalTime.setText(simpleDateFormat.format(videoPart.getLengthInTime()));
                    }
                }

                @Override
                public void playTimeInPart(int index, double time) {

                }

                @Override
                public void stop() {

                }
            });
            playView.setStickerListener(new TouchStickerView.TouchStickerListener() {

                @Override
                public void updateStickerTime() {

                }

                @Override
                public void onPlay() {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onCloseEidt(VideoSticker sticker) {

                }

                @Override
                public void onClickEidt(AnimTextSticker sticker) {
                }

                @Override
                public void selectSticker(VideoSticker sticker) {
                }
            });
            playView.setWatermarkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        }
        videoTimeControllerTabStrip.addMusicPart(recyclerView.getMeasuredWidth());

    }

    /**
     * The thumbnail width is the screen width divided by previewNumber; for example, 1080 / 10 =
     * 108. The height is whatever the row measures, which may be 0 before layout, and getThumb
     * then uses 50.
     */
    private void initPreview() {
        thumbHeight = recyclerView.getMeasuredHeight();
        thumbWidth = DensityUtil.getScreenWidth(this);
        thumbWidth = thumbWidth / previewNumber;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.weight = 1;
        for (int i = 0; i < previewNumber; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            // CENTER shows each bitmap at its own size, because getThumb has already scaled it. A
            // null thumbnail leaves its slot empty.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            Bitmap bitmap = getThumb(i);
            imageView.setImageBitmap(bitmap);
            recyclerView.addView(imageView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                playView.pause();
                finish();
                break;
            case R.id.btn_play:
                if (isPause) {
                    isPause = false;
                    btnPlay.setImageResource(R.mipmap.img_top_stop);
                    playView.play();
                } else {
                    isPause = true;
                    btnPlay.setImageResource(R.mipmap.img_top_play);
                    playView.pause();
                }
                break;
            case R.id.img_confirm:
                // The trim points are fractions of the first part's frames, truncated. For
                // example, 300 frames with scales 0.2 and 0.8 give a start of 60 and an end of
                // 240. The edited info is written back on the launching intent and returned with
                // RESULT_OK.
                playView.pause();
                int frameLength = project.getVideoPart(0).getFrameLength();
                videoItemInfo.setStartFrameIndex((int) (frameLength * videoTimeControllerTabStrip.getLeftScale()));
                videoItemInfo.setEndFrameIndex((int) (frameLength * videoTimeControllerTabStrip.getRightScale()));
                Gson gson = new Gson();
                getIntent().putExtra(StarVideoConfig.CUTTING_VIDEO_KEY, gson.toJson(videoItemInfo));
                setResult(RESULT_OK, getIntent());
                finish();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages and nulling the handler stops a load that finishes late from
        // calling initPlayer on a destroyed screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (playView != null) {
            playView.stop();
            playView.release();
        }
        playView = null;
        // Set under the same lock that loadVideo and getThumb use, so work already running sees
        // the flag at its next check.
        synchronized (this) {
            isRelease = true;
        }
        if (project == null) return;
        // Several parts may share one player, so each player is collected only once (indexOf uses
        // equals) before release.
        List<VideoPlayer> videoPlayers = new ArrayList<>();
        List<VideoPart> parts = project.getVideoParts();
        for (VideoPart part : parts) {
            if (videoPlayers.indexOf(part.getVideoSource()) < 0) {
                videoPlayers.add(part.getVideoSource());
            }
        }
        for (VideoPlayer player : videoPlayers) {
            player.release();
        }
        project.getVideoParts().clear();

        if (project.getMusicPartCount() > 0) {
            for (MusicPart part : project.getMusicParts()) {
                // Only the source of the first audio part in each music part is released.
                if (part.getAudioParts() != null && part.getAudioParts().size() > 0) {
                    part.getAudioParts().get(0).getAudioSource().release();
                }
            }
            project.getMusicParts().clear();
        }


        if (project.getVideoStickers() != null) {
            if (project.getVideoStickers().size() > 0) {
                for (VideoSticker sticker : project.getVideoStickers()) {
                    sticker.release();
                }
            }
            project.getVideoStickers().clear();
        }
        project = null;
    }
}
