/*
 * Lets the user pick videos and photos from tab fragments in a pager, then passes the picks on
 * through PreferencesUtil before finishing. Tabs report each tap to transferListener, which
 * toggles the item in the static GallerySeletedAdapter.videoManageSelect list. That list is shown
 * in a horizontal strip that can be dragged to reorder or tapped to delete. Next opens a size
 * dialog whose confirm writes the selection as JSON and starts the next screen. Videos picked
 * through the system file picker arrive in onActivityResult, are resolved to a file path, and join
 * the selection once their thumbnail read ends. The static list is cleared in onCreate and again
 * in onDestroy, so a selection lasts only one screen.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.NativeBannerAd;
import com.google.gson.Gson;
import com.media.picker.MediaOptions;
import com.privovik.glitchstarsdk.config.Utils;
import com.privovik.glitchstarsdk.utilss.ActionUtils;
import com.privovik.glitchstarsdk.utilss.FBTracking;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.framgent.BaseFragment;
import com.pribelio.starglitch.vlogstar.vidvlog.framgent.FindDraftFragment;
import com.pribelio.starglitch.vlogstar.vidvlog.framgent.FindMyWorkFragment;
import com.pribelio.starglitch.vlogstar.vidvlog.framgent.FindPhotoFragment;
import com.pribelio.starglitch.vlogstar.vidvlog.framgent.FindVideoFragment;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StarVideoConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.view.VideoSizeDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.GallerySeletedAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.sysutillib.AdSwitch;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

/**
 * Gallery screen whose tabs and result depend on "gallery_type_key". Mode 18 returns one pick to
 * the caller, modes 0 and 20 hand a multi-selection to EditVideoActivity, and mode 19 shows drafts
 * and finished works. Modes 3, 4 and 5 hand one video to the reverse, speed or MP3 tool.
 */
public class VideoManageActivity extends FragmentActivityTemplate implements View.OnClickListener {
    /**
     * Values of mFlag, which onCreate reads once from the "gallery_type_key" extra and also copies
     * into every tab's arguments.
     */
    public static final int ADD_VIDEO = 18;
    public static final int SHOW_STUDIO = 19;
    public static final int SHOW_VIDEO_MANAGE = 20;
    /**
     * Set in onCreate, set back to null in onDestroy, and handed out by getInstance.
     */
    public static VideoManageActivity instance;
    private View btnSearch;
    private GallerySeletedAdapter seletedAdapter;
    private BaseFragment selectFragment;
    private ConstraintLayout selectListBar;
    private RecyclerView selectRecyclerView;
    /**
     * fragmentsList, points, textViews and linears are matched by index: entry i of each belongs
     * to page i. In studio mode the first two view entries are removed so that this still holds.
     */
    private List<BaseFragment> fragmentsList = null;
    private List<View> points = null;
    private List<TextView> textViews = null;
    private List<FrameLayout> linears = null;
    private ViewPager viewPager = null;
    private FrameLayout indexLayout = null;
    private FrameLayout frameBack = null;
    private TextView nextButton = null;
    private int mFlag = 0;
    private VideoSizeDialog videoSizeDialog = null;
    private int endPosition = 0;
    /**
     * Package-private so AdmobBannerListener can hide this container when a banner fails to load.
     */
    FrameLayout adView;
    /**
     * Handed to the video and photo tabs; every tap in those tabs arrives here, and mFlag decides
     * whether it returns, replaces or toggles the selection.
     */
    FindPhotoFragment.TransferListener transferListener = new FindPhotoFragment.TransferListener() {
        @Override
        public void onVideoAndImageSelect(MediaItemInfo videoManageSelect) {
            // In mode 18 the result intent carries no data; the single pick travels as JSON under
            // "add_one_video_info_key" instead.
            if (VideoManageActivity.this.mFlag == ADD_VIDEO) {
                Gson gson = new Gson();
                String json = gson.toJson(videoManageSelect);
                PreferencesUtil.putString(VideoManageActivity.this, "Tag", "add_one_video_info_key", json);
                VideoManageActivity.this.setResult(StarVideoConfig.RESULT_OK);
                VideoManageActivity.this.finish();
                return;
            } else if (VideoManageActivity.this.mFlag >= 3 && VideoManageActivity.this.mFlag <= 5) {
                // The tools take a single video: the tap replaces any earlier pick and asks to confirm.
                VideoManageActivity.this.fragmentsList.get(0).notifySelectDataSetChanged();
                GallerySeletedAdapter.videoManageSelect.clear();
                VideoManageActivity.this.seletedAdapter.addMediaItemInfo(videoManageSelect);
                VideoManageActivity.this.openSizeSelect();
                return;
            } else if (!GallerySeletedAdapter.videoManageSelect.isEmpty()) {
                // Linear search by getId, so a second tap on an item already picked removes it.
                // With picked ids [7, 9], tapping 9 matches at i = 1 and removes it; tapping 4
                // runs i to 2 without a match and adds it.
                boolean mDelSelect = false;
                int i = 0;
                while (true) {
                    if (i >= GallerySeletedAdapter.videoManageSelect.size()) {
                        break;
                    } else if (GallerySeletedAdapter.videoManageSelect.get(i).getId() == videoManageSelect.getId()) {
                        mDelSelect = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (mDelSelect) {
                    VideoManageActivity.this.seletedAdapter.removeMediaItemInfo(videoManageSelect);
                    // The item may be shown in either tab, so both redraw their check marks. Only
                    // mode 20 reaches this with tabs built, and it has two.
                    VideoManageActivity.this.fragmentsList.get(0).notifySelectDataSetChanged();
                    VideoManageActivity.this.fragmentsList.get(1).notifySelectDataSetChanged();
                } else {
                    VideoManageActivity.this.seletedAdapter.addMediaItemInfo(videoManageSelect);
                    // onMove maps adapter position p to list index p - 1, so size() is the adapter
                    // position of the newest item. With three picks, this scrolls to position 3.
                    VideoManageActivity.this.selectRecyclerView.smoothScrollToPosition(VideoManageActivity.this.seletedAdapter.getSeletItems().size());
                }
            } else {
                VideoManageActivity.this.seletedAdapter.addMediaItemInfo(videoManageSelect);
                VideoManageActivity.this.selectRecyclerView.smoothScrollToPosition(VideoManageActivity.this.seletedAdapter.getSeletItems().size());
            }
            // The strip is hidden (8) when nothing is picked and shown (0) otherwise.
            VideoManageActivity.this.selectListBar.setVisibility(GallerySeletedAdapter.videoManageSelect.isEmpty() ? 8 : 0);
        }
    };

    /**
     * Builds a new dialog on each call and replaces the field. The confirm handler reads the field
     * when clicked, so it sees this dialog's size choice.
     */
    private void openSizeSelect() {
        this.videoSizeDialog = new VideoSizeDialog(this, R.style.dialog, true);
        this.videoSizeDialog.show();
        this.videoSizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
            }
        });
        this.videoSizeDialog.setOnConfirmClikListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoManageActivity.this.videoSizeDialog.dismiss();
                Gson gson = new Gson();
                // Modes 0 and 20 pass the whole selection on. Modes 3, 4 and 5 pass only the first
                // item and expect at least one. Any other mode starts nothing but still finishes.
                if (VideoManageActivity.this.mFlag != 0 && VideoManageActivity.this.mFlag != SHOW_VIDEO_MANAGE) {
                    if (VideoManageActivity.this.mFlag == FindVideoFragment.START_REVERSED_ACTIVITY) {
                        PreferencesUtil.putString(VideoManageActivity.this, "Tag", "add_one_video_info_key", gson.toJson(GallerySeletedAdapter.videoManageSelect.get(0)));
                        VideoManageActivity videoManageActivity = VideoManageActivity.this;
                        videoManageActivity.startActivity(new Intent(videoManageActivity, ReversedActivity.class));
                    } else if (VideoManageActivity.this.mFlag == FindVideoFragment.START_SPEED_ACTIVITY) {
                        PreferencesUtil.putString(VideoManageActivity.this, "Tag", "add_one_video_info_key", gson.toJson(GallerySeletedAdapter.videoManageSelect.get(0)));
                        VideoManageActivity videoManageActivity2 = VideoManageActivity.this;
                        videoManageActivity2.startActivity(new Intent(videoManageActivity2, SpeedActivity.class));
                    } else if (VideoManageActivity.this.mFlag == FindVideoFragment.START_VIDEO_TO_MP3_ACTIVITY) {
                        PreferencesUtil.putString(VideoManageActivity.this, "Tag", "add_one_video_info_key", gson.toJson(GallerySeletedAdapter.videoManageSelect.get(0)));
                        VideoManageActivity.this.startActivity(new Intent(VideoManageActivity.this, ConvertVideoToMP3Activity.class));
                    }
                } else {
                    // The count tells how many indexed keys belong to this selection. Three picks
                    // write keys "gallery_select_video_info_key0" to
                    // "gallery_select_video_info_key2" and a count of 3.
                    PreferencesUtil.putInt(VideoManageActivity.this, "Tag", "gallery_video_info_number_key", GallerySeletedAdapter.videoManageSelect.size());
                    // The size choice is read after dismiss; dismissing does not clear the dialog
                    // object that getSelect reads.
                    PreferencesUtil.putString(VideoManageActivity.this, "Tag", StarVideoConfig.PRE_SELECTION_VIDEO_SIZE, VideoManageActivity.this.videoSizeDialog.getSelect());
                    for (int i = 0; i < GallerySeletedAdapter.videoManageSelect.size(); i++) {
                        PreferencesUtil.putString(VideoManageActivity.this, "Tag", "gallery_select_video_info_key" + i, gson.toJson(GallerySeletedAdapter.videoManageSelect.get(i)));
                    }
                    VideoManageActivity videoManageActivity3 = VideoManageActivity.this;
                    Intent intent = new Intent(videoManageActivity3, EditVideoActivity.class);
                    // onBackClick sends the same "video_time" value of 5 when it opens the editor.
                    intent.putExtra("video_time", 5);
                    videoManageActivity3.startActivity(intent);
                }
                // Runs in every mode, so confirming always closes this screen after any start call
                // above.
                VideoManageActivity.this.finish();
            }
        });
    }

    /**
     * Results go first to the first two tabs, then are handled here by case. Request 5 is the file
     * picker from scanVideo, REQUEST_CODE_CUTTING_VIDEO returns an edited video that replaces its
     * entry, and result code 4097 returns a new path for a picked photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<BaseFragment> list = this.fragmentsList;
        // Modes 3 to 5 have a single tab, so they skip this forwarding altogether.
        if (list != null && list.size() > 1) {
            this.fragmentsList.get(0).onActivityResult(requestCode, resultCode, data);
            this.fragmentsList.get(1).onActivityResult(requestCode, resultCode, data);
            this.seletedAdapter.notifyDataSetChanged();
        }
        String path = null;
        if (resultCode == RESULT_OK && data != null) {
            // 5 is the request code that scanVideo uses.
            if (requestCode == 5) {
                Uri uri = data.getData();
                if (uri != null) {
                    String scheme = uri.getScheme();
                    if ("content".equals(scheme)) {
                        // At API 19 or lower the URI's own _data column is queried directly. Newer
                        // versions go through getPath, which also handles document URIs; an
                        // exception there drops the pick without a message.
                        if (Build.VERSION.SDK_INT <= 19) {
                            path = getRealPathFromURI(uri);
                        } else {
                            try {
                                path = getPath(this, uri);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    } else if ("file".equals(scheme)) {
                        path = uri.getPath();
                    }
                    if (path != null) {
                        showProcessDialog();
                        final VideoItemInfo v = new VideoItemInfo();
                        // Takes the text after the last slash: "/sdcard/DCIM/a.mp4" gives "a.mp4".
                        // A path without a slash gives lastIndexOf -1 + 1 = 0, so the whole path
                        // is kept.
                        v.setName(path.substring(path.lastIndexOf("/") + 1, path.length()));
                        v.setVideo(true);
                        v.setPath(path);
                        // The thumbnail is read asynchronously. The progress dialog shown just
                        // above is closed in onVideoIconRead, which also adds the item.
                        BitmapCache.getInstance().requestBitmap(PlayerConfig.appContext, v.getPath(), (bitmap, z) -> onVideoIconRead(v, bitmap, z));
                    }
                }
            } else if (requestCode == StarVideoConfig.REQUEST_CODE_CUTTING_VIDEO) {
                if (data == null) {
                    return;
                }
                String jsonSting = data.getStringExtra(StarVideoConfig.CUTTING_VIDEO_KEY);
                // A missing or empty extra leaves the selection unchanged.
                if (jsonSting != null && !jsonSting.equals("")) {
                    VideoItemInfo mVideoItem = new Gson().fromJson(jsonSting, VideoItemInfo.class);
                    if (mVideoItem == null) {
                        return;
                    }
                    // A return of -1 is taken to mean no entry matched, so no scroll happens.
                    int position = this.seletedAdapter.replaceMediaItemInfo(mVideoItem);
                    if (position != -1) {
                        this.selectRecyclerView.smoothScrollToPosition(position);
                    }
                }
            }
        } else if (resultCode == 4097) {
            String addPath = data.getStringExtra(StarVideoConfig.CUTTING_PHOTO_KEY);
            // A missing index extra defaults to 0; -1 skips the scroll.
            int mPos = data.getIntExtra(StarVideoConfig.SELECT_INDEX_KEY, 0);
            this.seletedAdapter.replaceMediaItemInfoPath(addPath, mPos);
            if (mPos != -1) {
                this.selectRecyclerView.smoothScrollToPosition(mPos);
            }
        }
    }

    /**
     * Records whether a usable bitmap came back, then either returns the video at once (mode 18,
     * the same way a gallery tap does) or adds it to the strip.
     */
    private void onVideoIconRead(VideoItemInfo v, Bitmap bitmap, boolean isGifOrError) {
        if (bitmap != null && !bitmap.isRecycled()) {
            v.setReadIcon(true);
        } else {
            v.setReadIcon(false);
        }
        // If onCreate has not yet set up the views and adapter, nothing is added.
        if (this.nextButton == null || this.seletedAdapter == null) {
            return;
        }
        if (this.mFlag == ADD_VIDEO) {
            Gson json = new Gson();
            PreferencesUtil.putString(this, "Tag", "add_one_video_info_key", json.toJson(v));
            setResult(StarVideoConfig.RESULT_OK);
            dismissProcessDialog();
            finish();
            return;
        }
        this.seletedAdapter.addMediaItemInfo(v);
        this.selectListBar.setVisibility(0);
        this.selectRecyclerView.smoothScrollToPosition(this.seletedAdapter.getSeletItems().size());
        dismissProcessDialog();
    }

    /**
     * Opens any installed content picker limited to video; the result comes back to
     * onActivityResult with request code 5.
     */
    private void scanVideo() {
        try {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("video/*");
            intent.addCategory("android.intent.category.OPENABLE");
            startActivityForResult(intent, 5);
        } catch (Exception e) {
            // startActivityForResult throws ActivityNotFoundException when no app can handle the
            // intent; the toast then asks for a file manager.
            e.printStackTrace();
            Toast.makeText(this, "Please install a File Manager！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks page position as shown: its dot becomes visible (0), the other dots become INVISIBLE
     * (4) and keep their space, and each tab gets onResume so it redraws with its new visible
     * flag.
     */
    private void selectPosition(int position) {
        for (int i = 0; i < this.fragmentsList.size(); i++) {
            if (i == position) {
                this.selectFragment = this.fragmentsList.get(i);
                this.points.get(i).setVisibility(0);
                this.fragmentsList.get(i).setUserVisible(true);
                this.fragmentsList.get(i).onResume();
            } else {
                this.points.get(i).setVisibility(4);
                this.fragmentsList.get(i).setUserVisible(false);
                this.fragmentsList.get(i).onResume();
            }
        }
        this.selectListBar.setVisibility(GallerySeletedAdapter.videoManageSelect.isEmpty() ? 8 : 0);
        ViewPager viewPager = this.viewPager;
        if (viewPager != null) {
            // ViewPager calls onPageSelected when the item changes, which runs this method a
            // second time for the same position. That second setCurrentItem changes nothing, so
            // there is no further recursion.
            viewPager.setCurrentItem(position);
        }
        setUserVisible(position);
        this.fragmentsList.get(position).onResume();
        this.btnSearch.setVisibility(8);
        // The file-picker button shows only on the first tab, and only in modes 18 and 20.
        if (position == 0 && (this.mFlag == ADD_VIDEO || this.mFlag == SHOW_VIDEO_MANAGE)) {
            this.btnSearch.setVisibility(0);
        }
    }

    /**
     * onCreate links click listeners only to the first fragmentsList.size() entries of linears. In
     * studio mode those are the third and fourth tab views, which map here to pages 0 and 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_video_manage_video1:
                selectPosition(0);
                return;
            case R.id.linear_video_manage_video2:
                selectPosition(1);
                return;
            case R.id.linear_video_manage_video3:
                selectPosition(this.mFlag != SHOW_STUDIO ? 2 : 0);
                return;
            case R.id.linear_video_manage_video4:
                selectPosition(this.mFlag != SHOW_STUDIO ? 3 : 1);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        funcTrackingAction();
        instance = this;
        setContentView(R.layout.activity_vidoe_magage);
        // Drops picks left by an earlier screen before any tab is built, so every visit starts
        // with an empty strip.
        GallerySeletedAdapter.videoManageSelect.clear();
        this.frameBack = findViewById(R.id.gallery_bark);
        this.indexLayout = findViewById(R.id.index_layout);
        this.adView = findViewById(R.id.ad_view);
        this.nextButton = findViewById(R.id.btn_next);
        this.selectRecyclerView = findViewById(R.id.selet_recycler_view);
        this.selectListBar = findViewById(R.id.selet_list_bar);
        this.btnSearch = findViewById(R.id.gallery_search);
        // Setting even a null click listener makes a View clickable, so taps on the bar are
        // consumed instead of reaching the pager below it.
        this.selectListBar.setOnClickListener(null);
        // With no extra the mode is 0, which builds no tabs; Next then still sends an empty
        // selection to the editor.
        this.mFlag = getIntent().getIntExtra("gallery_type_key", 0);
        this.fragmentsList = new ArrayList();
        this.textViews = new ArrayList();
        this.points = new ArrayList();
        this.linears = new ArrayList();
        this.linears.add((FrameLayout) findViewById(R.id.linear_video_manage_video1));
        this.linears.add((FrameLayout) findViewById(R.id.linear_video_manage_video2));
        this.linears.add((FrameLayout) findViewById(R.id.linear_video_manage_video3));
        this.linears.add((FrameLayout) findViewById(R.id.linear_video_manage_video4));
        this.textViews.add((TextView) findViewById(R.id.text_video_manage_video1));
        this.textViews.add((TextView) findViewById(R.id.text_video_manage_video2));
        this.textViews.add((TextView) findViewById(R.id.text_video_manage_video3));
        this.textViews.add((TextView) findViewById(R.id.text_video_manage_video4));
        this.points.add(findViewById(R.id.point_video_manage_video1));
        this.points.add(findViewById(R.id.point_video_manage_video2));
        this.points.add(findViewById(R.id.point_video_manage_video3));
        this.points.add(findViewById(R.id.point_video_manage_video4));
        // Modes 18 and 20 build a video tab and a photo tab. Mode 19 builds drafts and my works.
        // Modes 3 to 5 build the video tab. Every other mode leaves fragmentsList empty.
        if (this.mFlag == ADD_VIDEO || this.mFlag == SHOW_VIDEO_MANAGE) {
            this.btnSearch.setVisibility(0);
            ((ViewGroup) this.frameBack.getParent()).removeView(this.frameBack);
            // Moves the back button from its place in the layout into the tab row.
            this.indexLayout.addView(this.frameBack);
            this.linears.get(2).setVisibility(8);
            this.linears.get(3).setVisibility(8);
            FindVideoFragment findVideoFragment = FindVideoFragment.newInstance(this.transferListener);
            this.fragmentsList.add(findVideoFragment);
            MediaOptions.Builder builder = new MediaOptions.Builder();
            // The photo tab allows many photos, no videos, an Integer.MAX_VALUE limit and an empty
            // starting list.
            builder.canSelectMultiPhoto(true);
            builder.canSelectMultiVideo(false);
            builder.selectPhoto();
            ArrayList selectedList = new ArrayList();
            builder.setMediaListSelected(selectedList);
            FindPhotoFragment findPhotoFragment = FindPhotoFragment.newInstance(builder.build(), "Photos", Integer.MAX_VALUE, this.transferListener);
            this.fragmentsList.add(findPhotoFragment);
        } else if (this.mFlag == SHOW_STUDIO) {
            ((ViewGroup) this.frameBack.getParent()).removeView(this.frameBack);
            this.indexLayout.addView(this.frameBack);
            this.linears.get(0).setVisibility(8);
            this.linears.get(1).setVisibility(8);
            // Removing index 0 twice drops the first two tabs' views, so the third and fourth
            // views become indexes 0 and 1 and line up with the draft and works fragments.
            this.linears.remove(0);
            this.linears.remove(0);
            this.textViews.remove(0);
            this.textViews.remove(0);
            this.points.remove(0);
            this.points.remove(0);
            // No tab is selected through selectPosition at start, so the first dot is shown here
            // by hand.
            this.points.get(0).setVisibility(0);
            this.btnSearch.setVisibility(8);
            FindDraftFragment findDraftFragment = new FindDraftFragment();
            this.fragmentsList.add(findDraftFragment);
            FindMyWorkFragment findMyWorkFragment = new FindMyWorkFragment();
            this.fragmentsList.add(findMyWorkFragment);
        } else if (this.mFlag >= 3 && this.mFlag <= 5) {
            // The tools show the video tab alone, without the file picker.
            this.btnSearch.setVisibility(8);
            this.linears.get(1).setVisibility(8);
            this.linears.get(2).setVisibility(8);
            this.linears.get(3).setVisibility(8);
            this.fragmentsList.add(FindVideoFragment.newInstance(this.transferListener));
        }
        // One Bundle is shared by every tab and carries only the mode.
        Bundle gbundle = new Bundle();
        gbundle.putInt("gallery_type_key", this.mFlag);
        for (int i = 0; i < this.fragmentsList.size(); i++) {
            this.fragmentsList.get(i).setArguments(gbundle);
            this.linears.get(i).setOnClickListener(this);
        }
        this.viewPager = findViewById(R.id.vp_video_manage_viewpage);
        this.viewPager.setCurrentItem(0);
        this.viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), this.fragmentsList));
        // Allows up to four pages on each side of the current one, so every tab (at most two are
        // built) stays alive and keeps its check marks while the user swipes.
        this.viewPager.setOffscreenPageLimit(4);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping runs the same bookkeeping as tapping a tab: dots, visible flags and the
                // search button.
                VideoManageActivity.this.selectPosition(position);
            }
        });
        this.frameBack.setOnClickListener(view -> onBackClick(view));
        // Next opens the size dialog in every mode; what confirm starts depends on mFlag.
        this.nextButton.setOnClickListener(view -> onNextClick(view));
        // The studio tabs show this while they select; it selects all of the shown tab, or cancels.
        findViewById(R.id.gallery_select).setOnClickListener(view -> {
            BaseFragment tab = this.fragmentsList.get(this.viewPager.getCurrentItem());
            tab.selectAllCheck();
            setSelectText(tab.getSelectState());
        });
        this.seletedAdapter = new GallerySeletedAdapter(this);
        this.seletedAdapter.setHasStableIds(true);
        // The delete callback passes a list index into videoManageSelect, not an adapter position.
        this.seletedAdapter.setDelClikListener(pos -> onSelectedItemDelete(pos));
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        // 0 is RecyclerView.HORIZONTAL, so the picks form a single row.
        linearLayoutManager.setOrientation(0);
        this.selectRecyclerView.setLayoutManager(linearLayoutManager);
        this.selectRecyclerView.setItemViewCacheSize(-1);
        this.selectRecyclerView.setAdapter(this.seletedAdapter);
        this.selectRecyclerView.setLongClickable(true);
        // Drag to reorder. Adapter position p holds list entry p - 1, and both ends are clamped to
        // 1..size. With three picks, a drag from 3 to 0 clamps the target to 1, swaps list indexes
        // 2 and 0, and reports a move from 3 to 1.
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                if (GallerySeletedAdapter.videoManageSelect != null && GallerySeletedAdapter.videoManageSelect.size() > 0) {
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();
                    if (toPosition <= 0) {
                        toPosition = 1;
                    } else if (toPosition >= GallerySeletedAdapter.videoManageSelect.size()) {
                        toPosition = GallerySeletedAdapter.videoManageSelect.size();
                    }
                    int fromPosition2 = fromPosition <= 0 ? 1 : fromPosition >= GallerySeletedAdapter.videoManageSelect.size() ? GallerySeletedAdapter.videoManageSelect.size() : fromPosition;
                    // Collections.swap exchanges the two entries instead of shifting the ones
                    // between them.
                    Collections.swap(GallerySeletedAdapter.videoManageSelect, fromPosition2 - 1, toPosition - 1);
                    VideoManageActivity.this.seletedAdapter.notifyItemMoved(fromPosition2, toPosition);
                    VideoManageActivity.this.fragmentsList.get(0).notifySelectDataSetChanged();
                    VideoManageActivity.this.fragmentsList.get(1).notifySelectDataSetChanged();
                    return true;
                }
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Drag flags 12 are LEFT (4) plus RIGHT (8), matching the horizontal row; a swipe
                // flag of 0 enables no swipe direction.
                return ItemTouchHelper.Callback.makeMovementFlags(12, 0);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                VideoManageActivity.this.seletedAdapter.onItemDismiss(viewHolder.getAdapterPosition());
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
            }
        });
        mItemTouchHelper.attachToRecyclerView(this.selectRecyclerView);
        // When the switch is off, the ad container is hidden. The AdMob banner set up below is
        // initialised either way.
        boolean adActivited = AdSwitch.isAdActivated(this);
        if (adActivited) {
            Log.e("TAG", "AD广告 开始加载横幅广告");
            loadNativeChart();
        } else {
            this.adView.setVisibility(8);
        }
        this.btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoManageActivity.this.scanVideo();
            }
        });
        Utils.initBannerAdMob(this, "ln_banner_video_mgr", "BannerAd@admob");
    }

    /**
     * The back icon opens EditVideoActivity instead of returning to the previous screen; in mode 18
     * the editor that asked for a pick is that screen.
     */
    private void onBackClick(View view) {
        if (mFlag == ADD_VIDEO) {
            finish();
            return;
        }
        Intent intent = new Intent(this, EditVideoActivity.class);
        intent.putExtra("video_time", 5);
        finish();
        startActivity(intent);
    }

    private void onNextClick(View view) {
        openSizeSelect();
    }

    /**
     * Looks up the entry by list index, removes it, and has the first tab redraw that item and its
     * checks. The second tab is refreshed only if it exists, since modes 3 to 5 build one.
     */
    private void onSelectedItemDelete(int pos) {
        if (GallerySeletedAdapter.videoManageSelect != null && GallerySeletedAdapter.videoManageSelect.size() > 0) {
            MediaItemInfo mVideoItem = GallerySeletedAdapter.videoManageSelect.get(pos);
            this.seletedAdapter.removeMediaItemInfo(mVideoItem);
            this.fragmentsList.get(0).notifyItemChanged(mVideoItem);
            this.fragmentsList.get(0).notifySelectDataSetChanged();
            if (this.fragmentsList.size() > 1) {
                this.fragmentsList.get(1).notifySelectDataSetChanged();
            }
            this.selectListBar.setVisibility(GallerySeletedAdapter.videoManageSelect.isEmpty() ? 8 : 0);
        }
    }

    /**
     * Serves the activity's own fragmentsList by reference; getItem returns the fragments built in
     * onCreate rather than making new ones.
     */
    public class PageFragmentAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragmentList;

        public PageFragmentAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public int getCount() {
            return this.fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragmentList.get(position);
        }
    }

    @SuppressLint({"NewApi"})
    public String getPath(final Context context, final Uri uri) {
        Uri contentUri;
        // DocumentsContract appeared in API 19, so older versions skip the document branches.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                Uri contentUri2 = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id).longValue());
                return getDataColumn(context, contentUri2, null, null);
            } else if (isMediaDocument(uri)) {
                String docId2 = DocumentsContract.getDocumentId(uri);
                String[] split2 = docId2.split(":");
                String type2 = split2[0];
                if ("image".equals(type2)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type2)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type2)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = null;
                }
                String selection = "_id=?";
                String[] selectionArgs = {split2[1]};
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Returns the _data column of the first row, or null when the cursor is null or empty; the
     * cursor is closed on both of these exits.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {"_data"};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow("_data");
            String res = cursor.getString(column_index);
            cursor.close();
            return res;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Queries a single _data column with an optional selection and returns the first row's value.
     * No row, a null cursor or an Exception gives null; any other Throwable is rethrown after the
     * cursor is closed.
     */
    public String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow("_data");
                String str = cursor.getString(column_index);
                if (cursor != null) {
                    cursor.close();
                }
                return str;
            }
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * The three checks match the authorities of Android's external-storage, downloads and media
     * document providers.
     */
    public boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * The confirm path has already copied the picks into PreferencesUtil before finish, so
     * clearing the static list here does not lose them.
     */
    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
        List<MediaItemInfo> list = GallerySeletedAdapter.videoManageSelect;
        if (list != null) {
            list.clear();
        }
        if (this.videoSizeDialog != null) {
            this.videoSizeDialog = null;
        }
    }

    /**
     * Later calls to getIntent see the new intent, but mFlag is not read again, so the mode chosen
     * in onCreate stays.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static VideoManageActivity getInstance() {
        return instance;
    }

    /**
     * Sets only the visible flags; unlike selectPosition, it calls no onResume.
     */
    private void setUserVisible(int position) {
        for (int i = 0; i < this.fragmentsList.size(); i++) {
            if (i == position) {
                this.fragmentsList.get(i).setUserVisible(true);
            } else {
                this.fragmentsList.get(i).setUserVisible(false);
            }
        }
    }

    /**
     * super is not called, so the default finish does not run here; leaving is up to
     * ActionUtils.numberBackVideo.
     */
    @Override
    public void onBackPressed() {
        ActionUtils.numberBackVideo(this);
    }

    /**
     * The constructors pass straight through; the only change from LinearLayoutManager is the
     * guarded onLayoutChildren below.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        // Swallows layout errors raised when the selection list changes during a layout pass
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs one analytics event each time onCreate runs.
     */
    public void funcTrackingAction() {
        FBTracking.LogEventFireBase(this, "Video Manage Activity", "Show Activity", "Done");
    }

    private void loadNativeChart() {
    }

    /**
     * The select-all handler in onCreate passes the shown tab's getSelectState here after toggling
     * it.
     */
    public void setSelectText(String text) {
        ((TextView) findViewById(R.id.gallery_select)).setText(text);
    }

    /**
     * Shows or hides the select-all control that onCreate wires up.
     */
    public void setSelectVisibility(int visibility) {
        findViewById(R.id.gallery_select).setVisibility(visibility);
    }

    public void inflateAd(NativeBannerAd ad) {
    }

    protected void loadAdmobNormalAd() {
    }
}
