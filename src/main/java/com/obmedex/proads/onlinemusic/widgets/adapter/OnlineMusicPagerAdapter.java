/*
 * Feeds a ViewPager one page per fragment, in list order; the page count and the tab titles come
 * straight from the two lists it is given.
 */
package com.obmedex.proads.onlinemusic.widgets.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Category pages of the online music list; titles[i] labels fragments[i].
 */
public class OnlineMusicPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<String> titles;
    private final ArrayList<Fragment> fragments;

    /**
     * Both lists are kept by reference, so later calls see changes to them; titles needs at least
     * as many entries as fragments, or getPageTitle throws for the later pages.
     */
    public OnlineMusicPagerAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
