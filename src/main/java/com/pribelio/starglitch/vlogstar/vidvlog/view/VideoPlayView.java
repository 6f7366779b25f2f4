/*
 * Hosts a video preview: a GL surface view fed by a part player, with overlay views for stickers,
 * touch animations, drawn frames, alignment lines and a watermark button. Playback setup needs two
 * events in either order: setVideoProject builds the player and its effect and transition-preview
 * helpers, and onSizeChanged reports a real size. Once both have happened, iniGlFfmpegPlayer
 * creates the surface texture, prepares the player on the handler's thread, lays the views out and
 * starts playback 100 ms later. initBgLayout turns the view size and the project's scale ratio
 * into bgWidth/bgHeight, which initTopLayout then applies to the GL view, every overlay and the
 * watermark. The player's callbacks swap filters and textures on the shared renderer during
 * transitions, and pass each play time on to the overlays and the one-shot auto-pause.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.SysConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.AlignmentLineView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.BitmapHolder;
import mobi.alriro.ffplayerlib.core.ImageSource;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.TransitionListener;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.core.VideoRotation;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.FilterPartHandler;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import mobi.alriro.ffplayerlib.player.FilterHost;
import mobi.alriro.ffplayerlib.player.FrameRenderer;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.player.PartPlayer;
import mobi.alriro.ffplayerlib.player.PlayerListener;
import mobi.alriro.ffplayerlib.player.PreTransitionHandler;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.filter.gpu.GPUFilterFactory;
import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilterGroup;
import nobo.svideop.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class VideoPlayView extends FrameLayout
{
    /**
     * Bound to the looper of the thread that constructs the view; used to bring texture callbacks
     * back onto that thread and to delay the first play() call.
     */
    private Handler handler = new Handler();
    private OESPlayView oesPlayView;
    private PartPlayer glFfmpegPlayer;
    private PreTransitionHandler preTransHandler;
    /**
     * Size of the video canvas in pixels, computed by initBgLayout and copied into the GL view,
     * overlay and watermark layout params.
     */
    private int bgWidth, bgHeight;
    private ImageView watermarkImage, delImage;
    private View rootLayout;
    private LinearLayout watermarkBtn;
    private AlignmentLineView lineView;
    private TouchStickerView touchStickerView;
    /**
     * Play time at which playLaterPause should stop playback, or -1 when no auto-pause is pending;
     * the playTime callback clears it once it fires.
     */
    private long autoPauseTime = -1;
    private PlayLaterPauseListener laterPauseListener;
    private DrawFrameView drawFrameView;
    private TouchAnimView touchAnimView;
    private Project videoProject;
    private FilterPartHandler effectHandler;
    private TouchListener touchListener;
    /**
     * When true, initTopLayout lays everything out again even if none of its cached inputs
     * changed.
     */
    private boolean isChangeBg;

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }
    /**
     * isChangeSized records that onSizeChanged has run; isCallIniFfmpegPlayered makes the surface
     * setup in iniGlFfmpegPlayer happen at most once.
     */
    private boolean isChangeSized = false;
    private boolean isCallIniFfmpegPlayered = false;
    /**
     * 监听视图大小变化时初始化视频播放工具
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The flag is set before the call so the setup can start here when setVideoProject came
        // first; if the project arrives later, setVideoProject repeats the call.
        isChangeSized = true;
        iniGlFfmpegPlayer();
        super.onSizeChanged(w, h, oldw, oldh);
    }
    /**
     * Inputs of the last initTopLayout run that changed anything; equal inputs on the next call
     * make it return early.
     */
    private int lastiniWidth, lastiniHeight, lastiniViewWidth, lastiniViewHeight;
    private int lastiniOriRotate, lastiniSetRotate;
    private boolean lastiniMirror;
    private boolean lastiniFlip;

    /**
     * Same as the four-argument form with no extra user rotation.
     */
    public void initTopLayout(final int width, final int height, final int oriRotate) {
        initTopLayout(width, height, oriRotate, 0);
    }

    /**
     * Updates the GL view and overlays for a video of the given size and rotations inside the
     * bgWidth x bgHeight canvas. getNowPart() is dereferenced, so this needs a player with a
     * current part. Repeated calls with the same size, rotations, canvas, mirror and flip state do
     * nothing unless isChangeBg is set.
     */
    public void initTopLayout(final int width, final int height, final int oriRotate, final int setRotate)
    {
        if(width != lastiniWidth || height != lastiniHeight || oriRotate != lastiniOriRotate || setRotate != lastiniSetRotate
                || bgWidth != lastiniViewWidth || bgHeight != lastiniViewHeight || lastiniMirror != getNowPart().isMirror() || lastiniFlip != getNowPart().isFlip() || isChangeBg) {
            lastiniWidth = width;
            lastiniHeight = height;
            lastiniOriRotate = oriRotate;
            lastiniSetRotate = setRotate;
            lastiniViewWidth = bgWidth;
            lastiniViewHeight = bgHeight;
            lastiniMirror = getNowPart().isMirror();
            lastiniFlip = getNowPart().isFlip();
        } else {
            return;
        }

        // The part's valid width and height scales are set first so updateVideoLayout can use them
        // when it fits the frame.
        oesPlayView.setValidWidthScale(getNowPart().getValidWidthScale());
        oesPlayView.setValidHeightScale(getNowPart().getValidHeightScale());
        VideoPart videoPart=getNowPart();
        oesPlayView.updateVideoLayout(width, height, bgWidth, bgHeight, oriRotate, setRotate,
                videoPart.isMirror(),videoPart.isFlip());
        // The sticker view's params object is reused for the touch-animation and frame views, so
        // all three share one instance sized to the canvas.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) touchStickerView.getLayoutParams();
        params.width = bgWidth;
        params.height = bgHeight;
        touchStickerView.setLayoutParams(params);
        touchAnimView.setLayoutParams(params);
        drawFrameView.setLayoutParams(params);
        // The alignment lines cover the same canvas area as the other overlays.
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
        lineParams.width = bgWidth;
        lineParams.height = bgHeight;
        lineView.setLayoutParams(lineParams);

        // The watermark holder is the one setVideoProject stored with setTransition; after
        // cancelWatermark it is null and the watermark layout below is skipped. The horizontal
        // margin is the gap between view and canvas plus a fraction of the canvas width: with
        // getWidth 1080, bgWidth 900 and ratio 0.05 it is 90 + 45 = 135 px.
        BitmapHolder watermarkHolder = videoProject.getTransition();
        // Right-to-left layouts place the watermark from the left edge and force the delete icon
        // to the left, mirroring the right-margin branch below.
        if(SysConfig.isArabic) {
            if (watermarkHolder != null) {
                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) watermarkImage.getLayoutParams();

                imageParams.leftMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * watermarkHolder.getThumbHeightRatio());
                imageParams.width = Math.round(bgWidth * watermarkHolder.getThumbWidthRatio());
                // Height follows the bitmap's aspect ratio: a width of 180 px with aspect 2 gives
                // 90 px.
                imageParams.height = Math.round(imageParams.width / watermarkHolder.getAspectRatio());
                watermarkImage.setLayoutParams(imageParams);
                LinearLayout.LayoutParams delParams = (LinearLayout.LayoutParams) delImage.getLayoutParams();
                delParams.gravity = Gravity.LEFT;
                // The delete icon sits 12 dp further toward the edge than the watermark so it
                // overlaps the watermark's corner.
                delParams.leftMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * watermarkHolder.getThumbHeightRatio()) - DensityUtil.dpToPx(getContext(), 12f);
                delImage.setLayoutParams(delParams);

                RelativeLayout.LayoutParams watermarkParams = (RelativeLayout.LayoutParams) watermarkBtn.getLayoutParams();
                // Bottom margin is the vertical gap below the centred canvas plus a fraction of
                // its height: view height 1500, bgHeight 900 and ratio 0.04 give 300 + 36 = 336
                // px.
                watermarkParams.bottomMargin = (getHeight() - bgHeight) / 2 + Math.round(bgHeight * watermarkHolder.getMarginRatio());
                watermarkBtn.setLayoutParams(watermarkParams);
            }
        }else {
            if (watermarkHolder != null) {
                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) watermarkImage.getLayoutParams();

                imageParams.rightMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * watermarkHolder.getThumbHeightRatio());
                imageParams.width = Math.round(bgWidth * watermarkHolder.getThumbWidthRatio());
                imageParams.height = Math.round(imageParams.width / watermarkHolder.getAspectRatio());
                watermarkImage.setLayoutParams(imageParams);
                LinearLayout.LayoutParams delParams = (LinearLayout.LayoutParams) delImage.getLayoutParams();
                delParams.rightMargin = (getWidth() - bgWidth) / 2 + Math.round(bgWidth * watermarkHolder.getThumbHeightRatio()) - DensityUtil.dpToPx(getContext(), 12f);
                delImage.setLayoutParams(delParams);

                RelativeLayout.LayoutParams watermarkParams = (RelativeLayout.LayoutParams) watermarkBtn.getLayoutParams();
                watermarkParams.bottomMargin = (getHeight() - bgHeight) / 2 + Math.round(bgHeight * watermarkHolder.getMarginRatio());
                watermarkBtn.setLayoutParams(watermarkParams);
            }
        }
    }

    /**
     * Runs only when both the size and the project are known and it has not run before; a player
     * that is already prepared also stops it.
     */
    private void iniGlFfmpegPlayer()
    {
        if(isChangeSized && !isCallIniFfmpegPlayered && videoProject != null) {
            if(glFfmpegPlayer.isPrepared()) {
                return;
            }
            isCallIniFfmpegPlayered = true;
            // The texture callback may arrive on another thread, so preparing and laying out are
            // posted to the handler.
            oesPlayView.initSurfaceTexture((textureId, surfaceTexture) -> {
                handler.post(() -> {
                    // reVideoShowLayout reads the current source and part, which the player only
                    // has after prepare; the secondary texture check then matches the project's
                    // transitions, and play starts 100 ms later.
                    glFfmpegPlayer.prepare(textureId, surfaceTexture);
                    reVideoShowLayout();
                    checkAndChangeFromTexture();
                    handler.postDelayed(() -> {
                        play();
                    }, 100);
                });
            });
            // Sizing the GL view is posted separately and does not wait for the texture callback.
            handler.post(() -> {
                iniVideoShowLayout();
            });
        }
    }

    /**
     * Recomputes the canvas and gives the GL view exactly that size before it becomes visible.
     */
    private void iniVideoShowLayout() {
        initBgLayout();
        oesPlayView.getLayoutParams().width = bgWidth;
        oesPlayView.getLayoutParams().height = bgHeight;
        oesPlayView.requestLayout();
        oesPlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the layout into this view and finds the child views used by every other method.
     */
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_play, this, true);
        oesPlayView = findViewById(R.id.oes_play_view);
        lineView = findViewById(R.id.alignment_line_view);
        touchStickerView = findViewById(R.id.draw_sticker_view);
        watermarkImage = findViewById(R.id.img_watermark);
        delImage = findViewById(R.id.img_watermark_del);
        rootLayout = findViewById(R.id.root_layout);
        watermarkBtn = findViewById(R.id.btn_watermark);
        drawFrameView = findViewById(R.id.draw_frame_view);
        touchAnimView = findViewById(R.id.touch_sticker_view);
        touchAnimView.setListener(new TouchAnimView.TouchAnimListener() {
            @Override
            public boolean onStart() {
                // Tapping the animation view toggles playback by the player's paused state: it
                // tells touchListener, calls pause() or play() and returns false or true. Without
                // a player it returns false.
                if(glFfmpegPlayer != null) {
                    if(glFfmpegPlayer.isPaused()) {
                        if(touchListener != null) {
                            touchListener.onPause();
                        }
                        pause();
                        return false;
                    } else {
                        if(touchListener != null) {
                            touchListener.onPlay();
                        }
                        play();
                        return true;
                    }
                } else {
                    return false;
                }
            }

            @Override
            public void onStop() {
                if(touchListener != null) {
                    touchListener.onPause();
                }
                pause();
            }

            @Override
            public void onTouchUp() {
                if(touchListener != null) {
                    touchListener.onShowReward();
                }
            }
        });
    }

    /**
     * Asks the GL view for a new texture and, on the handler's thread, attaches the existing
     * player to it and creates or releases the secondary texture to match the project; it pairs
     * with releaseGPUResource.
     */
    public void refactorGPUResource() {
        oesPlayView.initTexture(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(int textureID, SurfaceTexture surfaceTexture) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(glFfmpegPlayer != null) {
                            glFfmpegPlayer.configureSurface(textureID, surfaceTexture);
                            checkAndChangeFromTexture();
                        }
                    }
                });
            }
        });
    }

    /**
     * Transition preview is only possible after setVideoProject has built preTransHandler; before
     * that these return false or do nothing.
     */
    public boolean isTransPreviewing() {
        if(preTransHandler != null) {
            return preTransHandler.isPreviewing();
        }
        return false;
    }

    public boolean startPreviewTransitions(VideoPart videoPart, PreTransitionHandler.PreviewListener previewListener) {
        if(preTransHandler != null) {
            return preTransHandler.start(videoPart, previewListener);
        }
        return false;
    }
    public void finishPreviewTransitions() {
        if(preTransHandler != null) {
            preTransHandler.finish();
        }
    }

    /**
     * Reports whether the player is in the middle of a seek.
     */
    public boolean isPreview() {
        if(glFfmpegPlayer != null) {
            return glFfmpegPlayer.isSeeking();
        }
        return false;
    }

    /**
     * The secondary texture is needed only while some part has a head transition. For example,
     * with three parts where only the second has one, it is created if absent; once no part has
     * one, it is released.
     */
    public void checkAndChangeFromTexture() {
        boolean hasTransition = false;
        for(VideoPart videoPart :videoProject.getVideoParts()) {
            if(videoPart.getHeadTransition() != null) {
                hasTransition = true;
                break;
            }
        }
        if(hasTransition) {
            // Existence is checked first so an existing texture is not created twice and a missing
            // one is not released.
            if(!checkFromTextureExist()) {  // 判断存在性
                createFromTexture();
            }
        } else {
            if(checkFromTextureExist()) {  // 判断存在性
                releaseFromTexture();
            }
        }
    }

    public boolean checkFromTextureExist() {
        // The renderer's transition surface texture stands for the secondary texture; null means
        // it does not exist.
        return oesPlayView.mGPUImage.getRenderer().getTransSurfaceTexture() != null;
    }

    public void releaseFromTexture() {
        oesPlayView.mGPUImage.getRenderer().releaseFromSurfaceTexture();
        oesPlayView.mGPUImage.requestRender();
    }

    /**
     * Nothing is created when the project reports no hardware size support, so transitions then
     * run without a second texture.
     */
    public void createFromTexture() {
        if(videoProject.isHardwareSizeSupported()) {
            oesPlayView.mGPUImage.getRenderer().createFromSurfaceTexture(null);
            oesPlayView.mGPUImage.requestRender();
        }
    }

    /**
     * Releases both surface textures and stops the decoders of the current source and of the
     * previous part when they are VideoDecoder instances; refactorGPUResource can later give the
     * player a new texture.
     */
    public void releaseGPUResource() {
        if(glFfmpegPlayer != null && oesPlayView != null) {
            oesPlayView.mGPUImage.getRenderer().releaseSurfaceTexture();
            oesPlayView.mGPUImage.getRenderer().releaseFromSurfaceTexture();
            if(glFfmpegPlayer != null) {
                VideoPlayer player = glFfmpegPlayer.getCurrentSource();
                if(player instanceof VideoDecoder) {
                    ((VideoDecoder) player).stopCodec();
                }
                VideoPart part = glFfmpegPlayer.getPreviousPart();
                if(part != null) {
                    VideoPlayer previousPlayer = part.getVideoSource();
                    if(previousPlayer instanceof VideoDecoder) {
                        ((VideoDecoder) previousPlayer).stopCodec();
                    }
                }
            }
        }
    }

    /**
     * Builds a player that renders only into the GL view and wires the callbacks that drive
     * transitions and filter changes between parts.
     */
    public void createPlayer() {
        List<FrameRenderer> frameRendererList = new ArrayList<>();
        frameRendererList.add(oesPlayView);
        glFfmpegPlayer = new PartPlayer(videoProject, frameRendererList);
        glFfmpegPlayer.setTransitionListener(new TransitionListener() {
            @Override
            public void startTransition(VideoTransition transition, VideoPart toPart) {
                FilterHost showVideoHandler = oesPlayView.getShowVideoHandler();
                GPUImageRenderer renderer = showVideoHandler.getRenderer();

                // The incoming part gets a copy of the current filter host with its own video
                // filter, so the outgoing and incoming frames are filtered separately during the
                // transition.
                FilterHost transitionVideoHandler = showVideoHandler.clone();
                VideoPartFilters toVideoFilter = toPart.getVideoPartFilters();
                toVideoFilter.buildFilters();
                transitionVideoHandler.setVideoFilter(toVideoFilter.getVideoFilter());
                transitionVideoHandler.buildFilterGroup();
                GPUImageFilterGroup transitionFilterGroup = transitionVideoHandler.getFilterGroup();

                VideoPlayer toPlayer = toPart.getVideoSource();
                // A still-image part gets the player's current YUV planes pushed in and its frame
                // size set before the transition starts.
                if(toPlayer instanceof ImageSource) {
                    ImageSource imageSource = (ImageSource)toPlayer;
                    byte[][] pushP=glFfmpegPlayer.getYuvPlanes();
                    imageSource.pushFrames(pushP);
                    transitionVideoHandler.updateFrame(new ByteBuffer[]{}, imageSource.getWidth(), imageSource.getWidth(), imageSource.getHeight());
                }
                // The renderer draws the transition filter over the incoming group; with hardware
                // size support it also swaps textures and points the player at the renderer's
                // current texture so the next part decodes into the other one.
                renderer.setTransition(transition.createFilter(), transitionFilterGroup);
                if(videoProject.isHardwareSizeSupported()) {
                    renderer.swapTransTexture();
                    glFfmpegPlayer.updateSurface(renderer.getSurfaceTextureID(), renderer.getmSurfaceTexture());
                }

                oesPlayView.mGPUImage.requestRender();
                oesPlayView.mGPUImage.requestRender();
            }

            @Override
            public void playTransition(long playTime) {
                // The filter is null when no transition is active, so time updates are ignored
                // then.
                GPUImageTransitionFilter filter = oesPlayView.getShowVideoHandler().getRenderer().getTransitionFilter();
                if(filter != null) {
                    filter.setTime(playTime);
                }
            }

            @Override
            public void endTransition(VideoTransition transition)
            {
                // Drops the transition filter and redraws so the next frame shows only the new
                // part.
                oesPlayView.getShowVideoHandler().getRenderer().releaseTransition();
                oesPlayView.mGPUImage.requestRender();
            }

            @Override
            public void onChange(VideoPart oldPart, VideoPart newPart)
            {
                // The filter is applied at once, while the layout update, which touches views, is
                // posted and runs only when the part really changed.
                setVideoFilter(newPart.getVideoPartFilters().getVideoFilter());
                if(oldPart != newPart)
                    handler.post(() -> updateVideoShowScale());

            }
        });
        glFfmpegPlayer.setLooping(false);
    }

    /**
     * Seek requests are queued by the player; without a player nothing happens.
     */
    public void setPreviewFrameNumber(int preViewFrameNumber) {
        if(glFfmpegPlayer != null) {
            glFfmpegPlayer.queueSeekFrame(preViewFrameNumber);
        }
    }

    public void setPreviewProgress(int progress) {
        // No null check, so this must only be called after setVideoProject has created the player.
        glFfmpegPlayer.queueSeekProgress(progress);
    }

    public void setPlayViewBg(int rgb)
    {
        rootLayout.setBackgroundColor(rgb);
    }

    public void updateStickerPlayTime(long playTime) {
        touchStickerView.playTime(playTime);
    }

    /**
     * Lays out again after prepare: recomputes the canvas, chooses a blurred or image background
     * from the project, fits the video to the current part's size and rotations, then resumes
     * rendering and applies the part's crop and transform.
     */
    private void reVideoShowLayout()
    {
        if(glFfmpegPlayer == null) {
            return;
        }
        initBgLayout();
        if(videoProject.getBackground() instanceof BlurBackgroundRes) {
            oesPlayView.setUesBgBlur(true);
        } else {
            oesPlayView.setUesBgBlur(false);
            if(videoProject != null && videoProject.getBackground() != null) {
                oesPlayView.setBgImage(videoProject.getBackground().getLocalImageBitmap());
            }
        }

        if(glFfmpegPlayer != null && glFfmpegPlayer.getCurrentSource() != null && glFfmpegPlayer.getCurrentPart() != null) {
            initTopLayout(glFfmpegPlayer.getVideoFormat(), glFfmpegPlayer.getVideoHeight(), glFfmpegPlayer.getCurrentSource().getRotation(), glFfmpegPlayer.getCurrentPart().getRotate());
        }
        oesPlayView.resumePlayback();
        updateVideoLocation();
        requestLayout();
    }

    /**
     * Locks on the player while reading its current source and part so both come from the same
     * part during the relayout; rendering and the crop update happen even without a player.
     */
    public void updateVideoShowScale() {
        if(glFfmpegPlayer != null && glFfmpegPlayer.getCurrentSource() != null && glFfmpegPlayer.getCurrentPart() != null) {
            synchronized (glFfmpegPlayer) {
                initBgLayout();
                initTopLayout(glFfmpegPlayer.getVideoFormat(), glFfmpegPlayer.getVideoHeight(), glFfmpegPlayer.getCurrentSource().getRotation(), glFfmpegPlayer.getCurrentPart().getRotate());
                requestLayout();
            }
        }
        oesPlayView.resumePlayback();
        updateVideoLocation();
    }

    public void pause()
    {

        if(null != glFfmpegPlayer) {
            glFfmpegPlayer.resume();
            Log.e("TAG","  pause2=12ASD12");

        }
    }

    public void play()
    {

        if(null != glFfmpegPlayer) {
            Log.e("TAG","");
            glFfmpegPlayer.pause();

        }
    }

    public void stop() {
        if(glFfmpegPlayer != null) {
            glFfmpegPlayer.stop();
        }
    }

    /**
     * Releases the player first, then the frame overlay and the GL view.
     */
    public void release() {
        if(glFfmpegPlayer != null) {
            glFfmpegPlayer.release();
        }
        drawFrameView.release();
        oesPlayView.release();
    }

    public void setVideoEffect(GPUFilterType type) {
        // The factory builds the filter for the type, and the GL view uses it as the effect layer.
        oesPlayView.setEffectFilter(GPUFilterFactory.createFilterForType(getContext(), type));
    }

    public void setVideoEffect(GPUImageFilter filter) {
        oesPlayView.setEffectFilter(filter);
    }

    /**
     * Seeks back to progress 0 of the whole project.
     */
    public void playBack() {
        setPlayProgress(0);
    }


    /**
     * Locks on the current part so its crop and transform values are read together, applies both,
     * rebuilds the crop and video matrices, refreshes them and redraws. Without a current part it
     * does nothing.
     */
    public void updateVideoLocation()
    {
        VideoPart videoPart = getNowPart();
        if(videoPart == null) {
            return;
        }
        if(oesPlayView == null) {
            return;
        }
        synchronized (videoPart) {
            FilterHost handler = oesPlayView.getShowVideoHandler();
            if(handler != null) {
                handler.applyCrop(videoPart.getScaleCrop(), videoPart.getTranslateXCrop(), videoPart.getTranslateYCrop(),videoPart.getRotateZCrop(),
                        videoPart.getRotateXCrop(),videoPart.getRotateYCrop());
                handler.applyVideoTransform(videoPart.getTranslateXVideo(), videoPart.getTranslateYVideo(),
                        videoPart.getScaleVideo(), videoPart.getRotateVideo());
                handler.updateCropMatrix();
                handler.updateVideoMatrix();
                handler.refreshMatrices();
            }
            oesPlayView.requestRender();
        }
    }

    public void setShowCropLine(boolean showCropLine) {
        FilterHost handler = oesPlayView.getShowVideoHandler();
        if(handler != null) {
            if(showCropLine) {
                // Mode 1 draws crop lines and mode 0 hides them; the view is redrawn only when a
                // filter host exists.
                handler.setCropLineMode(1);
            } else {
                handler.setCropLineMode(0);
            }
            oesPlayView.requestRender();
        }
    }
    public void showLineView() {
        // A 300 ms fade in; clearAnimation first stops any fade still running, and fillAfter keeps
        // the final alpha.
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        lineView.clearAnimation();
        lineView.startAnimation(animation);
        lineView.setVisibility(VISIBLE);
    }
    public void goneLineView() {
        // A 300 ms fade out with the same handling as showLineView; the view is set to GONE at
        // once.
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        lineView.clearAnimation();
        lineView.startAnimation(animation);
        lineView.setVisibility(GONE);
    }

    public void postBackgroundMirror() {
        // Only the project's flag is toggled; nothing here redraws the view.
        videoProject.setBgMirrorFlag(! videoProject.isBgMirrorFlag());
    }

    public void postRotateVideo() {
        // Steps to the next VideoRotation constant in declaration order and wraps to ROTATE_0
        // after the last one.
        VideoRotation rotation;
        if(videoProject.getRotation().ordinal() == VideoRotation.values().length -1) {
            rotation = VideoRotation.ROTATE_0;
        } else {
            rotation = VideoRotation.values()[videoProject.getRotation().ordinal() + 1];
        }
        videoProject.setRotation(rotation);
    }

    /**
     * Moves the player back to the first part, lays it out for that part and seeks to time 0.
     */
    public void reInitialize() {
        if(glFfmpegPlayer != null) {
            glFfmpegPlayer.resetToFirstPart();
        }
        updateVideoShowScale();
        seekPlayTime(0);
    }

    public void seekPlayTime(long playTime) {
        if(glFfmpegPlayer != null) {
            glFfmpegPlayer.seekToTime(playTime);
        }
    }

    public void addVideoSticker(VideoSticker videoSticker) {
        touchStickerView.addVideoSticker(videoSticker);
    }

    public TouchStickerView getTouchStickerView() {
        return touchStickerView;
    }

    public void delVideoSticker(VideoSticker videoSticker) {
        touchStickerView.delVideoSticker(videoSticker);
    }

    public void onClickPart(VideoSticker videoSticker) {
        touchStickerView.selectVideoSticker(videoSticker);
    }

    public int getShowWidth() {
        return oesPlayView.getWidth();
    }

    public int getShowHeight() {
        return oesPlayView.getHeight();
    }


    /**
     * Starts from a square with side min(width, height). A scale above 1 keeps the width and
     * divides the height: a 1080 x 1500 view with scale 2 gives 1080 x 540. Exactly 0.8 takes the
     * full width and 1.25 times as much height, clamped to the view: 1080 x 1200 gives 1350 >
     * 1200, so 960 x 1200. Other scales below 1 take the full height: scale 0.5625 on 1080 x 1500
     * gives 844 x 1500. A scale of exactly 1, or no project, keeps the square.
     */
    public void initBgLayout()
    {

        int width;
        if(getWidth() > getHeight()) {
            width = getHeight();
        } else {
            width = getWidth();
        }
        bgWidth = width;
        bgHeight = width;
        if(videoProject == null) {
            return;
        }
        float scale = videoProject.getVideoScale();
        if(scale > 1) {
            bgHeight = Math.round(bgWidth / scale);
        } else if (scale == 0.8f){
            bgWidth = getWidth();
            bgHeight = (int)(bgWidth * 1.25);
            if(bgHeight > getHeight()) {
                bgHeight = getHeight();
                bgWidth = (int)(bgHeight * 0.8);
            }

        } else if(scale < 1) {
            bgHeight = getHeight();
            bgWidth = Math.round(bgHeight * scale);
        }

        // The effect handler gets the new canvas height so its effects use the same canvas.
        if(effectHandler != null) {
            effectHandler.setCanvasHeight(bgHeight);
        }

    }

    /**
     * Before a player exists the time text is "0:00".
     */
    public String getTimeText() {
        if(glFfmpegPlayer != null) {
            return glFfmpegPlayer.getTimeText();
        }
        return "0:00";
    }

    /**
     * Null until setVideoProject has created the player; callers such as initTopLayout and the
     * playTime callback dereference it.
     */
    public VideoPart getNowPart() {
        if(glFfmpegPlayer != null) {
            return glFfmpegPlayer.getCurrentPart();
        }
        return null;
    }

    public int getNowPartFrameNumber(){
        if(glFfmpegPlayer != null) {
            return glFfmpegPlayer.getCurrentFrame();
        }
        return 0;
    }

    public void changeEffectPart(FilterPart effectPart) {
        effectHandler.changeFilterPart(effectPart);
    }
    /**
     * A null background is ignored; the project is updated when one is set, and the GL view
     * switches between blur and the background's bitmap.
     */
    public void changeBackground(BackgroundRes background)
    {
        if(background == null) {
            return;
        }
        if(videoProject != null) {
            videoProject.setBackground(background);
        }

        if(background instanceof BlurBackgroundRes) {

            oesPlayView.setUesBgBlur(true);

        } else {

            oesPlayView.setUesBgBlur(false);
            oesPlayView.setBgImage(background.getLocalImageBitmap());
        }
    }

    public void setVideoFilter(GPUImageFilter videoFilter){
        oesPlayView.setVideoFilter(videoFilter);
    }

    /**
     * Progress is passed to the player's seekToProgress; playBack uses 0 to return to the start.
     */
    public void setPlayProgress(int progress) {
        if(glFfmpegPlayer != null) {
            glFfmpegPlayer.seekToProgress(progress);
        }
    }

    public void setPlayVideoTouchListener(OESPlayView.PlayTouchListener listener) {
        oesPlayView.setPlayVideoTouchListener(listener);
    }

    public float getAutoScaleCrop(){
        return oesPlayView.getAutoScaleCrop();
    }

    public void cancelSelectVideoSticker() {
        if(touchStickerView != null) {
            touchStickerView.cancelSelectVideoSticker();
        }
    }

    public void playAnimText(long playProgress) {
        if(touchStickerView != null) {
            touchStickerView.playAnimText(playProgress);
        }
    }

    public void setPreviewAnimText(AnimTextSticker sticker) {
        if(touchStickerView != null) {
            touchStickerView.setPreviewAnimText(sticker);
        }
    }

    /**
     * Order matters: the watermark is stored in the project before any layout reads it, the player
     * is created before PreTransitionHandler receives it, and iniGlFfmpegPlayer comes last because
     * it needs the project and can start at once if the size is already known.
     */
    public void setVideoProject(Project videoProject) {
        this.videoProject = videoProject;
        BitmapHolder watermarkHolder = new BitmapHolder();
        // The watermark bitmap is loaded from the given asset path and stored in the project with
        // setTransition, where initTopLayout and cancelWatermark look for it.
        watermarkHolder.loadBitmap(getResources(), "watermark/img_watermark01.png");
        videoProject.setTransition(watermarkHolder);
        watermarkImage.setImageBitmap(watermarkHolder.getBitmap());
        touchStickerView.setVideoProject(videoProject);
        createPlayer();
        drawFrameView.setVideoProject(videoProject);
        effectHandler = new FilterPartHandler(videoProject, getContext());
        // Filters chosen by the effect handler are applied as the GL view's effect layer.
        effectHandler.setFilterHandlerListener(filter -> setVideoEffect(filter));
        preTransHandler = new PreTransitionHandler(videoProject, oesPlayView, glFfmpegPlayer);
        touchAnimView.setAnimParts(videoProject.getTouchAnimParts());
        iniGlFfmpegPlayer();
    }

    public void setStickerListener(DrawStickerView.DrawStickerListener listener) {
    }

    public void setStickerListener(TouchStickerView.TouchStickerListener listener) {
        touchStickerView.setListener(listener);
    }

    /**
     * Wraps the caller's listener so the player's callbacks also drive this view's overlays; the
     * player and effect handler are dereferenced, so call it after setVideoProject.
     */
    public void setVideoPlayListener(final PlayerListener playListener)
    {
        glFfmpegPlayer.setAnimator(new PlayerListener() {
            @Override
            public void start() {
                playListener.start();
            }

            @Override
            public void stop() {
                playListener.stop();
            }

            @Override
            public void playProgress(int progress) {
                playListener.playProgress(progress);
            }

            @Override
            public void playTimeInPart(int itemNumber, double progress) {
                playListener.playTimeInPart(itemNumber, progress);
            }


            @Override
            public void playTime(long playTime, String timeText)
            {
                // Each play time goes to the caller, then to stickers, effects, frames and touch
                // animations, so all overlays show the same moment.
                playListener.playTime(playTime, timeText);
                touchStickerView.playTime(playTime);
                effectHandler.playTime(playTime);
                drawFrameView.playTime(playTime);
                touchAnimView.setPlayNowTime(playTime);

                // The auto-pause fires once play time passes the mark by more than six frame-wait
                // times of the current part. With a mark of 2000 and a wait of 33 it fires when
                // play time passes 2198; the mark is cleared so it fires only once.
                if(autoPauseTime != -1) {
                    if(playTime - autoPauseTime - (6*getNowPart().getFrameWaitTime()) > 0) {
                        autoPauseTime = -1;
                        glFfmpegPlayer.resume();
                        if(laterPauseListener != null) {
                            laterPauseListener.onPause();
                        }

                    }
                }
            }

            @Override
            public void pause() {
                // Any pause reported by the player cancels a pending auto-pause.
                autoPauseTime = -1;
                playListener.pause();
            }

            @Override
            public void resumePlay()
            {
                playListener.resumePlay();
            }

            @Override
            public void updatePartAnims(VideoPart videoPart)
            {
                playListener.updatePartAnims(videoPart);
            }
        });
    }

    public void setVignetting(boolean isVignetting)
    {
        oesPlayView.setUseVignetteFilter(isVignetting);
    }
    public void setWatermarkClickListener(View.OnClickListener clickListener) {
        watermarkBtn.setOnClickListener(clickListener);
    }
    public void setStickerLockTouch(boolean isLockTouch) {
        touchStickerView.setLockTouch(isLockTouch);
    }
    public void setLockLocationState(boolean isLockLocationState) {
        touchStickerView.setLockLocationState(isLockLocationState);
    }
    public void clearAutoPauseTime() {
        autoPauseTime = -1;
    }

    public void hideWatermarkBtn() {
        watermarkBtn.setVisibility(GONE);
    }
    /**
     * Clears the image, hides the button and releases the stored bitmap; with no holder left in
     * the project, initTopLayout skips the watermark layout afterwards.
     */
    public void cancelWatermark() {
        watermarkImage.setImageBitmap(null);
        watermarkBtn.setVisibility(GONE);
        if(videoProject != null) {
            BitmapHolder watermarkHolder = videoProject.getTransition();
            if(watermarkHolder != null) {
                watermarkHolder.release();
            }
            videoProject.setTransition((BitmapHolder)null);
        }
    }

    public BackgroundRes getBackgroundRes(){
        return videoProject.getBackground();
    }

    /**
     * These effect helpers do nothing, or return null, until setVideoProject has built the effect
     * handler.
     */
    public void setFilterPartHandlerType(GPUFilterType type) {
        if(effectHandler != null) {
            effectHandler.setFilterType(type);
        }
    }

    public FilterPart getNowEffectPart() {
        if(effectHandler != null) {
            return effectHandler.getNowFilterPart();
        }
        return null;
    }

    public FilterPart createEffectPart(GPUFilterType type, long start, long duration) {
        if(effectHandler != null) {
            return effectHandler.createFilterPart(type, start, duration);
        }
        return null;
    }

    public AbsTouchAnimPart startFrameAnim(Class animClass) {
        return touchAnimView.startFrameAnim(animClass);
    }

    public void stopFrameAnim() {
        touchAnimView.stopFrameAnim();
    }

    public void setTouchAnim(Class animClass) {
        touchAnimView.setSelectAnimClass(animClass);
    }

    public FramePart createFramePart(FrameRes frameRes, long start, long duration) {
        return drawFrameView.createFramePart(frameRes, start, duration);
    }

    /**
     * Seeks, sets the auto-pause mark and starts playback; the playTime callback later stops it
     * and calls the listener's onPause. Without a player only the listener is stored.
     */
    public void playLaterPause(long seekTime, long pauseTime, PlayLaterPauseListener listener) {
        laterPauseListener = listener;
        if(glFfmpegPlayer != null) {
            glFfmpegPlayer.seekToTime(seekTime);
            autoPauseTime = pauseTime;
            play();
            if(laterPauseListener != null) {
                laterPauseListener.onPlay();
            }
        }
    }

    /**
     * No null check, so a player must exist.
     */
    public void playBackAndPause() {
        glFfmpegPlayer.startCountdown();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        drawFrameView.invalidate();
        touchStickerView.invalidate();
        touchAnimView.invalidate();
    }

    /**
     * True when no playLaterPause is pending.
     */
    public boolean isNoneAutoPauseTime() {
        return autoPauseTime == -1;
    }

    /**
     * Frame seeks go through the player's requestSeek; without a player nothing happens.
     */
    public void setPlayFrameNumber(int videoFrame) {
        if(glFfmpegPlayer != null) {
            glFfmpegPlayer.requestSeek(videoFrame);
        }
    }

    /**
     * Notified by the touch-animation view when a tap toggles playback and when a touch ends.
     */
    public interface TouchListener {
        void onPlay();
        void onPause();
        void onShowReward();
    }

    /**
     * onPlay is called when playLaterPause starts playback, onPause when the auto-pause fires.
     */
    public interface PlayLaterPauseListener {
        void onPlay();
        void onPause();
    }

    public interface refactorGPUResourceListener {
        void onRefactorGPUResourceSuccess();
    }
}
