/*
 * Draws a selection frame around the current StickerSprite, with scale, delete and copy-or-mirror
 * buttons at its transformed corners, and turns touch events into scale, rotate and translate
 * deltas on that sprite. draw maps padded local corners through the sprite's total matrix, and
 * each draw also places the button bounds that the hit tests read. onTouchEvent sends a drag that
 * starts on the scale button to handleTouchEvent, which scales and rotates around the sprite
 * centre. Other touches go to the gesture detectors, whose listeners add into the shared fields
 * mScaleFactor, mRotationDegrees, mFocusX and mFocusY. On ACTION_UP the deltas are folded into the
 * sprite's base matrices. iniTransformPanel must run before draw or any touch handling, because
 * the buttons and detectors are created there.
 */
package nobo.svideop.lib.sticker.transform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import nobo.svideop.lib.sticker.transform.MoveGestureDetector;
import nobo.svideop.lib.sticker.transform.RotateGestureDetector;
import nobo.svideop.lib.sticker.R;
import nobo.svideop.lib.sticker.model.StickerSprite;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class TransformPanel extends BaseSprite {

    /**
     * Normal means idle. SpriteChange is set when a different sprite is attached.
     * SingleFingleTrans is held from a DOWN on the scale button until UP or CANCEL, and routes
     * every event to handleTouchEvent.
     */
    private static enum TransformState {
        Normal,
        SpriteChange,
        SingleFingleTrans
    }

    private Context mContext;
    private StickerListener mCallback;
    /**
     * Touch-down point of a scale-button drag, kept fixed for the whole drag so each move is
     * measured from it, not from the previous move.
     */
    private PointF mPtDown = new PointF();
    /**
     * Sprite centre in screen coordinates, captured at the scale-button DOWN.
     */
    private PointF mCenter;
    private TransformState mState = TransformState.Normal;
    private Drawable mScaleButton, mDelButton, mCopyButton;
    /**
     * Running gesture values shared by the detector listeners and onTouchEvent. They go back to 0,
     * 0, 0 and 1 on each ACTION_UP.
     */
    private float mRotationDegrees = 0.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private float mScaleFactor = 1.0f;
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    /**
     * When true, the third button is drawn and can be hit by isCopyButtonClicked.
     */
    private boolean isPicture = false;
    /**
     * Padding in the sprite's local units, pushed outward on every side, so the frame and buttons
     * scale with the sprite.
     */
    private float magin = 5;
    private int borderColor = Color.rgb(74,144,226 );

    private boolean mirror = false;

    /**
     * Screen positions of the three button anchors, recomputed on each draw: [0,1] bottom-right
     * for scale, [2,3] top-left for delete, [4,5] bottom-left for copy.
     */
    protected float[] mConnerPtArray;
    private StickerSprite mSprite;

    /**
     * Leaves context, buttons and detectors null; iniTransformPanel must be called before use.
     */
    public TransformPanel() {
    }

    public TransformPanel(Context context) {
        iniTransformPanel(context);
    }

    /**
     * 初始化底框的bitmap等
     * @param context
     */
    public void iniTransformPanel(Context context) {
        this.setmContext(context);
        // The colour resource replaces the default colour set in the field.
        this.borderColor = context.getResources().getColor(R.color.border_color);
        mScaleButton = context.getResources().getDrawable(
                R.drawable.sticker_zoom);
        mDelButton = context.getResources().getDrawable(R.drawable.sticker_del);
        mCopyButton = context.getResources().getDrawable(
                R.drawable.sticker_copy);
        // Each detector reports to an inner listener that changes the shared gesture fields.
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleListener());
        mRotateDetector = new RotateGestureDetector(context,
                new RotateListener());
        mMoveDetector = new MoveGestureDetector(context, new MoveListener());
    }

    /**
     * 更新底框三个按钮角点的位置
     */
    private void updateConnerPts() {
        // Three local corners pushed out by magin: bottom-right, top-left, then bottom-left.
        float[] pts = new float[6];
        pts[0] = mSprite.width+magin;
        pts[1] = mSprite.height+magin;
        pts[2] = 0-magin;
        pts[3] = 0-magin;
        pts[4] = 0-magin;
        pts[5] = mSprite.height+magin;
        // Maps the points in place into screen coordinates, so anchors follow the sprite's scale,
        // rotation and position.
        mSprite.getTotalMatrix().mapPoints(pts);
        mConnerPtArray = pts;
    }

    /**
     * 获取底框右下角和左上角的当前位置
     */
    private float[] getUpdateConnerPts() {
        // Only the two diagonal corners are returned; handleTouchEvent measures the frame diagonal
        // from them.
        float[] pts = new float[4];
        pts[0] = mSprite.width+magin;
        pts[1] = mSprite.height+magin;
        pts[2] = 0-magin;
        pts[3] = 0-magin;
        mSprite.getTotalMatrix().mapPoints(pts);
        return pts;
    }
    /**
     * 绘制底框及按钮
     *
     * @param canvas
     */
    public void draw(Canvas canvas) {
        // An early return leaves the button bounds where the last draw put them, so the hit tests
        // still see those old positions.
        if (mSprite == null || !isVisible)
            return;
        //更新底框的位置信息；
        updateConnerPts();
        //绘制底框
        drawPathEffect(canvas);
        // Half-size of 15 dp, so each button is a square twice that wide, centred on its anchor
        // corner.
        float w = DensityUtil.dp2px(mContext, 15);
        float h = DensityUtil.dp2px(mContext, 15);
        //绘制缩放按钮
        mScaleButton.setBounds((int) (mConnerPtArray[0] - w),
                (int) (mConnerPtArray[1] - h), (int) (mConnerPtArray[0] + w),
                (int) (mConnerPtArray[1] + h));
        mScaleButton.draw(canvas);
        //绘制删除按钮
        mDelButton.setBounds((int) (mConnerPtArray[2] - w),
                (int) (mConnerPtArray[3] - h), (int) (mConnerPtArray[2] + w),
                (int) (mConnerPtArray[3] + h));
        mDelButton.draw(canvas);

        // Without this flag the third button is neither drawn nor placed.
        if(isPicture) {
            //绘制拷贝按钮
            mCopyButton.setBounds((int) (mConnerPtArray[4] - w),
                    (int) (mConnerPtArray[5] - h), (int) (mConnerPtArray[4] + w),
                    (int) (mConnerPtArray[5] + h));
            mCopyButton.draw(canvas);
        }

    }

    /**
     * 绘制边框
     * @param canvas
     */
    private void drawPathEffect(Canvas canvas) {
        Paint mPathPaint = new Paint();
        //设置边框的厚度
        mPathPaint.setStrokeWidth(DensityUtil.dp2px(this.getmContext(), 2));
        //设置边框的颜色
        mPathPaint.setColor(borderColor);
        // Corners are mapped one by one, so the four lines form a rotated quadrilateral, not an
        // axis-aligned box.
        float[] pts = new float[8];
        //传入去边框的四个点(用于外扩底框),左上角、右上角、右下角、左下角
        pts[0] = 0-magin;
        pts[1] = 0-magin;
        pts[2] = mSprite.width+magin;
        pts[3] = 0-magin;
        pts[4] = mSprite.width+magin;
        pts[5] = mSprite.height+magin;
        pts[6] = 0-magin;
        pts[7] = mSprite.height+magin;
        //根据传入的四点进行绘制
        mSprite.getTotalMatrix().mapPoints(pts);
        // Items flagged as free puzzle bitmaps get no frame lines, though the buttons are still
        // drawn.
        if(!mSprite.getItem().getIsFreePuzzleBitmap()) {
            canvas.drawLine(pts[0], pts[1], pts[2], pts[3], mPathPaint);
            canvas.drawLine(pts[2], pts[3], pts[4], pts[5], mPathPaint);
            canvas.drawLine(pts[0], pts[1], pts[6], pts[7], mPathPaint);
            canvas.drawLine(pts[6], pts[7], pts[4], pts[5], mPathPaint);
        }
    }

    /**
     * 计算两点之间的距离，用于缩放使用
     * @param start
     * @param end
     * @return
     */
    private float distance(PointF start, PointF end) {
        // Euclidean distance; for example, (0,0) to (3,4) gives 5.
        return (float) Math.sqrt((end.x - start.x) * (end.x - start.x)
                + (end.y - start.y) * (end.y - start.y));
    }

    /**
     * 计算起始点启动和结束的角度，用于旋转使用
     * @param start
     * @param end
     * @return
     */
    private float angle(PointF start, PointF end) {
        // Direction of the vector from end to start, in degrees between -180 and 180.
        return (float) Math.toDegrees((Math.atan2(start.y - end.y, start.x - end.x)));
    }

    /**
     * 获取底框的中点
     * @return
     */
    private PointF getSpriteCenter() {
        // Returns null when no sprite is attached.
        if (mSprite == null) {
            return null;
        }
        // Takes the centre of the local bounds and maps it, so it stays the visual centre after
        // rotation and scaling.
        RectF displayBounds = new RectF(0, 0, mSprite.width, mSprite.height);
        float[] pts = new float[2];
        pts[0] = displayBounds.centerX();
        pts[1] = displayBounds.centerY();
        mSprite.getTotalMatrix().mapPoints(pts);
        return new PointF(pts[0], pts[1]);
    }

    public StickerSprite getSprite() {
        return mSprite;
    }

    /**
     * 图片按钮按下事件
     * @param event
     */
    public void handleTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Anchor and centre are fixed here; every later MOVE computes its scale and angle
            // against these two points.
            mPtDown.set(event.getX(), event.getY());
            mCenter = getSpriteCenter();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //通知回调开始变换
            if (mCallback != null && mCallback instanceof TouchCallback) {
                ((TouchCallback) mCallback).onTransformStart();
            }
            Matrix matrix = new Matrix();
            //距离：mCenter == 图片中点 到 mPtDown == 按下区域
            float distance = distance(mCenter, mPtDown);
            mScaleFactor = distance(mCenter, new PointF(event.getX(), event
                    .getY())) / distance;
            //底框对角线小于60dp且继续缩小时，不再处理
            if (mSprite != null) {
                // Squared diagonal is compared with squared 60 dp to skip a square root. When the
                // frame is smaller and the factor is at most 1, the move is ignored, rotation
                // included, so the sprite can grow but not shrink further.
                int r = DensityUtil.dp2px(mContext, (float)60);
                float[] pts = getUpdateConnerPts();
                float dist = (pts[0] - pts[2]) * (pts[0] - pts[2])
                        + (pts[1] - pts[3]) * (pts[1] - pts[3]);
                if (dist < (r * r) && mScaleFactor <= 1) {
                    return;
                }
            }
            //缩放矩阵
            matrix.setScale(mScaleFactor, mScaleFactor);
            //进行自身调整
            mSprite.setDeltaScale(matrix);

            //旋转
            Vector2D center = new Vector2D(mCenter.x, mCenter.y);
            Vector2D start = new Vector2D(mPtDown.x, mPtDown.y);
            start.subtract(center);
            Vector2D end = new Vector2D(event.getX(), event.getY());
            end.subtract(center);
            //计算夹角
            double radius = end.angleTo(start);
            float mDegree = (float) Math.toDegrees(radius);
            Log.v("Angle", "radius    "
                    + radius);
            Log.v("Angle", "angle    "
                    + mDegree);
            matrix = new Matrix();
            //转动相应角度
            matrix.setRotate(mDegree);
            //自身调整
            mSprite.setDeltaRotate(matrix);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            //保存本次缩放和旋转的结果
            mSprite.setScale(mSprite.getScaleMatrix());
            mSprite.setDeltaScale(new Matrix());
            mSprite.setRotate(mSprite.getRotateMatrix());
            mSprite.setDeltaRotate(new Matrix());
            mScaleFactor = 1;
            mState = TransformState.Normal;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            //放弃本次缩放和旋转
            mSprite.setDeltaScale(new Matrix());
            mSprite.setDeltaRotate(new Matrix());
            mScaleFactor = 1;
            mState = TransformState.Normal;
        }
    }

    public boolean isMirror() {
        return mirror;
    }

    public boolean isPicture() {
        return isPicture;
    }

    /**
     * 点击删除按钮事件
     * @param x
     * @param y
     * @return
     */
    public boolean isEditButtonClicked(int x, int y) {
        // Tests the top-left button's bounds as the last draw placed them.
        return mDelButton.getBounds().contains(x, y);
    }

    /**
     * 点击拷贝按钮事件
     * @param x
     * @param y
     * @return
     */
    public boolean isCopyButtonClicked(int x, int y) {
        // Returns false while the third button is hidden, even if bounds from an earlier draw
        // remain.
        if(isPicture()) {
            return mCopyButton.getBounds().contains(x, y);
        }
        return false;
    }

    /**
     * 点击缩放按钮事件
     * @param x
     * @param y
     * @return
     */
    public boolean isTransformButtonClicked(int x, int y) {
        if (mScaleButton.getBounds().contains(x, y)) {
            return true;
        }
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Without a sprite the event is not consumed.
        if (mSprite == null) {
            return false;
        }
        //如果点击的是缩放按钮，开始缩放
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isTransformButtonClicked((int) event.getX(),
                (int) event.getY())) {
            mState = TransformState.SingleFingleTrans;
            handleTouchEvent(event);
        }
        //判断是否开始缩放
        if (mState == TransformState.SingleFingleTrans) {
            handleTouchEvent(event);
            return true;
        }
        // Scale and rotate detectors get only multi-pointer events; the move detector gets every
        // event.
        if (event.getPointerCount() >= 2) {
            mScaleDetector.onTouchEvent(event);
            mRotateDetector.onTouchEvent(event);
        }
        mMoveDetector.onTouchEvent(event);
        //移动
        Matrix temp = new Matrix();

        // At DOWN the focus (zero after the last UP) is mapped through the committed translate
        // matrix, so it starts at the sprite's current offset and move deltas add onto it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float[] matrix = new float[2];
            matrix[0] = mFocusX;
            matrix[1] = mFocusY;
            mSprite.getTranslateMatrix().mapPoints(matrix);
            mFocusX = matrix[0];
            mFocusY = matrix[1];
        }
        temp.postTranslate(mFocusX, mFocusY);
        mSprite.setDeltaTranslate(temp);
        //缩放
        temp = new Matrix();
        // mapRadius turns the reset factor of 1 into the committed scale magnitude. For example, a
        // uniform scale of 2 gives 2, and pinch steps then multiply it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mScaleFactor = mSprite.getScaleMatrix().mapRadius(
                    mScaleFactor);
        }
        temp.postScale(mScaleFactor, mScaleFactor);
        mSprite.setDeltaScale(temp);

        //旋转
        temp = new Matrix();
        // For a pure rotation of θ, value 0 is cos θ and value 1 is −sin θ, so atan2 gives −θ and
        // the line below adds +θ. For example, 30° committed gives mRotationDegrees = 30.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float[] matArr = new float[9];
            mSprite.getRotateMatrix().getValues(matArr);
            float mRotationDegreesBefore = (float) (Math.atan2(matArr[1],
                    matArr[0]) * (180 / Math.PI));
            mRotationDegrees += -mRotationDegreesBefore;
        }
        temp.postRotate(mRotationDegrees);
        mSprite.setDeltaRotate(temp);
        // Commits all three deltas into the base matrices and resets the accumulators, so the next
        // DOWN seeds again from the committed state.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mSprite.setTranslate(mSprite.getTranslateMatrix());
            mSprite.setDeltaTranslate(new Matrix());
            mSprite.setScale(mSprite.getScaleMatrix());
            mSprite.setDeltaScale(new Matrix());
            mSprite.setRotate(mSprite.getRotateMatrix());
            mSprite.setDeltaRotate(new Matrix());
            mScaleFactor = 1;
            mRotationDegrees = 0.f;
            mFocusX = 0.f;
            mFocusY = 0.f;
        }
        // Every event is consumed once a sprite is attached.
        return true;
    }

    /**
     * 缩放监听事件
     */
    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies the running factor, then clamps it to 0.1..10. For example, 9.5 × 1.2 =
            // 11.4 becomes 10.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }

    /**
     * 旋转监听事件
     */
    private class RotateListener extends
            RotateGestureDetector.SimpleRotateListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // The detector's per-event delta is subtracted from the running angle.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    /**
     * 移动监听事件
     */
    private class MoveListener extends MoveGestureDetector.SimpleMoveListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Adds the per-event focus movement to the running translation.
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            return true;
        }
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * true forces the third button on with the mirror icon; false hides it and loads the copy icon
     * again. Needs the context to be set.
     */
    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        if(mirror) {
            isPicture = true;
            mCopyButton = getmContext().getResources().getDrawable(R.drawable.sticker_mirror);
        }else {
            isPicture = false;
            mCopyButton = getmContext().getResources().getDrawable(R.drawable.sticker_copy);
        }
    }

    /**
     * Can hide or show the third button after setMirror without changing its icon.
     */
    public void setPicture(boolean picture) {
        isPicture = picture;
    }

    /**
     * Passing the same sprite again leaves the state unchanged.
     */
    public void setStickerRenderable(StickerSprite renderable) {
        if (mSprite != renderable) {
            this.mSprite = renderable;
            mState = TransformState.SpriteChange;
        }
    }

    public void setmCallback(StickerListener mCallback) {
        this.mCallback = mCallback;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * These setters overwrite the running gesture values, which onTouchEvent then applies as
     * deltas on the next event.
     */
    public void setmFocusX(float mFocusX) {
        this.mFocusX = mFocusX;
    }

    public void setmFocusY(float mFocusY) {
        this.mFocusY = mFocusY;
    }

    public void setmRotationDegrees(float mRotationDegrees) {
        this.mRotationDegrees = mRotationDegrees;
    }

    public void setmScaleFactor(float mScaleFactor) {
        this.mScaleFactor = mScaleFactor;
    }

    public Context getmContext() {
        return mContext;
    }
}
