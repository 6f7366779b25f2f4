/*
 * Hosts a sticker picker. It inflates a layout holding a ViewPager and a PagerSlidingTabStrip,
 * builds a StickerPagerAdapter on the hosting activity's support fragment manager, and binds the
 * strip to the pager. Callers then route item clicks, hide and back clicks, and sticker additions
 * or removals through this view to the adapter. The context passed in must be a
 * FragmentActivityTemplate, since adapter setup casts it. dispose clears the adapter's item
 * listener and contents before dropping it.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.obmedex.proads.giphy.resources.GiphyAssetsManager;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.SysConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.pribelio.starglitch.vlogstar.vidvlog.giphy.GiphySelectGridFragment;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.StickerPagerAdapter;

import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

public class StickerSelectView extends FrameLayout {
    public static boolean isClick = true;
    private PagerSlidingTabStrip tab;
    Context mContext;
    private View btnHide;
    private LinearLayout btnBack;
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    private ImageView stickerPathBtn;
    private static final String SELECT_STICKER_KEY = "sticker_select_view_key";
    private static final int SELECT_STICKER_CODE = 16;
    StickerPagerAdapter mStickerAdapter;
    ViewPager mPager;

    public StickerSelectView(Context context) {
        super(context);
        iniView(context);
    }

    public StickerSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView(context);
    }

    /**
     * Casts without a check, so building this view with any other Context type throws
     * ClassCastException.
     */
    private FragmentActivityTemplate getMyContext() {
        return (FragmentActivityTemplate) getContext();
    }

    public void addDataDiySticker() {
        mStickerAdapter.addDataDiySticker();
    }

    /**
     * Only refreshes the pager; no Giphy data is passed in here.
     */
    public void addDataGiphySticker() {
        mStickerAdapter.notifyDataSetChanged();
    }

    public void dispose() {
        tab.release();
        if (mStickerAdapter != null) {
            mStickerAdapter.setOnStickerItemClickListener(null);
            mStickerAdapter.clearAll();
            mStickerAdapter = null;
        }


    }

    /**
     * Chooses the removal by the type of fragment on screen: a DIY grid removes from the DIY list,
     * a Giphy grid from the Giphy list, and any other page leaves the data unchanged; po is passed
     * through as the position.
     */
    public void removeDataDiySticker(int po) {
        if (mStickerAdapter != null) {
            if (mStickerAdapter.getCurrentFragment() instanceof DiyStickerSelectGridFragment) {
                mStickerAdapter.removeDataDiySticker(po);
                mStickerAdapter.notifyDataSetChanged();
            } else if (mStickerAdapter.getCurrentFragment() instanceof GiphySelectGridFragment) {
                mStickerAdapter.removeDataDiphySticker(po);
                mStickerAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * The same listener is set on both the hide button and the back layout, so it receives clicks
     * from either view.
     */
    public void setHideClickListener(OnClickListener listener) {
        btnHide.setOnClickListener(listener);
        btnBack.setOnClickListener(listener);

    }

    /**
     * The listener is kept in a field and, if an adapter exists, passed on to it at once.
     */
    public void setStickerOnClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
        if (mStickerAdapter != null) {
            mStickerAdapter.setOnStickerItemClickListener(listener);
        }
    }


    private void iniView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_selector_sticker, this, true);
        // The pager and the tab strip must be found before setStickerAdapter runs, because that
        // method binds them together.
        mPager = findViewById(R.id.pager);
        tab = findViewById(R.id.indicator);
        btnBack = findViewById(R.id.sticker_back);
        // The stored value acts as a marker. If it differs from SELECT_STICKER_CODE (16), for
        // example when nothing has been stored yet, setDotsPosition is called with positions 3 to
        // 8 and the marker is written, so later views skip this step.
        int tag = PreferencesUtil.getInt(getContext(), "Tag", SELECT_STICKER_KEY);
        if (tag != SELECT_STICKER_CODE) {
            tab.setDotsPosition(3, 4, 5, 6, 7, 8);
            PreferencesUtil.putInt(getContext(), "Tag", SELECT_STICKER_KEY, SELECT_STICKER_CODE);
        }
        btnHide = findViewById(R.id.btn_sticker_hide);
        mContext = context;
        GiphyAssetsManager.getInstance(mContext).initListFromNative();

        setStickerAdapter();
    }

    /*
        初始化sticker列表
     */

    private void setStickerAdapter() {

        // Any earlier adapter is cleared before a new one is built on the activity's fragment
        // manager.
        if (mStickerAdapter != null) {
            mStickerAdapter.clearAll();
            mStickerAdapter = null;
        }
        mStickerAdapter = new StickerPagerAdapter(getMyContext().getSupportFragmentManager(), VideoApplication.context);
        mStickerAdapter.setOnStickerItemClickListener(listener);
        mPager.setAdapter(mStickerAdapter);
        tab.setViewPager(mPager);

        // The opening page depends on SysConfig.isChina: page 1 when true, page 2 otherwise.
        if (SysConfig.isChina) {
            mPager.setCurrentItem(1);
        } else {
            mPager.setCurrentItem(2);
        }
    }


}
