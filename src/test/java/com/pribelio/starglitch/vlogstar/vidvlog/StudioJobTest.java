/*
 * Exercises the studio screen, which is the gallery activity opened from home's studio button,
 * with its drafts and works tabs. It also covers the save folder in Settings and the Tutorial,
 * under Robolectric with native graphics. Drafts are made by walking the real flow of home,
 * gallery, editor and back. Works are MP4 files written where a new Project would export next and
 * registered in the fake media store. Screens helpers follow each started screen and let loader
 * threads finish, and tab reaches a tab's list through the fragment manager.
 */
package com.pribelio.starglitch.vlogstar.vidvlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obmedex.proads.filebrowser.FolderChoosActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.EditVideoActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.MainActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.SettingActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.SysConfig;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.TutotialActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.VideoManageActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.framgent.FindDraftFragment;
import com.pribelio.starglitch.vlogstar.vidvlog.framgent.FindMyWorkFragment;

import java.io.File;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;

import nobo.svideop.lib.sysutillib.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** My Studio's drafts and works, the save folder in Settings, and the Tutorial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StudioJobTest {

    private Application app;

    /**
     * Same setup as the new-project tests: the media provider first, then the decoder and buffer
     * priming before any screen threads run.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        Screens.addAvcDecoder();
        Screens.initNativeBuffers();
    }

    @Test
    public void studioOpensDraftAndDeletesWork() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // A one-second red clip and a square photo give the gallery one item in each tab.
        TestMedia.register(app, TestMedia.video(dir, "clip.mp4", "red", 320, 240, 1), "video", "video/mp4", 1000);
        TestMedia.register(app, TestMedia.photo(dir, "photo.png", "green", 200, 200), "images", "image/png", 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Leaving the editor with its back button is what leaves the draft counted below.
        leaveEditorWithClipAndPhoto(home);
        // The fake export is written after the draft, so each tab has exactly one entry.
        File work = exportedWork();

        home.findViewById(R.id.btn_studio).performClick();
        VideoManageActivity studio = Screens.follow(VideoManageActivity.class);
        Screens.idle();
        // Both tabs' lists share one view id, so the list is found through its fragment's class.
        RecyclerView drafts = tab(studio, FindDraftFragment.class);
        assertEquals(1, drafts.getAdapter().getItemCount());

        // My Works: the export with its thumbnail; play it, tap it to share it, then delete it.
        studio.findViewById(R.id.linear_video_manage_video4).performClick();
        Screens.idle();
        RecyclerView works = tab(studio, FindMyWorkFragment.class);
        assertEquals(1, works.getAdapter().getItemCount());
        // The work's thumbnail shows blue, the colour written into the export file.
        assertEquals(Color.BLUE, Screens.shownColour(works.getChildAt(0).findViewById(R.id.draft_icon)));
        works.getChildAt(0).findViewById(R.id.btn_draft_edit).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // Tapping the row brings up its share and delete icons; the isShown check on delete
        // depends on this tap.
        works.getChildAt(0).findViewById(R.id.layout).performClick();
        Screens.idle();
        works.getChildAt(0).findViewById(R.id.img_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share carries the work as a stream.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        View delete = works.getChildAt(0).findViewById(R.id.img_del);
        assertTrue(delete.isShown());
        delete.performClick();
        // Deletion waits for the dialog's confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm).performClick();
        assertEquals(0, works.getAdapter().getItemCount());
        assertFalse(work.exists());
        // The work is removed from the media store as well as from disk, counted by its _data
        // path.
        assertEquals(0, videoRows(work));

        // Drafts: edit opens the editor with the draft's parts.
        studio.findViewById(R.id.linear_video_manage_video3).performClick();
        // The draft list found before switching tabs still holds the one draft.
        drafts.getChildAt(0).findViewById(R.id.btn_draft_edit).performClick();
        EditVideoActivity editor = Screens.follow(EditVideoActivity.class);
        Screens.idle();
        assertEquals(4, editor.getIntent().getIntExtra("project_type_key", 0));
        Project project = Screens.project(editor);
        // Two parts, the clip and then the photo, in the order they were picked.
        assertEquals(2, project.getVideoPartCount());
        assertTrue(project.getVideoPart(1) instanceof ImageVideoPart);
    }

    @Test
    public void settingsChoosesTheNextExportsFolder() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.layout_setting).performClick();
        SettingActivity settings = Screens.follow(SettingActivity.class);
        TextView shown = settings.findViewById(R.id.txt_path);
        // The label shows the folder of the path a new project would export to, so the label and
        // the export agree.
        assertEquals(shown.getText().toString(), new File(nextVideoFile()).getParent());
        // The version label matches the installed package's version name.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                ((TextView) settings.findViewById(R.id.txt_version)).getText().toString());
        settings.findViewById(R.id.btn_feedback_ll).performClick();
        // The started intent carries the mail intent as its EXTRA_INTENT extra; the check is on
        // that inner intent.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Internal storage → new folder (the name filter drops the '/') → open it → choose it.
        settings.findViewById(R.id.btn_save_path_ll).performClick();
        FolderChoosActivity chooser = Screens.follow(FolderChoosActivity.class);
        RecyclerView folders = chooser.findViewById(R.id.recycler_view);
        folders.getChildAt(0).findViewById(R.id.layout_folder).performClick();
        chooser.findViewById(R.id.btn_add_folder).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edit_input)).setText("My/Films");
        name.findViewById(R.id.dialog_custom_confirm).performClick();
        Screens.idle();
        // The new folder is expected at the storage root under the filtered name.
        File chosen = new File(Environment.getExternalStorageDirectory(), "MyFilms");
        assertTrue(chosen.isDirectory());
        // Finds the new folder by its name instead of assuming its position in the list.
        for (int i = 0; i < folders.getChildCount(); i++) {
            if (((TextView) folders.getChildAt(i).findViewById(R.id.filename)).getText().toString().equals("MyFilms")) {
                folders.getChildAt(i).findViewById(R.id.layout_folder).performClick();
            }
        }
        // Selecting returns the opened folder to Settings as the chooser's result.
        chooser.findViewById(R.id.btn_select).performClick();
        Screens.returnResult(settings, chooser);

        // The label, the stored preference and the next export path must all move to the chosen
        // folder.
        assertEquals(chosen.getPath(), shown.getText().toString());
        assertEquals(chosen.getPath(), PreferencesUtil.get(app, "select_folder_save_prefs_name", "select_folder_save_key"));
        assertEquals(chosen.getPath(), new File(nextVideoFile()).getParent());
    }

    @Test
    public void tutorialClearsTheHelpDot() throws Exception {
        // The controller is kept so home can be paused and resumed later.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View dot = home.get().findViewById(R.id.help_red_dot);
        // A fresh install shows the help dot.
        assertEquals(View.VISIBLE, dot.getVisibility());
        home.get().findViewById(R.id.layout_help).performClick();
        TutotialActivity help = Screens.follow(TutotialActivity.class);
        // At least one image with a drawable appears anywhere in the tutorial's content tree.
        assertTrue(countImages(help.findViewById(R.id.help_content)) > 0);
        help.findViewById(R.id.help_back).performClick();
        // Pausing and resuming home makes it check the dot again after the tutorial.
        home.pause().resume();
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void selectAllAndReloads() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        TestMedia.register(app, TestMedia.video(dir, "clip.mp4", "red", 320, 240, 1), "video", "video/mp4", 1000);
        TestMedia.register(app, TestMedia.photo(dir, "photo.png", "green", 200, 200), "images", "image/png", 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_studio).performClick();
        // Built from the started intent through a controller instead of Screens.follow, so the
        // studio can later be stopped and restarted.
        Intent studioIntent = shadowOf(app).getNextStartedActivity();
        ActivityController<VideoManageActivity> studio = Robolectric.buildActivity(VideoManageActivity.class, studioIntent).setup();
        Screens.idle();
        RecyclerView drafts = tab(studio.get(), FindDraftFragment.class);
        studio.get().findViewById(R.id.linear_video_manage_video4).performClick();
        Screens.idle();
        RecyclerView works = tab(studio.get(), FindMyWorkFragment.class);
        // The studio starts with both lists empty.
        assertEquals(0, drafts.getAdapter().getItemCount());
        assertEquals(0, works.getAdapter().getItemCount());

        // The editor saves drafts and an export adds a work while the studio waits behind them.
        studio.pause().stop();
        leaveEditorWithClipAndPhoto(home);
        leaveEditorWithClipAndPhoto(home);
        exportedWork();
        // With this flag set before the restart, the works list is expected to pick up the new
        // export on resume.
        SysConfig.WORK_IS_REF = true;
        studio.start().resume();
        Screens.idle();
        // Two editor visits give two drafts, and one export gives one work.
        assertEquals(2, drafts.getAdapter().getItemCount());
        assertEquals(1, works.getAdapter().getItemCount());

        studio.get().findViewById(R.id.linear_video_manage_video3).performClick();
        // Long press starts selecting; the title bar's select-all takes every draft, a second tap cancels.
        drafts.getChildAt(0).findViewById(R.id.layout).performLongClick();
        // Select-all sits in the title bar and appears only once selecting has started.
        TextView selectAll = studio.get().findViewById(R.id.gallery_select);
        assertTrue(selectAll.isShown());
        assertEquals(app.getString(R.string.select_all), selectAll.getText().toString());
        selectAll.performClick();
        assertEquals(app.getString(R.string.cancel), selectAll.getText().toString());
        selectAll.performClick();
        // The second tap hides select-all and clears the draft-selecting flag.
        assertFalse(selectAll.isShown());
        assertFalse(SysConfig.isDraftIsSelest);
    }

    /** Home → Start → the clip and the photo → Next → original size → editor → its back button. */
    private static void leaveEditorWithClipAndPhoto(MainActivity home) throws Exception {
        home.findViewById(R.id.btn_start).performClick();
        VideoManageActivity gallery = Screens.follow(VideoManageActivity.class);
        Screens.idle();
        RecyclerView videos = gallery.findViewById(R.id.recycler_view);
        // Row 0 is the only video registered.
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.studio_media_layout).performClick();
        gallery.findViewById(R.id.linear_video_manage_video2).performClick();
        Screens.idle();
        GridView photos = gallery.findViewById(R.id.photo_grid_view);
        photos.performItemClick(photos.getChildAt(0), 0, photos.getItemIdAtPosition(0));
        // 0 keeps the offered size.
        EditVideoActivity editor = Screens.nextToEditor(gallery, 0);
        editor.findViewById(R.id.btn_back).performClick();
        // The back button finishes the editor.
        assertTrue(editor.isFinishing());
    }

    /** An MP4 where the export writes, registered in the media store as the share screen does. */
    private File exportedWork() throws Exception {
        // The path a new project would export to next, so the work lands in the current save
        // folder.
        File work = new File(nextVideoFile());
        // Removes any file already at that path before the new clip is written.
        work.delete();
        // A one-second blue clip, so its thumbnail can be told apart from the red source clip.
        TestMedia.video(work.getParentFile(), work.getName(), "blue", 320, 240, 1);
        TestMedia.register(app, work, "video", "video/mp4", 1000);
        return work;
    }

    /**
     * A new Project creates its output file name; its save path is used both to place the fake
     * work and to check the chosen folder.
     */
    private static String nextVideoFile() {
        Project project = new Project();
        project.createVideoFile();
        return project.getSaveVideoPath();
    }

    /**
     * Counts video rows whose _data equals the file's path; 0 means the media store entry is gone.
     */
    private int videoRows(File file) {
        Uri table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = app.getContentResolver().query(table, null, "_data=?", new String[]{file.getPath()}, null)) {
            return c.getCount();
        }
    }

    /**
     * Looks for the first attached fragment of the given class and returns its list, and fails if
     * that tab is not present.
     */
    private static RecyclerView tab(VideoManageActivity host, Class<? extends Fragment> cls) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.draft_recycview);
            }
        }
        throw new AssertionError("no tab " + cls.getSimpleName());
    }

    /**
     * Counts image views with a drawable, recursing through every child group, so an image nested
     * at any depth counts once.
     */
    private static int countImages(View view) {
        int count = view instanceof ImageView && ((ImageView) view).getDrawable() != null ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += countImages(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
