/*
 * Builds a scrollable row of fixed-width tabs from a ViewPager's adapter and keeps it in step with
 * the pager. setViewPager must come after the adapter is set: it registers a page listener and
 * builds the tabs once. A page change, from a swipe or a tab click, goes through selectTab, which
 * records the position, clears that tab's dot, centres the tab and redraws. onDraw then paints the
 * underline under the current tab and a dot on each marked tab. release empties the row, and a
 * rebuild calls it first.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashSet;
import java.util.Set;

/**
 * Row of tabs over a ViewPager: an icon per page when the adapter is an IconTabProvider, else the
 * page title. The current tab is underlined; tabs given by setDotsPosition carry a red dot until
 * they are opened.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * An adapter that implements this gets icon tabs. A null bitmap for a page makes that page's
     * tab fall back to its title.
     */
    public interface IconTabProvider {
        Bitmap getPageIconResBitmap(int position);
    }

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private int currentPosition;
    /**
     * Positions that still show a red dot. The set ignores duplicates, and selectTab removes a
     * position when its page is opened.
     */
    private Set<Integer> dots = new HashSet<>();
    private Paint indicatorPaint = new Paint();
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Every tab has this width (56 dp), whatever its title length.
     */
    private int tabWidth;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the row to the full width when it is short.
        // setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and without
        // it the underline and dots would never paint.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabWidth = Math.round(56 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(Color.parseColor("#FFCD00"));
        dotPaint.setColor(Color.RED);
    }

    /**
     * pager must be non-null and should already hold its adapter. With no adapter the strip stays
     * empty, and later adapter changes are not picked up.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * A dot set on the current tab stays until that tab is selected again.
     */
    public void setDotsPosition(int... positions) {
        for (int p : positions) {
            dots.add(p);
        }
        invalidate();
    }

    /**
     * Calling release first means a rebuild replaces the old tabs instead of adding to them.
     */
    private void notifyDataSetChanged() {
        release();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // The loop index is copied into a final local so each click listener keeps its own
            // page.
            final int position = i;
            View tab;
            Bitmap icon = adapter instanceof IconTabProvider ? ((IconTabProvider) adapter).getPageIconResBitmap(i) : null;
            if (icon != null) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageBitmap(icon);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                tab = imageView;
            } else {
                TextView textView = new TextView(getContext());
                textView.setText(adapter.getPageTitle(i));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.WHITE);
                tab = textView;
            }
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT));
        }
        // Applies the pager's starting page so the underline and scroll match it from the first
        // frame.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        currentPosition = position;
        dots.remove(position);
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // This centres the tab, and the scroll view clamps the value at the ends. Example:
            // view width 360, tab width 168 at left 336 gives 336 - (360 - 168) / 2 = 240. Before
            // layout, widths are 0 and the value is only approximate.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float unit = getResources().getDisplayMetrics().density;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (i == currentPosition) {
                // The underline is a 3 dp bar along the bottom edge, spanning the current tab.
                canvas.drawRect(tab.getLeft(), getHeight() - 3 * unit, tab.getRight(), getHeight(), indicatorPaint);
            }
            if (dots.contains(i)) {
                // The dot has a 3 dp radius and is centred 8 dp in from the tab's right edge and 8
                // dp down from the top.
                canvas.drawCircle(tab.getRight() - 8 * unit, 8 * unit, 3 * unit, dotPaint);
            }
        }
    }

    /**
     * Drops the tabs and their icons.
     */
    public void release() {
        // Clears each icon's bitmap reference before the views are dropped; the bitmaps are not
        // recycled here.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof ImageView) {
                ((ImageView) tab).setImageBitmap(null);
            }
        }
        tabsContainer.removeAllViews();
    }
}
