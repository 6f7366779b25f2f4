/*
 * Exports the shared static videoProject to a file, shows progress, and then offers the saved file
 * for sharing and playback. onCreate reads the coding and project types from the intent and wires
 * the buttons. The first onResume sizes the ad area and posts codeing(), which picks an ExportJob
 * by coding type and API level and attaches a RecorderListener. That listener drives the progress
 * UI, swaps in a fallback job on error and, on stop, reveals the share and play controls and
 * records the file in MediaStore. A non-null recorder means an export is running, and back then
 * asks for confirmation instead of leaving; videoProject must be set before this activity starts.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.FileProvider;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.obmedex.proads.filebrowser.storage.StoragePermissionManager;
import com.privovik.glitchstarsdk.config.Utils;
import com.privovik.glitchstarsdk.utilss.ActionUtils;
import com.privovik.glitchstarsdk.utilss.FBTracking;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.pribelio.starglitch.vlogstar.vidvlog.dialog.CustomDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.SaveProgressWidget;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.TagDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import common.sdk.core.banner.NativeBannerAd;
import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import common.sdk.core.nativead.NativeExpressAd;
import common.sdk.core.platform.SharePlatform;
import common.sdk.core.share.ShareUtil;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.ExportJob;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.RecorderListener;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.core.VideoRecorder2;
import mobi.alriro.ffplayerlib.core.VideoRecorder3;
import mobi.alriro.ffplayerlib.core.VideoResolution;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.tools.ConversionListener;
import mobi.alriro.ffplayerlib.tools.ReverseRecorder;
import mobi.alriro.ffplayerlib.tools.ReverseVideoEncoder;

import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.instatextview.textview.AndroidBug5497Workaround;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

public class ShareVideoActivity extends FragmentActivityTemplate {

    /**
     * Values for the CODING_TYPE_KEY intent extra. codeing() picks the export job by them, and
     * REVERSE and SPEED also make onDestroy release the project's media sources.
     */
    public static final int CODING_TYPE_EDIT_VIDEO = 1;
    public static final int CODING_TYPE_REVERSE = 2;
    public static final int CODING_TYPE_VIDEO_TO_MP3 = 3;
    public static final int CODING_TYPE_SPEED = 4;
    /**
     * Intent extra read in onCreate; a missing extra means CODING_TYPE_EDIT_VIDEO.
     */
    public static final String CODING_TYPE_KEY = "coding_type_key";
    /**
     * 当前处理中视频工程
     */
    public static Project videoProject;
    /**
     * True until the first onResume ends, so the ad layout sizing and the export start run once
     * and not on every return to this screen.
     */
    private boolean isCreate = true;
    /**
     * Acquired in each onResume and released in each onPause, so the lock is held only while the
     * activity is in front, including during an export.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Created on the thread that builds the activity, so its delayed runnables (export start,
     * delayed close in dialogCancel) run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Current export job. It is set in codeing() and cleared by the listener's stop(), by
     * dialogCancel's leave button and by onDestroy; while it is non-null, back and the back arrow
     * open dialogCancel.
     */
    private ExportJob recorder;
    private TextView processText;
    private TextView saveDoneText;
    private View shareContent;
    private ImageView play;
    private SaveProgressWidget saveProgress;
    private TextView saveProText;
    /**
     * Wall-clock time in milliseconds when the listener's start() ran.
     */
    private long start;
    private DecimalFormat df = new DecimalFormat("#0.0");
    private int codeType = CODING_TYPE_EDIT_VIDEO;
    /**
     * Passed back to EditVideoActivity under "project_type_key" when leaving; 5 when the intent
     * carries no such extra.
     */
    private int projectType = 5;
    private FrameLayout dialogLayout;
    /**
     * Non-null while a TagDialog sits in dialogLayout; for edit exports back then closes it
     * instead of leaving.
     */
    private TagDialog tagDialog;
    private FrameLayout adLayout;
    private ImageView adPreview;

    /**
     * Targets of the share buttons. The buttons wired in onCreate set only YOUTUBE, INSTAGRAM,
     * WHATSAPP and MORE.
     */
    private enum ShareType {
        YOUTUBE,
        INSTAGRAM,
        WHATSAPP,

        MORE,
        WEICHAT,
        WEIBO,
        YOUKU
    }

    /**
     * Last target chosen by a share button.
     */
    private ShareType type;

    private FrameLayout ad_View;
    private NativeBannerAd loadTTNativeBannerAD;
    private LinearLayout llAdd;

    /**
     * Binds the views and buttons, reads the coding and project types, hides the abroad share row
     * when needed and checks which editing features videoProject uses. The export itself does not
     * start here but from the first onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        funcTrackingAction();
        setContentView(R.layout.activity_share);
        // Back that comes through the dispatcher, not as a key event, takes the same way.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Reuses the key-event back logic; onKeyDown never reads its event argument, so
                // passing null is harmless there.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        // For Arabic the back arrow bitmap is replaced by a horizontally mirrored copy.
        if (SysConfig.isArabic) {
            setScaleBack();
        }
        Intent intent = getIntent();
        // getIntExtra falls back to CODING_TYPE_EDIT_VIDEO when the extra is missing.
        codeType = intent.getIntExtra(CODING_TYPE_KEY, CODING_TYPE_EDIT_VIDEO);
        if (intent != null) {
            projectType = intent.getIntExtra("project_type_key", 5);
        }
        // FULL_WAKE_LOCK keeps the screen at full brightness while held; only the lock object is
        // made here, and onResume takes it.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
        saveProgress = findViewById(R.id.save_progress_widget);
        adPreview = findViewById(R.id.ad_preview);
        shareContent = findViewById(R.id.share_content_layout);
        processText = findViewById(R.id.process_text);
        // Outside China the save-path label gets white text on a drawn background.
        if (!SysConfig.isChina) {
            processText.setTextColor(Color.WHITE);
            processText.setBackgroundResource(R.drawable.shape_share_path_text_bg);
        }
        saveDoneText = findViewById(R.id.txt_save_done);
        saveProText = findViewById(R.id.save_progress_text);
        TextView shareText = findViewById(R.id.text_share);
        play = findViewById(R.id.video_save_done_play);

        dialogLayout = findViewById(R.id.dialog);
        adLayout = findViewById(R.id.ad_layout);
        ad_View = findViewById(R.id.ad_view);
        llAdd = findViewById(R.id.ll_add);
        // Returning true consumes every touch on the path label, so taps never reach the views
        // beneath it.
        processText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The on-screen back arrow asks for confirmation during an export; otherwise it closes and
        // reopens the editor with the same project type. Unlike the back key, it does so for every
        // coding type.
        findViewById(R.id.gallery_bark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null) {
                    dialogCancel();
                } else {
                    finish();
                    Intent intent = new Intent(ShareVideoActivity.this, EditVideoActivity.class);
                    intent.putExtra("project_type_key", projectType);
                    ShareVideoActivity.this.startActivity(intent);
                }
            }
        });
        // Each share button stores its target in type and hands it to click(), which does nothing
        // while videoProject is null.
        findViewById(R.id.btn_share_youtube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.YOUTUBE;
                click(type);
            }
        });
        findViewById(R.id.btn_share_ins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.INSTAGRAM;
                click(type);

            }
        });
        findViewById(R.id.btn_share_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.WHATSAPP;
                click(type);

            }
        });
        findViewById(R.id.btn_share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.MORE;
                click(type);
            }
        });

        // The abroad share row is hidden for China builds and for MP3 exports, leaving only the
        // play control after saving.
        if (SysConfig.isChina || codeType == CODING_TYPE_VIDEO_TO_MP3) {
            findViewById(R.id.abroad_share_layout).setVisibility(View.GONE);
        }
        AndroidBug5497Workaround.assistActivity(this);
        Log.e("TAG", "AD广告 开始加载Facebook分享页广告");

        adPreview.setVisibility(View.VISIBLE);
        loadFacebookNativeAd();
        // Records which features the project uses: stickers, music, filters, trimmed parts and
        // vignette.
        if (videoProject != null) {
            boolean useSticker = false;
            if (videoProject.getVideoStickers() != null) {
                if (videoProject.getVideoStickers() != null && videoProject.getVideoStickers().size() != 0) {
                    useSticker = true;
                }
            }
            boolean useMusic = false;
            if (videoProject.getMusicPartCount() > 0) {
                useMusic = true;

            }
            boolean useFilter = false;
            boolean useTrim = false;
            for (VideoPart videoPart : videoProject.getVideoParts()) {
                if (videoPart.getVideoPartFilters().getVideoFilter() != null) {
                    useFilter = true;
                }
                // A part counts as trimmed when it doesn't start at frame 0 or its end index
                // differs from the source's frame count; with a 300-frame source, 0..300 is
                // untrimmed and 0..250 is trimmed.
                if (videoPart.getStartFrameIndex() != 0 || videoPart.getEndFrameIndex() != videoPart.getVideoSource().getFrameCount()) {
                    useTrim = true;
                }
            }
            boolean vignette = false;
            if (videoProject.isUseVignette()) {
                vignette = true;

            }

            Long videoDur = videoProject.getDuration();
            if (videoDur <= 30 * 1000) {
            } else if (videoDur <= 60 * 1000) {
            } else if (videoDur <= 180 * 1000) {
            } else if (videoDur <= 480 * 1000) {
            }
            VideoResolution resolution = videoProject.getResolution();
            if (resolution == VideoResolution.DPI_320) {
            } else if (resolution == VideoResolution.DPI_480) {
            } else if (resolution == VideoResolution.DPI_720) {
            } else if (resolution == VideoResolution.DPI_1080) {
            }
        }

        Utils.initNativeAdMod(this,"ln_native_admob_share_act","BannerAd@admob");
        ActionUtils.actionShowMainAct(this);
        ActionUtils.showRemoveAds(this,"fl_remove_ads_share_act");
    }

    /**
     * Tries to create a banner class by name through reflection; whether the class exists or not,
     * it ends in loadFacebookNativeAd(). The ad view is cleared and shown first.
     */
    private void loadTTNativeBannerAd() {
        adPreview.setVisibility(View.GONE);
        ad_View.setVisibility(View.VISIBLE);
        ad_View.removeAllViews();
        try {
            Class<?> aClass = Class.forName("nobo.svideop.toutiaoad.TTNativeBannerAD");
            Constructor<?> constructor = aClass.getConstructor();
            Object newInstance = constructor.newInstance();
            loadFacebookNativeAd();
        } catch (Exception e) {
            e.printStackTrace();
            loadFacebookNativeAd();
        }

    }

    /**
     * Creates an ad class by name. If the instance is a NativeExpressAd, it is initialised with
     * the preview and ad layouts, loaded, and its view added to adLayout. A missing class, another
     * type or any exception falls back to loadFacebookNativeAd().
     */
    private void loadTenXunNativeAd() {
        llAdd.setVisibility(View.GONE);
        try {
            Class<?> aClass = Class.forName("nobo.svideop.tencentad.advertisement.TencentNativeForAD");
            Constructor<?> constructor = aClass.getConstructor();
            Object newInstance = constructor.newInstance();
            if (newInstance instanceof NativeExpressAd) {
                NativeExpressAd tencentNativeForAD = (NativeExpressAd) newInstance;
                tencentNativeForAD.init(this, 330, 340, adPreview, adLayout);
                tencentNativeForAD.loadAd();
                View nativeExpressADView = tencentNativeForAD.getAdView();
                adLayout.addView(nativeExpressADView);
            } else {
                loadFacebookNativeAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadFacebookNativeAd();
        }

    }

    /**
     * Hides the preview and resizes it to 300 by 250 dp, converted to pixels for this screen and
     * centred. The cast assumes the preview's parent is a FrameLayout.
     */
    private void loadNativeAd() {
        adPreview.setVisibility(View.GONE);
        Bitmap img_ad_preview = BitmapUtil.getImageFromAssets(this.getResources(), "ad/img_share_ad_bj_zh.png");
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adPreview.getLayoutParams();
        layoutParams.width = DensityUtil.dip2px(this, 300.0F);
        layoutParams.height = DensityUtil.dip2px(this, 250.0F);
        layoutParams.gravity = Gravity.CENTER;
        adPreview.setLayoutParams(layoutParams);
    }

    /**
     * Mirrors the back arrow: scale (-1, 1) sends pixel x to -x, and postTranslate by the width
     * moves it to width - x. In a 48-pixel-wide image, x = 10 lands at 38.
     */
    private void setScaleBack() {
        ImageView imageView = findViewById(R.id.share_back);


        Bitmap src = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        // The copy has the source's size and config, so the flipped drawing fills it exactly.
        Bitmap bmp = Bitmap.createBitmap(src.getWidth(), src
                .getHeight(), src.getConfig());
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(src.getWidth(), 0);
        canvas.drawBitmap(src, matrix, paint);
        imageView.setImageBitmap(bmp);
    }

    /**
     * Confirmation shown while an export runs. onClickLeft stops the job, shows the process dialog
     * and closes after a delay, reopening the editor for edit exports. onClickRight only dismisses
     * the dialog, so the export goes on.
     */
    protected void dialogCancel() {
        final CustomDialog customDialog = new CustomDialog(this);
        customDialog.setNoContent(getResources().getString(R.string.share_exit_is_save));
        customDialog.setDelete(getResources().getString(R.string.cancel));
        customDialog.setCancel(getResources().getString(R.string.yes));
        customDialog.getTitle().setVisibility(View.GONE);
        customDialog.getContent().setVisibility(View.GONE);
        customDialog.getNoContent().setVisibility(View.VISIBLE);
        customDialog.show();
        customDialog.setOnClickCancelAndDeleteListener(
                new CustomDialog.OnClickCancelAndDeleteListener() {
                    @Override
                    public void onClickLeft(View view) {
                        // onFinish() ends the running job. Clearing recorder makes back and the
                        // back arrow leave directly during the wait instead of reopening this
                        // dialog.
                        if (recorder != null) {
                            recorder.onFinish();
                        }
                        recorder = null;
                        customDialog.dismiss();
                        showProcessDialog();
                        // The process dialog stays up for 3000 ms before the activity closes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                                finish();
                                // 1 is CODING_TYPE_EDIT_VIDEO, so only edit exports return to the
                                // editor; the others just close.
                                if (codeType == 1) {
                                    Intent intent = new Intent(ShareVideoActivity.this, EditVideoActivity.class);
                                    intent.putExtra("project_type_key", projectType);
                                    ShareVideoActivity.this.startActivity(intent);
                                }
                            }
                        }, 3000);
                    }


                    @Override
                    public void onClickRight(View view) {
                        customDialog.dismiss();
                    }
                }
        );
    }

    /**
     * Takes the wake lock on every resume. Only on the first resume does it size adLayout and
     * schedule the export.
     */
    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        if (isCreate) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
            // The height budget is the screen height, minus 50 dp when a navigation bar exists.
            int dpi = DensityUtil.getScreenHeight(this);
            if (DensityUtil.hasNavigationBar(this)) {
                dpi -= DensityUtil.dip2px(this, 50.0F);
                layoutParams.bottomMargin = DensityUtil.dip2px(this, 50.0F);
            }
            // Adds 10 dp on top: 60 dp in all with a navigation bar, or the layout's own margin
            // plus 10 dp without one.
            layoutParams.bottomMargin += DensityUtil.dip2px(this, 10.0F);
            // adLayout gets 420/800 of the budget, truncated to whole pixels; a 1600 px screen
            // without a bar gives 840 px.
            layoutParams.height = (int) (dpi * 420 / 800.0f);
            adLayout.setLayoutParams(layoutParams);

            // Export starts 100 ms later on the main thread. The save path label is filled after
            // codeing() returns, and only when videoProject is non-null.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    codeing();

                    if (processText != null) {
                        if (videoProject != null) {
                            processText.setText("Save to : " + videoProject.getSaveVideoPath());
                        }
                    }
                }
            }, 100);
        }
        // Cleared after the first pass, so later resumes, such as coming back from a share app,
        // neither restart the export nor resize the layout.
        isCreate = false;

    }

    /**
     * Releases the lock taken in onResume; each resume is paired with a pause, so acquire and
     * release stay balanced.
     */
    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
        if (recorder != null) {
        }
    }

    /**
     * Ends and drops any running job. For REVERSE and SPEED exports it also releases the project's
     * media sources through release(), and it destroys the banner ad if one was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recorder != null) {
            recorder.onFinish();
        }
        recorder = null;
        if (codeType == CODING_TYPE_REVERSE || codeType == CODING_TYPE_SPEED) {
            release();
        }
        if (loadTTNativeBannerAD != null) {
            loadTTNativeBannerAD.onDestroy();
        }
    }

    /**
     * 释放资源
     */
    private void release() {
        // With no project there is nothing to release.
        if (videoProject == null) {
            return;
        }
        // Several parts can come from one VideoPlayer. Collecting distinct sources first (indexOf
        // uses equals) releases each player once, even when three parts are cut from one clip.
        List<VideoPlayer> list = new ArrayList<>();
        for (VideoPart part : videoProject.getVideoParts()) {
            if (list.indexOf(part.getVideoSource()) < 0) {
                list.add(part.getVideoSource());
            }
        }
        for (VideoPlayer player : list) {
            player.release();
        }
        // The parts are cleared only after their players are released, leaving the static project
        // without video parts.
        videoProject.getVideoParts().clear();
        if (videoProject.getMusicPartCount() > 0) {
            for (MusicPart audioPart : videoProject.getMusicParts()) {
                // For each music part only the source of its first AudioPart is released, and only
                // when that list is non-empty.
                if (audioPart.getAudioParts() != null && audioPart.getAudioParts().size() > 0) {
                    audioPart.getAudioParts().get(0).getAudioSource().release();
                }
            }
            videoProject.getMusicParts().clear();
        }
        // The sticker list may be null; when present, each sticker is released and the list
        // emptied.
        if (videoProject.getVideoStickers() != null) {
            if (videoProject.getVideoStickers().size() > 0) {
                for (VideoSticker sticker : videoProject.getVideoStickers()) {
                    sticker.release();
                }
            }
            videoProject.getVideoStickers().clear();
        }
    }

    /**
     * Called from onCreate before the layout is set, so the event is logged once per creation of
     * this screen.
     */
    public void funcTrackingAction() {
        FBTracking.LogEventFireBase(this, "Share Video Activity", "Show Activity", "Done");
    }

    /**
     * Hands the saved file path to ShareUtil for the chosen platform. MORE instead builds an
     * ACTION_SEND intent with a content URI, and nothing happens while there is no project.
     */
    private void click(ShareType type) {
        if (videoProject == null) {
            return;
        }
        switch (type) {
            case INSTAGRAM:
                PreferencesUtil.getString(this, "sysconfig", "hashtag");
                ShareUtil.share(this, SharePlatform.INSTAGRAM, "", "", videoProject.getSaveVideoPath());
                break;
            case WHATSAPP:
                ShareUtil.share(this, SharePlatform.WHATSAPP, "", "", videoProject.getSaveVideoPath());
                break;
            case YOUTUBE:
                // YouTube alone gets a fixed hashtag text; the other platforms get empty texts.
                ShareUtil.share(this, SharePlatform.YOUTUBE, "", "#sampleclipstudio #videoshop #VivaVideo #Musical.ly #followme", videoProject.getSaveVideoPath());
                break;
            case WEIBO:
                ShareUtil.share(this, SharePlatform.WEIBO, "", "", videoProject.getSaveVideoPath());
                break;
            case YOUKU:
                ShareUtil.share(this, SharePlatform.YOUKU, "", "", videoProject.getSaveVideoPath());
                break;
            case WEICHAT:
                ShareUtil.share(this, SharePlatform.WECHAT, "", "", videoProject.getSaveVideoPath());
                break;

            case MORE:
                try {
                    File file = new File(videoProject.getSaveVideoPath());
                    // getUriForFile throws IllegalArgumentException when the authority or the
                    // file's location doesn't match a declared FileProvider; the catch only prints
                    // it.
                    Uri contentUri = FileProvider.getUriForFile(this, "com.pribelio.starglitch.vlogstar.vidvlog.fileprovider", file);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    // The read grant lets the receiving app open the content URI. setFlags
                    // replaces all earlier flags on the intent.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the export job and attaches the progress listener. Edit and speed exports use
     * VideoRecorder3 on API 21+, VideoRecorder2 on 18–20 and VideoRecorder below that. Reverse
     * uses ReverseVideoEncoder on 18+ and ReverseRecorder below. Any exception here is only
     * printed.
     */
    private void codeing() {
        try {
            // Skipped when onError has already put a fallback job in recorder, so the retry only
            // attaches a new listener to that job.
            if (recorder == null) {
                if (Build.VERSION.SDK_INT >= 21) {
                    if (codeType == CODING_TYPE_EDIT_VIDEO || codeType == CODING_TYPE_SPEED) {
                        recorder = new VideoRecorder3(videoProject);
                        if (codeType == CODING_TYPE_EDIT_VIDEO) {
                            // Only edit exports pass the project to
                            // ProjectDraftHolder.ReplaceLatestMemento; speed exports skip it.
                            ProjectDraftHolder.ReplaceLatestMemento(videoProject);
                        }

                    } else if (codeType == CODING_TYPE_REVERSE) {
                        // Reverse works on the first video part only; music part 0 is read only
                        // when at least one music part exists, otherwise null is passed.
                        VideoPart videoPart = videoProject.getVideoPart(0);
                        MusicPart audioPart = null;
                        if (videoProject.getMusicPartCount() > 0) {
                            audioPart = videoProject.getMusicPart(0);
                        }
                        recorder = new ReverseVideoEncoder(videoProject, videoPart, audioPart);
                    }
                } else if (Build.VERSION.SDK_INT >= 18) {
                    if (codeType == CODING_TYPE_EDIT_VIDEO || codeType == CODING_TYPE_SPEED) {
                        recorder = new VideoRecorder2(videoProject);
                        if (codeType == CODING_TYPE_EDIT_VIDEO) {
                            ProjectDraftHolder.ReplaceLatestMemento(videoProject);
                        }
                    } else if (codeType == CODING_TYPE_REVERSE) {
                        VideoPart videoPart = videoProject.getVideoPart(0);
                        MusicPart audioPart = null;
                        if (videoProject.getMusicPartCount() > 0) {
                            audioPart = videoProject.getMusicPart(0);
                        }
                        recorder = new ReverseVideoEncoder(videoProject, videoPart, audioPart);
                    }
                } else {
                    if (codeType == CODING_TYPE_EDIT_VIDEO || codeType == CODING_TYPE_SPEED) {
                        VideoRecorder videoRecorder = new VideoRecorder(videoProject);
                        if (codeType == CODING_TYPE_EDIT_VIDEO) {
                            ProjectDraftHolder.ReplaceLatestMemento(videoProject);
                        }
                        recorder = videoRecorder;
                    } else if (codeType == CODING_TYPE_REVERSE) {
                        VideoPart videoPart = videoProject.getVideoPart(0);
                        MusicPart audioPart = null;
                        if (videoProject.getMusicPartCount() > 0) {
                            audioPart = videoProject.getMusicPart(0);
                        }
                        recorder = new ReverseRecorder(videoProject, videoPart, audioPart);
                    }
                }

                // Checked after the API branches, so an MP3 export gets ConversionListener at any
                // API level.
                if (codeType == CODING_TYPE_VIDEO_TO_MP3) {
                    recorder = new ConversionListener(videoProject);
                }
            }
            // If codeType matches none of the four values, recorder is still null and this call
            // throws NullPointerException, which the catch prints.
            recorder.onEvent(new RecorderListener() {
                // Per-listener start time used for the duration logged in stop().
                long sTime;

                // The raw value goes to the progress widget, and the label treats 1000 as 100%.
                // For example, 500 becomes 500/1000*100 = 50.0, shown as "50.00%". ROUND_UP rounds
                // away from zero at the second decimal, so any float remainder bumps the last
                // digit.
                @Override
                public void codingProgress(int msec) {
                    saveProgress.setProgress(msec);
                    BigDecimal b = new BigDecimal((float) msec / 1000 * 100);
                    float f1 = b.setScale(2, BigDecimal.ROUND_UP).floatValue();
                    saveProText.setText(String.format(Locale.US, "%.2f", f1) + "%");

                }

                // Replaces a failed MediaCodec job with its fallback and calls codeing() again,
                // which keeps the new recorder and attaches a fresh listener. Any other job just
                // returns: the UI stays in progress mode and recorder stays set.
                @Override
                public void onError() {
                    Log.i("MyData", "recorder  onError");
                    // Once, from the MediaCodec encoders to the FFmpeg recorder of the same job.
                    if (recorder instanceof VideoRecorder3 || recorder instanceof VideoRecorder2) {
                        recorder = new VideoRecorder(ShareVideoActivity.videoProject);
                    } else if (recorder instanceof ReverseVideoEncoder) {
                        recorder = new ReverseRecorder(videoProject, videoProject.getVideoPart(0), videoProject.getMusicPartCount() > 0 ? videoProject.getMusicPart(0) : null);
                    } else {
                        return;
                    }
                    codeing();
                }


                // Shows 0.0% and stamps both start times; sTime belongs to this listener and start
                // to the activity.
                @Override
                public void start() {
                    start = System.currentTimeMillis();
                    saveProgress.start();
                    saveProText.setText("0.0%");
                    sTime = System.currentTimeMillis();
                }

                // Ends the export. It hides the progress UI, shows the share content and play
                // button, records the file in MediaStore and finally clears recorder.
                @Override
                public void stop() {
                    Log.i("MyData", "Recorder Time : " + (System.currentTimeMillis() - sTime));
                    Toast.makeText(VideoApplication.context, R.string.save_done, Toast.LENGTH_LONG).show();
                    SysConfig.WORK_IS_REF = true;
                    if (!SysConfig.isChina) {
                        processText.setVisibility(View.GONE);
                    }
                    saveProText.setVisibility(View.GONE);
                    saveProgress.stop();
                    shareContent.setVisibility(View.VISIBLE);
                    play.setVisibility(View.VISIBLE);
                    // Opens the saved file in an external player, typed audio for MP3 exports and
                    // video otherwise; any failure, including no matching app, is only printed.
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentPlay = new Intent(Intent.ACTION_VIEW);
                            if (videoProject.getSaveVideoPath() != null) {

                                File file = new File(videoProject.getSaveVideoPath());
                                try {
                                    Uri uri = FileProvider.getUriForFile(ShareVideoActivity.this, "com.pribelio.starglitch.vlogstar.vidvlog.fileprovider", file);
                                    // Below API 23 a plain file URI replaces the content URI.
                                    // getUriForFile still runs first, so a path outside the
                                    // provider's roots throws even there and nothing opens.
                                    if (Build.VERSION.SDK_INT < 23) {
                                        uri = Uri.fromFile(file);
                                    }
                                    intentPlay.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    if (codeType == CODING_TYPE_VIDEO_TO_MP3) {
                                        intentPlay.setDataAndType(uri, "audio/*");
                                    } else {
                                        intentPlay.setDataAndType(uri, "video/*");
                                    }
                                    startActivity(intentPlay);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // Assumes a non-null save path; an empty one skips the label and the
                    // MediaStore entry.
                    if (!videoProject.getSaveVideoPath().isEmpty()) {
                        if (SysConfig.isChina) {
                            saveDoneText.setVisibility(View.GONE);
                        } else {
                            saveDoneText.setText("Save to ：" + videoProject.getSaveVideoPath());
                        }
                        try {
                            // Inserts a MediaStore row whose DATA column points at the file, with
                            // its duration and MIME type, into the audio table for MP3 exports and
                            // the video table otherwise. This lets media apps list the file, and
                            // insert failures are only printed.
                            ContentValues videoValues = new ContentValues();
                            videoValues.put(MediaStore.MediaColumns.DATA, videoProject.getSaveVideoPath());
                            videoValues.put(MediaStore.Video.Media.DURATION, videoProject.getDuration());

                            if(codeType == CODING_TYPE_VIDEO_TO_MP3){
                                videoValues.put(MediaStore.Files.FileColumns.MIME_TYPE, "audio/aac");
                            }else{
                                videoValues.put(MediaStore.Files.FileColumns.MIME_TYPE, "video/mp4");
                            }

                            getContentResolver().insert(codeType == CODING_TYPE_VIDEO_TO_MP3 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoValues);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        long time = (System.currentTimeMillis() - start);
                    }

                    // Clearing recorder marks the export as done, so back and the back arrow now
                    // leave instead of opening dialogCancel.
                    ShareVideoActivity.this.recorder = null;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * During an export, back opens dialogCancel. Afterwards non-edit exports just finish, while
     * edit exports first close an open tag dialog and otherwise finish and reopen
     * EditVideoActivity. Returns false for every key, back included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (recorder != null) {
                dialogCancel();
            } else {
                if (codeType != CODING_TYPE_EDIT_VIDEO) {
                    finish();
                } else {
                    if (tagDialog != null) {
                        removeTag();
                    } else {
                        finish();
                        Intent intent = new Intent(this, EditVideoActivity.class);
                        intent.putExtra("project_type_key", projectType);
                        ShareVideoActivity.this.startActivity(intent);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds one TagDialog to dialogLayout. Its copy button puts the tag text on the clipboard (the
     * content ClipboardManager above API 11, the older text one otherwise), shares to Instagram
     * and closes the dialog. A tap on the dialog root only closes it.
     */
    private void addTag() {
        if (tagDialog == null) {
            tagDialog = new TagDialog(ShareVideoActivity.this);
            dialogLayout.addView(tagDialog);
            tagDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.btn_dialog_copy) {
                        if (Build.VERSION.SDK_INT > 11) {
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("share_ins", tagDialog.getTag());
                            clipboardManager.setPrimaryClip(clipData);
                        } else {
                            android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            clipboardManager.setText(tagDialog.getTag());
                        }
                        ShareUtil.share(ShareVideoActivity.this, SharePlatform.INSTAGRAM, "", "", videoProject.getSaveVideoPath());
                        removeTag();

                    } else if (id == R.id.root_dialog) {
                        removeTag();
                    }
                }
            });
        }
    }

    /**
     * Starts the dialog's end animation and removes it after getDelay() ms. tagDialog is cleared
     * only when that removal runs, so back keeps routing here until then.
     */
    private void removeTag() {
        if (tagDialog != null) {
            tagDialog.endAnimation();
            // new Handler() binds to the calling thread's looper, which is the main thread for
            // these UI callbacks.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogLayout.removeView(tagDialog);
                    tagDialog = null;
                }
            }, tagDialog.getDelay());
        }
    }

    /**
     * Returns the millisecond clock with type put in front when given; "video" at a clock of 12345
     * gives "video12345", and null gives "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Runs the default handling, then forwards every result to StoragePermissionManager, whatever
     * the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StoragePermissionManager.getInstance().onActivityResult(this, requestCode, resultCode, data);

    }

    private void loadAdmobNativeAd() {
    }

    private void loadFacebookNativeAd() {

    }
    private void loadAd(NativeAd nativeAd) {

    }
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd) {

    }
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

    }
}
