/*
 * Runs the video editor screen. On the first resume it builds a Project on a background thread and
 * then wires the play view, the main timeline and the bottom menus to it. Tool panels are stacked
 * in panelLayout and tracked in panels, so close and back act on the top one; fields such as
 * editMaterialView or effectView are set when their panel opens and cleared when it closes, and
 * onPlayTime pushes each play tick into the open ones. Locked resources go through the rewarded-ad
 * handler, whose buy and cancelBuy callbacks keep or undo what was tried. Export hands the project
 * to the share screen in a static field and finishes this activity.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.google.gson.Gson;
import com.obmedex.proads.onlinemusic.OnlineSoundActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.EffectItemMananger;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.FilterItemMananger;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.TouchAnimRes;
import com.pribelio.starglitch.vlogstar.vidvlog.tracks.MainMultipleTracksView;
import com.pribelio.starglitch.vlogstar.vidvlog.tracks.StarVideoUMultipleTracksView;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StarVideoConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.view.InterceptionEventFragment;
import com.pribelio.starglitch.vlogstar.vidvlog.view.TouchStickerView;
import com.pribelio.starglitch.vlogstar.vidvlog.view.VideoPlayView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.AnimTextStyleView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.BackgroundBar;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.CancelWatermarkDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.EditMaterialView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.EditorTouchStickerView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.EffectView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.FilterAdjustBarView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.FilterBar;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.OnItemTouchListener;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.PartPreviewView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.PhotoAnimsView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.PhotoEditBottomView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.PhotoTimeAdjustView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.PopupDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.ReverseDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.SelectMusicView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.SpeedView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.StickerSelectGridFragment;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.StickerSelectView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.TransitionsView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.VideoBottomView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.VideoEditBottomView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.VideoFrameCropView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.VideoQualityDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.BackgroundColorAdapter;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.BackgroundStyleAdapter;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.FilterAdapter;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.PhotoAnimsAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.ImageSource;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerListenerAdapter;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameRes;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.TouchWebpVideoSticker;
import mobi.alriro.ffplayerlib.resource.TransRes;
import mobi.alriro.ffplayerlib.resource.VideoAnimRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.videoanims.VideoAnimBuilder;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.animtext.DefaultAnimText;
import nobo.svideop.animtext.EditTextDialog;
import nobo.svideop.animtext.resources.AnimTextRes;
import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.resource.WBImageRes;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.buy.BuyMaterial;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;
import nobo.svideop.videotracks.MultipleTracksView;

/**
 * The editor. It builds the project from what its starter hands over: the gallery's selection
 * in preferences "Tag" (video_time is the length of a photo in seconds), or the draft held by
 * ProjectDraftHolder (project_type_key 4 from the drafts, 5 back from the share screen). It shows
 * the play view and the main timeline and opens one tool panel at a time over the timeline.
 */
public class EditVideoActivity extends FragmentActivityTemplate {

    /**
     * Request codes for startActivityForResult; they must be distinct, since onActivityResult
     * tells returns apart by them together with each screen's own result code.
     */
    private static final int REQUEST_ADD_VIDEO = VideoManageActivity.ADD_VIDEO;
    private static final int REQUEST_LOCAL_MUSIC = 1;
    private static final int REQUEST_ONLINE_MUSIC = 2;
    private static final int REQUEST_PICK_IMAGE = 3;
    private static final int REQUEST_CUTOUT = 4;

    /**
     * Static handle to the live editor, read through getInstance. onDestroy clears it only while
     * it still points to that activity, so destroying an older editor does not wipe a newer one's
     * handle.
     */
    static EditVideoActivity instance;

    /**
     * Created during construction on the main thread, so its posts carry the loader's result and
     * the player's callbacks back to the UI thread.
     */
    Handler handler = new Handler();
    InterceptionEventFragment progressLayout;
    ImageView playImage;
    RewardedHandler rewardedHandler;
    TransitionsView transitionsView;

    /**
     * Null until runLoad posts its result; onClickBottomBar, export, saveMementosToDraft and the
     * lifecycle methods check for null or an empty project before using it.
     */
    private Project videoProject;
    /**
     * From project_type_key: 4 and 5 restore the held draft, any other value builds a new project
     * from the gallery selection.
     */
    private int projectType;
    private VideoPlayView playView;
    private MainMultipleTracksView multipleTracksView;
    private VideoBottomView bottomBar;
    private FrameLayout partBarLayout;
    private VideoEditBottomView videoEditBar;
    private FrameLayout panelLayout;
    /**
     * Open panels in opening order; the last entry is the one on top, and the one closePanel and
     * onBack act on. It must stay in step with panelLayout's children.
     */
    private List<View> panels = new ArrayList<>();
    /**
     * Part that the popup and the part bar work on; onClickPartBar ignores it once it is no longer
     * in the project.
     */
    private VideoPart selectPart;
    private PopupDialog popupDialog;
    /**
     * True until the first onResume, which starts the load; later resumes only restore GPU
     * resources.
     */
    private boolean isCreate = true;
    private boolean isPlay;
    /**
     * Last cut state reported by the timeline, kept so that a video bar built later starts with
     * the same state.
     */
    private boolean cutEnable;
    /**
     * Play position in milliseconds, updated by play ticks and every seek; new stickers, music and
     * effect parts start here.
     */
    private long nowTime;

    private EditMaterialView editMaterialView;
    private EffectView effectView;
    private FilterBar filterBar;
    private StickerSelectView stickerSelectView;
    private EditorTouchStickerView touchStickerEditView;
    private PartPreviewView partPreviewView;
    /**
     * Effect part drawn with a locked resource while the ad outcome is pending: buy clears the
     * field and keeps the part, cancelBuy removes the part from the project.
     */
    private TimeRange lockedEffectPart;

    public static EditVideoActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated: the bottom bar reaches the activity through it.
        instance = this;
        setContentView(R.layout.activity_edit_video);
        // Kept for export, which turns it into the draft type handed on to the share screen.
        projectType = getIntent().getIntExtra("project_type_key", 0);
        iniView();
        // The ad handler must exist before onResume, which calls into it without a null check.
        loadAdmobRewardedAD();
    }

    /**
     * Only finds views and sets listeners; nothing here needs the project, which is loaded later
     * from onResume.
     */
    private void iniView() {
        playView = findViewById(R.id.video_play_view);
        playImage = findViewById(R.id.btn_play);
        progressLayout = findViewById(R.id.progress_layout);
        multipleTracksView = findViewById(R.id.multiple_tracks_view);
        bottomBar = findViewById(R.id.video_bottom_view);
        partBarLayout = findViewById(R.id.part_bar_layout);
        panelLayout = findViewById(R.id.panel_layout);

        playImage.setOnClickListener(v -> {
            if (isPlay) {
                pause();
            } else {
                play();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(v -> onBack());
        // System back and the on-screen back button both go to onBack, so panels and the part bar
        // close before the activity leaves.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBack();
            }
        });
        findViewById(R.id.btn_export).setOnClickListener(v -> export());
        bottomBar.setOnClickListener(v -> onClickBottomBar(v));
        // tracksListener is a field set at construction, so it already exists when this runs.
        multipleTracksView.setTracksListener(tracksListener);
    }

    //在后台线程建立工程
    private void runLoad() {
        // The progress dialog covers the screen while the loader thread runs; it is dismissed on
        // the UI thread before the result is looked at.
        showProcessDialog();
        new Thread() {
            @Override
            public void run() {
                // Opening the media sources and reading preferences happen off the main thread;
                // only the finished Project crosses back through handler.
                final Project project = (projectType == 4 || projectType == 5) ? loadDraft() : loadNewProject();
                handler.post(() -> {
                    dismissProcessDialog();
                    // If the activity finished during the load, the project is dropped without the
                    // player being started.
                    if (isFinishing()) {
                        return;
                    }
                    videoProject = project;
                    if (videoProject.getVideoPartCount() == 0) {
                        // Nothing was picked: the gallery is the only way to add the first part.
                        tracksListener.onAddVideoClick();
                        return;
                    }
                    initPlayer();
                });
            }
        }.start();
    }

    /**
     * Starts from an empty Project and restores the current memento of the held draft; with no
     * draft it returns an empty project, which runLoad answers by opening the gallery.
     */
    private Project loadDraft() {
        Project project = new Project();
        // The effect panel's undo history is static, so it is cleared for each project loaded.
        EffectView.undoList.clear();
        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();
        if (draft != null) {
            project.restoreFromMemento(draft.getNowMemento());
        }
        project.updateTimeFormat();
        return project;
    }

    /**
     * Reads gallery_video_info_number_key from preferences "Tag", then one JSON VideoItemInfo per
     * index under gallery_select_video_info_key followed by the index, and adds the parts in index
     * order. All these keys and the size key are deleted afterwards, so a later editor start does
     * not pick up the same selection again.
     */
    private Project loadNewProject() {
        Project project = new Project();
        // A new project starts a new draft and the panels' shared selections start over.
        ProjectDraftHolder.SetProjectDraft(null);
        StarVideoConfig.savePxTimeScale = 0;
        StarVideoConfig.BACKGROUND_SELECT = 0;
        BackgroundColorAdapter.seletPos = 0;
        BackgroundStyleAdapter.seletPos = 0;
        EffectView.undoList.clear();

        // video_time is in seconds with 5 as the default; for example 3 gives photo parts of 3000
        // ms.
        long photoTime = getIntent().getIntExtra("video_time", 5) * 1000L;
        int number = PreferencesUtil.getInt(this, "Tag", "gallery_video_info_number_key");
        Gson gson = new Gson();
        for (int i = 0; i < number; i++) {
            String json = PreferencesUtil.getString(this, "Tag", "gallery_select_video_info_key" + i);
            // Empty or missing entries, and entries createPart rejects, are skipped, so the
            // project can end up with fewer parts than number, or none.
            if (json == null || json.equals("")) {
                continue;
            }
            VideoPart part = createPart(gson.fromJson(json, VideoItemInfo.class), photoTime);
            if (part != null) {
                project.addVideoPart(part);
            }
        }
        // "0" or nothing keeps the first part's own ratio; anything else is the ratio itself.
        String size = PreferencesUtil.getString(this, "Tag", StarVideoConfig.PRE_SELECTION_VIDEO_SIZE);
        if (size != null && !size.equals("") && !size.equals("0")) {
            project.setVideoScale(Float.parseFloat(size));
        }
        PreferencesUtil.remove(this, "Tag", "gallery_video_info_number_key");
        PreferencesUtil.remove(this, "Tag", StarVideoConfig.PRE_SELECTION_VIDEO_SIZE);
        for (int i = 0; i < number; i++) {
            PreferencesUtil.remove(this, "Tag", "gallery_select_video_info_key" + i);
        }
        project.updateTimeFormat();
        return project;
    }

    /**
     * A video plays over its trimmed frame range; a photo lasts photoTime milliseconds.
     */
    private VideoPart createPart(VideoItemInfo info, long photoTime) {
        // Returns null for a missing info or path; each caller skips the entry.
        if (info == null || info.getPath() == null) {
            return null;
        }
        if (!info.isVideo()) {
            ImageSource source = new ImageSource();
            source.setDataSource(info.getPath());
            return new ImageVideoPart(source, photoTime);
        }
        VideoPlayer player;
        // isReadIcon picks a VideoDecoder instead of a plain VideoPlayer; both are used through
        // the VideoPlayer type from here on.
        if (info.isReadIcon()) {
            player = new VideoDecoder();
        } else {
            player = new VideoPlayer();
        }
        // The second grabber is turned on only for screens at least 1080 pixels wide; reversePart
        // makes the same choice for reversed files.
        player.setSecondGrabberEnabled(DensityUtil.getScreenWidth(this) >= 1080);
        player.setDataSource(info.getPath());
        // By default the last two frames are left out; a stored end index is used only when it is
        // positive and below that default. With 300 frames the end is 298, a stored 250 gives 250,
        // while a stored 0 or 299 gives 298.
        int end = player.getFrameCount() - 2;
        if (info.getEndFrameIndex() > 0 && info.getEndFrameIndex() < end) {
            end = info.getEndFrameIndex();
        }
        return new VideoPart(player, info.getStartFrameIndex(), end);
    }

    //加载播放组件
    private void initPlayer() {
        // A project without a scale takes the first part's aspect ratio, so initPlayer needs at
        // least one part; runLoad and addPart only call it then.
        if (videoProject.getVideoScale() <= 0) {
            videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getAspectRatio());
        }
        videoProject.checkSizeSupport();
        videoProject.fixTransitions();
        // A restored draft that carries a background keeps it; only a project without one gets the
        // default.
        if (videoProject.getBackground() == null) {
            BackgroundRes bgRes;
            // Low-end phones get a plain black background instead of the blur.
            if (VideoApplication.isLowPhone) {
                bgRes = new ColorBackgroundRes();
                ((ColorBackgroundRes) bgRes).setColor(Color.BLACK);
            } else {
                bgRes = new BlurBackgroundRes();
            }
            videoProject.setBackground(bgRes);
        }
        playView.setVideoProject(videoProject);
        // Player callbacks are posted to the UI thread through handler before they touch any view.
        playView.setVideoPlayListener(new PlayerListenerAdapter() {
            @Override
            public void stop() {
                // At the end of playback playBack runs on the view and pause resets isPlay and the
                // play button; the null check covers a callback that arrives after onDestroy.
                handler.post(() -> {
                    if (playView != null) {
                        playView.playBack();
                        pause();
                    }
                });
            }

            @Override
            public void playTime(long timeMs, String visiableTime) {
                handler.post(() -> onPlayTime(timeMs));
            }
        });
        playView.setStickerListener(stickerListener);
        playView.setWatermarkClickListener(v -> {
            final CancelWatermarkDialog dialog = new CancelWatermarkDialog(EditVideoActivity.this, R.style.dialog);
            dialog.setOnClickListener(v1 -> {
                // The watermark goes only through the ad handler's cancelWatermark, after the ad.
                if (v1.getId() == R.id.txt_cancel_agree && rewardedHandler != null) {
                    rewardedHandler.showCancelWatermarkRewardedAd();
                }
                dialog.dismiss();
            });
            dialog.show();
        });
        // The timeline is built last, then pause puts isPlay and the play button into the paused
        // state for the new project.
        multipleTracksView.iniTracks(videoProject);
        pause();
    }

    /**
     * Fans each play tick out to the timeline and to every time-following panel that is open;
     * closed panels have null fields and are skipped.
     */
    private void onPlayTime(long time) {
        nowTime = time;
        if (multipleTracksView != null) {
            multipleTracksView.setProgress(time);
        }
        if (editMaterialView != null) {
            editMaterialView.setProgress(time);
        }
        if (effectView != null) {
            effectView.setProgress(time);
        }
        if (touchStickerEditView != null) {
            touchStickerEditView.setProgress(time);
        }
    }

    //播放视频
    public void play() {
        // isPlay is set even before a project exists, so the next tap on the play button goes to
        // pause.
        isPlay = true;
        if (playView != null && videoProject != null) {
            playView.play();
        }
        playImage.setImageResource(R.mipmap.img_stop);
    }

    //暂停视频
    public void pause() {
        // Called before every seek, panel and dialog in this class so that nothing plays under an
        // open tool; the player itself is only touched once the project exists.
        isPlay = false;
        if (playView != null && videoProject != null) {
            playView.pause();
        }
        playImage.setImageResource(R.mipmap.img_play);
    }

    /**
     * Converts a frame number into the project's play time through getPlaybackTime, keeps it in
     * nowTime and shows that frame paused.
     */
    private void seekToFrame(int frame) {
        pause();
        nowTime = videoProject.getPlaybackTime(frame);
        playView.setPreviewFrameNumber(frame);
    }

    private void seekToTime(long time) {
        pause();
        // nowTime follows the seek so that material added next starts at the seek point.
        nowTime = time;
        playView.seekPlayTime(time);
    }

    /**
     * Rebuilds the timeline after parts changed length or order, and moves the player back to
     * where it was.
     */
    private void refreshTracks() {
        videoProject.fixTransitions();
        videoProject.updateTimeFormat();
        multipleTracksView.iniTracks(videoProject);
        // When the project got shorter than the old play time, playback restarts at 0; for example
        // 12000 ms after a 15000 ms project was cut to 10000 ms.
        if (nowTime > videoProject.getDuration()) {
            nowTime = 0;
        }
        multipleTracksView.setProgress(nowTime);
        playView.seekPlayTime(nowTime);
    }

    //一次只显示一个面板，后开的盖在先开的上面
    private void showPanel(View view) {
        // Pausing first keeps a tool from running over playing video; the new panel fills
        // panelLayout and covers older ones until it is closed.
        pause();
        panelLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panels.add(view);
        panelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when no panel is open.
     */
    private void closePanel() {
        if (panels.isEmpty()) {
            return;
        }
        // Pops the top panel and removes its view; the matching field releases its resources and
        // becomes null, so onPlayTime and other callbacks stop using it. Views matched by type
        // rather than by field, such as the text style and speed panels, are only released.
        View view = panels.remove(panels.size() - 1);
        panelLayout.removeView(view);
        if (view == editMaterialView) {
            editMaterialView.release();
            editMaterialView = null;
            playView.cancelSelectVideoSticker();
            // After the material and effect panels the timeline and player are rebuilt through
            // refreshTracks, so they pick up what was added or removed there.
            refreshTracks();
        } else if (view == effectView) {
            effectView.release();
            effectView = null;
            refreshTracks();
        } else if (view == transitionsView) {
            transitionsView.release();
            transitionsView = null;
        } else if (view == stickerSelectView) {
            stickerSelectView.dispose();
            stickerSelectView = null;
        } else if (view == touchStickerEditView) {
            touchStickerEditView.release();
            touchStickerEditView = null;
        } else if (view == partPreviewView) {
            partPreviewView.release();
            partPreviewView = null;
        } else if (view == filterBar) {
            filterBar = null;
        } else if (view instanceof AnimTextStyleView) {
            ((AnimTextStyleView) view).release();
        } else if (view instanceof SpeedView) {
            ((SpeedView) view).release();
        }
        // The layout is hidden only when no panel is left; otherwise the one below shows again.
        if (panels.isEmpty()) {
            panelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared listener for panels whose own close or back button should just pop them.
     */
    private View.OnClickListener closePanelListener = v -> closePanel();

    //主时间轴
    private MultipleTracksView.TracksListener tracksListener = new MultipleTracksView.TracksListener() {
        @Override
        public void onAddVideoClick() {
            // The gallery's pick comes back in onActivityResult, through preferences key
            // add_one_video_info_key.
            pause();
            Intent intent = new Intent(EditVideoActivity.this, VideoManageActivity.class);
            intent.putExtra("gallery_type_key", VideoManageActivity.ADD_VIDEO);
            startActivityForResult(intent, REQUEST_ADD_VIDEO);
        }

        @Override
        public void moveToTime(long time) {
            seekToTime(time);
        }

        @Override
        public void moveFrameNumber(int frameNumber) {
            seekToFrame(frameNumber);
        }

        @Override
        public void onClickVideoPart(VideoPart part) {
            pause();
            selectPart = part;
            showPopup(part);
        }

        @Override
        public void onClickTransition(VideoPart part) {
            showTransitions(part);
        }

        @Override
        public void onPausePlay() {
            pause();
        }

        @Override
        public void changePartTime(long time) {
            seekToTime(time);
        }

        // Only sticker parts are passed on to the play view; other part types tapped on the main
        // timeline are ignored here.
        @Override
        public void onClickPart(TimeRange part) {
            if (part instanceof VideoSticker) {
                playView.onClickPart((VideoSticker) part);
            }
        }

        @Override
        public void onCancelSelect() {
            selectPart = null;
            hidePartBar();
        }

        @Override
        public void changeCutEnable(boolean isEnable) {
            // Stored even when no video bar is shown, so the next one starts in the same state.
            cutEnable = isEnable;
            if (videoEditBar != null) {
                videoEditBar.setCutEnable(isEnable);
            }
        }
    };

    /**
     * Edit, move, copy or delete the tapped part; a project of one part offers no move or delete.
     */
    private void showPopup(VideoPart part) {
        popupDialog = new PopupDialog(this, videoProject.getVideoPartCount() <= 1, R.style.dialog);
        popupDialog.show();
        // Any button other than edit and move goes to onClickPartBar, which handles copy and
        // delete by id on selectPart, set by onClickVideoPart.
        popupDialog.setOnClickListener(v -> {
            popupDialog.dismiss();
            if (v.getId() == R.id.btn_edit) {
                showPartBar(part);
            } else if (v.getId() == R.id.btn_move) {
                multipleTracksView.movePart();
            } else {
                onClickPartBar(v);
            }
        });
    }

    /**
     * Replaces whatever bar was shown. Photos get the photo bar, other parts the video bar, whose
     * reference stays in videoEditBar so changeCutEnable can update it; the field is cleared first
     * so it never points to a removed bar.
     */
    private void showPartBar(VideoPart part) {
        selectPart = part;
        partBarLayout.removeAllViews();
        videoEditBar = null;
        View bar;
        if (part instanceof ImageVideoPart) {
            bar = new PhotoEditBottomView(this, true);
        } else {
            videoEditBar = new VideoEditBottomView(this);
            videoEditBar.setCutEnable(cutEnable);
            bar = videoEditBar;
        }
        bar.setOnClickListener(v -> onClickPartBar(v));
        partBarLayout.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        partBarLayout.setVisibility(View.VISIBLE);
    }

    private void hidePartBar() {
        partBarLayout.removeAllViews();
        partBarLayout.setVisibility(View.GONE);
        videoEditBar = null;
    }

    //片段菜单
    private void onClickPartBar(View v) {
        VideoPart part = selectPart;
        // The part may have been deleted since the bar opened, so it must still be in the project.
        if (part == null || videoProject.indexOfVideoPart(part) < 0) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_hide) {
            hidePartBar();
            multipleTracksView.unSelectPart();
            selectPart = null;
        } else if (id == R.id.btn_copy) {
            // The copy goes right after the original; copying the part at index 2 inserts the
            // clone at index 3.
            multipleTracksView.addVideoPart(videoProject.indexOfVideoPart(part) + 1, part.clone());
            videoProject.updateTimeFormat();
        } else if (id == R.id.btn_del) {
            // selectPart is cleared before the delete so later bar clicks are ignored, and the
            // player is reinitialised afterwards since the part it played may be gone.
            hidePartBar();
            selectPart = null;
            multipleTracksView.delVideoPart(part);
            videoProject.updateTimeFormat();
            playView.reInitialize();
        } else if (id == R.id.btn_trim) {
            showPartPreview(part);
        } else if (id == R.id.btn_speed) {
            showSpeed(part);
        } else if (id == R.id.btn_rotate) {
            showFrameCrop(part);
        } else if (id == R.id.btn_flip) {
            // Flip and mirror toggle on each press and only change how the picture is scaled, so
            // no timeline rebuild is needed.
            part.setFlip(!part.isFlip());
            playView.updateVideoShowScale();
        } else if (id == R.id.btn_mirror) {
            part.setMirror(!part.isMirror());
            playView.updateVideoShowScale();
        } else if (id == R.id.btn_reversed) {
            reversePart(part);
        } else if (id == R.id.btn_mute) {
            // The engine has one volume for all video sound, the one the timeline's mute button
            // switches; a saved volume comes back on unmute.
            if (videoProject.getVideoVolume() > 0) {
                multipleTracksView.setLastVideoVolume(videoProject.getVideoVolume());
                videoProject.setVideoVolume(0);
            } else {
                // Without a saved volume (-1) unmute restores full volume 1; a project muted from
                // 0.6 comes back at 0.6.
                videoProject.setVideoVolume(multipleTracksView.getLastVideoVolume() == -1 ? 1 : multipleTracksView.getLastVideoVolume());
            }
            refreshTracks();
        } else if (id == R.id.btn_anim) {
            showPhotoAnims(part);
        } else if (id == R.id.btn_time) {
            showPhotoTime((ImageVideoPart) part);
        } else if (id == R.id.btn_filter) {
            showFilter(part);
        }
    }

    /**
     * Frame inside the part where the player stands, or 0 when the player is in another part, so
     * the panel then opens at the part's start.
     */
    private int frameInPart(VideoPart part) {
        return playView.getNowPart() == part ? playView.getNowPartFrameNumber() : 0;
    }

    private void showPartPreview(VideoPart part) {
        partPreviewView = new PartPreviewView(this);
        showPanel(partPreviewView);
        partPreviewView.setData(videoProject, part, frameInPart(part));
        partPreviewView.setListener(new PartPreviewView.PartPreviewListener() {
            @Override
            public void close() {
                closePanel();
            }

            @Override
            public void moveFrameNumber(int nowFrameNumber) {
                seekToFrame(nowFrameNumber);
            }

            @Override
            public void moveNowTime(String now) {
            }

            @Override
            public void onSplit() {
                // Both are read before closePanel, which sets partPreviewView to null; a non-null
                // result is inserted right after the original, for example after index 1 at index
                // 2.
                VideoPart part = partPreviewView.getVideoPart();
                VideoPart newPart = partPreviewView.split();
                if (newPart != null) {
                    videoProject.insertVideoPart(videoProject.indexOfVideoPart(part) + 1, newPart);
                }
                closePanel();
                refreshTracks();
            }

            @Override
            public void adjustDialSeek() {
            }
        });
    }

    private void showSpeed(VideoPart part) {
        SpeedView speedView = new SpeedView(this);
        showPanel(speedView);
        speedView.setData(videoProject, part, frameInPart(part));
        speedView.setListener(new SpeedView.SpeedViewListener() {
            @Override
            public void back() {
                closePanel();
            }

            @Override
            public void moveFrameNumber(int frameNumber) {
                seekToFrame(frameNumber);
            }

            @Override
            public void moveNowTime(String nowTimeStr) {
            }

            @Override
            public void adjustSpeed(float speed) {
                // A speed change alters the part's length, so the timeline and play position are
                // rebuilt on every change.
                refreshTracks();
            }
        });
    }

    private void showFrameCrop(VideoPart part) {
        VideoFrameCropView cropView = new VideoFrameCropView(this, part);
        showPanel(cropView);
        cropView.setOnFrameCropListener(new VideoFrameCropView.OnFrameCropListener() {
            @Override
            public void onBack() {
                closePanel();
            }

            // 0..1000 maps to -30..30 degrees
            @Override
            public void rotateZProgress(int progress) {
                // For example 500 gives 0 degrees and 250 gives -15; the X and Y sliders use the
                // same mapping.
                part.setRotateZCrop(progress / 1000f * 60 - 30);
                playView.updateVideoLocation();
            }

            @Override
            public void rotateXProgress(int progress) {
                part.setRotateXCrop(progress / 1000f * 60 - 30);
                playView.updateVideoLocation();
            }

            @Override
            public void rotateYProgress(int progress) {
                part.setRotateYCrop(progress / 1000f * 60 - 30);
                playView.updateVideoLocation();
            }

            @Override
            public void scaleProgress(int progress) {
                // Scale runs from 1 at progress 0 to 2 at 1000; for example 250 gives 1.25.
                part.setScaleCrop(1 + progress / 1000f);
                playView.updateVideoLocation();
            }

            @Override
            public void onClickFilp() {
                part.setFlip(!part.isFlip());
                playView.updateVideoShowScale();
            }

            @Override
            public void onClickMirror() {
                part.setMirror(!part.isMirror());
                playView.updateVideoShowScale();
            }

            @Override
            public void onClickRestore() {
                // Puts every crop value back to neutral, moves the sliders back with
                // syncSeekProgress and redraws both scale and location.
                part.setRotateZCrop(0);
                part.setRotateXCrop(0);
                part.setRotateYCrop(0);
                part.setScaleCrop(1);
                part.setFlip(false);
                part.setMirror(false);
                cropView.syncSeekProgress();
                playView.updateVideoShowScale();
                playView.updateVideoLocation();
            }
        });
    }

    private void reversePart(VideoPart part) {
        ReverseDialog dialog = new ReverseDialog(this, R.style.dialog);
        dialog.prepare(videoProject, part, new ReverseDialog.ReverseDialogListener() {
            @Override
            public void finish(String videoPath) {
                // The part now plays the reversed file from its first frame to its last.
                VideoPlayer player = new VideoPlayer();
                player.setSecondGrabberEnabled(DensityUtil.getScreenWidth(EditVideoActivity.this) >= 1080);
                player.setDataSource(videoPath);
                part.replaceVideoSource(player);
                // Same end rule as createPart: the last two frames are left out, so a file of 240
                // frames plays 0 to 238. The timeline is rebuilt because the frame count can
                // differ from before.
                part.setFrameRange(0, player.getFrameCount() - 2);
                refreshTracks();
            }

            @Override
            public void cancel() {
            }
        });
        dialog.show();
    }

    private void showPhotoAnims(VideoPart part) {
        PhotoAnimsView animsView = new PhotoAnimsView(this, part, videoProject);
        showPanel(animsView);
        animsView.setOnClickListener(closePanelListener);
        animsView.setListener(new PhotoAnimsAdapter.PhotoAnimsAdapterListener() {
            @Override
            public void onSelectAnim(VideoAnimRes res) {
                // A locked animation is not applied; the unlock is offered instead.
                if (res.getBuyMaterial() != null && res.getBuyMaterial().isLook()) {
                    rewardedHandler.showUesRewardedDialog(res);
                    return;
                }
                try {
                    for (VideoPart p : videoProject.getVideoParts()) {
                        // With select-all ticked every photo part gets a new builder of the chosen
                        // class, and the tapped part gets one whatever its type; a new instance is
                        // made per part rather than shared.
                        if (p == part || animsView.isSelectAll() && p instanceof ImageVideoPart) {
                            VideoAnimBuilder builder = res.getAnimClass().newInstance();
                            p.setVideoAnimBuilder(builder);
                            builder.builder(p);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Seeking to the same time redraws the frame with the new animation.
                playView.seekPlayTime(nowTime);
            }
        });
    }

    private void showPhotoTime(ImageVideoPart part) {
        PhotoTimeAdjustView timeView = new PhotoTimeAdjustView(this);
        showPanel(timeView);
        timeView.setData(videoProject, part);
        timeView.setBackListener(all -> {
            // Closing always rebuilds the tracks, since the photo's length may have changed.
            closePanel();
            refreshTracks();
        });
    }

    /**
     * part is the one photo of the photo bar; without it the filter goes to the part playing, or
     * to every part when the bar's "all" is ticked.
     */
    private void showFilter(VideoPart part) {
        boolean onePart = part != null;
        VideoPart target = onePart ? part : playView.getNowPart();
        // With no part under the play time and no photo given, no panel opens.
        if (target == null) {
            return;
        }
        // The target's current filter type picks the highlighted item: the position is reset to 0,
        // then set at each matching index, so the last match wins when several items share a type.
        GPUFilterType type = target.getVideoPartFilters().getFilterType();
        FilterItemMananger manager = FilterItemMananger.getInstance(this);
        FilterAdapter.IniSelectedPos(0);
        for (int i = 0; i < manager.getCount(); i++) {
            if (((FilterRes) manager.getRes(i)).getGpuFilterType() == type) {
                FilterAdapter.IniSelectedPos(i);
            }
        }
        filterBar = new FilterBar(this, videoProject.isUseVignette(), false, onePart, type);
        showPanel(filterBar);
        filterBar.setBackOnClickListener(closePanelListener);
        filterBar.setListener((isChecked, pos) -> {
            // Ticking the bar's "all" applies the item at pos to every part right away; unticking
            // changes nothing.
            if (isChecked) {
                setFilter(null, pos);
            }
        });
        filterBar.setFilterOnItemClickListener(new FilterAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View item, int pos) {
                // A photo's filter is marked with setAloneFilter(true) and goes only to that part;
                // otherwise it goes to all parts when select-all is on, else to the part playing
                // now.
                if (onePart) {
                    target.setAloneFilter(true);
                    setFilter(target, pos);
                } else {
                    setFilter(filterBar.isSelectAllVideo() ? null : playView.getNowPart(), pos);
                }
            }

            @Override
            public void onClickVignette(View item) {
                // The adjust panel works on all parts only when the bar was opened from the bottom
                // menu and select-all is on.
                showFilterAdjust(onePart ? target : playView.getNowPart(), !onePart && filterBar.isSelectAllVideo());
            }
        });
    }

    //part为null时给所有片段
    private void setFilter(VideoPart part, int pos) {
        // Each matching part rebuilds its filter chain for the new type; then the play view gets
        // the filter of the part playing now, which may not be one that changed.
        FilterRes res = (FilterRes) FilterItemMananger.getInstance(this).getRes(pos);
        for (VideoPart p : videoProject.getVideoParts()) {
            if (part == null || p == part) {
                p.getVideoPartFilters().setFilterType(res.getGpuFilterType()).buildFilters();
            }
        }
        updatePlayFilter();
    }

    private void updatePlayFilter() {
        VideoPart now = playView.getNowPart();
        if (now != null) {
            playView.setVideoFilter(now.getVideoPartFilters().getVideoFilter());
        }
    }

    private void showFilterAdjust(VideoPart part, boolean all) {
        // With no part to adjust, no panel opens.
        if (part == null) {
            return;
        }
        FilterAdjustBarView adjustView = new FilterAdjustBarView(this, videoProject.isUseVignette());
        showPanel(adjustView);
        adjustView.iniFilterAdjust(videoProject, part, all);
        adjustView.setListener(new FilterAdjustBarView.FilterAdjustBarListener() {
            @Override
            public void onDone() {
                closePanel();
            }

            @Override
            public void onUpdate() {
                updatePlayFilter();
            }

            @Override
            public void onBack() {
                closePanel();
            }
        });
    }

    private void showTransitions(VideoPart part) {
        pause();
        transitionsView = new TransitionsView(this, part, videoProject);
        showPanel(transitionsView);
        transitionsView.setOnClickListener(closePanelListener);
        // While a preview runs, the play button, touches on the progress layout and the panel's
        // clicks are switched off. When startPreviewTransitions returns false, endListener is run
        // at once, the same callback the preview calls at its end.
        transitionsView.setListener(res -> {
            multipleTracksView.updateMultipleTracks();
            playImage.setEnabled(false);
            progressLayout.setCanTouch(false);
            transitionsView.setCanClick(false);
            PreviewTransEndListener endListener = new PreviewTransEndListener(this, res);
            if (!playView.startPreviewTransitions(part, endListener)) {
                endListener.onPreviewTransEnd();
            }
        });
    }

    //底部菜单
    private void onClickBottomBar(View v) {
        // Does nothing until a project with parts is loaded, since every tool here works on it.
        if (videoProject == null || videoProject.getVideoPartCount() == 0) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_music) {
            showMaterial(StarVideoUMultipleTracksView.ViewType.MUSIC);
        } else if (id == R.id.btn_text) {
            showMaterial(StarVideoUMultipleTracksView.ViewType.TEXT);
        } else if (id == R.id.btn_sticker) {
            showMaterial(StarVideoUMultipleTracksView.ViewType.STICKER);
        } else if (id == R.id.btn_filter) {
            showFilter(null);
        } else if (id == R.id.btn_effects) {
            showEffects();
        } else if (id == R.id.btn_background) {
            BackgroundBar backgroundBar = new BackgroundBar(this);
            showPanel(backgroundBar);
            backgroundBar.setOnClik(closePanelListener);
            // Each picked background goes straight to the play view.
            backgroundBar.setResListener(res -> playView.changeBackground((BackgroundRes) res));
        }
    }

    //音乐、文字、贴纸
    private void showMaterial(StarVideoUMultipleTracksView.ViewType type) {
        // The field is set before showPanel so that addMusic, which calls this and then uses
        // editMaterialView, finds it; setProgress places the panel at the current play time.
        editMaterialView = new EditMaterialView(this);
        editMaterialView.initView(type);
        editMaterialView.initData(videoProject);
        editMaterialView.setListener(materialListener);
        showPanel(editMaterialView);
        editMaterialView.setShowVolumeProgress();
        editMaterialView.setProgress(nowTime);
    }

    private EditMaterialView.OnEditMusicListener materialListener = new EditMaterialView.OnEditMusicListener() {
        @Override
        public void onAudioProgressChange(int volume) {
            // Inverse of EditMaterialView.setShowVolumeProgress: below 50 the video is quieter,
            // from 50 the music is.
            if (volume < 50) {
                // For example 25 gives video 0.5 with music 1, 75 gives video 1 with music 0.5,
                // and 50 leaves both at 1.
                videoProject.setVideoVolume(volume / 50f);
                videoProject.setMusicVolume(1);
            } else {
                videoProject.setVideoVolume(1);
                videoProject.setMusicVolume(1 - (volume - 50) / 50f);
            }
            // The bar is redrawn from the stored volumes.
            editMaterialView.setShowVolumeProgress();
        }

        @Override
        public void changeCutEnable(boolean isEnabled) {
        }

        @Override
        public void onBack() {
            closePanel();
        }

        @Override
        public void onDel(TimeRange part) {
            // The music part leaves the project; its audio source is released only when no
            // remaining music part holds the same source object.
            if (part instanceof MusicPart) {
                MusicPart musicPart = (MusicPart) part;
                videoProject.removeMusicPart(musicPart);
                boolean unused = true;
                for (MusicPart other : videoProject.getMusicParts()) {
                    if (other.getAudioPart().getAudioSource() == musicPart.getAudioPart().getAudioSource()) {
                        unused = false;
                        break;
                    }
                }
                if (unused) {
                    musicPart.getAudioPart().getAudioSource().release();
                }
            } else if (part instanceof VideoSticker) {
                playView.delVideoSticker((VideoSticker) part);
            }
        }

        @Override
        public void onClickPart(TimeRange part) {
            // A sticker is selected on the play view, the player jumps to its start and the timing
            // panel opens over this one; other parts only move the player to their start.
            if (part instanceof VideoSticker) {
                playView.onClickPart((VideoSticker) part);
                seekToTime(part.getStartTime());
                showTouchStickerEdit((VideoSticker) part);
            } else if (part != null) {
                seekToTime(part.getStartTime());
            }
        }

        @Override
        public void onEditText(TimeRange part) {
            if (part instanceof AnimTextSticker) {
                showTextStyle((AnimTextSticker) part);
            }
        }

        @Override
        public void onAdd(StarVideoUMultipleTracksView.ViewType type) {
            pause();
            if (type == StarVideoUMultipleTracksView.ViewType.MUSIC) {
                SelectMusicView selectMusicView = new SelectMusicView(EditVideoActivity.this);
                showPanel(selectMusicView);
                selectMusicView.setOnClickListener(v -> {
                    // The chooser closes before the picker starts; the picked music comes back
                    // through onActivityResult and addMusic.
                    closePanel();
                    if (v.getId() == R.id.layout_music_localmusic) {
                        startActivityForResult(new Intent(EditVideoActivity.this, MusicFinderActivity.class), REQUEST_LOCAL_MUSIC);
                    } else if (v.getId() == R.id.layout_online_music) {
                        Intent intent = new Intent(EditVideoActivity.this, OnlineSoundActivity.class);
                        // The online screen gets the project duration under video_time.
                        intent.putExtra("video_time", videoProject.getDuration());
                        startActivityForResult(intent, REQUEST_ONLINE_MUSIC);
                    }
                });
            } else if (type == StarVideoUMultipleTracksView.ViewType.TEXT) {
                editText(null);
            } else if (type == StarVideoUMultipleTracksView.ViewType.STICKER) {
                showStickerSelect();
            }
        }

        @Override
        public void onPausePlay() {
            pause();
        }

        @Override
        public void moveToTime(long time) {
            seekToTime(time);
        }

        @Override
        public void moveFrameNumber(int frameNumber) {
            seekToFrame(frameNumber);
        }

        @Override
        public void cancelSelect() {
            playView.cancelSelectVideoSticker();
        }
    };

    /**
     * With a sticker, its text is edited; without, a new text sticker starts at the play time.
     */
    private void editText(AnimTextSticker sticker) {
        EditTextDialog dialog = new EditTextDialog(this, R.style.dialog);
        dialog.show();
        if (sticker != null) {
            dialog.setText(sticker.getCharSequence());
        }
        dialog.setOnClickListener(v -> {
            dialog.dismiss();
            CharSequence text = dialog.getText();
            // Cancel, or text that is null, empty or blank, leaves everything as it was.
            if (v.getId() != R.id.btn_done || text == null || text.toString().trim().equals("")) {
                return;
            }
            // An existing sticker only gets new text and is redrawn; a new one is added at the
            // play time at its own width, so its scale is 1, and its style panel opens.
            if (sticker != null) {
                sticker.changeTextContext(text.toString());
                playView.invalidate();
                return;
            }
            AnimTextSticker textSticker = new AnimTextSticker(this);
            textSticker.setTextContext(text.toString(), DefaultAnimText.class);
            addSticker(textSticker, textSticker.getWidth());
            showTextStyle(textSticker);
        });
    }

    private void showTextStyle(AnimTextSticker sticker) {
        AnimTextStyleView styleView = new AnimTextStyleView(this, sticker, videoProject);
        showPanel(styleView);
        styleView.setListener(new AnimTextStyleView.AnimTextStyleListener() {
            @Override
            public void onBack() {
                closePanel();
            }

            @Override
            public void onClickNum(String key) {
            }

            @Override
            public void onClickAnimt(String key) {
            }

            @Override
            public void onClickKey() {
                editText(sticker);
            }

            @Override
            public void onStartPreviewAnim(AnimTextSticker sticker, boolean byUser, AnimTextRes res) {
                // The preview runs the player over the sticker's start and end times through
                // playLaterPause.
                playView.playLaterPause(sticker.getStartTime(), sticker.getEndTime(), null);
            }

            @Override
            public void onUpdateTextStyle() {
                playView.invalidate();
            }
        });
    }

    private void showStickerSelect() {
        stickerSelectView = new StickerSelectView(this);
        showPanel(stickerSelectView);
        stickerSelectView.setHideClickListener(closePanelListener);
        stickerSelectView.setStickerOnClickListener(new StickerSelectGridFragment.OnStickerIconItemClickListener() {
            @Override
            public void onTemplateIconItemClick(WBRes res) {
                TouchVideoSticker sticker = createSticker(res);
                // A resource that gives no sticker, such as an image without a bitmap, leaves the
                // panel open.
                if (sticker == null) {
                    return;
                }
                closePanel();
                // Width is the resource's show width when it is a VideoStickerRes with a positive
                // one, else a third of the screen, for example 360 px on a 1080 px screen.
                int width = res instanceof VideoStickerRes && ((VideoStickerRes) res).getShowWidth() > 0
                        ? ((VideoStickerRes) res).getShowWidth() : DensityUtil.getScreenWidth(EditVideoActivity.this) / 3;
                addSticker(sticker, width);
                showTouchStickerEdit(sticker);
            }

            @Override
            public void onItemDelBtnClick(int pos) {
                stickerSelectView.removeDataDiySticker(pos);
            }

            @Override
            public void onItemAddClick() {
                // A photo is picked first; CutoutActivity cuts the sticker out of it.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // ACTION_GET_CONTENT can find no app to handle it; the exception is printed and
                // nothing opens.
                try {
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGiphySearchClick() {
            }
        });
    }

    private TouchVideoSticker createSticker(WBRes res) {
        // Webp and gif resources both become a TouchWebpVideoSticker from their file path; an
        // image resource becomes a plain TouchVideoSticker from its bitmap, or null without one;
        // any other type gives null.
        if (res instanceof WebpStickerRes) {
            return new TouchWebpVideoSticker(this, ((WebpStickerRes) res).getWebpPath());
        } else if (res instanceof GifStickerRes) {
            return new TouchWebpVideoSticker(this, ((GifStickerRes) res).getGifPath());
        } else if (res instanceof WBImageRes) {
            WBImageRes imageRes = (WBImageRes) res;
            Bitmap bitmap = imageRes.getLocalImageBitmap();
            if (bitmap == null) {
                return null;
            }
            TouchVideoSticker sticker = new TouchVideoSticker(this);
            sticker.setStickerBmp(bitmap);
            sticker.setImageType(imageRes.getImageType());
            sticker.setSrcFilePath(imageRes.getImageFileName());
            return sticker;
        }
        return null;
    }

    /**
     * Starts the sticker at the play time, centred on the picture at the given width, and puts it
     * into the project, the play view and the material rows.
     */
    private void addSticker(TouchVideoSticker sticker, int width) {
        int showWidth = playView.getShowWidth();
        int showHeight = playView.getShowHeight();
        sticker.setCanvasWidth(showWidth);
        sticker.setCanvasHeight(showHeight);
        sticker.setStartTime(nowTime);
        // Scale fits the sticker to the wanted width and the translation centres it: a 200 by 100
        // px sticker asked at 400 px on a 1000 by 800 picture gets scale 2 and moves to (300,
        // 300). A sticker reporting zero width keeps scale 1.
        float scale = sticker.getWidth() > 0 ? (float) width / sticker.getWidth() : 1f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((showWidth - sticker.getWidth() * scale) / 2f, (showHeight - sticker.getHeight() * scale) / 2f);
        StickerShowState state = new StickerShowState();
        state.matrix = matrix;
        state.startTime = nowTime;
        state.first = true;
        sticker.addStickerLocat(state);
        playView.addVideoSticker(sticker);
        // The material rows get the sticker only while that panel is open.
        if (editMaterialView != null) {
            editMaterialView.addVideoSticker(sticker);
            editMaterialView.firstShowAddVideoSticker(sticker);
        }
        playView.invalidate();
    }

    //贴纸、文字的时间段
    private void showTouchStickerEdit(VideoSticker sticker) {
        VideoPart part = playView.getNowPart();
        // The panel is set up with the part under the play time; without one nothing opens.
        if (part == null) {
            return;
        }
        touchStickerEditView = new EditorTouchStickerView(this);
        showPanel(touchStickerEditView);
        touchStickerEditView.setData(sticker, videoProject, part, nowTime, 1);
        touchStickerEditView.setListener(new EditorTouchStickerView.EditTouchStickerListener() {
            @Override
            public void cancelAddSticker(VideoSticker videoSticker) {
                // A cancelled sticker is removed through the material panel when it is open, so
                // its row goes too; otherwise it is removed from the play view only.
                closePanel();
                if (editMaterialView != null) {
                    editMaterialView.delPart(videoSticker);
                } else {
                    playView.delVideoSticker(videoSticker);
                }
            }

            @Override
            public void finishEdit(VideoSticker videoSticker) {
                closePanel();
                if (editMaterialView != null) {
                    editMaterialView.updatePart();
                }
            }

            @Override
            public void reTextEdit(AnimTextSticker animSticker) {
                editText(animSticker);
            }

            @Override
            public void moveNowTime(String timeStr) {
            }

            @Override
            public void moveFrameNumber(int frameNumber) {
                seekToFrame(frameNumber);
            }
        });
    }

    private TouchStickerView.TouchStickerListener stickerListener = new TouchStickerView.TouchStickerListener() {
        @Override
        public void onPause() {
            pause();
        }

        @Override
        public void onPlay() {
            play();
        }

        @Override
        public void selectSticker(VideoSticker videoSticker) {
            if (editMaterialView != null) {
                editMaterialView.selectVideoSticker(videoSticker);
            }
        }

        @Override
        public void onClickEidt(AnimTextSticker videoSticker) {
            editText(videoSticker);
        }

        @Override
        public void onCloseEidt(VideoSticker videoSticker) {
            // Closing a sticker on the picture deletes it: through the material panel when open,
            // else directly from the play view and the main timeline.
            if (editMaterialView != null) {
                editMaterialView.delPart(videoSticker);
            } else {
                playView.delVideoSticker(videoSticker);
                multipleTracksView.delPart(videoSticker);
            }
        }

        @Override
        public void updateStickerTime() {
            if (touchStickerEditView != null) {
                touchStickerEditView.updateStickerTime();
            }
        }
    };

    //特效：长按列表项在播放中画出一段
    private void showEffects() {
        effectView = new EffectView(this);
        showPanel(effectView);
        effectView.initData(videoProject, nowTime);
        effectView.setListener(new EffectView.EffectViewListener() {
            @Override
            public void changePartTime(long time) {
                seekToTime(time);
            }

            @Override
            public void moveFrameNumber(int frame) {
                seekToFrame(frame);
            }

            @Override
            public void refreshGPU() {
                playView.seekPlayTime(nowTime);
            }

            @Override
            public FramePart createFramePart(FramePart framePart) {
                return framePart.copy();
            }

            @Override
            public void back() {
                closePanel();
            }

            @Override
            public void onPausePlay() {
                pause();
            }
        });
        effectView.setFilterOnItemTouchListener(new OnItemTouchListener() {
            @Override
            public void itemLongClick(int paintType) {
                WBRes res = EffectItemMananger.getInstance(EditVideoActivity.this).getRes(paintType);
                // Each resource kind starts a part at the play time with zero length; touch
                // animations and frames are also added to the project here.
                TimeRange part = null;
                if (res instanceof FilterRes) {
                    part = playView.createEffectPart(((FilterRes) res).getGpuFilterType(), nowTime, nowTime);
                } else if (res instanceof TouchAnimRes) {
                    AbsTouchAnimPart animPart = playView.startFrameAnim(((TouchAnimRes) res).getaClass());
                    if (animPart != null) {
                        videoProject.addTouchAnimPart(animPart);
                    }
                    part = animPart;
                } else if (res instanceof FrameRes) {
                    FramePart framePart = playView.createFramePart((FrameRes) res, nowTime, nowTime);
                    videoProject.addFrameItem(framePart);
                    part = framePart;
                }
                // A resource of no known kind, or an animation that did not start, ends the long
                // press with nothing drawn.
                if (part == null) {
                    return;
                }
                effectView.setNowAddPart(part);
                effectView.setDoLongClick(true);
                effectView.itemLongClick();
                // Playback starts so the part covers the time played while the item is held;
                // itemUp ends it.
                play();
            }

            @Override
            public void itemUp(WBRes res) {
                // An up with no long press started, such as a short tap, does nothing.
                if (!effectView.isDoLongClick()) {
                    return;
                }
                pause();
                TimeRange part = effectView.getNowAddPart();
                effectView.setDoLongClick(false);
                effectView.itemUp();
                // Touch animations stop, filter parts are handed back to the play view with
                // changeEffectPart, and the frame is redrawn at the current play time.
                if (res instanceof TouchAnimRes) {
                    playView.stopFrameAnim();
                } else if (part instanceof FilterPart) {
                    playView.changeEffectPart((FilterPart) part);
                }
                playView.seekPlayTime(nowTime);
                // A locked effect may be tried, not kept: without the unlock it is taken out.
                if (res.getBuyMaterial() != null && res.getBuyMaterial().isLook()) {
                    lockedEffectPart = part;
                    rewardedHandler.showUesRewardedDialog(res);
                }
            }
        });
    }

    /**
     * Undoes an effect part by its type: a filter leaves the filter list, a touch animation both
     * the frame and animation lists, a frame the frame list; the effect panel, if open, drops it
     * too and the frame is redrawn.
     */
    private void removeEffectPart(TimeRange part) {
        if (part instanceof FilterPart) {
            videoProject.removeFilterPart((FilterPart) part);
        } else if (part instanceof AbsTouchAnimPart) {
            videoProject.removeFrameItem(part);
            videoProject.removeTouchAnimPart((AbsTouchAnimPart) part);
        } else if (part instanceof FramePart) {
            videoProject.removeFrameItem(part);
        }
        if (effectView != null) {
            effectView.cancelEffect(part);
        }
        playView.seekPlayTime(nowTime);
    }

    //导出
    private void export() {
        // Nothing is exported until a project with parts is loaded.
        if (videoProject == null || videoProject.getVideoPartCount() == 0) {
            return;
        }
        pause();
        VideoQualityDialog dialog = new VideoQualityDialog(this, videoProject, R.style.dialog);
        dialog.show();
        dialog.setOnClickListener(v -> {
            dialog.dismiss();
            // The project reaches the share screen through a static field of ShareVideoActivity
            // rather than the intent.
            ShareVideoActivity.videoProject = videoProject;
            Intent intent = new Intent(this, ShareVideoActivity.class);
            intent.putExtra(ShareVideoActivity.CODING_TYPE_KEY, ShareVideoActivity.CODING_TYPE_EDIT_VIDEO);
            // The share screen opens the editor again with this type, from the draft it stores.
            intent.putExtra("project_type_key", projectType == 4 ? 4 : 5);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Stores the current project as the newest memento of the held draft and sets
     * SysConfig.DRAFT_IS_REF; an unloaded or empty project is not saved.
     */
    void saveMementosToDraft() {
        if (videoProject == null || videoProject.getVideoPartCount() == 0) {
            return;
        }
        ProjectDraftHolder.ReplaceLatestMemento(videoProject);
        SysConfig.DRAFT_IS_REF = true;
    }

    void toMailFeedback(Activity activity) {
        SettingActivity.toMailFeedback(activity);
    }

    private void loadAdmobRewardedAD() {
        // The handler's callbacks tie ad results back to the editor: cancelWatermark removes the
        // mark from the play view, buy refreshes the transition and effect lists and keeps a tried
        // effect, cancelBuy takes back a transition or effect that was only tried.
        rewardedHandler = new RewardedHandler(this, new RewardedHandler.RewardedHandlerListener() {
            @Override
            public void onClickRight() {
            }

            @Override
            public void cancelWatermark() {
                Toast.makeText(EditVideoActivity.this, R.string.watermarks_have_been_removed, Toast.LENGTH_SHORT).show();
                if (playView != null) {
                    playView.cancelWatermark();
                }
            }

            @Override
            public void buy(BuyMaterial material) {
                if (transitionsView != null) {
                    transitionsView.update();
                }
                if (effectView != null) {
                    effectView.update();
                }
                lockedEffectPart = null;
            }

            @Override
            public void cancelBuy(BuyMaterial material) {
                // Only a transition whose resource carries this exact material is cancelled; the
                // timeline is rebuilt and the draft saved without it.
                if (transitionsView != null && transitionsView.getSelectTransRes() != null
                        && transitionsView.getSelectTransRes().getBuyMaterial() == material) {
                    transitionsView.cancelTransition();
                    refreshTracks();
                    saveMementosToDraft();
                }
                if (lockedEffectPart != null) {
                    removeEffectPart(lockedEffectPart);
                    lockedEffectPart = null;
                }
            }
        }, "YOUR_ADMOB_REWARDED_AD_UNIT_ID", "YOUR_FACEBOOK_PLACEMENT_ID", "YOUR_ADMOB_AD_UNIT_ID");
        rewardedHandler.loadRewardedAD();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs both the request code and the result code the other screen sets; a
        // gallery pick comes back through preferences, music through the finder screens' static
        // musicRes fields.
        if (requestCode == REQUEST_ADD_VIDEO && resultCode == StarVideoConfig.RESULT_OK) {
            String json = PreferencesUtil.getString(this, "Tag", "add_one_video_info_key");
            if (json != null && !json.equals("")) {
                addPart(new Gson().fromJson(json, VideoItemInfo.class));
            }
        } else if ((requestCode == REQUEST_LOCAL_MUSIC || requestCode == REQUEST_ONLINE_MUSIC) && resultCode == MusicFinderActivity.AUDIO) {
            // Which static field is read depends on the screen that was opened; both report
            // success with MusicFinderActivity.AUDIO.
            addMusic(requestCode == REQUEST_LOCAL_MUSIC ? MusicFinderActivity.musicRes : OnlineSoundActivity.musicRes);
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A picked image goes on to the cutout screen; its result then refreshes the sticker
            // panel's own stickers if that panel is still open.
            Intent intent = new Intent(this, CutoutActivity.class);
            intent.putExtra("uri", data.getData().toString());
            startActivityForResult(intent, REQUEST_CUTOUT);
        } else if (requestCode == REQUEST_CUTOUT && resultCode == CutoutActivity.DIY_STICKER_RESULT) {
            if (stickerSelectView != null) {
                stickerSelectView.addDataDiySticker();
            }
        }
    }

    private void addPart(VideoItemInfo info) {
        // Photo length comes from the same video_time extra as at load, 5 s by default.
        VideoPart part = createPart(info, getIntent().getIntExtra("video_time", 5) * 1000L);
        if (part == null) {
            return;
        }
        // The first part of an empty project is added directly and starts the player, since
        // runLoad skipped initPlayer when nothing was picked; later parts are appended at the end
        // of the timeline.
        if (videoProject.getVideoPartCount() == 0) {
            videoProject.addVideoPart(part);
            videoProject.updateTimeFormat();
            initPlayer();
            return;
        }
        multipleTracksView.addVideoPart(videoProject.getVideoPartCount(), part);
        videoProject.updateTimeFormat();
    }

    /**
     * The track plays from the play time to the end of the project (from the start when the play
     * time is at the end).
     */
    private void addMusic(MusicRes res) {
        if (res == null || videoProject == null || videoProject.getVideoPartCount() == 0) {
            return;
        }
        AudioPlayer musicPlayer = new AudioPlayer();
        musicPlayer.setDataSource(res.getMusicNativePath());
        AudioPart audioPart = new AudioPart(musicPlayer, res.getStartTime(), res.getEndTime());
        // Music starts at the play time unless that is within the last 500 ms; at 9800 ms of a
        // 10000 ms project it starts at 0. Either way it ends at the project's end.
        long start = nowTime < videoProject.getDuration() - 500 ? nowTime : 0;
        MusicPart musicPart = new MusicPart(audioPart, start, videoProject.getDuration());
        musicPart.setMusicRes(res);
        videoProject.addMusicPart(musicPart);
        // Opens the music panel when none is open, so editMaterialView is set before addAudio uses
        // it.
        if (editMaterialView == null) {
            showMaterial(StarVideoUMultipleTracksView.ViewType.MUSIC);
        }
        editMaterialView.addAudio(musicPart);
    }

    /**
     * Back closes the top panel, then the part bar; at last it keeps the draft and leaves.
     */
    private void onBack() {
        if (!panels.isEmpty()) {
            if (panels.get(panels.size() - 1) == editMaterialView) {
                // The material panel runs its own back handling instead of being popped directly.
                editMaterialView.back();
            } else {
                closePanel();
            }
            return;
        }
        if (partBarLayout.getVisibility() == View.VISIBLE) {
            hidePartBar();
            multipleTracksView.unSelectPart();
            return;
        }
        saveMementosToDraft();
        // delReverseVideo runs only on this exit, not when export finishes the activity.
        ReverseDialog.delReverseVideo();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        rewardedHandler.onResume();
        // The first resume starts the load; later ones restore GPU resources released in onPause,
        // and only when a project with parts exists.
        if (isCreate) {
            isCreate = false;
            runLoad();
        } else if (videoProject != null && videoProject.getVideoPartCount() > 0) {
            playView.refactorGPUResource();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        rewardedHandler.onPause();
        pause();
        // GPU resources are released under the same condition onResume uses to restore them.
        if (videoProject != null && videoProject.getVideoPartCount() > 0) {
            playView.releaseGPUResource();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        rewardedHandler.onDestroy();
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        // The player is stopped only when something was loaded into it.
        if (playView != null && videoProject != null && videoProject.getVideoPartCount() > 0) {
            playView.stop();
        }
        multipleTracksView.release();
        // With playView null, player callbacks posted after this find nothing to act on, as they
        // check it first.
        playView = null;
    }
}
