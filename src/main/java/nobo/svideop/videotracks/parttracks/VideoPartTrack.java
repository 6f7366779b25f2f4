/*
 * Draws one video or image clip as a strip of thumbnail frames on an Android canvas, with a
 * duration label, an outline for the selected or moving state, and a transition marker placed
 * inside the clip's left padding. setVideoPart supplies the clip. update() then derives the width,
 * the padding, the location and the clip's start and end times, and draw() relies on these.
 * updateVideoIcons() picks the thumbnail times near the visible range and asks the shared
 * BitmapPool to capture any that are missing; captured frames go into the shared BitmapLoader,
 * which draw() reads. Position changes are passed on to the transition track so it moves with the
 * clip.
 */
package nobo.svideop.videotracks.parttracks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.videotracks.BitmapLoader;
import nobo.svideop.videotracks.BitmapPool;
import nobo.svideop.videotracks.VideoTracksConfig;

public class VideoPartTrack extends TrackPart {
    private VideoPart videoPart;
    /**
     * 片段的最小宽度
     */
    private int minVideoTrackWidth = 18;
    /**
     * Lower bound on the width of picture clips, in dp until the constructor converts it to
     * pixels.
     */
    private int minImageTrackWidth = 12;

    /**
     * 标题所占用的高度与宽度
     */
    private float textHeight = 12;
    /**
     * Gap between the duration label and the clip's right edge.
     */
    private float textRightPadding = 4;

    /**
     * 是否快速找图
     */
    private boolean isRoughFind = false;

    /**
     * Outline widths for the selected and unselected states, converted to pixels in the
     * constructor.
     */
    protected int selectStrokeWidth = 2;
    protected int graySelectStrokeWidth = 1;
    /**
     * Left padding used when a full-size transition is shown; update() switches between this and
     * the smaller paddings below.
     */
    protected int leftDefaultPadding = 36;
    private int rightDefaultPadding = 0;
    private int leftNoTransPadding = 6;
    private boolean isEnableChangeSmallTrans = true;
    /**
     * Left padding used for a small transition and while waiting to move.
     */
    protected int smallPadding = 12;

    /**
     * 是否将位置移动到可移动的状态
     */
    private boolean isWaitMobile = false;
    /**
     * Fixed width used while isWaitMobile is set, in place of the duration-based width.
     */
    private int mobileTrackWidth = 60;

    /**
     * Read when the field is initialised, so VideoTracksConfig.context must already be set before
     * construction, because every dp conversion in the constructor uses it.
     */
    protected Context context = VideoTracksConfig.context;

    /**
     * 画笔
     */
    private Paint paint;
    private Paint timePaint;
    private Paint selectPaint;
    private Paint movePaint;

    /**
     * Clip area without the left and right padding; the move and selection outlines are drawn
     * around it.
     */
    protected RectF drawPartRect;
    /**
     * Reused by drawIcon for cropped tiles, so drawing allocates no new rects per frame.
     */
    private RectF lastDrawRect;
    private Rect lastBmpRect;

    /**
     * 截屏器
     */
    private BitmapPool capture;
    private BitmapLoader videoTrackIconPool;

    protected TransitionTrackPart transTrack;

    /**
     * 是否处于移动状态
     */
    private boolean isMove;
    /**
     * Chooses which minimum width update() and testMinValidWidth apply.
     */
    private VideoTrackType videoTrackType = VideoTrackType.VIDEO;

    /**
     * 时间格式化
     */
    private SimpleDateFormat formatter0;
    /**
     * Format elapsed milliseconds as if they were a time of day. A whole-hour zone offset leaves
     * the minute and second fields unchanged, and formatter3 uses GMT so its hour field equals the
     * elapsed hours.
     */
    private SimpleDateFormat formatter1;
    private SimpleDateFormat formatter2;
    private SimpleDateFormat formatter3;
    /**
     * Start and end of the clip in the source, each a frame index times the frame duration,
     * rounded; set by update() and used by roughFind.
     */
    private long startTime;
    private long endTime;
    private String videoPath;

    /**
     * The padding, size and width fields hold dp values until this point; each is converted to
     * pixels exactly once here.
     */
    public VideoPartTrack() {
        leftDefaultPadding = DensityUtil.dpToPx(context, leftDefaultPadding);
        rightDefaultPadding = DensityUtil.dpToPx(context, rightDefaultPadding);
        smallPadding = DensityUtil.dpToPx(context, smallPadding);
        leftNoTransPadding = DensityUtil.dpToPx(context, leftNoTransPadding);
        trackHeight = DensityUtil.dpToPx(context, 53.0F);

        leftPadding = leftDefaultPadding;
        rightPadding = rightDefaultPadding;

        selectStrokeWidth = DensityUtil.dpToPx(context, selectStrokeWidth);
        graySelectStrokeWidth = DensityUtil.dpToPx(context, graySelectStrokeWidth);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#6E6E6E"));

        timePaint = new Paint();
        timePaint.setColor(Color.parseColor("#ffffc831"));
        timePaint.setTypeface(VideoTracksConfig.regularTypeface);
        timePaint.setTextSize(DensityUtil.dpToPx(context, 12.0F));
        textHeight = DensityUtil.dpToPx(context, textHeight);
        textRightPadding = DensityUtil.dpToPx(context, textRightPadding);
        timePaint.setShadowLayer(10, 2, 2, Color.parseColor("#ffffc831"));

        selectPaint = new Paint();
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(selectStrokeWidth);
        selectPaint.setColor(Color.parseColor("#FFCF18"));

        movePaint = new Paint();
        movePaint.setStyle(Paint.Style.STROKE);
        movePaint.setStrokeWidth(DensityUtil.dpToPx(context, 1.0F));
        movePaint.setColor(Color.parseColor("#FFDD00"));

        drawPartRect = new RectF();
        lastDrawRect = new RectF();
        lastBmpRect = new Rect();

        capture = BitmapPool.getInstance();
        videoTrackIconPool = BitmapLoader.getInstance();

        minVideoTrackWidth = DensityUtil.dpToPx(context, minVideoTrackWidth);
        minImageTrackWidth = DensityUtil.dpToPx(context, minImageTrackWidth);
        mobileTrackWidth = DensityUtil.dpToPx(context, mobileTrackWidth);

        // Subclasses can supply their own transition part by overriding createTransTrack.
        transTrack = createTransTrack();

        formatter0 = new SimpleDateFormat("s", Locale.US);
        formatter0.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        formatter1 = new SimpleDateFormat("ss", Locale.US);
        formatter1.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        formatter2 = new SimpleDateFormat("mm:ss", Locale.US);
        formatter2.setTimeZone(TimeZone.getTimeZone("GMT+12:00"));
        formatter3 = new SimpleDateFormat("H:mm:ss", Locale.US);
        formatter3.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    /**
     * Draws a thumbnail at the track's top edge. When left + width passes right, it crops the
     * source to the space that remains. For example, left 100, width 60 and right 130 draw source
     * columns 0 to 30 into 100 to 130. A null or recycled bitmap, or no space left, draws nothing.
     */
    private void drawIcon(Canvas canvas, Bitmap bitmap, float left, float width, float right) {
        if (bitmap != null) {
            // Holds the bitmap's monitor across the recycled check and the draw.
            synchronized (bitmap) {
                if (!bitmap.isRecycled()) {
                    if (left + width > right) {
                        float handleWidth = right - left;

                        if (0 < handleWidth && handleWidth <= width) {
                            lastBmpRect.set(0, 0, (int) handleWidth, bitmap.getHeight());
                            lastDrawRect.set(left, this.location.top, handleWidth + left, this.location.top + bitmap.getHeight());
                            canvas.drawBitmap(bitmap, lastBmpRect, lastDrawRect, paint);
                        }
                    } else {
                        canvas.drawBitmap(bitmap, left, this.location.top, paint);
                    }
                }
            }
        }
    }

    /**
     * Chooses the label format by length: 7500 becomes "7s", 45000 becomes "45s", 125000 becomes
     * "02:05", and 3725000 becomes "1:02:05".
     */
    private void drawTextTime(Canvas canvas) {
        Rect bound = new Rect();
        String lengthTime = "";
        long time = (long) videoPart.getLengthInTime();
        if (time < 10000) {
            lengthTime = formatter0.format(time) + "s";
        } else if (time < 60 * 1000) {
            lengthTime = formatter1.format(time) + "s";
        } else if (time < 60 * 60 * 1000) {
            lengthTime = formatter2.format(time);
        } else {
            lengthTime = formatter3.format(time);
        }
        timePaint.getTextBounds(lengthTime, 0, lengthTime.length(), bound);
        // The label is drawn only when the clip is wider than both the text plus its padding and
        // the minimum video width. It is right-aligned against the padded right edge. Subtracting
        // bound.top, which is negative, places the top of the glyphs textHeight above the bottom.
        if (this.validTrackWidth > bound.width() + textRightPadding && this.validTrackWidth > minVideoTrackWidth) {
            canvas.drawText(lengthTime, (float) (this.location.left + this.trackWidth - getRightPadding() - timePaint.measureText(lengthTime) - textRightPadding), this.location.top + this.trackHeight - textHeight - bound.top, timePaint);
        }
    }

    /**
     * 粗略查找图片
     *
     * @param time - 绝对时间
     */
    private BitmapLoader.FrameEntry roughFind(List<BitmapLoader.FrameEntry> frameEntries, long time) {
        // Frame positions count 5-second steps, found by integer division. For example, startTime
        // 12000 and endTime 31000 give the range 2 to 6, and a time of 20000 gives 4. The first
        // entry in list order whose position is between 2 and 6 and at least 4 is returned. If
        // none qualifies, the exact entry for the clip's start is looked up instead.
        long begin = (long) (startTime / 1000d / 5);
        long end = (long) (endTime / 1000d / 5);

        for (BitmapLoader.FrameEntry frameEntry : frameEntries) {
            long framePosition = frameEntry.position;
            if (begin <= framePosition && framePosition <= end && framePosition >= time / 1000 / 5) {
                return frameEntry;
            }
        }
        return videoTrackIconPool.findByPathAndTime(videoPath, startTime);
    }

    protected TransitionTrackPart createTransTrack() {
        return new TransitionTrackPart();
    }

    /**
     * Tiles thumbnails from the end of the left padding across validTrackWidth. It then draws the
     * duration label, the outlines and the transition, in that order.
     */
    @Override
    public void draw(final Canvas canvas) {
        drawPartRect.set(this.location.left + this.leftPadding, this.location.top, this.location.right - this.rightPadding, this.location.bottom);

        float frameWidth = capture.getFrameWidth();
        float left = getLeftValue() + this.leftPadding;

        float picWidth = frameWidth;
        float pictureRight = (float) (left + this.validTrackWidth);
        // For example, a valid width of 250 with 60-pixel frames gives 5 tiles. The fifth would
        // end at 300, so drawIcon crops it to the 10 pixels that end at pictureRight.
        int imageCount = (int) (this.validTrackWidth / picWidth) + 1;

        // The local startTime shadows the field but uses the same formula. Each tile samples the
        // time startTime + i × length / imageCount; for example, 10000 ms over 5 tiles gives steps
        // of 2000.
        long startTime = Math.round(this.videoPart.getStartFrameIndex() * this.videoPart.getVideoSource().getFrameDuration());
        long lengthTime = (long) ((this.videoPart.getLengthInTime()) / imageCount);
        List<BitmapLoader.FrameEntry> frameEntries = videoTrackIconPool.getByPath(videoPath);

        // bmp carries over between tiles. A tile with no entry, or whose bitmap is missing or
        // recycled, repeats the last frame found. Before any frame is found, nothing is drawn.
        Bitmap bmp = null;
        for (int i = 0; i < imageCount; ++i) {
            // Only tiles within three frame widths of the visible range are looked up and drawn;
            // left still advances for the others.
            if (this.visibleStart - picWidth * 3 <= left && left <= this.visibleEnd + picWidth * 3) {
                BitmapLoader.FrameEntry entry;
                if (isRoughFind) {
                    entry = roughFind(frameEntries, startTime + i * lengthTime);
                } else {
                    entry = videoTrackIconPool.findByPathAndTime(videoPath, startTime + i * lengthTime);
                }

                if (entry != null) {
                    if (entry.bitmap != null && !entry.bitmap.isRecycled()) {
                        bmp = entry.bitmap;
                    }
                    drawIcon(canvas, bmp, left, picWidth, pictureRight);
                } else {
                    drawIcon(canvas, bmp, left, picWidth, pictureRight);
                }
            }

            left += picWidth;
        }

        drawTextTime(canvas);

        if (this.isMove) {
            canvas.drawRect(this.drawPartRect, this.movePaint);
        }

        // The paint is shared, so both branches set the width and colour again on every draw.
        if (this.isSelect) {
            selectPaint.setStrokeWidth(selectStrokeWidth);
            selectPaint.setColor(Color.parseColor("#FFCF18"));
        } else {
            selectPaint.setStrokeWidth(graySelectStrokeWidth);
            selectPaint.setColor(Color.parseColor("#333333"));
        }
        // The outline follows the alpha that setAlpha and setMove give the thumbnail paint.
        selectPaint.setAlpha(paint.getAlpha());
        canvas.drawRect(this.drawPartRect, selectPaint);

        // Drawn last, so the transition sits on top of the thumbnails and outline.
        if (this.transTrack != null) {
            this.transTrack.draw(canvas);
        }
    }

    /**
     * Recomputes the size and layout from the current VideoPart; setVideoPart must have been
     * called first.
     */
    @Override
    public void update() {
        this.totalTime = (long) videoPart.getLengthInTime();

        if (!isWaitMobile) {
            // Whole seconds times the scale. The integer division truncates, so 2500 ms at a scale
            // of 40 gives 2 × 40 = 80.
            this.validTrackWidth = (totalTime / 1000) * this.pxTimeScale;
        } else {
            this.validTrackWidth = mobileTrackWidth;
        }

        if (this.videoTrackType == VideoTrackType.VIDEO) {
            if (this.validTrackWidth < minVideoTrackWidth) {
                this.validTrackWidth = minVideoTrackWidth;
            }
        } else if (this.videoTrackType == VideoTrackType.PICTURE) {
            if (this.validTrackWidth < minImageTrackWidth) {
                this.validTrackWidth = minImageTrackWidth;
            }
        }

        int limit = 0;
        if (this.videoTrackType == VideoTrackType.VIDEO) {
            limit = minVideoTrackWidth;
        } else {
            limit = minImageTrackWidth;
        }

        // Clips narrower than their minimum plus 10 dp get a small transition, but only while
        // isEnableChangeSmallTrans is true; otherwise the transition keeps its current size.
        int transLimit = limit + DensityUtil.dpToPx(context, 10.0F);

        if (!isWaitMobile) {
            if (this.transTrack != null) {
                if (isEnableChangeSmallTrans) {
                    if (this.validTrackWidth < transLimit) {
                        this.transTrack.setSmall(true);
                    } else {
                        this.transTrack.setSmall(false);
                    }
                }

                this.transTrack.update();

                // A valid, unhidden transition takes the small or default padding. A missing or
                // hidden transition takes the narrow leftNoTransPadding. With no transition track,
                // the default padding is used. While waiting to move, the small padding is used.
                if (transTrack.isValidTrans() && !transTrack.isHideTrans()) {
                    if (transTrack.isSmall()) {
                        this.leftPadding = smallPadding;
                    } else {
                        this.leftPadding = leftDefaultPadding;
                    }
                } else {
                    this.leftPadding = leftNoTransPadding;
                }
            } else {
                this.leftPadding = leftDefaultPadding;
            }
        } else {
            this.leftPadding = smallPadding;
        }

        this.trackWidth = this.validTrackWidth + this.leftPadding + this.rightPadding;

        // Resets the location to the origin with the new size; later position calls such as
        // postLocationData place it.
        this.location.set(0, 0, (float) trackWidth, this.trackHeight);

        // Stored for roughFind, which limits matches to this span.
        this.startTime = Math.round(this.videoPart.getStartFrameIndex() * this.videoPart.getVideoSource().getFrameDuration());
        this.endTime = Math.round(this.videoPart.getEndFrameIndex() * this.videoPart.getVideoSource().getFrameDuration());
    }

    /**
     * Shifts the clip and its transition by the same offset, so the transition stays inside the
     * padding.
     */
    @Override
    public synchronized void movePart(float dx, float dy) {
        this.location.left += dx;
        this.location.right += dx;

        this.location.top += dy;
        this.location.bottom += dy;

        if (this.transTrack != null) {
            this.transTrack.movePart(dx, dy);
        }
    }

    /**
     * The thumb and centre-move callbacks do nothing, and both thumb hit tests return false.
     */
    @Override
    public void postLeftThumb(float dx) {

    }

    @Override
    public void postRightThumb(float dx) {

    }

    @Override
    public void postCenterMobile(float v, float v1) {

    }

    @Override
    public boolean selectLeftThumb(float x, float y) {
        return false;
    }

    @Override
    public boolean selectRightThumb(float x, float y) {
        return false;
    }

    /**
     * After the base class stores the new bounds, the transition is placed again to match them.
     */
    @Override
    public synchronized void postLocationData(float left, float top, float right, float bottom) {
        super.postLocationData(left, top, right, bottom);
        updateTransTrack();
    }

    /**
     * Centres the transition in the left padding and in the track's height. For example, a 36 px
     * padding and a 24 px transition give a horizontal offset of 6; a 53 px track and a 30 px
     * transition give a vertical offset of 11.5. right and bottom hold the transition's width and
     * height.
     */
    private void updateTransTrack() {
        synchronized (this) {
            if (this.transTrack != null) {
                double left = getLeftValue();
                double selfLocationWidth = this.leftPadding;
                double width = this.transTrack.getTrackWidth();

                // centre the transition inside the left padding
                left = left + (selfLocationWidth - width) / 2;

                double top = getTopValue() + (this.getTrackHeight() - transTrack.getTrackHeight()) / 2.0F;
                float right = (float) this.transTrack.getTrackWidth();
                float bottom = this.transTrack.getTrackHeight();

                this.transTrack.postLocationData((float) left, (float) top, (float) left + right, (float) top + bottom);
            }
        }
    }

    /**
     * Vertical and horizontal moves are passed on to the transition so both stay aligned.
     */
    @Override
    public synchronized void postTopMobile(float dy) {
        super.postTopMobile(dy);

        if (this.transTrack != null) {
            this.transTrack.postTopMobile(dy);
        }
    }

    /**
     * These edge setters and the time-change callbacks do nothing.
     */
    @Override
    public void setTopMobile(float dy) {

    }

    @Override
    public void setBottomMoblie(float bottom) {

    }

    @Override
    public synchronized void postLeftMobile(float dx) {
        super.postLeftMobile(dx);

        if (this.transTrack != null) {
            this.transTrack.postLeftMobile(dx);
        }
    }

    @Override
    public synchronized void postRightMobile(float dx) {
        super.postRightMobile(dx);
        if (this.transTrack != null) {
            this.transTrack.postRightMobile(dx);
        }
    }

    @Override
    public void changeEndTime(long time) {

    }

    @Override
    public void changeStartTime(long time) {

    }

    /**
     * 更新图标
     */
    public List<BitmapLoader.FrameEntry> updateVideoIcons() {
        // Tiles the clip the same way draw() does and gathers an entry for each tile near the
        // visible range. It returns an empty list when the clip is not visible.
        synchronized (this) {
            List<BitmapLoader.FrameEntry> entries = new ArrayList<>();

            if (isVisible) {
                int frameWidth = capture.getFrameWidth();
                int drawFrameWidth = frameWidth;

                int imageCount = (int) (this.validTrackWidth / (double) drawFrameWidth) + 1;

                int left = (int) getLeftValue();

                long startTime = Math.round(this.videoPart.getStartFrameIndex() * this.videoPart.getVideoSource().getFrameDuration());
                long lengthTime = Math.round(this.videoPart.getLengthInTime() / (double) imageCount);

                for (int i = 0; i < imageCount; ++i) {
                    long time = startTime + i * lengthTime;
                    if (this.visibleStart - drawFrameWidth * 3 <= left && left <= this.visibleEnd + drawFrameWidth * 3) {
                        BitmapLoader.FrameEntry entry = videoTrackIconPool.findByPathAndTime(videoPath, time);
                        if (entry == null) {
                            // Placeholder for a frame not yet cached, with its position in
                            // 5-second steps. For example, 12700 ms gives 12 whole seconds, then
                            // 2.4, which rounds to 2.
                            entry = new BitmapLoader.FrameEntry(videoPath, Math.round(time / 1000 / 5f));
                        }

                        entries.add(entry);
                    }

                    left += drawFrameWidth;
                }

                // Goes through a reversed copy, so capture requests are issued from the last tile
                // backward. Removing items from entries during the loop is allowed because the
                // loop runs over the copy.
                List<BitmapLoader.FrameEntry> newEntries = new ArrayList<>(entries);
                Collections.reverse(newEntries);
                for (BitmapLoader.FrameEntry frameEntry : newEntries) {
                    if (frameEntry.bitmap == null) {
                        // not in the icon pool yet, capture the frame
                        capture.captureFrame(this.videoPart, frameEntry.position, (entry) -> {
                            BitmapLoader.FrameEntry e = new BitmapLoader.FrameEntry(entry.getPath(), entry.getTime());
                            // The bitmap is loaded only when this entry was newly added, so a
                            // frame captured twice is loaded once.
                            if (videoTrackIconPool.addIfAbsent(e)) {
                                videoTrackIconPool.loadBitmap(e, entry);
                            }
                        });
                    } else if (frameEntry.bitmap.isRecycled()) {
                        // Recycled bitmaps are left out of the returned list.
                        entries.remove(frameEntry);
                    }
                }
            }

            return entries;
        }
    }

    /**
     * 测试最小宽度
     */
    public boolean testMinValidWidth(float px) {
        // Width the clip would have at scale px, using whole seconds. It returns true when that
        // width is below the type's minimum; for example, 1500 ms at 10 gives 1 × 10 = 10.
        float time = (totalTime / 1000 * px);
        if (this.videoTrackType == VideoTrackType.VIDEO) {
            if (time < minVideoTrackWidth) {
                return true;
            }
        } else if (this.videoTrackType == VideoTrackType.PICTURE) {
            if (time < minImageTrackWidth) {
                return true;
            }
        }

        return false;
    }

    /**
     * 预定义类型
     */
    public enum VideoTrackType {
        VIDEO, PICTURE
    }

    public boolean isEnableChangeSmallTrans() {
        return isEnableChangeSmallTrans;
    }

    /**
     * When false, update() leaves the transition's small flag as it is.
     */
    public void setEnableChangeSmallTrans(boolean enableChangeSmallTrans) {
        isEnableChangeSmallTrans = enableChangeSmallTrans;
    }

    public TransitionTrackPart getTransTrack() {
        return this.transTrack;
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    /**
     * 设置视频片段
     */
    public synchronized void setVideoPart(VideoPart videoPart) {
        // Image clips get the picture minimum width. The source path is cached here for every
        // thumbnail lookup and capture.
        this.videoPart = videoPart;

        if (videoPart instanceof ImageVideoPart) {
            this.videoTrackType = VideoTrackType.PICTURE;
        } else {
            this.videoTrackType = VideoTrackType.VIDEO;
        }

        this.videoPath = videoPart.getVideoSource().getPath();

        if (this.transTrack != null) {
            this.transTrack.setVideoPart(videoPart);
        }
    }

    @Override
    public boolean contains(TrackPart trackPart) {
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        // This alpha also drives the outline in draw() and the transition.
        paint.setAlpha(alpha);

        if (this.transTrack != null) {
            this.transTrack.setAlpha(alpha);
        }
    }

    public boolean isMove() {
        return isMove;
    }

    /**
     * 设置是否为移动状态
     */
    public void setMove(boolean move) {
        // Dims the thumbnails to 200 while moving and restores 255 afterwards, replacing any alpha
        // that setAlpha set.
        isMove = move;

        if (isMove) {
            paint.setAlpha(200);
        } else {
            paint.setAlpha(255);
        }
    }

    public void setRoughFind(boolean roughFind) {
        isRoughFind = roughFind;
    }

    public void setWaitMobile(boolean waitMobile) {
        isWaitMobile = waitMobile;
    }

    public boolean isWaitMobile() {
        return isWaitMobile;
    }

    /**
     * 视频片段长度像素长度的最小时间
     */
    public float getMinPxTimeScale() {
        // Pixels per second at which the clip reaches the video minimum width, whatever the clip
        // type. For example, a 54 px minimum over 3000 ms gives 18. A totalTime of 0 gives float
        // infinity.
        return minVideoTrackWidth / (totalTime / 1000f);
    }

    /**
     * Does nothing when there is no transition track.
     */
    public void setHideTrans(boolean hideTrans) {
        if (transTrack != null) {
            transTrack.setHideTrans(hideTrans);
        }
    }

    /**
     * Affects only the duration label.
     */
    public void setTimeAlpha(int timeAlpha) {
        timePaint.setAlpha(timeAlpha);
    }
}
