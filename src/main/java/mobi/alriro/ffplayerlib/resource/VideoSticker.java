/*
 * Draws a bitmap sticker over video frames between startTime and endTime and keeps a list of
 * keyframe states, each with a matrix, in ascending startTime order. For a given time, a matrix is
 * chosen in one of two ways: in location-change mode it is the latest keyframe at or before that
 * time, otherwise it is blended linearly between the neighbouring keyframes. Alpha fades in and
 * out near both ends of the time range. drawBorder draws a dashed outline and stores the three
 * button rectangles, and contains(x, y, when) later hit-tests against them, so button hits reflect
 * the most recent bordered draw.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.R;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class VideoSticker implements TimeRange, ObjectOriginator {
    /**
     * Pixel sizes of 1 dp and 2 dp for the current screen density, computed once; dip2 is used as
     * both dash and gap length of the border.
     */
    private int dip1;
    private int dip2;
    protected WBRes.LocationType imageType;
    protected boolean isShowCancel = false;
    protected boolean isShowAnchor = true;
    protected boolean isChangeLocation = false;
    protected boolean isShowAlphaAnim = true;
    /**
     * Time tolerance used by getNowStickerLocation; with 6, a query at 100 matches a keyframe
     * whose startTime lies between 94 and 106.
     */
    protected int frameOffset = 6;
    /**
     * Length of the fade-in after startTime and of the fade-out before endTime, in the same units
     * as those times.
     */
    protected long fadingTime = 600;
    /**
     * Last time seen by fadingAlpha, so alpha is recomputed only when the time changes.
     */
    protected long oldTime;
    protected Paint mPaint;
    /**
     * Alpha from 0 to 255 that is applied to mPaint before the bitmap is drawn.
     */
    protected int mShowAlpha;
    protected Bitmap stickerBmp;
    /**
     * Button rectangles in canvas coordinates, rebuilt by drawBorder around the mapped border
     * corners and read by contains.
     */
    protected Rect btnCancelRect;
    protected Rect btnEditRect;
    protected Rect btnCtrlRect;
    protected Matrix oriMatrix;
    /**
     * Size of the canvas the keyframe matrices were built for; drawInBitmapCanvas divides the
     * target canvas width by canvasWidth to rescale.
     */
    protected int canvasHeight;
    protected int canvasWidth;
    protected TouchType touchType;
    /**
     * btnCtrlRect widened by 4 dp on every side, recomputed on each contains call.
     */
    protected Rect btnCtrlTouchRect;
    protected boolean isShowBorder;
    /**
     * Scratch buffer for the four border corners as x,y pairs, reused on every drawBorder call.
     */
    protected float[] points;
    protected Paint paint;
    protected Context context;
    protected String srcFilePath;
    /**
     * Keyframes that addStickerLocat and sortStickerLocation keep sorted by startTime; the
     * previous/next lookups and the interpolation depend on that order.
     */
    protected List<StickerShowState> locationList;
    /**
     * Creation time in milliseconds, returned by getOriginatorMark as this object's mark.
     */
    protected long originatorMark;

    /**
     * Records which part the last successful contains(x, y, when) call hit.
     */
    public enum TouchType {
        IMAGE, ROTATE, EDIT, CLOSE
    }

    protected long startTime;
    protected long endTime;

    /**
     * paint is the white 2 dp stroke for the border lines, while mPaint is a separate anti-aliased
     * paint that carries the fade alpha for the bitmap.
     */
    public VideoSticker(Context context) {
        touchType = TouchType.IMAGE;
        this.context = context;
        this.locationList = new ArrayList<>();
        this.points = new float[8];
        paint = new Paint();
        paint.setStrokeWidth(DensityUtil.dip2px(context, 2));
        paint.setColor(Color.parseColor("#FFFFFF"));
        this.btnCtrlRect = new Rect();
        this.btnCancelRect = new Rect();
        this.btnEditRect = new Rect();
        this.btnCtrlTouchRect = new Rect();
        originatorMark = System.currentTimeMillis();
        dip1 = DensityUtil.dip2px(context, 1f);
        dip2 = DensityUtil.dip2px(context, 2f);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    // P lies inside ABCD when the four triangles it forms with the edges add up to the quadrangle's area
    private boolean pInQuadrangle(Point A, Point B, Point C, Point D, Point P) {
        boolean isInside = false;

        double aLL = triangleArea(A, B, P);
        double bLL = triangleArea(B, C, P);
        double cLL = triangleArea(C, D, P);
        double dLL = triangleArea(D, A, P);

        // The quadrangle's area is split along diagonal AC. For square A(0,0) B(10,0) C(10,10)
        // D(0,10), P(5,5) gives four triangles of 25 each, summing to 100, which counts as inside.
        // P(20,5) gives 25+50+25+100=200, which counts as outside. Integer coordinates make every
        // area a multiple of 0.5, so the sums compare exactly.
        double ABCD = triangleArea(A, B, C) + triangleArea(C, D, A);

        double triangleSum = aLL + bLL + cLL + dLL;

        if (triangleSum == ABCD) {
            isInside = true;
        }

        return isInside;
    }

    private double triangleArea(Point p1, Point p2, Point p3) {
        // Shoelace formula: half the absolute value of the cross-product sum, independent of
        // vertex winding.
        double area = Math.abs((double)(p1.x * p2.y + p2.x * p3.y + p3.x * p1.y - p2.x * p1.y - p3.x * p2.y - p1.x
                * p3.y) / 2);
        return area;
    }

    /**
     * Any keyframe with the same startTime is removed first, so adding at 500 replaces the
     * existing 500 state instead of keeping both; the list is then re-sorted.
     */
    public void addStickerLocat(StickerShowState s) {
        Iterator<StickerShowState> iterator = locationList.iterator();
        while (iterator.hasNext()) {
            StickerShowState next = iterator.next();
            if (next.startTime == s.startTime) {
                iterator.remove();
            }
        }
        locationList.add(s);
        Collections.sort(locationList, new Comparator<StickerShowState>() {
            public int compare(StickerShowState lhs, StickerShowState rhs) {
                if (lhs.startTime == rhs.startTime)
                    return 0;
                return lhs.startTime > rhs.startTime ? 1 : -1;
            }
        });
    }

    /**
     * Uses the same matrix that draw would use for this time. It maps the bitmap's four corners to
     * canvas space and tests the body first, then the rotate, edit and cancel buttons. touchType
     * is set as a side effect only when it returns true.
     */
    public boolean contains(float x, float y, long when) {
        Matrix matrix;
        if (isChangeLocation) {
            StickerShowState pl = getPreviousStickerLocation(when);
            if (pl == null)
                return false;
            matrix = pl.matrix;
        } else {
            matrix = getShowMatrix(when);
        }

        float[] dst = new float[8];
        float[] src = new float[8];
        src[0] = 0;
        src[1] = 0;
        src[2] = getWidth();
        src[3] = 0;
        src[4] = getWidth();
        src[5] = getHeight();
        src[6] = 0;
        src[7] = getHeight();
        // Only the rotate button gets this 4 dp margin; the edit and cancel rectangles are tested
        // at their exact bounds.
        int touchEdge = DensityUtil.dip2px(context, 4f);
        btnCtrlTouchRect.set(btnCtrlRect.left - touchEdge, btnCtrlRect.top - touchEdge, btnCtrlRect.right + touchEdge,
                btnCtrlRect.bottom + touchEdge);

        matrix.mapPoints(dst, src);
        Point A = new Point((int)dst[0], (int)dst[1]);
        Point B = new Point((int)dst[2], (int)dst[3]);
        Point C = new Point((int)dst[4], (int)dst[5]);
        Point D = new Point((int)dst[6], (int)dst[7]);
        Point P = new Point((int)x, (int)y);
        // The body is checked first, so a touch where the body and a button overlap counts as
        // IMAGE.
        if (pInQuadrangle(A, B, C, D, P)) {
            touchType = TouchType.IMAGE;
            return true;
        } else if (btnCtrlTouchRect.contains((int)x, (int)y)) {
            touchType = TouchType.ROTATE;
            return true;
        } else if (btnEditRect.contains((int)x, (int)y)) {
            touchType = TouchType.EDIT;
            return true;
        } else if (btnCancelRect.contains((int)x, (int)y)) {
            touchType = TouchType.CLOSE;
            return true;
        }
        return false;
    }

    /**
     * 删除在时间time之前的位置数据
     * 
     * @param time
     */
    public boolean delBeforeLocation(long time) {
        // A keyframe exactly at time is kept. The return value tells whether anything was removed.
        boolean delete = false;
        Iterator<StickerShowState> iterator = locationList.iterator();
        while (iterator.hasNext()) {
            StickerShowState next = iterator.next();
            if (next.startTime < time) {
                iterator.remove();
                delete = true;
            }
        }
        return delete;
    }

    /**
     * 删除在时间time之后的位置数据
     * 
     * @param time
     */
    public void delLaterLocation(long time) {
        // Uses >=, so together with delBeforeLocation a keyframe exactly at time falls on this
        // side of the split.
        Iterator<StickerShowState> iterator = locationList.iterator();
        while (iterator.hasNext()) {
            StickerShowState next = iterator.next();
            if (next.startTime >= time) {
                iterator.remove();
            }
        }
    }

    public void delStickerLocation(StickerShowState s) {
        if (locationList == null || s == null)
            return;
        locationList.remove(s);
    }

    public void draw(Canvas canvas, long time) {

        // Drawing uses the inclusive range [startTime, endTime], whereas contains(long) excludes
        // endTime.
        if (startTime > time || time > endTime) {
            return;
        }

        if (isShowAlphaAnim) {
            fadingAlpha(time);
        } else {
            mShowAlpha = 255;
        }
        mPaint.setAlpha(mShowAlpha);
        Matrix sticherMatrix = null;
        // In location-change mode the sticker stays at the previous keyframe without blending, and
        // nothing is drawn when there are no keyframes.
        if (isChangeLocation) {
            StickerShowState ssl = getPreviousStickerLocation(time);
            if (ssl != null)
                sticherMatrix = ssl.matrix;
        } else {
            sticherMatrix = getShowMatrix(time);
        }
        if (stickerBmp == null || stickerBmp.isRecycled() || sticherMatrix == null)
            return;
        canvas.drawBitmap(stickerBmp, sticherMatrix, mPaint);
        if (isShowBorder) {
            drawBorder(canvas, sticherMatrix, stickerBmp.getWidth(), stickerBmp.getHeight());
        }
    }

    protected void drawBorder(Canvas canvas, Matrix matrix, int bw, int bh) {
        // The border sits 8 dp outside the bitmap in bitmap-local coordinates and is then mapped,
        // so it rotates and scales with the sticker.
        int bd = DensityUtil.dip2px(this.context, 8f);
        points[0] = -bd;
        points[1] = -bd;

        points[2] = bw + bd;
        points[3] = -bd;

        points[4] = bw + bd;
        points[5] = bh + bd;

        points[6] = -bd;
        points[7] = bh + bd;

        matrix.mapPoints(points);
        // The dash applies only to the four lines and is cleared afterwards, so paint is left
        // without a path effect.
        paint.setPathEffect(new DashPathEffect(new float[] {
                dip2, dip2 }, 0));

        canvas.drawLine(points[0], points[1], points[2], points[3], this.paint);
        canvas.drawLine(points[2], points[3], points[4], points[5], this.paint);
        canvas.drawLine(points[4], points[5], points[6], points[7], this.paint);
        canvas.drawLine(points[0], points[1], points[6], points[7], this.paint);

        paint.setPathEffect(null);
        Drawable dMove = context.getResources().getDrawable(R.mipmap.img_sticker_move);
        Drawable dPin = context.getResources().getDrawable(R.mipmap.img_sticker_pin);
        Drawable dPinDel = context.getResources().getDrawable(R.mipmap.img_sticker_pin_del);
        int btnSize = DensityUtil.dip2px(context, 24f);
        // Each button is a btnSize square centred on a mapped corner: edit on the first corner,
        // cancel on the second, rotate on the third. At density 2, btnSize is 48 px, so each rect
        // spans 24 px either side of its corner.
        btnEditRect.set((int)(points[0]) - btnSize / 2, (int)(points[1]) - btnSize / 2,
                (int)(points[0]) + btnSize / 2, (int)points[1] + btnSize / 2);

        btnCancelRect.set((int)(points[2]) - btnSize / 2, (int)(points[3]) - btnSize / 2,
                (int)(points[2]) + btnSize / 2, (int)points[3] + btnSize / 2);
        btnCtrlRect.set((int)(points[4]) - btnSize / 2, (int)(points[5]) - btnSize / 2, (int)(points[4]) + btnSize / 2,
                (int)points[5] + btnSize / 2);

        // All three rectangles are set even when the pin or delete icon is hidden, so contains can
        // still report EDIT or CLOSE for them.
        dMove.setBounds(btnCtrlRect);
        dMove.draw(canvas);
        if (isShowAnchor) {
            dPin.setBounds(btnEditRect);
            dPin.draw(canvas);
        }
        if (isShowCancel) {
            dPinDel.setBounds(btnCancelRect);
            dPinDel.draw(canvas);
        }
    }

    /**
     * Always fades and always blends keyframes, whatever isChangeLocation and isShowAlphaAnim are
     * set to. The matrix is copied and scaled uniformly by the target width over canvasWidth, e.g.
     * 1080/720 = 1.5. canvasWidth must be set first.
     */
    public void drawInBitmapCanvas(Canvas canvas, long time) {
        if (startTime > time || time > endTime) {
            return;
        }
        fadingAlpha(time);
        mPaint.setAlpha(mShowAlpha);
        Matrix matrix = getShowMatrix(time);
        if (stickerBmp == null || stickerBmp.isRecycled())
            return;
        Matrix realSm = new Matrix(matrix);
        float scaleWidth=((float)canvas.getWidth()/(float)canvasWidth);
        realSm.postScale(scaleWidth,scaleWidth);
        canvas.drawBitmap(stickerBmp,realSm, mPaint);
    }

    /**
     * Linear ramp. With startTime 1000 and fadingTime 600, time 1300 gives 300/600*255 = 127. Near
     * the end, endTime 5000 and time 4700 also give 127. When the clip is shorter than twice
     * fadingTime, the fade-in branch is checked first and wins.
     */
    protected void fadingAlpha(long time) {
        long oldTimeTmp = oldTime;
        oldTime = time;
        if (oldTimeTmp != oldTime) {
            if (time - startTime <= fadingTime) {
                mShowAlpha = (int)(((double)(time - startTime) / fadingTime) * 255);
            } else if (endTime - time <= fadingTime) {
                mShowAlpha = (int)(((double)(endTime - time) / fadingTime) * 255);
            } else {
                mShowAlpha = 255;
            }
        }
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    @Override
    public boolean contains(long time) {
        // Half-open range: a time equal to endTime is outside.
        return startTime <= time && time < endTime;
    }

    public long getDuration() {
        return endTime - startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    /**
     * 返回定义的第一帧显示区域
     * 
     * @return
     */
    public StickerShowState getFirstStickerLocation() {
        // Returns the earliest keyframe in list order that is flagged first, or null if none is
        // flagged.
        List<StickerShowState> list = this.locationList;
        for (StickerShowState ssl : list) {
            if (ssl.first)
                return ssl;
        }
        return null;
    }

    public int getHeight() {
        if (this.stickerBmp != null) {
            return this.stickerBmp.getHeight();
        }
        return 0;
    }

    /**
     * 返回定义的最后一帧显示区域
     * 
     * @return
     */
    public StickerShowState getLastStickerLocation() {
        if (this.locationList != null && this.locationList.size() > 0) {
            return this.locationList.get(locationList.size() - 1);
        }
        return null;
    }

    public List<StickerShowState> getLocationList() {
        return locationList;
    }

    /**
     * First keyframe strictly after time, found by scanning the sorted list; null once time
     * reaches the last keyframe.
     */
    public StickerShowState getNextStickerLocation(long time) {
        List<StickerShowState> list = this.locationList;
        StickerShowState nsl = null;
        for (StickerShowState ssl : list) {
            if (time < ssl.startTime) {
                nsl = ssl;
                break;
            }
        }
        return nsl;
    }

    /**
     * 返回特定时间内的位置代表
     * 
     * @return
     */
    public StickerShowState getNowStickerLocation(int time) {
        // Returns the first keyframe within frameOffset of time on either side, or null when none
        // is that close.
        List<StickerShowState> list = this.locationList;
        StickerShowState nsl = null;
        for (StickerShowState ssl : list) {
            long absT = time;
            if (absT >= ssl.startTime - frameOffset && ssl.startTime + frameOffset >= absT) {
                nsl = ssl;
                break;
            }
        }

        return nsl;
    }

    public Matrix getOriMatrix() {
        return oriMatrix;
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }

    /**
     * Returns the last keyframe at or before time. A time before every keyframe falls back to the
     * first keyframe, so the result is null only for an empty list.
     */
    public StickerShowState getPreviousStickerLocation(long time) {
        List<StickerShowState> list = this.locationList;
        StickerShowState preL = null;
        for (StickerShowState ssl : list) {
            if (time >= ssl.startTime) {
                preL = ssl;
            }
        }
        if (preL == null && locationList.size() > 0) {
            preL = locationList.get(0);
        }
        return preL;
    }

    // Linearly interpolates the matrix values between the previous and the next location
    public Matrix getShowMatrix(long when) {
        final StickerShowState preL = getPreviousStickerLocation(when);
        final StickerShowState nextL = getNextStickerLocation(when);

        Matrix sm = new Matrix();
        float bits = 0f;
        if (preL == null) {
            return sm;
        }
        // Example: previous at 1000, next at 2000, when 1250 gives bits 0.25, so each matrix entry
        // moves a quarter of the way. Before the first keyframe both lookups return the first one,
        // so bits stays 0. After the last, nextL is null and the previous matrix is used
        // unchanged.
        if (nextL != null && nextL != preL)
            bits = (float)(when - preL.startTime) / (nextL.startTime - preL.startTime);

        StickerShowState to = nextL != null ? nextL : preL;
        float[] preV = new float[9];
        float[] toV = new float[9];
        float[] newV = new float[9];
        preL.matrix.getValues(preV);
        to.matrix.getValues(toV);
        // All nine matrix entries are blended one by one, including the perspective terms.
        for (int s = 0; s < 9; s++)
            newV[s] = preV[s] + (toV[s] - preV[s]) * bits;
        sm.setValues(newV);
        return sm;

    }

    public String getSrcFilePath() {
        return srcFilePath;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public VideoStickerMemento createMemento() {
        return null;
    }

    @Override
    public void restoreFromMemento(ObjectMemento m) {
    }

    public Bitmap getStickerBmp() {
        return stickerBmp;
    }

    public TouchType getTouchType() {
        return touchType;
    }

    public int getWidth() {
        if (this.stickerBmp != null) {
            return this.stickerBmp.getWidth();
        }
        return 0;
    }

    public boolean isChangeLocation() {
        return isChangeLocation;
    }

    public boolean isShowAlphaAnim() {
        return isShowAlphaAnim;
    }

    public boolean isShowAnchor() {
        return isShowAnchor;
    }

    public boolean isShowBorder() {
        return isShowBorder;
    }

    /**
     * After release, draw returns before drawing, and getWidth and getHeight return 0 until a new
     * bitmap is set.
     */
    public void release() {
        if (stickerBmp != null && !stickerBmp.isRecycled()) {
            stickerBmp.recycle();
        }
        stickerBmp = null;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    public void setChangeLocation(boolean isChangeLocation) {
        this.isChangeLocation = isChangeLocation;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setImageType(WBRes.LocationType imageType) {
        this.imageType = imageType;
    }

    public void setOriMatrix(Matrix oriMatrix) {
        this.oriMatrix = oriMatrix;
    }

    public void setShowAlphaAnim(boolean isShowAlphaAnim) {
        this.isShowAlphaAnim = isShowAlphaAnim;
    }

    public void setShowAnchor(boolean isShowAnchor) {
        this.isShowAnchor = isShowAnchor;
    }

    public void setShowBorder(boolean isShowBorder) {
        this.isShowBorder = isShowBorder;
    }

    public void setShowCancel(boolean isShowCancel) {
        this.isShowCancel = isShowCancel;
    }

    public void setSrcFilePath(String srcFilePath) {
        this.srcFilePath = srcFilePath;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStickerBmp(Bitmap stickerBmp) {
        this.stickerBmp = stickerBmp;
    }

    /**
     * 对动画位置定义记录按时间排序
     */

    public void sortStickerLocation() {
        // Call this after editing the list returned by getLocationList directly, because the
        // lookup methods assume ascending startTime.
        Collections.sort(locationList, new Comparator<StickerShowState>() {
            public int compare(StickerShowState lhs, StickerShowState rhs) {
                if (lhs.startTime == rhs.startTime)
                    return 0;
                return lhs.startTime > rhs.startTime ? 1 : -1;
            }
        });
    }

}
