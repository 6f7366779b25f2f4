/*
 * Draws an editing timeline for a Project and turns touch gestures into edits and playback
 * requests. iniTracks builds one track object per video part, transition, music part, effect and
 * sticker, and places them with time2pix and pix2time, which walk the video tracks to map project
 * time to canvas x and back at the current pxTimeScale. onTouchEvent sends each event through a
 * ScaleGestureDetector and a GestureDetector: drags scroll xScroll or yScroll, taps select parts,
 * a selected part's edge thumbs retime it when the finger lifts, and a long press starts
 * reordering a video part. Multi-step transitions are Runnables posted to the handler by
 * runInMainAndRepaint. The TracksListener receives pause, seek, frame and selection callbacks.
 */
package nobo.svideop.videotracks;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.MediaPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.trackrows.FilterFirstRowLayout;
import nobo.svideop.videotracks.trackrows.SingleRowLayout;
import nobo.svideop.videotracks.trackrows.TrackRowLayout;
import nobo.svideop.videotracks.parttracks.EffectTrackView;
import nobo.svideop.videotracks.parttracks.MusicTrackView;
import nobo.svideop.videotracks.parttracks.StickerTrackView;
import nobo.svideop.videotracks.parttracks.TextTrackView;
import nobo.svideop.videotracks.parttracks.TrackPart;
import nobo.svideop.videotracks.parttracks.TransitionTrackPart;
import nobo.svideop.videotracks.parttracks.VideoPartTrack;

public class MultipleTracksView extends View {
    /**
     * Last raw view coordinates of the finger; moveSwapTrack measures each move against it, so it
     * must be updated only after that call, and the auto-scroll thread reads it to recompute the
     * insert slot.
     */
    protected PointF touchPoint;
    protected Project videoProject;
    /**
     * Top y of the background strip that onDraw paints behind the video row, measured after the
     * vertical scroll has been undone.
     */
    protected float bgTopPadding =0;
    /**
     * Given in dp here and converted to px in iniView; used as the background strip height, the
     * music row's top margin and the base of the vertical scroll limits.
     */
    protected float videoBgMaskHeight =86;

    protected TimelineRuler trackTimeMeasure;
    protected TrackMoveArrows partSwapCursor;
    protected AddVideoButton addPartButton;

    /**
     * Pixels per second of video, since times are divided by 1000 before being multiplied by it;
     * set by iniTracks, changed by postTrackScale and capped at maxPxTimeScale.
     */
    protected float pxTimeScale=0;//遍历确定最终值赋值
    protected float maxPxTimeScale;//最大时间倍数
    /**
     * Play time last passed to setProgress or derived from a scroll; onDraw hands it to the ruler
     * to mark the current time.
     */
    protected long nowTime=0;

    /**
     * Video tracks in project order; time2pix, pix2time and every relayout walk this list from
     * index 0, so its order must match the project's video parts.
     */
    protected List<VideoPartTrack> videoTracks=new ArrayList<>();
    protected List<TrackPart> stickerTracks =new ArrayList<TrackPart>();
    protected List<TrackPart> textTracks =new ArrayList<TrackPart>();

    protected List<TrackPart> musicTracks=new ArrayList<>();
    protected List<TrackPart> effectTracks=new ArrayList<>();
    /**
     * Transition tracks taken from the video tracks that have one; they are hit-tested before
     * everything else.
     */
    protected List<TransitionTrackPart> transTracks=new ArrayList<TransitionTrackPart>();

    /**
     * Given in dp and converted to px in iniView; the background strip starts this far left of
     * canvas x 0.
     */
    private float bgMaskLeftWidth=15;//背景条向左延长
    protected Paint bgPaint;
    private Rect bgRect;
    protected Paint centreLinePaint;
    private Paint paint;

    /**
     * Scratch lists cleared and refilled on each onDraw so drawing does not change the source
     * lists.
     */
    List<TrackPart> drawPartHolders =new ArrayList<TrackPart>();
    List<VideoPartTrack> drawVideoPartHolders =new ArrayList<VideoPartTrack>();
    /**
     * Canvas x that appears under the centre line; touchX2canvasX adds it to screen x, and panBy
     * keeps it in 0..trackWidth unless it is already outside and moving back.
     */
    protected double xScroll = 0;
    /**
     * Vertical offset of the non-video rows only, clamped by panBy to minYScroll..maxYScroll; the
     * video strip ignores it.
     */
    protected double yScroll = 0;

    /**
     * Whole project duration at the scale chosen in iniTracks; only iniTracks sets it.
     */
    protected float validTrackWidth=0;
    /**
     * Sum of the widths of all video tracks including padding, so it is the right end of the
     * scrollable range.
     */
    protected float trackWidth=0;
    /**
     * Half the screen width; onDraw shifts the canvas so canvas x == xScroll lands at this screen
     * x, the centre line.
     */
    protected float startLocation;

    protected float minYScroll;
    protected float maxYScroll;

    /**
     * Distance in px beyond which setProgress, alignmentXScroll and moveToSelectPart animate
     * instead of jumping; forced to Float.MAX_VALUE on non-large screens so they always jump.
     */
    protected float scrollMoveLimit=5;

    protected TrackRowLayout musicRowHandler;
    protected TrackRowLayout effectRowHandler;
    protected TrackRowLayout stickerRowHandler;
    protected TrackRowLayout textRowHandler;

    protected TracksListener tracksListener;
    protected Handler handler=new Handler();

    /**
     * The selected track of any kind; onDraw paints it after its siblings so it stays on top, and
     * finger-up writes its edge positions back as times.
     */
    protected TrackPart selectTrackPart;
    /**
     * Video track being dragged to a new slot; it is removed from videoTracks and the project for
     * the whole drag and drawn separately.
     */
    protected VideoPartTrack moveVideoTrackPart;
    /**
     * Index in videoTracks where the dragged track will be inserted, from 0 (before the first
     * track) to videoTracks.size() (after the last).
     */
    private int insertPos;

    /**
     * Non-null only while the finger holds a dragged track inside an edge zone; cleared on
     * finger-up, cancel or when the finger leaves the zone.
     */
    private AutoScrollThread autoMoveThread;
    /**
     * Set in onDown when the touch starts on the selected part's left or right thumb; onScroll
     * then resizes instead of scrolling, and the scale listener ignores pinches.
     */
    private boolean selectLeftThumbFlag=false;
    private boolean selectRightThumbFlag=false;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGesture;

    /**
     * Result of the last testCutEnable run, read through isCutEnable.
     */
    private boolean isCutEnable=true;

    private PaintFlagsDrawFilter drawFilter;
    /**
     * Set when a pinch ends so the next finger-up re-enables small transitions and relays out the
     * tracks once.
     */
    private boolean isChangeScale=false;
    private static final String TOUCH_EDIT_PART_KEY="long_touch_sticker_key";
    private float touchX;
    private float touchY;

    public MultipleTracksView(Context context) {
        super(context);
        iniView();
    }
    public MultipleTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * The track lists are replaced here before callCreateTrackRowHandlers, so the row layouts
     * receive and keep these same list instances; reassigning a list afterwards would leave its
     * layout reading the old one.
     */
    private void iniView(){
        videoTracks =new ArrayList<VideoPartTrack>();
        stickerTracks =new ArrayList<TrackPart>();
        textTracks =new ArrayList<TrackPart>();
        musicTracks =new ArrayList<TrackPart>();
        effectTracks =new ArrayList<TrackPart>();
        transTracks=new ArrayList<TransitionTrackPart>();


        mGesture=new GestureDetector(getContext(),new GestureListener());
        mScaleDetector=new ScaleGestureDetector(getContext(),new ScaleListener());

        paint=new Paint();
        paint.setColor(Color.parseColor("#ffffc831"));
        paint.setStyle(Paint.Style.FILL);

        touchPoint=new PointF();

        centreLinePaint=new Paint();
        centreLinePaint.setStyle(Paint.Style.FILL);
        centreLinePaint.setStrokeWidth(DensityUtil.dp2px(getContext(),2));
        centreLinePaint.setColor(Color.parseColor("#ffffc831"));

        // Uses the screen width rather than the view width, so the centre line and startLocation
        // match only while the view spans the screen.
        startLocation= DensityUtil.getScreenWidth(getContext())/2f;
        bgMaskLeftWidth= DensityUtil.dp2px(getContext(),bgMaskLeftWidth);

        bgPaint=new Paint();
        bgPaint.setColor(Color.parseColor("#ffffc831"));
        bgPaint.setStyle(Paint.Style.FILL);
        bgRect=new Rect();

        drawFilter=new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        videoBgMaskHeight= DensityUtil.dp2px(getContext(),86);
        // The edge margin is converted to px first; on non-large screens it is then replaced by
        // Float.MAX_VALUE so every scroll request jumps without animation.
        scrollMoveLimit=DensityUtil.dp2px(getContext(),scrollMoveLimit);
        if(!VideoTracksConfig.isLargeScreen) scrollMoveLimit=Float.MAX_VALUE;

        callCreateTrackRowHandlers();
        // 35dp is the zoom ceiling in px per second; iniTracks and postTrackScale never let
        // pxTimeScale exceed it.
        maxPxTimeScale= DensityUtil.dp2px(getContext(),35);
        partSwapCursor=createPartSwapCursor();
        addPartButton=createAddPartButton();

        trackTimeMeasure=new TimelineRuler();
        // The ruler receives an adapter wrapping this view and is later fed scale, width and
        // duration through update.
        trackTimeMeasure.setProxy(new TimeConverterAdapter(this));

        // When bitmaps arrive the redraw is posted through handler instead of being called
        // directly, so it runs on the handler's thread.
        BitmapLoader.getInstance().setListener(()->handler.post(()->invalidate()));
    }

    /**
     * When the project holds any sticker, filter, music, touch animation or frame part, the video
     * row sits right under the ruler to leave room for the other rows; otherwise it is centred in
     * the space left after 50dp, e.g. a 600 px tall view at density 2 gives (600 - 100) / 2 = 250.
     */
    protected float getVideoTrackTopPadding(){
        if(videoProject!=null
                &&(videoProject.getVideoStickerCount()>0
                ||videoProject.getFilterPartCount()>0
                ||videoProject.getMusicPartCount()>0
                ||videoProject.getTouchAnimPartCount()>0
                ||videoProject.getFramePartCount()>0 )){
            return trackTimeMeasure.getHeight();
        }
        int offsetTopHeight= DensityUtil.dp2px(getContext(),50);
        return (getHeight()-offsetTopHeight)/2f;
    }

    /**
     * Called from iniView inside the constructor, so an override runs before any subclass field
     * initialisers.
     */
    protected void callCreateTrackRowHandlers(){
        createTrackRowHandlers();
    }
    protected AddVideoButton createAddPartButton() {
        return new AddVideoButton();
    }

    //region 列表处理
    private List<TrackPart> getAllTrackList(){
        // Data order: transitions, video, music, effect, sticker, text; used for visibility
        // updates, deletion lookups and the fade lists during reordering.
        List<TrackPart> list=new ArrayList<TrackPart>();
        list.addAll(transTracks);
        list.addAll(videoTracks);
        list.addAll(musicTracks);
        list.addAll(effectTracks);
        list.addAll(stickerTracks);
        list.addAll(textTracks);
        return list;
    }
    /**
     * Hit-test order for taps: transitions, then video, then each non-video row reversed, so a
     * part added later, which onDraw paints over earlier ones, is tested first.
     */
    private List<TrackPart> getTouchAllTrackList(){
        List<TrackPart> list=new ArrayList<TrackPart>();
        list.addAll(transTracks);
        list.addAll(videoTracks);

        List<TrackPart> tracks=new ArrayList<TrackPart>(musicTracks);
        Collections.reverse(tracks);
        list.addAll(tracks);
        tracks=new ArrayList<TrackPart>(effectTracks);
        Collections.reverse(tracks);
        list.addAll(tracks);
        tracks=new ArrayList<TrackPart>(stickerTracks);
        Collections.reverse(tracks);
        list.addAll(tracks);
        tracks=new ArrayList<TrackPart>(textTracks);
        Collections.reverse(tracks);
        list.addAll(tracks);
        return list;
    }
    /**
     * Lets each row layout place its parts, then recomputes the vertical scroll limits because the
     * rows' heights may have changed.
     */
    protected void shotAllTrackPart(){
        if(musicRowHandler!=null) musicRowHandler.shotAllTrackPart();
        if(effectRowHandler!=null) effectRowHandler.shotAllTrackPart();
        if(stickerRowHandler!=null) stickerRowHandler.shotAllTrackPart();
        if(textRowHandler!=null) textRowHandler.shotAllTrackPart();
        changeBorderYScroll();
    }
    /**
     * Chains the rows top to bottom: music, effect, sticker, text, each layout being told which
     * one is below it.
     */
    protected void iniRowHandlerSequence(){
        if(musicRowHandler!=null) musicRowHandler.setBelowTrackPartRowHandler(effectRowHandler);
        if(effectRowHandler!=null) effectRowHandler.setBelowTrackPartRowHandler(stickerRowHandler);
        if(stickerRowHandler!=null) stickerRowHandler.setBelowTrackPartRowHandler(textRowHandler);
    }
    /**
     * Returns only the non-null layouts, in the same top-to-bottom order as iniRowHandlerSequence.
     */
    private List<TrackRowLayout> getRowHandlers(){
        List<TrackRowLayout> list=new ArrayList<TrackRowLayout>();
        if(musicRowHandler!=null) list.add(musicRowHandler);
        if(effectRowHandler!=null) list.add(effectRowHandler);
        if(stickerRowHandler!=null) list.add(stickerRowHandler);
        if(textRowHandler!=null) list.add(textRowHandler);
        return list;
    }
    //endregion

    //region 创建
    protected TrackPart createEffectTrackPartHolder(TimeRange part) {
        // The scale is set before setPart and update so the track is sized with the current
        // pxTimeScale; the real x position is assigned afterwards by iniTrackPartLocation.
        EffectTrackView effectTrackView = new EffectTrackView();
        effectTrackView.setPxTimeScale(pxTimeScale);
        effectTrackView.setPart(part);
        effectTrackView.update();
        effectTrackView.setSmall(true);
        return effectTrackView;
    }
    /**
     * Filter, touch animation and frame parts share the single effect row; each track is
     * positioned from its times before the rows are laid out once at the end.
     */
    protected void createEffectTracks(){
        effectTracks.clear();
        List<TimeRange> list=new ArrayList<TimeRange>(videoProject.getFilterParts());
        list.addAll(videoProject.getTouchAnimParts());
        list.addAll(videoProject.getFrameParts());
        for (TimeRange part:list){
            TrackPart trackPart= createEffectTrackPartHolder(part);
            if(trackPart!=null){
                iniTrackPartLocation(trackPart);
                effectTracks.add(trackPart);
            }
        }
        shotAllTrackPart();
    }
    /**
     * Filter parts use FilterFirstRowLayout; every row is 35dp high.
     */
    protected TrackRowLayout createEffectRowHandler(List<TrackPart> effectTracks) {
        FilterFirstRowLayout sequenceLayout = new FilterFirstRowLayout(effectTracks);
        sequenceLayout.setLineHeight(DensityUtil.dp2px(getContext(), 35));
        return sequenceLayout;
    }


    protected TrackPart createMusicTrackPartHolder(MusicPart part) {
        MusicTrackView trackHolder = new MusicTrackView();
        trackHolder.setPxTimeScale(pxTimeScale);
        trackHolder.setPart(part);
        trackHolder.update();
        trackHolder.setSmall(true);
        return trackHolder;
    }
    /**
     * Rebuilds the music row from the project; iniTrackPartLocation needs videoTracks filled first
     * because it converts times through time2pix.
     */
    protected void createMusicTracks(){
        musicTracks.clear();
        List<MusicPart> list=videoProject.getMusicParts();
        for (MusicPart part:list){
            TrackPart trackPart= createMusicTrackPartHolder(part);
            if(trackPart!=null){
                iniTrackPartLocation(trackPart);
                musicTracks.add(trackPart);
            }
        }
        shotAllTrackPart();
    }
    /**
     * The music row is offset by videoBgMaskHeight through setTopMagin.
     */
    protected TrackRowLayout createMusicRowHandler(List<TrackPart> musicTracks) {
        SingleRowLayout sequenceLayout = new SingleRowLayout(musicTracks);
        sequenceLayout.setLineHeight(DensityUtil.dp2px(getContext(), 35));
        sequenceLayout.setTopMagin(videoBgMaskHeight);
        return sequenceLayout;
    }

    /**
     * indexOf returns 0 only for the project's first video part, whose transition is hidden
     * because there is no part before it; a part not yet in the project gets -1 and keeps its
     * transition.
     */
    protected VideoPartTrack createVideoTrackPartHolder(VideoPart part) {
        VideoPartTrack trackHolder = new VideoPartTrack();
        int position=videoProject.getVideoParts().indexOf(part);
        if(position==0) trackHolder.setHideTrans(true);
        trackHolder.setPxTimeScale(pxTimeScale);
        trackHolder.setVideoPart(part);
        trackHolder.update();
        return trackHolder;
    }

    protected TrackPart createStickerTrackPartHolder(VideoSticker part) {
        StickerTrackView trackHolder = new StickerTrackView();
        trackHolder.setPxTimeScale(pxTimeScale);
        trackHolder.setPart(part);
        trackHolder.setSmall(true);
        trackHolder.update();
        return trackHolder;
    }

    protected TrackRowLayout createStickerRowHandler(List<TrackPart> stickerTracks) {
        TrackRowLayout sequenceLayout = new TrackRowLayout(stickerTracks);
        sequenceLayout.setLineHeight(DensityUtil.dp2px(getContext(), 35));
        return sequenceLayout;
    }
    /**
     * AnimTextSticker instances go to the text row and every other sticker to the sticker row, so
     * both lists are cleared together and refilled in one pass.
     */
    protected void createStickerTracks(){
        stickerTracks.clear();
        textTracks.clear();
        List<VideoSticker> list=videoProject.getVideoStickers();
        for (VideoSticker part:list){
            if(part instanceof AnimTextSticker){
                TrackPart trackPart= createTextTrackPartHolder((AnimTextSticker) part);
                if(trackPart!=null){
                    iniTrackPartLocation(trackPart);
                    textTracks.add(trackPart);
                }
            }else {
                TrackPart trackPart= createStickerTrackPartHolder(part);
                if(trackPart!=null){
                    iniTrackPartLocation(trackPart);
                    stickerTracks.add(trackPart);
                }
            }
        }
        shotAllTrackPart();
    }

    protected TrackPart createTextTrackPartHolder(AnimTextSticker part) {
        TextTrackView trackHolder = new TextTrackView();
        trackHolder.setPxTimeScale(pxTimeScale);
        trackHolder.setPart(part);
        trackHolder.update();
        trackHolder.setSmall(true);
        return trackHolder;
    }
    protected TrackRowLayout createTextRowHandler(List<TrackPart> textTracks) {
        TrackRowLayout sequenceLayout = new TrackRowLayout(textTracks);
        sequenceLayout.setLineHeight(DensityUtil.dp2px(getContext(), 35));
        return sequenceLayout;
    }

    /**
     * Each layout is built around the shared list it will lay out, then the layouts are chained.
     */
    protected void createTrackRowHandlers(){
        musicRowHandler=createMusicRowHandler(musicTracks);
        effectRowHandler=createEffectRowHandler(effectTracks);
        stickerRowHandler=createStickerRowHandler(stickerTracks);
        textRowHandler=createTextRowHandler(textTracks);
        iniRowHandlerSequence();
    }

    protected TrackMoveArrows createPartSwapCursor() {
        return new TrackMoveArrows();
    }
    //endregion

    public void iniTracks(Project project){
        // Scroll is reset so the play-head starts at the project start.
        videoProject=project;
        yScroll=0;
        xScroll=0;
        //计算pxTimeScale
        double scale=DensityUtil.getScreenWidth(getContext());
        if(videoProject.getVideoPartCount()!=1){
            scale/=2;
            scale-= DensityUtil.dp2px(getContext(),50);
        }
        float res=(float) (scale/(videoProject.getVideoPart(0).getLengthInTime()/1000d));
        pxTimeScale=(res>maxPxTimeScale)?maxPxTimeScale:res;

        validTrackWidth=videoProject.getDuration()/1000*pxTimeScale;

        // Video tracks are laid end to end from canvas x 0 in project order; each track's width
        // includes its padding.
        float videoX=0;//视频起点
        videoTracks.clear();
        transTracks.clear();

        float y=getVideoTrackTopPadding();

        for (int i=0;i<videoProject.getVideoPartCount();i++){
            VideoPart videoPart=videoProject.getVideoPart(i);
            VideoPartTrack trackPart=createVideoTrackPartHolder(videoPart);
            if(trackPart!=null){
                trackPart.postLocationData(videoX,y,videoX,y);

                videoX+=trackPart.getTrackWidth();
                videoTracks.add(trackPart);
                if(trackPart.getTransTrack()!=null) {
                    transTracks.add(trackPart.getTransTrack());
                }
            }
        }
        // Video tracks must exist before the other rows are built, because those rows convert
        // their times to pixels through time2pix over videoTracks.
        partSwapCursor.setTopY(y);
        trackWidth=videoX;
        createStickerTracks();
        createMusicTracks();
        createEffectTracks();
        trackTimeMeasure.update(pxTimeScale,trackWidth,videoProject.getDuration());

        // A full visibility update also requests thumbnails for the tracks now on screen.
        updateTracksVisible(true);
    }

    /**
     * Converts the part's start and end times to canvas x through the video tracks, so a sticker
     * at 2500 ms lands at the same x as the video frame at 2500 ms.
     */
    protected void iniTrackPartLocation(TrackPart trackPart){
        double x=time2pix(trackPart.getPart().getStartTime());
        double x2=time2pix(trackPart.getPart().getEndTime());
        trackPart.setPxTimeScale(pxTimeScale);
        trackPart.setLocation((float) x,(float) x2);
    }

    /**
     * Hooks for subclasses: by default nothing extra is drawn, no click is claimed and alpha
     * changes are ignored.
     */
    protected void onDrawWidgets(Canvas canvas,List<VideoPartTrack> videoTracks) {}
    protected boolean isClickWidgets(float x, float y) {
        return false;
    }
    protected void onAlphaWidgets(int alpha) {}
    @Override
    protected void onDraw(Canvas canvas) {
        // Layers: first the non-video rows with both scrolls applied, then the vertical scroll is
        // undone for the video strip, ruler, add button and drag overlay, and last the horizontal
        // shift is undone to draw the centre line and play time in screen space. Example: xScroll
        // 300 and startLocation 540 give dx 240, so canvas x 300 is drawn at screen x 540.
        canvas.setDrawFilter(drawFilter);
        //region 位移画布
        float dx=-(float)xScroll+startLocation;
        float dy=-(float)yScroll;
        // dx is rounded to whole pixels, and the same rounded value is subtracted later so the
        // final translation returns exactly to the origin.
        canvas.translate(Math.round(dx),dy);

        drawPartHolders.clear();
        drawPartHolders.addAll(musicTracks);
        drawPartHolders.addAll(effectTracks);
        drawPartHolders.addAll(stickerTracks);
        drawPartHolders.addAll(textTracks);

        for (TrackPart part:drawPartHolders) {
            // The selected part is skipped here and drawn after the loop so it sits above its
            // siblings.
            if(selectTrackPart !=part)part.draw(canvas);
        }
        if(selectTrackPart !=null) selectTrackPart.draw(canvas);
        canvas.translate(0,-dy);

        // The strip runs from just left of canvas x 0 to the right edge of the visible area plus
        // the add button's width, so it extends past the last track.
        canvas.drawRect(-bgMaskLeftWidth, bgTopPadding,
                (float) (xScroll+startLocation+addPartButton.getWidth()), bgTopPadding+videoBgMaskHeight, bgPaint);

        drawVideoPartHolders.clear();
        drawVideoPartHolders.addAll(videoTracks);
        for (TrackPart part: drawVideoPartHolders) {
            // The dragged track is left out here and drawn last, above the cursor.
            if(moveVideoTrackPart!=part)part.draw(canvas);
        }

        trackTimeMeasure.draw(canvas);
        if(drawVideoPartHolders.size()>0){
            TrackPart part= drawVideoPartHolders.get(drawVideoPartHolders.size()-1);
            // The add button is placed after the last video track on every frame, so it follows
            // inserts, deletes and zooming.
            addPartButton.update(part.getRightValue(),part.getTrackHeight(),part.getTopValue());
            addPartButton.draw(canvas);
        }

        onDrawWidgets(canvas, drawVideoPartHolders);
        if(moveVideoTrackPart!=null){
            partSwapCursor.draw(canvas);
            moveVideoTrackPart.draw(canvas);
        }

        canvas.translate(-Math.round(dx),0);
        drawCentreLine(canvas);
        //region 时间高亮（当前播放时间）
        trackTimeMeasure.drawPlayTime(canvas,nowTime);
        //endregion
    }

    /**
     * Draws at the canvas centre from 14dp down to the bottom; the canvas translation has already
     * been undone by onDraw.
     */
    protected void drawCentreLine(Canvas canvas) {
        canvas.drawLine(canvas.getWidth()/2f,
                DensityUtil.dp2px(getContext(),14),
                canvas.getWidth()/2f, canvas.getHeight(), centreLinePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The video row's y and the vertical scroll limits depend on the view height, so both are
        // recomputed, then thumbnails are refreshed for the new size.
        super.onSizeChanged(w, h, oldw, oldh);
        changeBorderYScroll();
        updateAllTrackCoords();
        for (TrackPart part:videoTracks) {
            if(part instanceof VideoPartTrack)
                ((VideoPartTrack)part).updateVideoIcons();
        }
    }

    protected void changeBorderYScroll(){
        // Sums the row heights and compares them with the space under the video strip. Example:
        // height 800 and mask 258 leave 542; rows totalling 700 give maxYScroll = 700 - 271 = 429.
        // If the rows fit, scrolling is reset to 0.
        float height=0;
        if(musicRowHandler!=null) height+=musicRowHandler.getHeight();
        if(effectRowHandler!=null) height+=effectRowHandler.getHeight();
        if(stickerRowHandler!=null) height+=stickerRowHandler.getHeight();
        if(textRowHandler!=null) height+=textRowHandler.getHeight();
        float maskHeight=getHeight()-videoBgMaskHeight;
        if(height>maskHeight){
            maxYScroll=height-maskHeight/2;
        }else {
            maxYScroll=0;
            yScroll=0;
        }
    }

    //region 手势处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector sees every event, while the gesture detector is skipped during a
        // pinch so a two-finger zoom is not also read as a scroll; the raw action handling below
        // still runs for all events.
        mScaleDetector.onTouchEvent(event);
        if(!mScaleDetector.isInProgress())   mGesture.onTouchEvent(event);

        if(event.getAction()==MotionEvent.ACTION_DOWN){
            touchPoint.set(event.getX(),event.getY());
            // If a drag is already active when a finger goes down, the dragged track is shifted by
            // the gap between the finger and the track's centre so the track jumps under the
            // finger.
            if(moveVideoTrackPart!=null&&moveVideoTrackPart.isMove()){
                double x=touchX2canvasX(touchPoint.x)
                        -moveVideoTrackPart.getLeftValue()-moveVideoTrackPart.getTrackWidth()/2d;
                double y=touchPoint.y-moveVideoTrackPart.getTopValue()
                        -moveVideoTrackPart.getTrackHeight()/2f;
                moveVideoTrackPart.postLeftMobile(-(float)x);
                moveVideoTrackPart.postTopMobile(-(float)y);
            }
            // Any touch pauses playback so the timeline is not moved by the player while the user
            // edits.
            if(tracksListener !=null) tracksListener.onPausePlay();
        }
        if(event.getAction()==MotionEvent.ACTION_MOVE){
            // The drag step runs before touchPoint is updated because moveSwapTrack measures the
            // move against the previous point.
            if(moveVideoTrackPart!=null) moveSwapTrack(event.getX(),event.getY());
            touchPoint.set(event.getX(),event.getY());
        }
        if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
            // Clearing running ends the thread's loop after its current sleep; a step already
            // posted may still run once.
            if(autoMoveThread!=null){
                autoMoveThread.running=false;
                autoMoveThread=null;
            }
            if(selectTrackPart !=null){
                // The part's current pixel edges are converted back to times and written to the
                // part; this also happens after a plain tap, where the round trip rewrites the
                // same times.
                float x1= selectTrackPart.getLeftValue();
                float x2= selectTrackPart.getRightValue();
                long begin = pix2time(x1);
                long end = pix2time(x2);

                selectTrackPart.changeStartTime(begin);
                selectTrackPart.changeEndTime(end);

                // The owning row layout re-places the part; music and effect rows also resolve
                // overlaps with moveSingleLineTrack, which may trim, split or remove other parts.
                if(stickerRowHandler!=null&&stickerTracks.contains(selectTrackPart)) {
                    stickerRowHandler.selectATrackPart(selectTrackPart);
                }
                if(textRowHandler!=null&&textTracks.contains(selectTrackPart)) {
                    textRowHandler.selectATrackPart(selectTrackPart);
                }
                if(musicRowHandler!=null&&musicTracks.contains(selectTrackPart)) {
                    musicRowHandler.selectATrackPart(selectTrackPart);
                    moveSingleLineTrack(selectTrackPart);
                }
                if(effectRowHandler!=null&&effectTracks.contains(selectTrackPart)) {
                    effectRowHandler.selectATrackPart(selectTrackPart);
                    moveSingleLineTrack(selectTrackPart);
                }

                updateAllTrackCoords();

                //数据回调tracksListener.changePartTime
                if(tracksListener !=null){
                    if(selectRightThumbFlag){
                        tracksListener.changePartTime(end);
                    }
                    if(selectLeftThumbFlag){
                        tracksListener.changePartTime(begin);
                    }
                }
            }
            if(moveVideoTrackPart!=null) finishMoveVideoTrack(event.getX());

            // After a pinch, small transitions are re-enabled and the tracks laid out once with
            // the final scale.
            if(isChangeScale) {
                isChangeScale=false;
                for (VideoPartTrack trackPart:videoTracks) {
                    trackPart.setEnableChangeSmallTrans(true);
                }
                updateAllTrackCoords();
            }
            updateTracksVisible(true);
            invalidate();
            selectLeftThumbFlag=false;
            selectRightThumbFlag=false;
        }
        // Always true so the view keeps receiving the rest of the gesture.
        return true;
    }
    /**
     * A visibility of 0 (View.VISIBLE) plays the show animation; every other value plays the hide
     * animation before the state is applied.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == 0) {
            Animation showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.show_anim);
            clearAnimation();
            setAnimation(showAnim);
        } else {

            Animation hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.hide_anim);
            clearAnimation();
            setAnimation(hideAnim);
        }
        super.setVisibility(visibility);
    }

    public void setClickItem(boolean clickItem){

    }

    /**
     * Zooming is blocked while a video track is dragged or a thumb is held; returning true
     * consumes the scale factor, so each call receives only the change since the last handled one.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(moveVideoTrackPart!=null||selectLeftThumbFlag||selectRightThumbFlag) return false;
            postTrackScale(detector.getScaleFactor(),detector.getFocusX());
            return true;
        }

        /**
         * Marks the end of a pinch for the next finger-up in onTouchEvent.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            isChangeScale=true;
        }
    }



   /**
    * Tracks the direction lock for the current scroll; directionDecided is reset on each down so
    * every gesture picks its own axis.
    */
   class GestureListener extends GestureDetector.SimpleOnGestureListener{
       boolean directionDecided = false;
       boolean horizontalScroll = false;
        /**
         * Tests the selected part's thumbs in canvas coordinates, x shifted by the horizontal
         * scroll and y by yScroll; the right thumb is tested first, so it wins when both are hit.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            directionDecided = false;
            selectLeftThumbFlag=false;
            selectRightThumbFlag=false;
            if(selectTrackPart!=null){
                float x=(float) touchX2canvasX(e.getX());
                float y=(float) yScroll + e.getY();
                touchX=x;
                touchY=y;
                if(selectTrackPart.selectRightThumb(x,y)){
                    selectRightThumbFlag=true;
                }else if(selectTrackPart.selectLeftThumb(x,y)){
                    selectLeftThumbFlag=true;
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        /**
         * The first part hit in getTouchAllTrackList toggles its selection; every later part and
         * every missed part is deselected. Video and transition tracks are tested with yScroll
         * removed because onDraw paints them after undoing the vertical scroll.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            List<TrackPart> list=getTouchAllTrackList();
            float x=(float) touchX2canvasX(e.getX());
            float y=(float) yScroll + e.getY();
            touchX=x;
            touchY=y;

            // Widgets are tested with the raw screen y, matching the unscrolled strip they are
            // drawn on.
            if(isClickWidgets(x,e.getY())) return true;

            boolean flag=false;
            for (TrackPart part:list) {
                if(flag){
                    part.setSelect(false);
                    continue;
                }
                float up;
                if(part instanceof VideoPartTrack||part instanceof TransitionTrackPart){
                    up=(float)(y-yScroll);
                }else {
                    up =y;
                }
                if(part.selectTrackPart(x,up)){
                    flag=true;
                    if(part.isSelect()){
                        selectTrackPart =null;
                        part.setSelect(false);
                        tracksListener.onCancelSelect();
                    }else {
                        selectTrackPart =part;
                        selectTrackPart.setSelect(true);
                    }
                }
                else {
                    part.setSelect(false);
                }
            }

            // A tap on empty space toggles the tapped row between expanded and small, collapses
            // the others and clears any selection; the add button is tested with screen y because
            // it is drawn in the unscrolled strip.
            if(!flag){
                List<TrackRowLayout> handlers1=getRowHandlers();
                for (TrackRowLayout trl:handlers1) {
                    if(trl.contains(y)){
                        trl.setSmall(!trl.isSmall());
                    }else {
                        trl.setSmall(true);
                    }
                }

                if(selectTrackPart !=null){
                    tracksListener.onCancelSelect();//取消选中
                    selectTrackPart =null;
                }

                if (addPartButton.isClick(x, e.getY())) {
                    if (null != tracksListener) {
                        tracksListener.onAddVideoClick();
                    }
                }
            }
            invalidate();

            // The listener learns the kind of part selected; video parts and other parts also move
            // the play-head into the part if it is not already inside.
            if(selectTrackPart !=null){
                if(selectTrackPart instanceof VideoPartTrack){
                    tracksListener.onClickVideoPart(((VideoPartTrack)selectTrackPart).getVideoPart());
                    movePlayToSelectPart(selectTrackPart);
                }else if (selectTrackPart instanceof TransitionTrackPart){
                    tracksListener.onClickTransition(((TransitionTrackPart)selectTrackPart).getVideoPart());
                }else {
                    tracksListener.onClickPart(selectTrackPart.getPart());
                    movePlayToSelectPart(selectTrackPart);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }



        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The fling distance, not the velocity, sets the scroll: half the finger travel over
            // 300 ms, e.g. from x 800 to 200 gives 300 px forward. The clamp to trackWidth affects
            // only the reported frame; panBy applies its own range rule.
            if(Math.abs(velocityX)>Math.abs(velocityY)){
                // A fling while holding a thumb is ignored so the part's edge is not thrown.
                if(!selectLeftThumbFlag&&!selectRightThumbFlag){
                    double duration=300;
                    double distance=e1.getX()-e2.getX();
                    distance/=2;
                    double newXscroll=xScroll+distance;
                    if(newXscroll>trackWidth){
                        newXscroll=trackWidth;
                    }
                    adjustNowPlayFrame(newXscroll);
                    scrollTracksBy(distance,0,duration);
                }
            }else {
                // A vertical fling scrolls the rows by half the vertical finger travel.
                double duration=300;
                double distance=e1.getY()-e2.getY();
                distance/=2;
                scrollTracksBy(0,distance,duration);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Reordering needs at least two video parts; the hit test uses the raw y because the
            // video strip does not scroll vertically.
            if(videoTracks.size()>1) {
                touchPoint.x = e.getX();
                touchPoint.y = e.getY();
                double x = touchX2canvasX(e.getX());
                for (VideoPartTrack trackPart : videoTracks) {
                    if (trackPart.selectTrackPart((float) x, e.getY())) {
                        startMoveVideoTrack(trackPart, e.getX());
                        invalidate();
                        break;
                    }
                }
            }
        }


        //region onScroll
        /**
         * onScroll该方法的作用是用户按下触屏、并拖动时，单位时间内会持续触发
         * 拖动时，两次触发可能是斜向的，故，以绝对值大小确定方向。
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous x minus the current x, so thumbs receive -distanceX to
            // follow the finger while scrolling uses it as is, moving the content against the
            // finger.
            if(!directionDecided) {
                horizontalScroll = Math.abs(distanceX) > Math.abs(distanceY);
                directionDecided = true;
            }
            if(horizontalScroll){
                if(selectTrackPart!=null&&(selectLeftThumbFlag||selectRightThumbFlag)){
                    if(selectLeftThumbFlag){
                            selectTrackPart.postLeftThumb(-distanceX);
                    }else {
                        selectTrackPart.postRightThumb(-distanceX);
                    }
                }else if (moveVideoTrackPart!=null){
                //交给onTouchEvent的moveSwapTrack()
                }else {
                    scrollTracksBy(distanceX,0);
                    // After a horizontal scroll the frame under the centre line is reported so the
                    // preview follows.
                    adjustNowPlayFrame(xScroll);
                }
            }else {
                scrollTracksBy(0,distanceY);
            }
            invalidate();
            return true;
        }

        //endregion
    }

    /**
     * Treats the argument as a canvas x, converts it to a time and the frame at that time, and
     * keeps nowTime in step.
     */
    private void adjustNowPlayFrame(double distance) {
        if(videoProject!=null){
            nowTime=pix2time(distance);
            int frame=videoProject.getFrameAtTime(nowTime);
            if(tracksListener !=null) tracksListener.moveFrameNumber(frame);
        }
    }

    /**
     * Runs while a dragged track is held near a view edge: every 15 ms it posts one step to
     * handler, so xScroll and the tracks change on the handler's thread and not on this one.
     */
    private class AutoScrollThread extends Thread{
        boolean running=true;//循环标志位
        float speed;

        @Override
        public void run() {
            // Each applied step also moves the dragged track by -speed so it stays under the
            // motionless finger while the content moves, then recomputes the insert slot.
            while (running){
                handler.post(()->{
                    if(scrollXBy(speed)){
                        if(moveVideoTrackPart!=null) moveVideoTrackPart.postLeftMobile(-speed);
                        testInsertPos((float) touchX2canvasX(touchPoint.x));
                        invalidate();
                    }
                });
                try {
                    Thread.sleep(15);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same range rule as panBy: a move is applied if the result stays in 0..trackWidth, or if
         * it is outside but heading back. Example with trackWidth 1000 and xScroll 1000: +3 gives
         * 1003 heading further out and is refused, -3 is applied.
         */
        private boolean scrollXBy(double distance) {
            boolean dirTo=(xScroll+distance)>xScroll;//滚动方向
            boolean isInRangeX=(0<=xScroll+distance&&(xScroll+distance)<=trackWidth)||(0>xScroll+distance&&dirTo)
                    ||(xScroll+distance>trackWidth&&!dirTo);
            if(isInRangeX) {
                xScroll +=distance;
                updateTracksVisible(true);
            }
            return isInRangeX;
        }
    }

    //endregion
    private double touchX2canvasX(double x) {
        // Inverse of the onDraw shift: with xScroll 300 and startLocation 540, a touch at screen x
        // 600 is canvas x 360.
        return xScroll+x-startLocation;
    }
    public void setTracksListener(TracksListener tracksListener) {
        this.tracksListener = tracksListener;
    }

    public void selectVideoPart(VideoPart videoPart) {
        // Matches by reference; if no track holds the part, the selection becomes null.
        VideoPartTrack selectPartTrack=null;
        for (VideoPartTrack part: videoTracks) {
            if(part.getVideoPart()==videoPart){
                selectPartTrack=part;
                break;
            }
        }
        selectTrackPart =selectPartTrack;
        if(selectTrackPart !=null)  selectTrackPart.setSelect(true);
        invalidate();
    }


    //regionSelectTrack
    public void selectVideoSticker(TimeRange part) {
        // Only sticker and text tracks are searched; on a match every row is collapsed and the one
        // holding the part is expanded.
        unSelectPart();
        List<TrackPart> list=new ArrayList<TrackPart>(stickerTracks);
        list.addAll(textTracks);
        for (TrackPart part1:list) {
            if(part1.getPart()==part){
                selectTrackPart =part1;
                selectTrackPart.setSelect(true);
                List<TrackRowLayout> handlers1=getRowHandlers();
                for (TrackRowLayout trl:handlers1) {
                    trl.setSmall(true);
                }
                if(stickerTracks.contains(part1)){
                    if(stickerRowHandler!=null) stickerRowHandler.setSmall(false);
                }else if(textTracks.contains(part1)){
                    if(textRowHandler!=null) textRowHandler.setSmall(false);
                }
                break;
            }
        }
        invalidate();
    }
    public void unSelectPart(){
        if(selectTrackPart !=null){
            selectTrackPart.setSelect(false);
            selectTrackPart =null;
            invalidate();
        }
    }
    //endregion

    //region Part的增删
    /**------------part的增删------------**/
    public void addVideoSticker(VideoSticker part) {
        // No x position is set here; updateMultipleTracks places the new track from its times, and
        // moveToSelectPart then scrolls its row into view.
        TrackPart trackPart=null;
        if(part instanceof AnimTextSticker){
            trackPart = createTextTrackPartHolder((AnimTextSticker)part);
            if(trackPart==null) return;
            textTracks.add(trackPart);
            showRowHandler(textRowHandler);
        }else {
            trackPart = createStickerTrackPartHolder(part);
            if(trackPart==null) return;
            stickerTracks.add(trackPart);
            showRowHandler(stickerRowHandler);
        }
        selectTrackPart =trackPart;
        selectTrackPart.setSelect(true);
        updateMultipleTracks();
        moveToSelectPart();
    }

    public void delPart(TimeRange part) {
        // Only the track is removed; the part's project data is left as is. Video tracks are
        // excluded, and only the first track holding the part by reference is removed.
        List<TrackPart> list =getAllTrackList();
        list.removeAll(videoTracks);
        for (TrackPart part1:list) {
            if(part1.getPart()==part){
                if(stickerTracks.contains(part1)){
                    stickerTracks.remove(part1);
                }else if(textTracks.contains(part1)){
                    textTracks.remove(part1);
                }else if(effectTracks.contains(part1)){
                    effectTracks.remove(part1);
                }else if(musicTracks.contains(part1)){
                    musicTracks.remove(part1);
                }
                break;
            }
        }
        updateMultipleTracks();
    }

    public void addVideoPartTrack(VideoPart part){
        // With no video track there is nothing to append after, so the call is ignored; the
        // project itself is not changed here.
        if(videoTracks.size()==0) return;
        VideoPartTrack trackPart=  createVideoTrackPartHolder(part);
        if(trackPart==null){
            return;
        }
        float trackPartWidth=(float) trackPart.getTrackWidth();
        float y=getVideoTrackTopPadding();
        TrackPart lastTrack= videoTracks.get(videoTracks.size()-1);
        trackPart.postLocationData(lastTrack.getRightValue(),y,lastTrack.getRightValue(),y);
        videoTracks.add(trackPart);
        if(trackPart.getTransTrack()!=null) {
            transTracks.add(trackPart.getTransTrack());
        }

        trackWidth+=trackPartWidth;
        trackTimeMeasure.update(pxTimeScale, trackWidth,videoProject.getDuration());
        updateTracksVisible(true);
        updateMultipleTracks();
    }

    public void addVideoPart(int position,VideoPart part){
        // The part is inserted into the project before the track is built so
        // createVideoTrackPartHolder finds its real index.
        videoProject.insertVideoPart(position,part);

        VideoPartTrack trackPart=  createVideoTrackPartHolder(part);
        if(trackPart==null){
            return;
        }
        float trackPartWidth=(float) trackPart.getTrackWidth();
        float y=getVideoTrackTopPadding();
        // The new track starts transparent at its slot, right after the previous track or at x 0;
        // ShiftTracksAnimator then runs over 300 ms.
        trackPart.setAlpha(0);
        if(position>0&&videoTracks.size()>(position -1)){
            TrackPart afterTrackPart= videoTracks.get(position -1);
            trackPart.postLocationData(afterTrackPart.getRightValue(),y,afterTrackPart.getRightValue(),y);
        }else {
            trackPart.postLocationData(0,y,0,y);
        }
        videoTracks.add(position,trackPart);
        if(trackPart.getTransTrack()!=null) {
            transTracks.add(position,trackPart.getTransTrack());
        }

        trackWidth+=trackPartWidth;
        trackTimeMeasure.update(pxTimeScale, trackWidth,videoProject.getDuration());

        // Transitions are fixed after the insert because the part's neighbours have changed.
        videoProject.fixTransitions();

        long duration=300;
        long startTime=System.currentTimeMillis();
        runInMainAndRepaint(new ShiftTracksAnimator(this, duration, startTime, trackPartWidth, trackPart,position));
    }


    public void addMusicPart(MusicPart part){

        // moveSingleLineTrack resolves overlaps against the project's music parts; then the music
        // row is expanded, the part selected, everything laid out and the row scrolled into view.
        TrackPart trackPart=  createMusicTrackPartHolder(part);
        if(trackPart==null){
            return;
        }
        musicTracks.add(trackPart);

        moveSingleLineTrack(trackPart);

        showRowHandler(musicRowHandler);
        selectTrackPart =trackPart;
        selectTrackPart.setSelect(true);

        updateAllTrackCoords();
        updateTracksVisible(true);
        invalidate();
        moveToSelectPart();
    }
    public void addEffectPart(TimeRange part) {
        // updateEffectPart first brings the effect row in line with the project's filter parts
        // before overlaps with the new part are resolved.
        TrackPart trackPart=  createEffectTrackPartHolder(part);
        if(trackPart==null){
            return;
        }
        effectTracks.add(trackPart);
        showRowHandler(effectRowHandler);
        updateEffectPart();
        moveSingleLineTrack(trackPart);
        selectTrackPart =trackPart;
        selectTrackPart.setSelect(true);
        updateAllTrackCoords();
        updateTracksVisible(true);
        invalidate();
        moveToSelectPart();
    }

    public void delVideoPart(VideoPart videoPart) {
        // Looks the part up in the project; nothing happens if it is absent. The track is read
        // from videoTracks at the same index, so the two lists must be in the same order.
        int position= videoProject.indexOfVideoPart(videoPart);
        boolean isLastPart=(position== videoProject.getVideoPartCount()-1);
        if(position<0) return;

        videoProject.removeVideoPart(videoPart);

        VideoPartTrack trackPart= videoTracks.get(position);
        float trackPartWidth=(float) trackPart.getTrackWidth();
        trackWidth-=trackPartWidth;
        trackTimeMeasure.update(pxTimeScale, trackWidth,videoProject.getDuration());

        videoProject.fixTransitions();

        // Removing the last part hides the add button, as it stood after that part.
        if(isLastPart) addPartButton.setAlpha(0);

        // The tracks after and before the removed one are gathered; videoTracks is not changed
        // here, and RemoveTrackAnimator receives the removed track, both groups and the index.
        List<TrackPart> trackParts=new ArrayList<>();
        for (int i = position+1;i<videoTracks.size();i++){
            trackParts.add(videoTracks.get(i));
        }
        List<TrackPart> beforeParts=new ArrayList<>();
        for (int i = 0;i<position;i++){
            beforeParts.add(videoTracks.get(i));
        }

        double offsetRight=0;

        double offset = 0;
        if(trackParts.size()>0){
            // offset becomes the first following track's left plus its left padding minus xScroll,
            // and offsetLeft is xScroll minus that padding minus the previous track's right edge;
            // both are 0 when the group is empty.
            offsetRight= -trackParts.get(0).getLeftPadding();
            offset=xScroll+offsetRight-trackParts.get(0).getLeftValue();
        }
        double offsetLeft=0;
        if(beforeParts.size()>0){
            double x=xScroll+offsetRight-beforeParts.get(beforeParts.size()-1).getRightValue();
            offsetLeft=x;
        }

        long duration=300;
        offset=-offset;
        long startTime=System.currentTimeMillis();
        runInMainAndRepaint(new RemoveTrackAnimator(this,duration,startTime,offset, offsetLeft,
                trackPart, trackParts, beforeParts,position,isLastPart));
    }

    /**
     * Animates the tracks from position to the end over 300 ms by trackPartWidth; in tells the
     * animator whether the gap opens or closes.
     */
    private void moveBackMoveTrack(int position,float trackPartWidth,boolean in){
        double duration=300;
        long startTime=System.currentTimeMillis();

        List<VideoPartTrack> trackParts=new ArrayList<>();
        for (int i = position;i<videoTracks.size();i++){
            trackParts.add(videoTracks.get(i));
        }
        runInMainAndRepaint(new SlideTracksAnimator(this,duration,startTime,trackPartWidth,trackParts,in));
    }
    //endregion

    //region 换序
    public void movePart() {
        // Only a selected video track can be moved from a button; its drag starts as if the finger
        // were on the centre line, then MoveTracksAnimator applies a 70dp shift over 300 ms.
        if(selectTrackPart instanceof VideoPartTrack) {
            VideoPartTrack videoPartTrack = (VideoPartTrack) selectTrackPart;
            videoPartTrack.setSelect(false);
            startMoveVideoTrack(videoPartTrack,startLocation);

            long duration=300;
            long startTime=System.currentTimeMillis();
            float move=DensityUtil.dp2px(getContext(),70);
            runInMainAndRepaint(new MoveTracksAnimator(this,duration,startTime,0,move));
        }
    }

    /**
     * Each remaining track gets a full-height band shifted right by half its left padding and
     * widened by 2dp each side; the touch's left half inserts before the track and its right half
     * after. Example: left 100, right 300, padding 20, 2dp = 4 gives band 106..314 with centre
     * 210, so x 250 inserts after.
     */
    private void testInsertPos(float touchX){
        RectF rectF=new RectF();
        float randomY= DensityUtil.dp2px(getContext(),10);
        float moveDistance=DensityUtil.dp2px(getContext(),2);
        boolean onRange=false;
        // The band spans the whole view height, so the fixed y of 10dp makes only x matter.
        if(videoTracks==null||moveVideoTrackPart ==null) return;
        for (int i = 0; i < videoTracks.size(); i++) {
            TrackPart part= videoTracks.get(i);
            if(part==moveVideoTrackPart) continue;
            float halfPadding=part.getLeftPadding()/2f;
            rectF.set(part.getLeftValue()+halfPadding-moveDistance,0,
                    part.getRightValue()+halfPadding+moveDistance, getHeight());
            if(rectF.contains(touchX,randomY)){
                float xCenter=rectF.left+ rectF.width()/2;
                insertPos=videoTracks.indexOf(part);
                if(touchX<xCenter){
                    moveCursor(rectF.left+moveDistance);
                }else {
                    moveCursor(rectF.right-moveDistance);
                    insertPos++;
                }
                onRange=true;
                break;
            }
        }
        // Outside every band: past the end inserts after the last track, anywhere else inserts at
        // 0. At least one track remains, since a drag starts only with two or more parts.
        if(!onRange){
            if(touchX>trackWidth){
                TrackPart rightTrackPart= videoTracks.get(videoTracks.size()-1);
                float lineX=rightTrackPart.getRightValue()+rightTrackPart.getLeftPadding()/2;
                moveCursor(lineX);
                insertPos=videoTracks.size();
            }else {
                moveCursor(0);
                insertPos=0;
            }
        }
    }

    /**
     * The dragged track moves by the finger's change in canvas coordinates; within 40dp of either
     * view edge an auto-scroll thread starts in that direction. Its step is 20 * 50dp / 1000 px,
     * e.g. 3 px at density 3, so about 200 px/s at one step per 15 ms.
     */
    private void moveSwapTrack(float touchX,float touchY) {
        float lastX=(float) touchX2canvasX(touchPoint.x);
        float moveX=(float) touchX2canvasX(touchX);
        moveVideoTrackPart.movePart(moveX-lastX,touchY-touchPoint.y);

        int viewWidth = getWidth();
        float changeChannelRange= DensityUtil.dp2px(getContext(),40);
        if(touchX<changeChannelRange||viewWidth-touchX<changeChannelRange){
            if(autoMoveThread==null){
                float distance=dip2px(getContext(), 50);
                float speed=20*(distance/1000f);
                if(touchX<changeChannelRange){
                    autoMoveThread = new AutoScrollThread();
                    autoMoveThread.speed=-speed;
                    autoMoveThread.start();
                }else {
                    autoMoveThread = new AutoScrollThread();
                    autoMoveThread.speed=speed;
                    autoMoveThread.start();
                }
            }
        }else {
            // Away from the edges the auto-scroll stops and the insert slot follows the finger.
            if(autoMoveThread!=null){
                autoMoveThread.running=false;
                autoMoveThread=null;
            }
            testInsertPos(moveX);
        }
        invalidate();
    }

    /**
     * Multiplies by the display density without rounding.
     */
    public static float dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (dpValue * scale);
    }

    /**
     * Animates the cursor only when the target differs from the stored arrow spacing, which is
     * then set to the new target so repeated calls for the same slot do nothing.
     */
    private void moveCursor(float lineX) {
        if(partSwapCursor.getArrowSpacing()!=lineX){
            partSwapCursor.setArrowSpacing(lineX);
            ValueAnimator x1 = ValueAnimator.ofFloat(partSwapCursor.getCenterX(), lineX);
            long duration=100;
            x1.setDuration(duration);
            long startTime=System.currentTimeMillis();
            runInMainAndRepaint(new CursorAnimator(this,duration,startTime,x1));
        }
    }

    /**
     * Moves the dragged track horizontally to x1 and back to the video row's y over 300 ms.
     */
    private void autoMoveSwapTrack(VideoPartTrack videoPartHolder,float x1){
        ValueAnimator x = ValueAnimator.ofFloat(videoPartHolder.getLeftValue(), x1);
        ValueAnimator y = ValueAnimator.ofFloat(videoPartHolder.getTopValue(), getVideoTrackTopPadding());

        long duration=300;
        x.setDuration(duration);
        y.setDuration(duration);
        long startTime=System.currentTimeMillis();
        runInMainAndRepaint(new MoveTrackPartAnimator(this,duration,startTime,x,y,videoPartHolder));
    }
    protected void finishMoveVideoTrack(float upX) {
        // Steps: clear the drag states, lay out the remaining tracks, move the play-head just past
        // the slot's start, put the dragged track under the finger, animate the following tracks
        // open and the dragged track into place, and only then insert it into the project and the
        // list.
        if(insertPos<0||insertPos>videoTracks.size()) return;

        moveVideoTrackPart.setMove(false);
        moveVideoTrackPart.setWaitMobile(false);
        // A part inserted at slot 0 has no part before it, so its transition is hidden.
        if(insertPos==0){
            moveVideoTrackPart.setHideTrans(true);
        }else {
            moveVideoTrackPart.setHideTrans(false);
        }
        for (VideoPartTrack part:videoTracks) {
            part.setWaitMobile(false);
        }

        updateAllTrackCoords();
        float y=moveVideoTrackPart.getTopValue();
        moveVideoTrackPart.update();

        // Example: slot 2 after a track ending at 400 with left padding 20 and 1dp = 3 gives
        // xScroll 423; the result is then clamped to 0..trackWidth.
        xScroll=(insertPos> 0?videoTracks.get(insertPos-1).getRightValue():0)+ moveVideoTrackPart.getLeftPadding()+DensityUtil.dp2px(getContext(),1);
        if(xScroll< 0) xScroll =0;
        if(xScroll>trackWidth) xScroll =trackWidth;
        float x=(float)(touchX2canvasX(upX)- moveVideoTrackPart.getTrackWidth()/2d);
        moveVideoTrackPart.postLocationData(x,y,x,y);
        updateTracksVisible(true);

        float trackPartWidth=(float) moveVideoTrackPart.getTrackWidth();
        // If the slot is before an existing track, that track and those after it slide right by
        // the dragged width and the dragged track flies to that track's left edge; at the end it
        // flies to the last track's right edge.
        if(insertPos<videoTracks.size()){
            TrackPart afterTrackPart= videoTracks.get(insertPos);
            moveBackMoveTrack(insertPos,trackPartWidth,true);
            autoMoveSwapTrack(moveVideoTrackPart,afterTrackPart.getLeftValue());
        }else {
            TrackPart beforeTrackPart= videoTracks.get(insertPos-1);
            autoMoveSwapTrack(moveVideoTrackPart, beforeTrackPart.getRightValue());
        }

        videoProject.insertVideoPart(insertPos, moveVideoTrackPart.getVideoPart());
        videoTracks.add(insertPos, moveVideoTrackPart);
        videoProject.fixTransitions();

        VideoPartTrack moveVideoTrackHolder= moveVideoTrackPart;
        moveVideoTrackPart =null;

        long duration=300;
        long startTime=System.currentTimeMillis();
        // The non-video tracks and transitions are faded back in, undoing startMoveVideoTrack's
        // fade-out.
        List<TrackPart> list=getAllTrackList();
        list.removeAll(videoTracks);
        list.addAll(transTracks);
        runInMainAndRepaint(new FadeInTracksAnimator(this,duration,startTime,list,moveVideoTrackHolder));
    }


    protected void startMoveVideoTrack(VideoPartTrack moveVideoHolder, float x) {
        // All tracks are laid end to end with transitions hidden, then the scroll is set so the
        // dragged part's start appears under the finger. Example: previous track ending at 400
        // with zero padding and the finger on the centre line gives xScroll 400.
        moveVideoHolder.setMove(true);
        moveVideoTrackPart =moveVideoHolder;
        float y=getVideoTrackTopPadding();

        //起点标定
        float startX=0;
        float x1=0;
        for (VideoPartTrack part:videoTracks) {
            part.setHideTrans(true);
            part.setWaitMobile(true);
            part.update();
            part.postLocationData(x1,y,x1,y);
            x1+=part.getTrackWidth();
        }

        int position=videoTracks.indexOf(moveVideoTrackPart);
        if(position>0){
            TrackPart videoPartHolder= videoTracks.get(position-1);
            startX=videoPartHolder.getRightValue()+ videoPartHolder.getLeftPadding()/2;
        }
        xScroll=startX-(x-startLocation);
        trackWidth=x1;
        if(xScroll< 0) xScroll =0;
        if(xScroll>trackWidth) xScroll =trackWidth;
        // Centres the dragged track on the finger, shifted left by half its left padding.
        x1=(float)(touchX2canvasX(x)- moveVideoHolder.getTrackWidth()/2d)- moveVideoHolder.getLeftPadding()/2;
        moveVideoHolder.update();
        moveVideoHolder.postLocationData(x1,y,x1,y);
        updateTracksVisible(true);
        float trackPartWidth=(float) moveVideoHolder.getTrackWidth();

        // The part leaves the project and the list for the whole drag; finishMoveVideoTrack puts
        // it back at the chosen slot.
        videoProject.removeVideoPart(moveVideoTrackPart.getVideoPart());
        videoTracks.remove(position);
        trackWidth-=moveVideoTrackPart.getTrackWidth();

        List<TrackPart> list=getAllTrackList();
        list.removeAll(videoTracks);


        // The initial slot is computed while the cursor is hidden; the following tracks then slide
        // into the gap and the other rows fade out.
        testInsertPos((float) touchX2canvasX(x));//找插入位置
        partSwapCursor.setAlpha(0);


        moveBackMoveTrack(position,trackPartWidth,false);

        long duration=300;
        long startTime=System.currentTimeMillis();


        runInMainAndRepaint(new FadeOutTracksAnimator(this,duration,startTime,list,moveVideoHolder));
    }
    //endregion

    //region Update
    protected void updateAllTrackCoords(){
        // Full relayout at the current scale: video tracks end to end, only the first hiding its
        // transition, then xScroll clamped to the new width and every non-video track re-mapped
        // through time2pix before the rows are laid out.
        float y=getVideoTrackTopPadding();
        float x1=0;
        boolean first=true;
        for (VideoPartTrack part:videoTracks) {
            if(first){
                part.setHideTrans(true);
                first=false;
            }else {
                part.setHideTrans(false);
            }
            part.setPxTimeScale(pxTimeScale);
            part.update();

            part.postLocationData(x1,y,x1,y);
            x1+=part.getTrackWidth();
        }
        partSwapCursor.setTopY(y);
        trackWidth=x1;
        if(xScroll>trackWidth) xScroll =trackWidth;
        List<TrackPart> list=new ArrayList<>();
        list.addAll(musicTracks);
        list.addAll(effectTracks);
        list.addAll(stickerTracks);
        list.addAll(textTracks);
        for (TrackPart part:list) {
            iniTrackPartLocation(part);
        }

        shotAllTrackPart();
    }
    /**
     * First adds tracks for filter parts in the project that have none, each through a full
     * relayout, then drops filter tracks whose part has left the project; frame and touch
     * animation tracks are not checked.
     */
    private void updateEffectPart(){
        if(videoProject!=null){
            for (FilterPart musicPart:videoProject.getFilterParts()
            ) {
                boolean isExit=false;
                for (TrackPart trackPart:effectTracks) {
                    if(trackPart.getPart()==musicPart){
                        isExit=true;
                    }
                }
                if(!isExit){
                    noTestAddEffectPart(musicPart);
                }
            }

        }
        if(videoProject!=null){
            Iterator<TrackPart> iterator=effectTracks.iterator();
            TrackPart trackPart;
            while (iterator.hasNext()){
                trackPart=iterator.next();
                if(trackPart.getPart() instanceof FilterPart){
                    if(!videoProject.getFilterParts().contains(trackPart.getPart())){
                        iterator.remove();
                    }
                }
            }

        }
    }
    /**
     * Adds an expanded effect track without resolving overlaps; used for the tail parts that
     * moveSingleLineTrack creates.
     */
    private void noTestAddEffectPart(TimeRange part) {
        TrackPart trackPart=  createEffectTrackPartHolder(part);
        if(trackPart==null){
            return;
        }
        trackPart.setSmall(false);
        effectTracks.add(trackPart);
        updateAllTrackCoords();
        invalidate();
    }
    /**
     * Music counterpart of noTestAddEffectPart.
     */
    private void noTestAddMusicPart(MusicPart part) {
        TrackPart trackPart=  createMusicTrackPartHolder(part);
        if(trackPart==null){
            return;
        }
        musicTracks.add(trackPart);
        trackPart.setSmall(false);
        updateAllTrackCoords();
        invalidate();
    }
    /**
     * Called on every setProgress; a touch sticker whose isChangeEndTime() is true is re-mapped
     * and updated so its track follows the changing end time.
     */
    public void updateSelectPartTime(){
        if((selectTrackPart !=null)&&(selectTrackPart.getPart() instanceof TouchVideoSticker)){
            if(((TouchVideoSticker)(selectTrackPart.getPart())).isChangeEndTime()){
                this.iniTrackPartLocation(selectTrackPart);
                selectTrackPart.update();
            }
        }
    }

    /**
     * Does nothing before iniTracks has set a project; the repaint is posted rather than done
     * directly.
     */
    public void updateMultipleTracks() {
        if(videoProject!=null){
            updateAllTrackCoords();
            trackTimeMeasure.update(pxTimeScale, trackWidth,videoProject.getDuration());

            handler.post(()->invalidate());
        }
    }


    /**
     * Pulls the play-head back to the end when it has passed it, animated over 600 ms if farther
     * than scrollMoveLimit.
     */
    public void alignmentXScroll(){
        if(xScroll > trackWidth){
            double distanceLeft= trackWidth - xScroll;
            if(Math.abs(distanceLeft)>scrollMoveLimit){
                scrollTracksBy(distanceLeft,0,600);
            }else {
                scrollTracksBy(distanceLeft,0);
                invalidate();
            }
        }

    }

    /**
     * The visible canvas range is xScroll - startLocation to that plus the view width, e.g. 300 -
     * 540 = -240 to 840 for a 1080 px view. A full update gathers thumbnail frames from all video
     * tracks, the dragged one last so it wins, and the loader keeps only those; a partial one,
     * used while zooming, only switches tracks to rough lookup.
     */
    protected void updateTracksVisible(boolean full){
        List<TrackPart> allList=getAllTrackList();
        if(moveVideoTrackPart!=null) allList.add(moveVideoTrackPart);

        double left=xScroll-startLocation;
        double right=left+getWidth();
        for (TrackPart localTrackPart:allList) {
            localTrackPart.setVisibleRange((float) left, (float) right);
        }

        trackTimeMeasure.setVisibleRange((float) left, (float)right);

        if(full){
            List<BitmapLoader.FrameEntry> video_datas = new ArrayList<>();
            List<VideoPartTrack> list=new ArrayList<VideoPartTrack>(videoTracks);//保证移动块在最上层
            Collections.reverse(list);
            if(moveVideoTrackPart!=null) list.add(moveVideoTrackPart);
            for (TrackPart part:list) {
                if(part instanceof VideoPartTrack ){
                    VideoPartTrack videoPartHolder= (VideoPartTrack) part;
                    videoPartHolder.setRoughFind(false);
                    List<BitmapLoader.FrameEntry> datas=videoPartHolder.updateVideoIcons();
                    if(datas!=null)  video_datas.addAll(datas);
                }
            }
            BitmapLoader.getInstance().retainOnly(video_datas);
        }else {
            for (TrackPart trackPart: videoTracks) {
                if(trackPart instanceof VideoPartTrack) {
                    VideoPartTrack videoPartHolder = (VideoPartTrack) trackPart;
                    videoPartHolder.setRoughFind(true);
                }
            }
        }

    }
    //endregion

    boolean xScrolling=false;
    /**
     * The horizontal move follows the range rule in scrollXBy and also refreshes the cut state and
     * visibility; the vertical move applies only when a scroll range exists and is clamped to it.
     * Returns whether the horizontal move was applied.
     */
    protected synchronized boolean panBy(double dx, double dy) {
        boolean dirTo=(xScroll+dx)>xScroll;//滚动方向
        boolean isInRangeX=(0<=xScroll+dx&&(xScroll+dx)<=trackWidth)||(0>xScroll+dx&&dirTo)
                ||(xScroll+dx>trackWidth&&!dirTo);
        if(isInRangeX){
            xScroll +=dx;
            testCutEnable();
            updateTracksVisible(true);
        }
        if(maxYScroll!=0||minYScroll!=0){
            yScroll +=dy;
            if(yScroll <minYScroll) yScroll =minYScroll;
            if(yScroll >maxYScroll) yScroll =maxYScroll;

        }
        return isInRangeX;
    }
    /**
     * Callbacks from the timeline to its owner; some call sites use the listener without a null
     * check, so it should be set before the user interacts.
     */
    public interface TracksListener {
        void onAddVideoClick();

        void moveToTime(long time);
        void moveFrameNumber(int frameNumber);
        void onClickVideoPart(VideoPart part);
        void onClickTransition(VideoPart part);
        void onPausePlay();
        void changePartTime(long time);
        void onClickPart(TimeRange part);
        void onCancelSelect();
        void changeCutEnable(boolean isEnable);
    }

    /**
     * Cubic easing (see Easing): t is elapsed time, b the start, c the change, d the duration.
     */
    private final Easing easing = new Easing();
    public double easeIn(double t,double b , double c, double d) {
        return easing.easeIn(t, b, c, d);
    }
    public double easeOut(double t,double b , double c, double d) {
        return easing.easeOut(t, b, c, d);
    }
    public double easeInOut(double t,double b , double c, double d) {
        return easing.easeInOut(t, b, c, d);
    }

    /**
     * Finds the part containing the time and adds the offset inside it, scaled over the part's
     * valid width, plus the part's left padding. Example: parts of 4000 ms (width 300) and 2000 ms
     * (valid 140, padding 20); 5000 ms gives 300 + 140 * 0.5 + 20 = 390. A time past the end
     * returns the total width.
     */
    protected double time2pix(double time) {
        List<VideoPartTrack> list=new ArrayList<>(videoTracks);
        //region 切割点定位
        double count=0;
        double pix=0;
        for (VideoPartTrack part:list) {
            MediaPart mediaPart=part.getVideoPart();
            count+=mediaPart.getLengthInTime();
            if(time<count){
                time-=(count-mediaPart.getLengthInTime());
                pix+=part.getValidTrackWidth()*(time/mediaPart.getLengthInTime());
                pix+=part.getLeftPadding();
                return pix;
            }
            pix+=part.getTrackWidth();
        }
        return pix;
        //endregion
    }

    /**
     * Inverse of time2pix: inside the left padding it returns the part's start, 100 earlier if it
     * has a head transition; inside the right padding the part's end. Example with the parts
     * above: x 390 gives 4000 + 2000 * (70 / 140) = 5000. Past the end it returns the total
     * length.
     */
    protected long pix2time(double pix) {
        List<VideoPartTrack> list=new ArrayList<>(videoTracks);

        long time=0;
        double pixCount=0;
        for (VideoPartTrack part:list) {
            pixCount+=(part.getTrackWidth());
            MediaPart mediaPart=part.getVideoPart();
            if(pix<pixCount){
                pix-=(pixCount-part.getTrackWidth());

                if(pix<part.getLeftPadding()){
                    if(part.getVideoPart().getHeadTransition()!=null) time-=100;
                }else if(pix<part.getTrackWidth()-part.getRightPadding()){
                    time+=mediaPart.getLengthInTime()*((pix-part.getLeftPadding())/part.getValidTrackWidth());
                }else {
                    time+=mediaPart.getLengthInTime();
                }
                return time;
            }
            time+=mediaPart.getLengthInTime();
        }
        return time;
    }

    //region 平移/缩放/动画
    public void scrollTracksBy(double dx, double dy){
        // Immediate scroll without animation or xScrolling guard.
        panBy(dx, dy);
    }
    /**
     * While an animated scroll is running, further animated requests are dropped.
     */
    protected void scrollTracksBy(double dx, double dy, double duration) {
        if(xScrolling){
            return;
        }
        xScrolling = true;
        long startTime=System.currentTimeMillis();
        runInMainAndRepaint(new PanTracksAnimator(this,duration,startTime,dx,dy));
    }

    /**
     * A factor that would pass maxPxTimeScale restores the old scale. If every video track reports
     * its minimum width, the scale is set to the smallest allowed minimum, multiplied by the
     * factor when zooming in.
     */
    public void postTrackScale(float factor,float focusX){
        //缩放目标时间轴最小值
        float pxTimeScale2=pxTimeScale;
        pxTimeScale*=factor;
        if(pxTimeScale>maxPxTimeScale){
            pxTimeScale=pxTimeScale2;
        }

        boolean isCurrentMinLimit=true;
        float allowTrackMinPxTimeScale=Float.MAX_VALUE;
        for (VideoPartTrack videoTrack:videoTracks) {
            isCurrentMinLimit&=videoTrack.testMinValidWidth(pxTimeScale);
            allowTrackMinPxTimeScale=(allowTrackMinPxTimeScale>videoTrack.getMinPxTimeScale())?videoTrack.getMinPxTimeScale():allowTrackMinPxTimeScale;
            videoTrack.setEnableChangeSmallTrans(false);
        }
        if(isCurrentMinLimit){
            if(factor>1){
                pxTimeScale=allowTrackMinPxTimeScale*factor;
            }else {
                pxTimeScale=allowTrackMinPxTimeScale;
            }
        }

        // 缩放前后保持焦点处的时间不变
        float dis1=focusX-startLocation;
        double timePoint1=pix2time(xScroll+dis1);
        updateAllTrackCoords();
        double timePoint2=time2pix(timePoint1);
        xScroll=timePoint2-dis1;

        testCutEnable();

        updateTracksVisible(false);
        if(videoProject!=null) trackTimeMeasure.update(pxTimeScale,trackWidth,videoProject.getDuration());
        invalidate();
    }
    //endregion

    public void release() {
        // Both are shared singletons, so this releases their state for every user.
        BitmapLoader.getInstance().release();
        BitmapPool.getInstance().release();
    }

    /**
     * Runs the task on the handler's thread and repaints right after it.
     */
    public void runInMainAndRepaint(Runnable runnable){
        handler.post(()->{
            runnable.run();
            invalidate();
        });
    }

    /**
     * Jumps farther than scrollMoveLimit animate over 100 ms and are dropped while another
     * animated scroll runs; shorter ones apply at once.
     */
    public void setProgress(long progress) {
        nowTime=progress;
        double x=time2pix(progress);
        double distanceLeft=x-xScroll;
        if(Math.abs(distanceLeft)>scrollMoveLimit){
            scrollTracksBy(distanceLeft,0,100);
        }else {
            scrollTracksBy(distanceLeft,0);
            invalidate();
        }
        Log.e("TAG", " time12="+nowTime+" xScroll="+xScroll+" pix="+x+" offset="+distanceLeft);
        updateSelectPartTime();
    }


    /**
     * Expands the given row and collapses every other one; null leaves the rows as they are.
     */
    protected void showRowHandler(TrackRowLayout rowHandler) {
        if(rowHandler!=null){
            List<TrackRowLayout> handlers1=getRowHandlers();
            for (TrackRowLayout trl:handlers1) {
                if(rowHandler!=trl){
                    trl.setSmall(true);
                }
            }
            rowHandler.setSmall(false);
        }
    }
    public boolean splitVideoPart(VideoPart splitPart,int myCursor) {
        // Returns false if there is nothing to split or split yields no new part. The target frame
        // is the frame count of all earlier parts plus the cursor, which is converted to a
        // playback time for the play-head.
        if (splitPart == null) {
            return false;
        }
        VideoPart newVideoPart = splitPart.split(myCursor);
        if(null==newVideoPart) return false;

        int nowFrame = 0;
        for (VideoPart part : videoProject.getVideoParts()) {
            if (part == splitPart) {
                nowFrame+=myCursor;
                break;
            }
            nowFrame+=part.getFrameLength();
        }
        long targetPosition = videoProject.getPlaybackTime(nowFrame);
        int position=videoProject.indexOfVideoPart(splitPart);
        // The new part goes right after the split one in the project, transitions are fixed, and
        // the new track is placed at the matching index before a full relayout.
        videoProject.insertVideoPart(position+1,newVideoPart);

        videoProject.fixTransitions();

        VideoPartTrack trackPart= createVideoTrackPartHolder(newVideoPart);
        if(trackPart==null){
            return false;
        }
        if(position<=videoTracks.size()){
            videoTracks.add(position+1,trackPart);
        }
        if(position<=transTracks.size()&&trackPart.getTransTrack()!=null) {
            transTracks.add(position+1,trackPart.getTransTrack());
        }

        updateAllTrackCoords();
        setProgress(targetPosition);
        invalidate();
        tracksListener.moveFrameNumber(nowFrame);
        return true;
    }
    /**
     * Finds the video track under the play-head; cutting is off inside its left padding, otherwise
     * on only if both the time from its left edge and the time to its right edge exceed the part's
     * minimum. Example at 100 px/s: 150 px from the left is 1500 ms, 50 px to the right is 500 ms,
     * so a 1000 ms minimum disables it. Only that second branch notifies the listener.
     */
    protected void testCutEnable(){
        for (VideoPartTrack part:videoTracks) {
            float y=part.getTopValue();
            if(part.selectTrackPart((float) xScroll,y+part.getTrackHeight()/2f)){
                double ledPix=part.getRightValue()-xScroll;
                double millis=part.getPxTimeScale();
                ledPix/=millis;
                ledPix*=1000;

                double offsetRight=xScroll-part.getLeftValue();
                if(part.getLeftValue()<xScroll&&Math.abs(offsetRight)<part.getLeftPadding()){
                    isCutEnable=false;
                }else {
                    offsetRight/=part.getPxTimeScale();
                    offsetRight*=1000;
                    if(offsetRight>part.getVideoPart().getMinTime()&&ledPix>part.getVideoPart().getMinTime()){
                        isCutEnable=true;
                    }else {
                        isCutEnable=false;
                    }
                    if(tracksListener !=null) tracksListener.changeCutEnable(isCutEnable);
                }
                break;
            }
        }
    }

    public boolean isCutEnable() {
        return isCutEnable;
    }

    // 同一行内的音乐/滤镜片段不重叠：被覆盖的删除，跨越的拆分，部分重叠的裁短
    protected void moveSingleLineTrack(TrackPart trackPart){
        // Overlap is decided by TimeRange.contains. Example with a new music part at 3000..5000:
        // one at 1000..8000 becomes 1000..2999 plus a cloned tail at 5000..8000; one at 4000..6000
        // becomes 5001..6000; one at 3500..4500 is removed. Only music or filter parts are
        // gathered, matching the new part's kind.
        TimeRange part=trackPart.getPart();
        List<TimeRange> list=new ArrayList<>();
        if(videoProject==null) return;
        if(part instanceof MusicPart){
            if(videoProject.getMusicParts()!=null) list.addAll(videoProject.getMusicParts());
        }else if(part instanceof FilterPart&&videoProject.getFilterParts()!=null){
            list.addAll(videoProject.getFilterParts());
        }
        List<TimeRange> coveredParts=new ArrayList<>();
        List<TimeRange> splitParts=new ArrayList<>();
        long startTime=part.getStartTime();
        long endTime=part.getEndTime();
        for (TimeRange other:list) {
            if(other==part) continue;
            long otherStart=other.getStartTime();
            long otherEnd=other.getEndTime();
            if(part.contains(otherStart)&&part.contains(otherEnd)){
                coveredParts.add(other);
            }else if(other.contains(startTime)&&other.contains(endTime)){
                if(other instanceof MusicPart){
                    MusicPart musicPart=(MusicPart) other;
                    MusicPart tailPart=musicPart.clone();
                    musicPart.setTimeRange(other.getStartTime(),startTime-1);
                    tailPart.setTimeRange(endTime,tailPart.getEndTime());
                    splitParts.add(tailPart);
                }else if(other instanceof FilterPart){
                    FilterPart filterPart=(FilterPart) other;
                    FilterPart tailPart=filterPart.clone();
                    filterPart.setEndTime(startTime-1);
                    tailPart.setStartTime(endTime);
                    splitParts.add(tailPart);
                }
            }else if(other.contains(startTime)){
                if(other instanceof MusicPart){
                    ((MusicPart) other).setTimeRange(other.getStartTime(),startTime-1);
                }else if(other instanceof FilterPart){
                    ((FilterPart) other).setEndTime(startTime-1);
                }
            }else if(other.contains(endTime)){
                if(other instanceof MusicPart){
                    ((MusicPart) other).setTimeRange(endTime+1,other.getEndTime());
                }else if(other instanceof FilterPart){
                    ((FilterPart) other).setStartTime(endTime+1);
                }
            }
        }
        // Tails are added to the project and to the row without further overlap checks.
        for (TimeRange newPart:splitParts) {
            if(newPart instanceof MusicPart){
                MusicPart musicPart=(MusicPart) newPart;
                videoProject.addMusicPart(musicPart);
                noTestAddMusicPart(musicPart);
            }else if(newPart instanceof FilterPart){
                videoProject.addFilterPart((FilterPart) newPart);
                noTestAddEffectPart(newPart);
            }
        }
        // Covered parts leave the project and their tracks; a music part's audio source is
        // released only if no remaining music part uses the same source.
        for (TimeRange covered:coveredParts) {
            if(covered instanceof MusicPart){
                MusicPart musicPart=(MusicPart) covered;
                videoProject.removeMusicPart(musicPart);
                boolean unused=true;
                for (MusicPart other:videoProject.getMusicParts()) {
                    if(musicPart.getAudioPart().getAudioSource()==other.getAudioPart().getAudioSource()){
                        unused=false;
                        break;
                    }
                }
                if(unused) musicPart.getAudioPart().getAudioSource().release();
            }else if(covered instanceof FilterPart){
                videoProject.removeFilterPart((FilterPart) covered);
            }else if(covered instanceof FramePart||covered instanceof AbsTouchAnimPart){
                videoProject.removePart(covered);
            }
            delPart(covered);
        }
    }

    /**
     * Scrolls the rows so the selected non-video part sits near the middle of the area under the
     * video strip. Example: height 800, mask 258 and track 105 give mid2 = (800 - 258 - 105) / 2 +
     * 258 - 105 = 371.5, so a top of 500 scrolls down by 128.5.
     */
    protected void moveToSelectPart() {
        if(null ==selectTrackPart||selectTrackPart instanceof VideoPartTrack||selectTrackPart instanceof TransitionTrackPart) return;
        float top=(float) (selectTrackPart.getTopValue()-yScroll);
        float mid2=(getHeight()-videoBgMaskHeight-selectTrackPart.getTrackHeight())/2+videoBgMaskHeight-selectTrackPart.getTrackHeight();
        float distanceDown= -(mid2 -top);

        if(Math.abs(distanceDown)>scrollMoveLimit){
            scrollTracksBy(0,distanceDown,300);
        }else {
            scrollTracksBy(0,distanceDown);
            invalidate();
        }
    }
    /**
     * Does nothing if the play-head already lies inside the part; a part to the right seeks just
     * past its left padding, a part to the left seeks to its right edge.
     */
    private void movePlayToSelectPart(TrackPart selectTrackPart) {
        if(null==selectTrackPart) return;
        double frameLeft=xScroll;
        double pixX=selectTrackPart.getLeftValue();
        double pixX2=selectTrackPart.getRightValue();
        boolean selectBlock= selectTrackPart.selectTrackPart((float) frameLeft,selectTrackPart.getTopValue()+selectTrackPart.getTrackHeight()/2f);
        if(selectBlock){
            return;
        }

        if(tracksListener !=null){
            if(pixX>frameLeft){
                tracksListener.moveToTime(pix2time(pixX+selectTrackPart.getLeftPadding()+1));
            }else if(pixX2<frameLeft){
                tracksListener.moveToTime(pix2time(pixX2));
            }else {
                return;
            }
        }
    }
}
