/*
 * Drives the new-project flow end to end under Robolectric with native graphics. Media files are
 * written and registered in the fake media store, then the gallery is opened and clips and a photo
 * are picked. They are optionally trimmed or cropped in their own screens, and the size dialog
 * leads to the editor, whose project is then read back. Each started screen is followed, and its
 * loader threads are let finish through Screens; child results are handed back by hand. The trim
 * handles are moved with synthetic touch drags followed by a forced draw.
 */
package com.pribelio.starglitch.vlogstar.vidvlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.CuttingImageActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.CuttingVideoActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.EditVideoActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.MainActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.activity.VideoManageActivity;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.MusicTimeControllerView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.GallerySeletedAdapter;

import java.io.File;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** A new project from the gallery's videos and photos, trimmed or cropped, at a chosen size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewProjectJobTest {

    private Application app;
    /**
     * DCIM under external storage, where every test file is written before being registered.
     */
    private File dir;

    /**
     * The provider must be installed before any screen queries media, and the decoder and buffer
     * priming must happen before the gallery starts its threads.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        // The editor's size check looks for an H.264 decoder, and Robolectric lists none by
        // default.
        Screens.addAvcDecoder();
        // Makes the first native buffer copy on this thread, before the gallery's thumbnail pool
        // can race to make it.
        Screens.initNativeBuffers();
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
    }

    @Test
    public void pickTrimAndSizeOpenTheEditor() throws Exception {
        // Made oldest first: the gallery lists the newest first, so "red" is the first row.
        File blue = TestMedia.video(dir, "blue.mp4", "blue", 320, 240, 2);
        // The registered duration in ms matches the clip's seconds argument, 2 s here and 1 s for
        // red.
        TestMedia.register(app, blue, "video", "video/mp4", 2000);
        File red = TestMedia.video(dir, "red.mp4", "red", 320, 240, 1);
        TestMedia.register(app, red, "video", "video/mp4", 1000);
        File photo = TestMedia.photo(dir, "green.png", "green", 200, 100);
        TestMedia.register(app, photo, "images", "image/png", 0);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_start).performClick();
        VideoManageActivity gallery = Screens.follow(VideoManageActivity.class);
        Screens.idle();
        RecyclerView videos = gallery.findViewById(R.id.recycler_view);
        assertEquals(2 + 2, videos.getAdapter().getItemCount()); // two videos, two filler rows
        for (int i = 0; i < 2; i++) {
            View row = videos.findViewHolderForAdapterPosition(i).itemView;
            // Each row is checked and then tapped, so the selection order is red then blue. The
            // thumbnail has to come back through decoding within shownColour's rounding.
            assertEquals(i == 0 ? Color.RED : Color.BLUE, Screens.shownColour(row.findViewById(R.id.img_studio_icon)));
            row.findViewById(R.id.studio_media_layout).performClick();
        }
        // Switches the gallery to its photo tab.
        gallery.findViewById(R.id.linear_video_manage_video2).performClick();
        Screens.idle();
        GridView photos = gallery.findViewById(R.id.photo_grid_view);
        // Picking the only photo adds it as the third entry, after the two videos.
        photos.performItemClick(photos.getChildAt(0), 0, photos.getItemIdAtPosition(0));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.selet_list_bar).getVisibility());
        assertEquals(3, GallerySeletedAdapter.videoManageSelect.size());
        // A serialized snapshot compares the entries' field values, so any changed trim range on
        // the cancel path would fail the check below.
        String picked = new Gson().toJson(GallerySeletedAdapter.videoManageSelect);

        // Cancelling the trim keeps the selection as it was.
        gallery.findViewById(R.id.linear_video_manage_video1).performClick();
        // Opens the trim screen for red, the first row.
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_video_cut).performClick();
        CuttingVideoActivity cut = Screens.follow(CuttingVideoActivity.class);
        Screens.idle();
        cut.findViewById(R.id.img_back).performClick();
        // Robolectric does not deliver activity results itself, so the cancelled trim's result is
        // passed to the gallery here.
        Screens.returnResult(gallery, cut);
        assertEquals(picked, new Gson().toJson(GallerySeletedAdapter.videoManageSelect));

        // Trim the red clip (25 frames) to 20 %..80 % of its length.
        videos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_video_cut).performClick();
        cut = Screens.follow(CuttingVideoActivity.class);
        Screens.idle();
        ViewGroup strip = cut.findViewById(R.id.video_controller_tab_strip);
        // The handle view is the first child of the strip's first child.
        MusicTimeControllerView handles = (MusicTimeControllerView) ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
        // Every drag runs along the vertical middle of the handle bar.
        float y = handles.getHeight() / 2f;
        // Each press starts half a thumb width from the stored thumb x, to the right for the left
        // thumb and to the left for the right one, so it lands on the handle. The left thumb then
        // goes to 20 % of the bar.
        drag(strip, handles.getmLeftThumbX() + handles.getmThumbWidth() / 2, handles.getWidth() * 0.2f, y);
        drag(strip, handles.getmRightThumbX() - handles.getmThumbWidth() / 2, handles.getWidth() * 0.8f, y);
        // The bar reports its handle positions only when it draws, so without this frame the
        // confirm would still see the untrimmed range.
        drawFrame(cut);
        cut.findViewById(R.id.img_confirm).performClick();
        Screens.returnResult(gallery, cut);

        // Picks the 16:9 size in the dialog before confirming.
        EditVideoActivity editor = Screens.nextToEditor(gallery, R.id.btn_video_size_16b9);

        Project project = Screens.project(editor);
        assertEquals(3, project.getVideoPartCount());
        VideoPart first = project.getVideoPart(0);
        assertEquals(red.getPath(), first.getVideoSource().getPath());
        // Red has 25 frames: 20 % gives frame 5 and 80 % gives frame 20.
        assertEquals(5, first.getStartFrameIndex());
        assertEquals(20, first.getEndFrameIndex());
        assertEquals(blue.getPath(), project.getVideoPart(1).getVideoSource().getPath());
        // Blue keeps its full length; the trim touched only red.
        assertEquals(48, project.getVideoPart(1).getEndFrameIndex());
        assertTrue(project.getVideoPart(2) instanceof ImageVideoPart);
        // The photo becomes a 5000 ms part, within 1 ms.
        assertEquals(5000, project.getVideoPart(2).getLengthInTime(), 1);
        // The project's scale comes from the 16:9 button, not from any source's own size.
        assertEquals(16 / 9f, project.getVideoScale(), 1e-4);
        assertEquals(0, PreferencesUtil.getInt(app, "Tag", "gallery_video_info_number_key"));
    }

    @Test
    public void croppedPhotoAtOriginalSizeAndEmptySelection() throws Exception {
        // At 200 x 100 the photo is 2:1, so a 16:9 crop must change its shape and the ratio check
        // can tell.
        File photo = TestMedia.photo(dir, "wide.png", "green", 200, 100);
        TestMedia.register(app, photo, "images", "image/png", 0);

        // A photo cropped to 16:9 replaces its entry and reaches the editor as a photo, at its own ratio.
        VideoManageActivity gallery = openGallery();
        gallery.findViewById(R.id.linear_video_manage_video2).performClick();
        Screens.idle();
        GridView photos = gallery.findViewById(R.id.photo_grid_view);
        photos.performItemClick(photos.getChildAt(0), 0, photos.getItemIdAtPosition(0));
        // The cut icon on the photo cell opens the crop screen rather than the trim screen.
        photos.getChildAt(0).findViewById(R.id.img_video_cut).performClick();
        CuttingImageActivity crop = Screens.follow(CuttingImageActivity.class);
        Screens.idle();
        crop.findViewById(R.id.btn_video_size_16b9).performClick();
        crop.findViewById(R.id.img_confirm).performClick();
        Screens.idle();
        Screens.returnResult(gallery, crop);
        // After the crop, the first entry points at the cropped output file instead of the
        // original.
        String cropped = GallerySeletedAdapter.videoManageSelect.get(0).getPath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the size is read; no pixels are decoded, and outWidth and outHeight are filled.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped, bounds);
        float ratio = bounds.outWidth / (float) bounds.outHeight;
        // The tolerance allows for whole-pixel sizes: 178 x 100 gives 1.78 against 1.7778.
        assertEquals(16 / 9f, ratio, 0.02);

        // 0 confirms the size the dialog offers without pressing a size button.
        EditVideoActivity editor = Screens.nextToEditor(gallery, 0);
        Project project = Screens.project(editor);
        assertEquals(1, project.getVideoPartCount());
        assertTrue(project.getVideoPart(0) instanceof ImageVideoPart);
        assertEquals(cropped, project.getVideoPart(0).getVideoSource().getPath());
        // At original size the project scale follows the cropped photo's own ratio.
        assertEquals(ratio, project.getVideoScale(), 0.01);

        // The back icon with nothing picked opens an empty editor, which asks the gallery for a first part.
        gallery = openGallery();
        gallery.findViewById(R.id.gallery_bark).performClick();
        editor = Screens.follow(EditVideoActivity.class);
        Screens.idle();
        assertEquals(0, Screens.project(editor).getVideoPartCount());
        // The empty editor's request to the gallery is the next started-for-result intent.
        ShadowActivity.IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(VideoManageActivity.ADD_VIDEO, add.intent.getIntExtra("gallery_type_key", 0));
    }

    /**
     * Opens the gallery straight from an intent in its manage mode, skipping home, and waits for
     * its loaders.
     */
    private VideoManageActivity openGallery() throws InterruptedException {
        Intent intent = new Intent(app, VideoManageActivity.class).putExtra("gallery_type_key", VideoManageActivity.SHOW_VIDEO_MANAGE);
        VideoManageActivity gallery = Robolectric.buildActivity(VideoManageActivity.class, intent).setup().get();
        Screens.idle();
        return gallery;
    }

    /**
     * One press, move and release, 20 ms apart, sent to the strip so it routes them to the handle
     * view beneath.
     */
    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** The next frame on the screen: the trim bar reports its handles when it draws. */
    private static void drawFrame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Renders the whole window into a throwaway bitmap of the window's size; only the draw
        // pass matters.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
