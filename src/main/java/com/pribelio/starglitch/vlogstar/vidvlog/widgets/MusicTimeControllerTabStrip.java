/*
 * A horizontal timeline strip that lays out music parts as draggable bars (MusicTimeControllerView
 * children of an inner RelativeLayout), where an x of totalWidth pixels stands for videoTime.
 * Callers must call setTotalWidth and setVideoTime before adding bars, because every conversion
 * uses x = time / videoTime * totalWidth and back. Bars are appended in order and clamped so they
 * fit in the space left after the previous bar. Each child reports touches and drags back through
 * OnDragTouchListener; the strip then updates selection, neighbour limits and MusicPart time
 * ranges, and tells the AddChangeListener where the last bar ends.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;

import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * Child index in controllerContainer is the bar's position, and every callback's position argument
 * is used directly with getChildAt.
 */
public class MusicTimeControllerTabStrip extends FrameLayout implements MusicTimeControllerView.OnDragTouchListener {

    /**
     * Holds the bars; width wraps its children and height fills the strip.
     */
    private RelativeLayout controllerContainer;

    private int containerWidth;

    private float mHeight;
    /**
     * Given in dp; the constructor overwrites it with the pixel value.
     */
    private int tabPadding = 5;

    /**
     * Mirrors controllerContainer.getChildCount() and is re-read after every add and delete; the
     * selection and drag loops use it as the bar count.
     */
    private int tabCount = 0;

    /**
     * 18 dp, converted to pixels in the constructor and used as both sides of the add drawable's
     * bounds.
     */
    private int addSize = 18;
    private Drawable add;

    /**
     * Index of the bar last touched or dragged, or -1; onPlay reads it to know which bar to
     * convert back to times.
     */
    private int currentPosition = -1;

    /**
     * Index of the selected bar, or -1 when none is selected.
     */
    private int currentSelectPosition = -1;

    private AddChangeListener changeListener;

    /**
     * Pixel width that the whole video length maps onto; bars already added are not rescaled when
     * it changes.
     */
    private float totalWidth;

    private long videoTime;

    private List<MusicPart> partList;

    /**
     * Overwritten with endTime - startTime on every add.
     */
    private long validMusicTime;


    public MusicTimeControllerTabStrip(Context context) {
        this(context, null);
    }

    public MusicTimeControllerTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The dp fields are converted in place here, so after construction tabPadding and addSize hold
     * pixels.
     */
    public MusicTimeControllerTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        controllerContainer = new RelativeLayout(context);
        controllerContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(controllerContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        tabPadding = DensityUtil.dp2px(context, tabPadding);
        addSize = DensityUtil.dp2px(context, addSize);


        add = getResources().getDrawable(R.mipmap.img_edit_music_add);
        add.setBounds(0, 0, addSize, addSize);

        partList = new ArrayList<>();


    }

    /**
     * Appends or inserts a bar. Example with totalWidth 1000, videoTime 10000, part start 2000 and
     * musicWith 0.3: the left thumb starts at 200. If a previous bar ends at 800, only 200 px
     * remain, which is less than 300, so the bar width becomes 200 and the left thumb snaps to
     * 800.
     */
    private void addTab(MusicPart musicPart,int position, long startTime, long endTime, float musicWith, float validWidthScale, String musicName, String musicPath) {
        // The first bar's width comes from validWidthScale and is not clamped; it is replaced only
        // when a previous bar exists.
        float barWidth = totalWidth * validWidthScale;
        validMusicTime = endTime - startTime;

        MusicTimeControllerView addButton = new MusicTimeControllerView(getContext());
        addButton.setMusicName(musicName);
        addButton.setPosition(position);
        addButton.setPath(musicPath);
        addButton.setAddMusicPart(musicPart);
        addButton.setMusicWidth(totalWidth * musicWith);
        addButton.setOnDragTouchListener(this);
        addButton.setmLeftThumbX((float) musicPart.getStartTime() / videoTime * totalWidth);

        // When a previous bar exists, the new bar starts at its right thumb whatever the part's
        // own start time, and its width is the smaller of musicWith * totalWidth and the remaining
        // space.
        if (tabCount > 0) {
            MusicTimeControllerView beforeView = (MusicTimeControllerView) controllerContainer.getChildAt(tabCount - 1);
            if (beforeView != null) {
                if ((totalWidth - beforeView.getmRightThumbX()) > totalWidth * musicWith) {
                    barWidth = totalWidth * musicWith;
                } else {
                    barWidth = (totalWidth - beforeView.getmRightThumbX());
                }
                addButton.setmLeftThumbX(beforeView.getmRightThumbX());
            }
        }

        addButton.setBarWidth(barWidth);
        // Writes the placed bar back into the MusicPart, converting thumb x to time and truncating
        // to long, so the part matches where it was drawn.
        musicPart.setTimeRange((long) ((addButton.getmLeftThumbX() / totalWidth) * videoTime), (long) ((addButton.getmRightThumbX() / totalWidth) * videoTime));
        // Callers in this class pass tabCount, so the bar is appended.
        controllerContainer.addView(addButton, position, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        tabCount = controllerContainer.getChildCount();

        if (changeListener != null) {
            changeListener.right(addButton.getmRightThumbX());
        }


    }

    /**
     * Unlike the private overload, this keeps the left thumb at the part's own start time and does
     * not write a time range back into the MusicPart. Example: totalWidth 1000, scale 0.5 gives
     * 500 px; with a previous bar ending at 700 it is clamped to 300.
     */
    public void addTab(MusicRes musicRes, MusicPart musicPart) {
        float barWidth = musicRes.getmValidWidthScale() * totalWidth;
        validMusicTime = musicRes.getEndTime() - musicRes.getStartTime();

        MusicTimeControllerView addButton = new MusicTimeControllerView(getContext().getApplicationContext());

        addButton.setMusicName(musicRes.getMusicName());
        addButton.setPath(musicRes.getMusicNativePath());
        addButton.setPosition(tabCount);
        addButton.setAddMusicPart(musicPart);
        addButton.setMusicWidth(totalWidth * musicRes.getMusicWidth());
        addButton.setOnDragTouchListener(this);
        addButton.setmLeftThumbX((float) musicPart.getStartTime() / videoTime * totalWidth);

        if (tabCount > 0) {
            MusicTimeControllerView beforeView = (MusicTimeControllerView) controllerContainer.getChildAt(tabCount - 1);
            if (barWidth > (totalWidth - beforeView.getmRightThumbX())) {
                barWidth = totalWidth - beforeView.getmRightThumbX();
            }

        } else {
            // For the first bar the width is capped at the whole strip.
            if (barWidth > totalWidth) {
                barWidth = totalWidth;
            }
        }

        addButton.setBarWidth(barWidth);

        controllerContainer.addView(addButton, tabCount, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        tabCount = controllerContainer.getChildCount();

        if (changeListener != null) {
            changeListener.right(addButton.getmRightThumbX());
        }

    }

    public void setRecyclerViewState(int currentRvState) {
    }

    /**
     * Denominator for every x/time conversion; set it before adding bars.
     */
    public void setVideoTime(long videoTime) {
        this.videoTime = videoTime;
    }


    /**
     * Removes a bar and keeps the selection index aligned. Example: selected 3, delete 1 gives
     * selected 2; deleting the selected bar clears the selection.
     */
    public void delete(int deleteIndex) {
        if (controllerContainer == null) {
            return;
        }
        controllerContainer.removeViewAt(deleteIndex);
        // Indices after the deleted bar have shifted, so the last-touched index is dropped.
        currentPosition = -1;
        if (currentSelectPosition == deleteIndex) {
            currentSelectPosition = -1;
        } else if (currentSelectPosition > deleteIndex) {
            currentSelectPosition--;
        }
        updateView();
        tabCount = controllerContainer.getChildCount();
        if (changeListener != null) {
            // When the strip becomes empty, clear() is followed by right(0), because
            // getChildAt(-1) returns null.
            if (tabCount == 0) {
                changeListener.clear();
            }
            MusicTimeControllerView beforeView = (MusicTimeControllerView) controllerContainer.getChildAt(controllerContainer.getChildCount() - 1);
            if (beforeView != null) {
                changeListener.right(beforeView.getmRightThumbX());
            } else {
                changeListener.right(0);
            }
        }
        // Renumbers the remaining bars so that their stored positions match their new indices.
        ref();

    }

    //刷新position
    public void ref() {
        // Each view's stored position is what it reports back in onTouch and drag callbacks, so it
        // must equal its child index.
        for (int i = 0; i < controllerContainer.getChildCount(); i++) {
            ((MusicTimeControllerView) controllerContainer.getChildAt(i)).setPosition(i);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content height excluding vertical padding, taken from the spec size rather than the
        // measured result.
        mHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
    }

    float eventX, eventY;

    /**
     * Snapshot of a bar's drag point: x, y, whether it is being drawn (isDraw) and the bar's
     * position.
     */
    public static class MoveBean {

        private float x;

        private float y;

        private boolean isDraw;

        private int pos;

        public MoveBean(boolean isDraw, float x, float y, int pos) {
            this.isDraw = isDraw;
            this.x = x;
            this.y = y;
            this.pos = pos;
        }

        public int getPos() {
            return pos;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public boolean isDraw() {
            return isDraw;
        }

        public void setDraw(boolean draw) {
            isDraw = draw;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /**
     * Toggles selection. Example: with bar 2 selected, touching 2 deselects it and reports
     * selectMusic(false, -1); touching 1 instead reports selectMusic(true, 1).
     */
    @Override
    public void onTouch(int position) {
        currentPosition = position;
        if (currentSelectPosition == position) {
            MusicTimeControllerView selectView = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
            if (selectView != null) {
                selectView.setSelected(false);
            }
            currentSelectPosition = -1;
        } else {
            // Clears every bar and then marks only the touched one, so at most one stays selected.
            for (int i = 0; i < tabCount; i++) {
                MusicTimeControllerView selectView = (MusicTimeControllerView) controllerContainer.getChildAt(i);
                if (selectView != null) {
                    selectView.setSelected(false);
                    if (i == position) {
                        selectView.setSelected(true);
                    }
                }
            }
            currentSelectPosition = position;
        }
        if (changeListener != null) {
            changeListener.selectMusic(currentSelectPosition != -1, currentSelectPosition);
        }


    }

    @Override
    public void dragLeft(float len, int pos, boolean isDraw) {
        if (!isDraw) {
            return;
        }
        currentPosition = pos;
        MusicTimeControllerView currMusic = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if (currMusic == null) {
            return;
        }
        if (currentPosition == 0) {
            currMusic.setmLeftPadding(0);
        } else {
            MusicTimeControllerView beforeMusic = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition - 1);
            currMusic.setmLeftPadding(beforeMusic.getmRightThumbX());
        }


    }

    @Override
    public void onPlay() {
        MusicTimeControllerView controllerView = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);

        if (controllerView != null) {
            long startTime = (long) ((controllerView.getmLeftThumbX() / totalWidth) * videoTime);
            long endTime = (long) ((controllerView.getmRightThumbX() / totalWidth) * videoTime);
            controllerView.getAddMusicPart().setTimeRange(startTime, endTime);
        }

    }

    @Override
    public void dragRight(float len, int pos, boolean isDraw) {
        if (!isDraw) {
            return;
        }
        currentPosition = pos;
        MusicTimeControllerView currMusic = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if (currMusic != null) {
            if (currentPosition != tabCount - 1) {
                MusicTimeControllerView nextMusic = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition + 1);
                // The right reference for a non-last bar is the next bar's right thumb minus three
                // thumb widths.
                currMusic.setmRightPadding(nextMusic.getmRightThumbX() - nextMusic.getmThumbWidth() * 3.0F);
                // push the following part along when the right edge runs into it
                if (currMusic.getmRightThumbX() >= nextMusic.getmLeftThumbX()) {
                    // Pushes the following bar's left edge so that the two bars never overlap, and
                    // then recomputes that bar's time range.
                    nextMusic.setmLeftThumbX(currMusic.getmRightThumbX());
                }
                nextMusic.getAddMusicPart().setTimeRange((long) ((nextMusic.getmLeftThumbX() / totalWidth) * videoTime), (long) ((nextMusic.getmRightThumbX() / totalWidth) * videoTime));
            } else {
                // The last bar has no neighbour, so its right reference is 0 and its edge is
                // reported directly.
                currMusic.setmRightPadding(0);
                if (changeListener != null) {
                    changeListener.right(currMusic.getmRightThumbX());
                }
            }
        }
        // Reports the end of the whole strip (the last bar's right thumb), whichever bar was
        // dragged.
        if (changeListener != null) {
            MusicTimeControllerView lastMusic = (MusicTimeControllerView) controllerContainer.getChildAt(tabCount - 1);
            changeListener.right(lastMusic.getmRightThumbX());
        }

    }

    /**
     * Appends through the private addTab, which snaps to the previous bar and writes the time
     * range into the MusicPart, then invalidates.
     */
    public void addMusicPart(MusicRes res, MusicPart musicPart) {
        addTab(musicPart, tabCount, res.getStartTime(), res.getEndTime(), res.getMusicWidth(), res.getmValidWidthScale(), res.getMusicName(), res.getMusicNativePath());
        updateView();
    }

    public void updateView() {
        invalidate();
    }

    public void setTotalWidth(float totalWidth) {
        this.totalWidth = totalWidth;
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    /**
     * Equals addSize in pixels, since the bounds are set once in the constructor.
     */
    public float getDrawableWidth() {
        return add.getBounds().width();
    }

    public void setAddChangeListener(AddChangeListener addChangeListener) {
        this.changeListener = addChangeListener;
    }

    /**
     * right receives the x of the last bar's right edge, selectMusic's flag tells whether any bar
     * is selected, and clear fires when the last bar is deleted.
     */
    public interface AddChangeListener {
        void right(float right);

        void touch(int position);

        void selectMusic(boolean flag, int selectPosition);

        void clear();
    }

    /**
     * Scans the bars in order and returns the first MoveBean whose isDraw is true, or null when
     * there is none.
     */
    public MoveBean getMoveBean() {
        for (int i = 0; i < tabCount; i++) {
            MusicTimeControllerView controllerView = (MusicTimeControllerView) controllerContainer.getChildAt(i);
            if (controllerView.getMoveBean() != null) {
                MoveBean rb = controllerView.getMoveBean();
                if (rb.isDraw()) {
                    return rb;
                }
            }

        }
        return null;
    }

    public List<MusicPart> getPartList() {
        return partList;
    }


}
