/*
 * Lays MusicTimeControllerView tabs inside a RelativeLayout. Each new tab's left thumb sits at its
 * start time's share of the given width, or at the previous tab's right thumb when one exists. A
 * touch-down records the tab under the pointer in currentPosition. The tabs' drag callbacks use
 * that index to stop a tab from crossing its neighbours, and they refresh both leftScale and
 * rightScale from that tab's thumbs. computingTime then labels the selected tab with its span
 * times lengthInTime as mm:ss, and AddChangeListener hears about selection, the last tab's right
 * edge and the strip emptying.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class VideoTimeControllerTabStrip2 extends FrameLayout implements MusicTimeControllerView.OnDragTouchListener {

    private int tabPadding = 5;
    private int tabCount = 0;
    private float mHeight;
    private RelativeLayout controllerContainer;
    private int addSize = 18;
    /**
     * -1 until a touch-down finds a tab, and again after delete; while it is -1, computingTime
     * finds no tab and changes no label.
     */
    private int currentPosition = -1;


    MusicTimeControllerView musicTimeControllerView;
    private String DATE_TO_STRING_DETAIAL_PATTERN = "mm:ss";
    private double leftScale;
    private double rightScale;
    /**
     * Must be set before addMusicPart, since addTab divides the start time by it.
     */
    private long lengthInTime;
    private SimpleDateFormat simpleDateFormat;


    public VideoTimeControllerTabStrip2(Context context) {
        this(context, null);
    }

    public VideoTimeControllerTabStrip2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTimeControllerTabStrip2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        controllerContainer = new RelativeLayout(context);
        controllerContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(controllerContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Both sizes are given in dp and converted to pixels.
        tabPadding = DensityUtil.dip2px(context, tabPadding);
        addSize = DensityUtil.dip2px(context, addSize);

        simpleDateFormat = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);
        // UTC keeps a zone offset out of the result, so a millisecond duration formats as elapsed
        // mm:ss; 75000 gives "01:15".
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void setLengthInTime(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    /**
     * Appends a tab for a part starting at start, laid along a track of width videoWith, then
     * redraws.
     */
    public void addMusicPart(long start, long end,int videoWith) {

        addTab(start, end,videoWith);
        updateView();
    }

    private AddChangeListener changeListener;

    public void setAddChangeListener(AddChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * After the removal the selection is cleared and tabCount refreshed. An empty strip sends
     * clear() followed by right(0); otherwise right() gets the new last tab's right thumb.
     */
    public void delete(int position) {
        if (controllerContainer == null) {
            return;
        }
        controllerContainer.removeViewAt(position);
        currentPosition = -1;
        updateView();
        tabCount = controllerContainer.getChildCount();

        if (changeListener != null) {
            if (tabCount == 0) {
                changeListener.clear();
            }
            MusicTimeControllerView tabView = (MusicTimeControllerView) controllerContainer.getChildAt(controllerContainer.getChildCount() - 1);
            changeListener.right(tabView != null ? tabView.getmRightThumbX() : 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (tabCount != 0) {
                // Keeps the highest index whose rect holds the point; with no hit, currentPosition
                // keeps its previous value.
                for (int i = 0; i < tabCount; i++) {
                    MusicTimeControllerView tab = (MusicTimeControllerView) controllerContainer.getChildAt(i);
                    boolean loc = tab.getLocationRect(ev);
                    if (loc) {
                        currentPosition = i;
                    }
                }

                final MusicTimeControllerView tabView = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
                if (tabView != null) {
                    if (tabView.isSelected()) {
                        for (int i = 0; i < tabCount; i++) {
                            MusicTimeControllerView tvTab = (MusicTimeControllerView) controllerContainer.getChildAt(i);
                        }
                    }

                    if (changeListener != null) {
                        // Reports the index only when the touched tab is selected, else -1; the
                        // event still goes to super afterwards.
                        changeListener.touch(tabView.isSelected() ? currentPosition : -1);
                    }

                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        mHeight = height - getPaddingTop() - getPaddingBottom();
    }

    /**
     * For example, start 15000 with lengthInTime 60000 and width 800 gives relative 0.25 and a
     * left thumb at 200. When a previous tab exists, that position is replaced by the previous
     * tab's right thumb.
     */
    private void addTab(long start, long stop,int videoWith) {
        int MUSIC_WIDTH = videoWith;
        long totalTime = lengthInTime;
        double relative = (double) start / (double) totalTime;
        double width = (double) MUSIC_WIDTH;
//        point.x = 一段音乐起点 相对于 时间轴 的起点
        double length = relative * width;
        musicTimeControllerView = new MusicTimeControllerView(getContext());
        musicTimeControllerView.setMusicWidth(videoWith);
        musicTimeControllerView.setmLeftThumbX((float) length);
        musicTimeControllerView.setBarWidth(150);
        musicTimeControllerView.setOnDragTouchListener(this);
        if (tabCount > 0) {
            MusicTimeControllerView tab = (MusicTimeControllerView) controllerContainer.getChildAt(tabCount - 1);
            if (tab != null) {
                musicTimeControllerView.setmLeftThumbX(tab.getmRightThumbX());
            }
        }
        controllerContainer.addView(musicTimeControllerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Refreshed from the child count so the touch and drag loops cover the new tab.
        tabCount = controllerContainer.getChildCount();
        if (changeListener != null) {
            changeListener.right(musicTimeControllerView.getmRightThumbX());
        }
    }

    public void updateView() {
        invalidate();
    }

    public double getLeftScale() {
        return leftScale;
    }

    public double getRightScale() {
        return rightScale;
    }

    /**
     * touch gets the selected index or -1, clear marks an emptied strip, and right gets the last
     * tab's right thumb position.
     */
    public interface AddChangeListener {
        void touch(int currentPosition);

        void clear();

        void right(float right);


    }

    /**
     * The scale span times lengthInTime gives the duration. For example, 0.25 to 0.75 of 60000 is
     * 30000, shown as "00:30". The text goes to the current tab.
     */
    public void computingTime() {
        double time = rightScale - leftScale;
        time*= lengthInTime;
        // When currentPosition is -1 or past the end, getChildAt returns null and no label
        // changes.
        MusicTimeControllerView currentTab = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if (currentTab != null) {
            currentTab.setMusicName(simpleDateFormat.format((long) time));
        }
    }

    /**
     * Sets leftScale from the drag and recomputes rightScale from the same tab, so both ends
     * describe one tab; for example, a right thumb at 600 on width 800 gives 0.75. The left
     * padding then stops the thumb at the previous tab's right thumb, or at 0 for the first tab.
     */
    @Override
    public void dragLeft(float lPadding, int position, boolean snap) {
        this.leftScale = lPadding;
        MusicTimeControllerView musicTab = ((MusicTimeControllerView) controllerContainer.getChildAt(currentPosition));
        if (musicTab != null) {
            this.rightScale = musicTab.getmRightThumbX() / musicTab.getmWidth();
            if (currentPosition != 0) {
                final MusicTimeControllerView preTab = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition - 1);
                musicTab.setmLeftPadding(preTab.getmRightThumbX());
            } else {
                musicTab.setmLeftPadding(0);
            }
        }
        computingTime();
    }

    /**
     * Mirrors dragLeft by recomputing leftScale from the tab's left thumb. A tab with a successor
     * takes its right padding from that tab's right thumb less three thumb widths, and pushes the
     * successor's left thumb forward if they overlap. The last tab has no bound and reports its
     * right thumb.
     */
    @Override
    public void dragRight(float rPRate, int position, boolean snap) {
        this.rightScale = rPRate;
        MusicTimeControllerView musicTab = ((MusicTimeControllerView) controllerContainer.getChildAt(currentPosition));
        if (musicTab != null) {
            this.leftScale = musicTab.getmLeftThumbX() / musicTab.getmWidth();
            if (currentPosition != tabCount - 1) {
                MusicTimeControllerView tabView = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition + 1);
                musicTab.setmRightPadding(tabView.getmRightThumbX() - tabView.getmThumbWidth() * 3);
                if (musicTab.getmRightThumbX() >= tabView.getmLeftThumbX()) {
                    tabView.setmLeftThumbX(musicTab.getmRightThumbX());
                }
            } else {
                musicTab.setmRightPadding(0);
                if (changeListener != null) {
                    changeListener.right(musicTab.getmRightThumbX());
                }
            }
        }
        computingTime();
    }

    @Override
    public void onTouch(int id) {

    }

    @Override
    public void onPlay() {

    }
}
