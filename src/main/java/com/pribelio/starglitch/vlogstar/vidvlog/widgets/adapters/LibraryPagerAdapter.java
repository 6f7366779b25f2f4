/*
 * Pager adapter that shows a caller-supplied list of views as pages, and each page's key object is
 * the view itself. The page count follows the list passed to updateData, while titles come from
 * two string resources read once in the constructor. Until updateData runs, the pager has no
 * pages.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

import java.util.ArrayList;
import java.util.List;

public class LibraryPagerAdapter extends PagerAdapter {
    private List<View> viewList = new ArrayList<>();
    private List<String> stringList = new ArrayList<>();

    public LibraryPagerAdapter() {
        // Titles are indexed by page position: page 0 gets this title, page 1 the next.
        stringList.add(VideoApplication.context.getString(R.string.music_my_movie));
        stringList.add(VideoApplication.context.getString(R.string.music_my_music));
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return stringList.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    public void updateData(List<View> lst) {
        // The list is kept by reference, not copied.
        viewList = lst;
        notifyDataSetChanged();
    }
}
