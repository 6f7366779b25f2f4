/*
 * Builds the settings screen, where each row starts an action or shows a value. onCreate fills the
 * rows (save path, app version), hooks row clicks to mail, store-rating, social-link and
 * folder-picker actions, and then hides sections by region flags. The folder picker is started
 * with request code 210, and onActivityResult takes its answer and writes the chosen folder into
 * PlayerConfig and preferences. PlayerConfig's static fields are shared with the rest of the app,
 * so a folder chosen here changes where other screens save their output.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmedex.proads.filebrowser.FolderChoosActivity;
import com.privovik.glitchstarsdk.config.Utils;
import com.privovik.glitchstarsdk.utilss.FBTracking;
import com.pribelio.starglitch.vlogstar.vidvlog.R;

import mobi.alriro.ffplayerlib.player.PlayerConfig;
import nobo.svideop.lib.activity.FragmentActivityTemplate;
import nobo.svideop.lib.rate.RateUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;
import nobo.svideop.lib.sysutillib.AppInstallChecker;

public class SettingActivity extends FragmentActivityTemplate {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        funcTrackingAction();
        setContentView(R.layout.activity_setting);

        // For Arabic the back arrow is redrawn mirrored so it points the right way in a
        // right-to-left layout.
        if (SysConfig.isArabic) {
            setScaleBack();
        }

        findViewById(R.id.btn_set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        int textViewIds[] = new int[]{
                R.id.setting_text,
                R.id.txt_general,
                R.id.title_txt_hashtag,
                R.id.title_txt_feedback,
                R.id.title_txt_rate,
                R.id.title_txt_path,

                R.id.txt_follow_us,
                R.id.title_txt_youtube,
                R.id.title_txt_instagram,

                R.id.txt_others,
                R.id.title_txt_version,
        };

        for (int id : textViewIds) {
            setTextFace(id);
        }

        pathTxt = findViewById(R.id.txt_path);
        // The default save path is the external storage root plus PlayerConfig.cacheDir. A
        // non-empty PlayerConfig.filesDir, set by an earlier folder choice, replaces it.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PlayerConfig.cacheDir;
        if (PlayerConfig.filesDir != null && !PlayerConfig.filesDir.equals("")) {
            path = PlayerConfig.filesDir;
        }
        pathTxt.setText(path);

        TextView versionTxt = findViewById(R.id.txt_version);
        versionTxt.setText(getVersion());

        findViewById(R.id.btn_instagram_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the app is installed, the link is first sent to that package. If that launch
                // throws, it is sent again with no package, so any handler for the URL can open
                // it. If the app is missing, the link is sent with no package straight away.
                if(AppInstallChecker.isInstagramInstalled(SettingActivity.this)){
                    try {
                        Uri uri = Uri.parse("http://instagram.com/_u/example_profile");
                        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                        likeIng.setPackage("com.instagram.android");
                        startActivity(likeIng);
                    } catch (Exception e) {
                        Uri uri = Uri.parse("http://instagram.com/_u/example_profile");
                        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(likeIng);
                    }
                }else{
                    Uri uri = Uri.parse("http://instagram.com/_u/example_profile");
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(likeIng);
                }
            }
        });

        findViewById(R.id.btn_youtube_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three-way launch as the Instagram row, aimed at the YouTube package.
                if(AppInstallChecker.isYoutubeInstalled(SettingActivity.this)){
                    try {
                        Uri uri = Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/featured?disable_polymer=1");
                        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                        likeIng.setPackage("com.google.android.youtube");
                        startActivity(likeIng);
                    } catch (Exception e) {
                        Uri uri = Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/featured?disable_polymer=1");
                        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(likeIng);
                    }
                }else{
                    Uri uri = Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/featured?disable_polymer=1");
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(likeIng);
                }
            }
        });

        findViewById(R.id.btn_rate_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RateUtil.rateApp(SettingActivity.this);
            }
        });

        findViewById(R.id.btn_feedback_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMailFeedback(SettingActivity.this);
            }
        });

        btnHashtag = findViewById(R.id.btn_hashtag_ll);
        btnHashtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing value counts as "y", so the first tap turns the option off. Each tap
                // stores the flipped value and mirrors it in the row's selected state.
                String value = PreferencesUtil.getString(SettingActivity.this, "sysconfig", "hashtag");
                if (value == null || "y".equals(value)) {
                    PreferencesUtil.putString(SettingActivity.this, "sysconfig", "hashtag", "n");
                    btnHashtag.setSelected(false);
                } else {
                    PreferencesUtil.putString(SettingActivity.this, "sysconfig", "hashtag", "y");
                    btnHashtag.setSelected(true);
                }
            }
        });

        findViewById(R.id.btn_save_path_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, FolderChoosActivity.class);
                // Request code 210 must match the check in onActivityResult, or the chosen folder
                // is ignored.
                startActivityForResult(intent, 210);
            }
        });

        // On first launch the preference is absent, so "y" is written. Later reads then find an
        // explicit value.
        String value = PreferencesUtil.getString(this, "sysconfig", "hashtag");
        if (value == null || "y".equals(value)) {
            PreferencesUtil.putString(SettingActivity.this, "sysconfig", "hashtag", "y");
            btnHashtag.setSelected(true);
        } else {
            btnHashtag.setSelected(false);
        }

        //中国版判断
        if(SysConfig.isChina){
            findViewById(R.id.txt_general).setVisibility(View.GONE);

            findViewById(R.id.txt_others).setVisibility(View.GONE);
            findViewById(R.id.line1).setVisibility(View.GONE);
        }

        // The hashtag row and the whole follow-us section are hidden on every build, whatever the
        // region flags say. Their listeners stay attached but cannot be reached.
        findViewById(R.id.btn_hashtag_ll).setVisibility(View.GONE);

        findViewById(R.id.txt_follow_us).setVisibility(View.GONE);
        findViewById(R.id.btn_youtube_ll).setVisibility(View.GONE);
        findViewById(R.id.btn_instagram_ll).setVisibility(View.GONE);
        findViewById(R.id.line2).setVisibility(View.GONE);

        // Records that settings has been opened, under the same preference keys another screen
        // would read to clear a red-dot badge.
        PreferencesUtil.putBoolean(this,
                "SETTING_RED_DOT",
                "SETTING_RED_DOT_KEY",
                true);

        Utils.initNativeAdMod(this, "ln_native_admob_settings_act", "NativeAd@admob");
    }

    /**
     * Called once for each title id in onCreate. It has an empty body, so those titles keep the
     * typeface from the layout.
     */
    private void setTextFace(int id) {
    }

    public void funcTrackingAction(){
        FBTracking.LogEventFireBase(this, "Setting Video Activity", "Show Activity", "Done");
    }

    TextView pathTxt;

    /**
     * Returns the versionName from the package manager, or "" if the lookup throws, so the version
     * label is never left unset.
     */
    private String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private View btnHashtag;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from request 210 is used. A null or empty folder leaves the
        // current path, preferences and label as they are.
        if (resultCode == RESULT_OK) {
            if (requestCode == 210) {
                String folder = data.getStringExtra("data");
                String rootPath = data.getStringExtra("rootPath");
                if (folder == null) {
                    return;
                } else {
                    if (folder.equals("")) {
                        return;
                    } else {
                        // The root path is stored next to the folder in both PlayerConfig and
                        // preferences, under separate keys, so the pair can be restored together.
                        PlayerConfig.filesDir = folder;
                        PlayerConfig.tempDir = rootPath;
                        PreferencesUtil.putString(this, "select_folder_save_prefs_name", "select_folder_save_key", folder);
                        PreferencesUtil.putString(this, "select_folder_save_root_path", "select_folder_save_root_path_key", rootPath);
                        pathTxt.setText(folder);
                    }
                }
            }
        }
    }

    /**
     * Static, so any Activity can open the mail chooser. Any Throwable is printed and swallowed,
     * so a device with no mail client does not crash the caller.
     */
    public static void toMailFeedback(final Activity activity) {
        try {

            // A mailto: SENDTO reaches only mail apps, the choice the chooser's title offers.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"));

            String[] recipients = new String[]{"feedback@mail.example"};
            String[] ccRecipients = new String[]{};

            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccRecipients);

            // The subject carries PlayerConfig.cacheDir, so mail can be grouped by the app it came
            // from.
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback to " + PlayerConfig.cacheDir);

            activity.startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Builds a translation-offer mail. Unlike toMailFeedback it sends ACTION_SEND_MULTIPLE with
     * type message/rfc822 instead of a mailto: URI, so the chooser can list any app that accepts
     * that MIME type. Failures are printed and dropped.
     */
    private void toMailIocalization() {
        try {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            String[] recipients = new String[]{"feedback@mail.example"};
            String[] ccRecipients = new String[]{};
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
            emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccRecipients);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I would like to help you translate the My Movie. Please contact me. Language:\n");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Localization to " + PlayerConfig.cacheDir);
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scale back
     */
    private void setScaleBack() {
        final ImageView back = ((ImageView) findViewById(R.id.setting_back));

        // The arrow is copied into a new bitmap of the same size and config, so the decoded
        // resource is left untouched.
        final Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), bitmap1.getConfig());
        Canvas canvas1 = new Canvas(bitmap2);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Matrix matrix = new Matrix();
        // Scaling x by -1 mirrors pixels to negative x, and the translate moves them back into
        // view. For a width of 48, x=0 maps to 48 and x=48 maps to 0.
        matrix.setScale(-1f, 1f);
        matrix.postTranslate(bitmap1.getWidth(), 0);
        canvas1.drawBitmap(bitmap1, matrix, paint);

        back.setImageBitmap(bitmap2);
    }
}
