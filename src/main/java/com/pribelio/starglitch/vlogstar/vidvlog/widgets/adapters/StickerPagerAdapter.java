/*
 * Supplies the pages of a sticker pager: page 0 is a Giphy grid, page 1 a DIY sticker grid, and
 * every later page a grid built from the sticker group at that index in the menu manager. The menu
 * manager also supplies the page count and the tab icons. Each created page gets the stored click
 * listener and is tracked in a list so clearAll can free its bitmaps, and destroyItem drops pages
 * from that list. setPrimaryItem records the visible page, and the add and remove methods act on
 * it only when it is the matching grid type.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obmedex.proads.giphy.mementos.GiphyType;
import com.obmedex.proads.giphy.resources.GiphyAssetsManager;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.pribelio.starglitch.vlogstar.vidvlog.giphy.GiphySelectGridFragment;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.DiyStickerAssetsManager;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.StickerGroupRes;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.StickerMenuManager;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.VideoStickerManager;
import com.pribelio.starglitch.vlogstar.vidvlog.type.StickerTypeEnum;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.DiyStickerSelectGridFragment;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.PagerSlidingTabStrip;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.StickerSelectGridFragment;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
    protected Context mContext;
    StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    /**
     * Most recently created page; setOnStickerItemClickListener updates only this one, while
     * earlier pages keep the listener they were built with.
     */
    Fragment lastFragment;
    /**
     * Null until the pager first calls setPrimaryItem; until then the instanceof checks in the
     * forwarding methods fail, so they do nothing.
     */
    Fragment currentFragment;
    private StickerMenuManager menuManager;
    private List<Fragment> fragmentList;

    public StickerPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        menuManager = StickerMenuManager.getInstance(VideoApplication.context);
        fragmentList = new ArrayList<Fragment>();
    }

    /**
     * Frees bitmap memory only for tracked pages of the three grid types and skips any other
     * fragment. The list is then dropped, which is why destroyItem checks it for null.
     */
    public void clearAll() {
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof DiyStickerSelectGridFragment) {
                    ((DiyStickerSelectGridFragment) fragment).clearBitmapMemory();
                } else if (fragment instanceof StickerSelectGridFragment) {
                    ((StickerSelectGridFragment) fragment).clearBitmapMemory();
                }else if (fragment instanceof GiphySelectGridFragment){
                    ((GiphySelectGridFragment)fragment).clearBitmapMemory();
                }


            }
        }
        fragmentList = null;
    }

    public void addDataDiySticker() {
        if (getCurrentFragment() instanceof DiyStickerSelectGridFragment) {
            ((DiyStickerSelectGridFragment) getCurrentFragment()).addDataDiySticker();
        }
    }

    public Fragment getCurrentFragment()
    {
        return currentFragment;
    }

    @Override
    public Bitmap getPageIconResBitmap(int index) {
        // The tab icon comes from the same menu entry that getItem uses for the page at this
        // index.
        return menuManager.getRes(index).getIconBitmap();
    }

    @Override
    public int getCount() {
        return menuManager.getCount();
    }


    @Override
    public Fragment getItem(int position) {
        // The position picks the page kind; for example, position 3 reads menu entry 3 and casts
        // it to StickerGroupRes, so every entry from index 2 on is expected to be a group.
        if (position == 0) {
            // The grid receives the result of getInstance(mContext) rather than the newly
            // constructed manager itself.
            GiphyAssetsManager giphyAssetsManager =new GiphyAssetsManager(mContext, GiphyType.GIPHY);

            lastFragment = new GiphySelectGridFragment();
            ((GiphySelectGridFragment) lastFragment).initData(giphyAssetsManager.getInstance(mContext));
            ((GiphySelectGridFragment) lastFragment).setOnTemplateIconItemClickListener(listener);
        } else if (position == 1) {

            DiyStickerAssetsManager stickrAssetsManager = new DiyStickerAssetsManager(mContext,
                StickerTypeEnum.DIY);
            lastFragment = new DiyStickerSelectGridFragment();
            ((DiyStickerSelectGridFragment) lastFragment).initData(stickrAssetsManager);
            ((DiyStickerSelectGridFragment) lastFragment).setOnTemplateIconItemClickListener(listener);
        } else {

            // Each group resource carries its own sticker manager, and that manager feeds this
            // page's grid.
            StickerGroupRes groupRes = (StickerGroupRes) menuManager.getRes(position);
            VideoStickerManager stickerManager = groupRes.getStickerManager();
            lastFragment = new StickerSelectGridFragment();
            ((StickerSelectGridFragment) lastFragment).initData(stickerManager);
            ((StickerSelectGridFragment) lastFragment).setOnTemplateIconItemClickListener(listener);
        }
        Log.i("getItem", "getItem: "+position);

        // Each created page is kept so clearAll can free it. destroyItem drops a page from the
        // list once the pager destroys it.
        fragmentList.add(lastFragment);
        return lastFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (fragmentList != null) {
            // List removal uses equals, so a page that is not tracked is ignored.
            fragmentList.remove(object);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every existing page count as changed, so notifyDataSetChanged
        // rebuilds all pages through getItem.
        return POSITION_NONE;
    }

    public void removeDataDiphySticker(int index) {
        if (getCurrentFragment() instanceof GiphySelectGridFragment)
            ((GiphySelectGridFragment) getCurrentFragment()).removeDataGiphySticker(index);

    }

    public void removeDataDiySticker(int resID) {
        if (getCurrentFragment() instanceof DiyStickerSelectGridFragment) {
            ((DiyStickerSelectGridFragment) getCurrentFragment()).removeDataDiySticker(resID);
        }
    }

    /**
     * The listener is stored for pages created later and pushed into the last created page; other
     * live pages are not updated.
     */
    public void setOnStickerItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
        if (lastFragment != null) {
            if (lastFragment instanceof DiyStickerSelectGridFragment) {
                ((DiyStickerSelectGridFragment) lastFragment).setOnTemplateIconItemClickListener(listener);
            } else if (lastFragment instanceof StickerSelectGridFragment) {
                ((StickerSelectGridFragment) lastFragment).setOnTemplateIconItemClickListener(listener);
            } else if (lastFragment instanceof GiphySelectGridFragment) {
                ((GiphySelectGridFragment) lastFragment).setOnTemplateIconItemClickListener(listener);
            }
        }
    }
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this with the page being shown, so currentFragment follows swipes and is
        // the target of the add and remove methods.
        currentFragment=(Fragment)object;
        super.setPrimaryItem(container, position, object);
    }
}
