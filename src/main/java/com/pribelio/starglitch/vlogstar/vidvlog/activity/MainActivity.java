/*
 * Home screen that sends the user to the gallery in one of several modes, to settings and to the
 * tutorial, and drives ads, billing results and runtime permissions. onCreate first shows the
 * update dialog and preloads the back-press ad, then finishes at once if the launch repeats a
 * running task; otherwise it stores itself in the static mainAppActivity, wires the buttons and,
 * when PermissionsHelper.isMorHigher is true, attaches the permission helper. onResume checks that
 * helper until mPermissionsSatisfied becomes true, and refreshes the red dots from preferences.
 * onActivityResult hands every result to the billing and storage-permission handlers before its
 * own folder case. onDestroy works with the static field so that only the registered instance
 * closes the task's affinity.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.obmedex.proads.filebrowser.storage.StorageUtils;
import com.obmedex.proads.filebrowser.storage.StoragePermissionManager;
import com.privovik.glitchstarsdk.config.Utils;
import com.privovik.glitchstarsdk.init.BadMan;
import com.privovik.glitchstarsdk.removeads.IAPController;
import com.privovik.glitchstarsdk.removeads.RemoveAdsDialog;
import com.privovik.glitchstarsdk.updateapp.UpdateVersionDialog;
import com.privovik.glitchstarsdk.utilss.ActionUtils;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.framgent.FindVideoFragment;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.PermissionsHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.sysutillib.PreferencesUtil;

import vlog.star.apps.AdCenter;

public class MainActivity extends FragmentActivityTemplate implements PermissionsHelper.PermissionsListener {

    /**
     * Created only in setupPermissions or onPermissionsSatisfied; it stays null when isMorHigher
     * is false, and onResume treats a null helper as satisfied.
     */
    private PermissionsHelper mPermissionsHelper;
    /**
     * Also set true by onPermissionsFailed, so once it is true by any route, onResume never checks
     * again for this instance.
     */
    private boolean mPermissionsSatisfied = false; // If user has agreed to use all the permissions
    /**
     * Set in onCreate only after both duplicate-launch checks pass, cleared in onDestroy only by
     * the same instance, and read through getMainAppActivity.
     */
    public static MainActivity mainAppActivity;
    /**
     * Built once when the class loads, from the external storage root plus a hidden subfolder; the
     * trailing slash lets callers append a file name directly.
     */
    public static final String dir = Environment.getExternalStorageDirectory().getPath()+"/StarVideo/.music/" ;


    private View imgSetting;
    private View imgHelp;
    private View btnStart;
    private View btnStudio;
    private View settingRedDot;
    private View helpRedDot;

    /**
     * Only attaches the helper and sets the list; the check itself runs later, in onResume,
     * through checkPermissions.
     */
    private void setupPermissions() {
        mPermissionsHelper = PermissionsHelper.attach(this);

        mPermissionsHelper.setRequestedPermissions(
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.MOUNT_FORMAT_FILESYSTEMS,
                Manifest.permission.ACCESS_COARSE_LOCATION
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing sees the result first, then the base class, then the storage-permission manager;
        // each of them gets every request code, not just its own.
        funcHandleBilling(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        StoragePermissionManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        // Request 42 with RESULT_OK is read as a document-tree grant: its children are logged,
        // then a plain-text file is created in that tree and one fixed line is written into it.
        if (requestCode == 42 && resultCode == RESULT_OK) {
            Uri fileUri = data.getData();
            DocumentFile df = DocumentFile.fromTreeUri(this, fileUri);

            for (DocumentFile file : df.listFiles()) {
                Log.d("tag", "Found file " + file.getName() + " with size " + file.length());
            }

            DocumentFile targetFile = df.createFile("text/plain", "My Novel");

            try {
                OutputStream out = getContentResolver().openOutputStream(targetFile.getUri());
                // The inner finally closes the stream even when write throws; failures from
                // opening or writing are only printed, so the method still returns normally.
                try {
                    out.write("A long time ago...".getBytes());
                } finally {
                    out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These two lines run before the duplicate-launch checks, so they still run when the
        // activity finishes at once.
        UpdateVersionDialog.showDialogUpdate(this);
        loadPramExitApp();
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing instance was brought forward, so this
        // new one finishes before it touches the layout or the static field.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // A launcher MAIN intent arriving when this activity is not the task root means the task
        // already has another root; finishing here leaves that existing task in front.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        mainAppActivity = this;
        setContentView(R.layout.activity_home);

        btnStart = findViewById(R.id.btn_start);
        btnStudio = findViewById(R.id.btn_studio);
        imgSetting = findViewById(R.id.layout_setting);
        imgHelp = findViewById(R.id.layout_help);
        settingRedDot = findViewById(R.id.setting_red_dot);
        helpRedDot = findViewById(R.id.help_red_dot);


        imgSetting.setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));

        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, TutotialActivity.class);
                startActivity(intent);
            }
        });
        btnStart.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, VideoManageActivity.class);
            // The gallery_type_key extra picks the gallery's mode; Start and Studio differ only in
            // this value.
            intent.putExtra("gallery_type_key", VideoManageActivity.SHOW_VIDEO_MANAGE);
            startActivity(intent);

        });
        btnStudio.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, VideoManageActivity.class);
            intent.putExtra("gallery_type_key", VideoManageActivity.SHOW_STUDIO);
            startActivity(intent);

        });
        // The single-video tools open the gallery in their own mode; its confirm starts the tool.
        findViewById(R.id.btn_home_reverse).setOnClickListener(v -> startActivity(new Intent(this, VideoManageActivity.class).putExtra("gallery_type_key", FindVideoFragment.START_REVERSED_ACTIVITY)));
        findViewById(R.id.btn_home_speed).setOnClickListener(v -> startActivity(new Intent(this, VideoManageActivity.class).putExtra("gallery_type_key", FindVideoFragment.START_SPEED_ACTIVITY)));
        findViewById(R.id.btn_home_mp3).setOnClickListener(v -> startActivity(new Intent(this, VideoManageActivity.class).putExtra("gallery_type_key", FindVideoFragment.START_VIDEO_TO_MP3_ACTIVITY)));
        if (PermissionsHelper.isMorHigher()) {
            setupPermissions();
        }
        // A saved output folder that fails the writability check is reset: both PlayerConfig paths
        // and both stored preferences become empty, and a toast is shown. A null or empty folder
        // skips the check.
        String folder = PlayerConfig.filesDir;
        if (folder != null && !folder.equals("")) {
            if (!StorageUtils.isWritableDirectory(this, PlayerConfig.tempDir, folder)) {
                PlayerConfig.filesDir = "";
                PlayerConfig.tempDir = "";
                PreferencesUtil.putString(MainActivity.this, "select_folder_save_prefs_name", "select_folder_save_key", "");
                PreferencesUtil.putString(MainActivity.this, "select_folder_save_root_path", "select_folder_save_root_path_key", "");
                Toast.makeText(MainActivity.this, getResources().getString(R.string.no_sdcard_path_hint), Toast.LENGTH_LONG).show();
            }
        }
        Utils.initNativeAdMod(MainActivity.this, "ln_native_admob_home_act", "BannerAd@admob");
        showAds();
        ActionUtils.showRemoveAds(this, "fl_remove_ads");
    }

    @Override
    protected void onDestroy() {
        // The static field is cleared before super, only by the instance it holds. That instance
        // alone calls finishAffinity after super, which also closes the other activities of this
        // task's affinity.
        boolean isMain = mainAppActivity == this;
        if (isMain) {
            mainAppActivity = null;
        }
        RemoveAdsDialog.onDestroyBp();
        super.onDestroy();
        if (isMain) {
            finishAffinity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPermissionsFailed(String[] permissions) {
        // Failure is recorded the same way as success, so onResume stops rechecking for the rest
        // of this instance's life.
        mPermissionsSatisfied = true;
    }

    @Override
    public void onPermissionsSatisfied() {
        // Re-attaches and sets the same list as setupPermissions; that asks for nothing again.
        mPermissionsHelper = PermissionsHelper.attach(this);

        mPermissionsHelper.setRequestedPermissions(
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.MOUNT_FORMAT_FILESYSTEMS,
                Manifest.permission.ACCESS_COARSE_LOCATION
        );
    }

    /**
     * Cleared on the first onResume when SysConfig.isChina is false.
     */
    boolean isCreate = true;

    @Override
    protected void onResume() {
        super.onResume();

        // No check runs below M or once the flag is set. If checkPermissions returns false, the
        // flag stays false and the check repeats on every later resume.
        if (PermissionsHelper.isMorHigher() && !mPermissionsSatisfied) {
            if (mPermissionsHelper != null) {
                if (mPermissionsHelper.checkPermissions()) {
                    mPermissionsSatisfied = true;
                }
            } else {
                mPermissionsSatisfied = true;
            }
        }

        if (!SysConfig.isChina) {
            if (isCreate) {
                isCreate = false;

            }

        }

        // A missing preference reads as false, so each red dot stays visible until true is stored
        // under its key.
        boolean isClickSettingBtn = PreferencesUtil.getBoolean(this, "SETTING_RED_DOT", "SETTING_RED_DOT_KEY", false);
        settingRedDot.setVisibility(isClickSettingBtn ? View.GONE : View.VISIBLE);

        boolean isClickHelpBtn = PreferencesUtil.getBoolean(this, "HELP_RED_DOT", "HELP_RED_DOT_KEY", false);
        helpRedDot.setVisibility(isClickHelpBtn ? View.GONE : View.VISIBLE);

    }

    /**
     * Returns null before any instance passes the launch checks, and again after the registered
     * instance is destroyed.
     */
    public static MainActivity getMainAppActivity() {
        return mainAppActivity;
    }

    /**
     * Preloads the ad under the back_func tag that onBackPressed shows; skipped when
     * IAPController.getIAP returns true.
     */
    public void loadPramExitApp() {
        if (!IAPController.getIAP(MainActivity.this)) {
            AdCenter.loadAds(MainActivity.this, "back_func");
        }
    }

    /**
     * Forwards the result only when RemoveAdsDialog holds a billing processor; any exception is
     * printed and swallowed, so the rest of onActivityResult still runs.
     */
    public void funcHandleBilling(int requestCode, int resultCode, Intent data) {
        try {
            if (RemoveAdsDialog.getmBillingProcessor() != null) {
                RemoveAdsDialog.getmBillingProcessor().handleActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When getIAP is false and BadMan.isNetworkConnected is true, back shows the back_func ad
        // and does not finish here; in every other case the activity finishes directly.
        if (!IAPController.getIAP(MainActivity.this)) {
            if (BadMan.isNetworkConnected(MainActivity.this)) {
                AdCenter.showAds(MainActivity.this, "back_func");
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Wires the ad button and the view tagged btn_more_app to ActionUtils.
     */
    public void showAds() {
        ActionUtils.actionButtonAds(MainActivity.this);
        ActionUtils.actionMoreApp(MainActivity.this, "btn_more_app");
    }

}
