/*
 * Shows a tabbed music picker in which a ViewPager holds an online page, a download page and a
 * local music list, and a row of tab buttons above it switches pages and highlights the active
 * one. onCreate runs initWidget before initData because initData configures the viewPager field
 * that initWidget looks up. Each page change records the index in the static CurrentItem, restyles
 * the tabs through selectTap and, 200 ms later, calls stop() on every fragment that exists. The
 * back button does the same stops before finishing. When MusicSysConfig.isStarVideo is set, the
 * third page and its button are left out.
 */
package com.obmedex.proads.onlinemusic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;

import java.util.Locale;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class OnlineSoundActivity extends AppCompatActivity {
    public static final String AUDIO_RES = "AUDIO_RES";
    /**
     * Written in onPageSelected. Being static, it is shared across activity instances and is not
     * reset to 0 when the activity is created again.
     */
    public static int CurrentItem = 0;
    /**
     * Page indices used by the tab buttons and selectTap. They must match the order in getItem (0
     * online, 1 download, 2 local list). They are static and not final, so reassigning one changes
     * which page a button opens and which tab gets highlighted.
     */
    public static int CurrentItem_Featured = 0;
    public static int CurrentItem_Download = 1;
    public static int CurrentItem_Mymusic = 2;


    private View selectFeatured;
    private View selectDownload;
    private View selectMyMusic;

    private TextView textFeatured;
    private TextView textDownload;
    private TextView textMyMusic;
    private FrameLayout btnBack;

    private FrameLayout btnFeatured;
    private FrameLayout btnDownload;
    private FrameLayout btnMymusic;

    private ViewPager viewPager;

    /**
     * Constructed with the activity on the main thread, so the runnable posted from onPageSelected
     * runs on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Each is built in initData but then re-pointed in instantiateItem, so after a recreation they
     * refer to the fragments the FragmentManager actually shows.
     */
    private OnlineMusicFragment onlineMusicFragment;
    private MusicListFragment musicListFragment;
    private DownloadMusicFragment downloadMusicFragment;

    public static MusicRes musicRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_onlline_music);

        initWidget();
        initData();
    }

    /**
     * Must run after initWidget, since every call on viewPager here needs the view found there.
     */
    private void initData() {
        onlineMusicFragment = new OnlineMusicFragment();
        downloadMusicFragment = new DownloadMusicFragment();
        musicListFragment = new MusicListFragment();
        musicListFragment.setMusicType(MusicListFragment.MusicType.NATIVE);
        // A limit of 2 keeps all three pages created at once, so the stop() calls in
        // onPageSelected and the back button reach live fragments rather than destroyed ones.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // With isStarVideo only positions 0 and 1 exist; musicListFragment is still
                // constructed but never attached.
                return MusicSysConfig.isStarVideo ? 2 : 3;
            }

            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return onlineMusicFragment;
                } else if (position == 1) {
                    return downloadMusicFragment;
                } else if (position == 2) {
                    return musicListFragment;
                } else {
                    // Not reached while getCount returns at most 3.
                    return null;
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // FragmentPagerAdapter returns a fragment already held by the FragmentManager for
                // this position instead of calling getItem, so the fields are updated here;
                // otherwise stop() and upData() would act on unattached instances.
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    onlineMusicFragment = (OnlineMusicFragment) item;
                } else if (position == 1) {
                    downloadMusicFragment = (DownloadMusicFragment) item;
                } else if (position == 2) {
                    musicListFragment = (MusicListFragment) item;
                }
                return item;
            }
        });
        // The listener is added afterwards, so selectTap is not run for the first page and the
        // tabs keep the state the layout gives them until the first change.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(final int i) {
                CurrentItem = i;
                // The stops run 200 ms after the switch and cover every fragment, including the
                // newly selected one.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (onlineMusicFragment != null) {
                            onlineMusicFragment.stop();
                        }
                        if (musicListFragment != null) {
                            musicListFragment.stop();
                        }
                        if (downloadMusicFragment != null) {
                            downloadMusicFragment.stop();
                        }
                    }
                }, 200);
                selectTap(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initWidget() {
        textFeatured = findViewById(R.id.txt_top_logo);
        textDownload = findViewById(R.id.txt_top_download);
        textMyMusic = findViewById(R.id.txt_top_mymusic);
        // The screen-width check and the German-locale check each set the same 14 sp size on the
        // three labels, so either condition alone shrinks them.
        int screenWidth = DensityUtil.getScreenWidth(OnlineSoundActivity.this);
        if (screenWidth < 1080) {
            textFeatured.setTextSize(14);
            textDownload.setTextSize(14);
            textMyMusic.setTextSize(14);
        }
        if ("de".equals(Locale.getDefault().getLanguage())) {
            textFeatured.setTextSize(14);
            textDownload.setTextSize(14);
            textMyMusic.setTextSize(14);
        }
        setStyle();
        btnBack = findViewById(R.id.music_back);
        // Only for Arabic is the back arrow replaced by a mirrored copy drawn in setScaleBack.
        if (MusicSysConfig.isArabic)
            setScaleBack();
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback in each existing fragment before finish(), so nothing keeps
                // playing after the screen closes.
                if (onlineMusicFragment != null) {
                    onlineMusicFragment.stop();
                }
                if (musicListFragment != null) {
                    musicListFragment.stop();
                }
                if (downloadMusicFragment != null) {
                    downloadMusicFragment.stop();
                }
                finish();
            }
        });
        btnFeatured = findViewById(R.id.fl_featured);
        btnFeatured.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false switches without a scroll animation. onPageSelected still fires on
                // a change, so selectTap restyles the tabs. Tapping the tab already shown changes
                // nothing.
                viewPager.setCurrentItem(CurrentItem_Featured, false);
            }
        });
        btnDownload = findViewById(R.id.fl_download);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(CurrentItem_Download, false);
            }
        });
        btnMymusic = findViewById(R.id.fl_mymusic);
        // Hidden with GONE when isStarVideo, matching getCount's two pages, so CurrentItem_Mymusic
        // cannot be requested from here.
        btnMymusic.setVisibility(MusicSysConfig.isStarVideo ? View.GONE : View.VISIBLE);
        btnMymusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(CurrentItem_Mymusic, false);
            }
        });

        selectFeatured = findViewById(R.id.btn_featured_select);
        selectDownload = findViewById(R.id.btn_download_select);
        selectMyMusic = findViewById(R.id.btn_mymusic_select);
        // The click listeners above read viewPager only when tapped, so looking it up last is fine
        // for them.
        viewPager = findViewById(R.id.content_list);
    }

    /**
     * Shows the indicator under the chosen tab and colours its label as selected, and hides and
     * greys the other two. An index matching none of the three constants leaves the tabs
     * unchanged. The download tab also calls upData on its fragment each time it is selected.
     */
    private void selectTap(int tap) {
        if (tap == CurrentItem_Featured) {
            selectFeatured.setVisibility(View.VISIBLE);
            textFeatured.setTextColor(getResources().getColor(R.color.select_featured));
            selectDownload.setVisibility(View.INVISIBLE);
            textDownload.setTextColor(getResources().getColor(R.color.unselect_featured));
            selectMyMusic.setVisibility(View.INVISIBLE);
            textMyMusic.setTextColor(getResources().getColor(R.color.unselect_featured));
        } else if (tap == CurrentItem_Download) {
            if (downloadMusicFragment != null) {
                downloadMusicFragment.upData();
            }
            selectFeatured.setVisibility(View.INVISIBLE);
            textFeatured.setTextColor(getResources().getColor(R.color.unselect_featured));
            selectDownload.setVisibility(View.VISIBLE);
            textDownload.setTextColor(getResources().getColor(R.color.select_featured));
            selectMyMusic.setVisibility(View.INVISIBLE);
            textMyMusic.setTextColor(getResources().getColor(R.color.unselect_featured));
        } else if (tap == CurrentItem_Mymusic) {
            selectFeatured.setVisibility(View.INVISIBLE);
            textFeatured.setTextColor(getResources().getColor(R.color.unselect_featured));
            selectDownload.setVisibility(View.INVISIBLE);
            textDownload.setTextColor(getResources().getColor(R.color.unselect_featured));
            selectMyMusic.setVisibility(View.VISIBLE);
            textMyMusic.setTextColor(getResources().getColor(R.color.select_featured));
        }
    }


    private void setScaleBack() {
        ImageView imageView = findViewById(R.id.add_music);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_arrow_back);

        //实例化一个与当前图片大小相同的图片
        Bitmap qr_code = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        //实例化一个画布
        Canvas maskCanvas = new Canvas(qr_code);
        //实例化画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Scaling x by -1 and then shifting by the width maps each column x to width - x. For a 48
        // px wide arrow, x = 10 lands at 38 and x = 0 at 48, so the image is mirrored left to
        // right inside the same-size bitmap.
        Matrix m = new Matrix();
        m.setScale(-1, 1);	//根据Y轴翻转。
        m.postTranslate(bitmap.getWidth(), 0);
        maskCanvas.drawBitmap(bitmap, m, paint);
        // The mirrored bitmap goes to the add_music ImageView; btnBack itself is not changed here.
        imageView.setImageBitmap(qr_code);
    }

    private void setStyle() {
        // All three labels take the shared typeface from MusicSysConfig, so changing TextFont
        // there restyles the tabs the next time this screen is built.
        textFeatured.setTypeface(MusicSysConfig.TextFont);
        textDownload.setTypeface(MusicSysConfig.TextFont);
        textMyMusic.setTypeface(MusicSysConfig.TextFont);
    }
}
