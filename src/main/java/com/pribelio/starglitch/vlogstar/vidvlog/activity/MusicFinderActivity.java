/*
 * Music picker with two lists in a ViewPager: built-in assets on page 0 and device music on page
 * 1, switched by tab buttons or by swiping. When one list starts playback, its listener stops the
 * other list. The listeners also record the latest clip range into shared fields, and store a
 * clone of the selected MusicRes in the static musicRes before showing the confirm button.
 * Confirming writes that range into musicRes, sets result code AUDIO, stops both lists and
 * finishes. The result intent carries no extras, so the choice travels only through the static
 * field, while back stops both lists and finishes without setting a result.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obmedex.proads.onlinemusic.MusicListFragment;
import com.pribelio.starglitch.vlogstar.vidvlog.R;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import nobo.svideop.lib.activity.FragmentActivityTemplate;

public class MusicFinderActivity extends FragmentActivityTemplate {
    private MusicListFragment assetsFragment;
    private MusicListFragment nativeFragment;

    private View myMusicButton;
    private View featuredButton;
    private View shareButton;
    private ViewPager viewPager;

    private View myMusicSelectView;
    private View featuredSelectView;

    /**
     * Hold the last range reported by onMusicTime from either list; both lists write this same
     * pair, so the most recent report is the one applied on confirm.
     */
    private long startTime;
    private long endTime;

    public static final String AUDIO_RES = "AUDIO_RES";
    public static final int AUDIO = 0x01;
    /**
     * Static so it outlives this activity; a value from an earlier visit stays until a new
     * selection overwrites it.
     */
    public static MusicRes musicRes;

    private void setScaleBack() {
    }


    /**
     * Position 0 highlights Featured and any other position highlights My Music. It is called from
     * the tab buttons and from page changes, so the indicator follows swipes too.
     */
    private void selectTap(int position) {
        if (position == 0) {
            featuredSelectView.setVisibility(View.VISIBLE);
            myMusicSelectView.setVisibility(View.GONE);
        } else {
            myMusicSelectView.setVisibility(View.VISIBLE);
            featuredSelectView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_music);
        if(SysConfig.isArabic){
            setScaleBack();
        }
        TextView txtFeatured = findViewById(R.id.txt_featured);
        TextView txtMyMusic = findViewById(R.id.txt_my_music);
        TextView txtTopLogo = findViewById(R.id.txt_top_logo);

        featuredButton = findViewById(R.id.btn_featured);
        myMusicButton = findViewById(R.id.btn_my_music);

        featuredSelectView = findViewById(R.id.img_select_featured);
        myMusicSelectView = findViewById(R.id.img_select_my_music);

        assetsFragment = new MusicListFragment();
        assetsFragment.setMusicType(MusicListFragment.MusicType.ASSETS);

        assetsFragment.setStartPlayListener(new MusicListFragment.StartPlayListener() {
            @Override
            public void onStartPlay(MusicListFragment f) {
                // nativeFragment is assigned a few lines below; this callback runs only once
                // playback starts, after onCreate has assigned it.
                nativeFragment.stop();

            }

            @Override
            public void onMusicTime(long star, long end) {

                startTime = star;
                endTime = end;

            }

            @Override
            public void onSelectMusicRes(MusicRes music) {
                try {
                    // If cloning fails, the previous musicRes stays in place while the confirm
                    // button still appears.
                    musicRes = music.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                shareButton.setVisibility(View.VISIBLE);
            }
        });
        nativeFragment = new MusicListFragment();
        nativeFragment.setMusicType(MusicListFragment.MusicType.NATIVE);
        nativeFragment.setStartPlayListener(new MusicListFragment.StartPlayListener() {
            @Override
            public void onStartPlay(MusicListFragment f) {
                assetsFragment.stop();
            }

            @Override
            public void onMusicTime(long star, long end) {
                startTime = star;
                endTime = end;
            }

            @Override
            public void onSelectMusicRes(MusicRes musicRes) {
                try {
                    MusicFinderActivity.musicRes = musicRes.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                shareButton.setVisibility(View.VISIBLE);
            }


        });
        // These listeners are set before viewPager is assigned, but they read it only when
        // clicked, after onCreate has finished.
        featuredButton.setOnClickListener(v -> {
            viewPager.setCurrentItem(0);
            selectTap(0);
        });
        myMusicButton.setOnClickListener(v -> {
            viewPager.setCurrentItem(1);
            selectTap(1);
        });

        viewPager = findViewById(R.id.view_pager);
        // The adapter serves the two prebuilt fragments; with getCount fixed at 2, the null branch
        // is never reached for valid positions.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return assetsFragment;
                } else if (position == 1) {
                    return nativeFragment;
                } else {
                    return null;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTap(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Confirm reads musicRes, which the selection callbacks set before they make this button
        // visible.
        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(v -> {
            MusicFinderActivity.musicRes.setStartTime(startTime);
            MusicFinderActivity.musicRes.setEndTime(endTime);
            Intent intent = new Intent(this, EditVideoActivity.class);
            // Only the result code carries meaning here: the intent names EditVideoActivity but
            // holds no data.
            setResult(AUDIO, intent);
            assetsFragment.stop();
            nativeFragment.stop();
            finish();
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back stops playback in both lists before closing, just as confirm does.
                assetsFragment.stop();
                nativeFragment.stop();
                finish();
            }
        });

    }

}
