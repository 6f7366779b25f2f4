/*
 * Runs the home screen's single-video tools (reverse, speed and video to MP3) on one generated
 * clip, plus the tool-mode gallery. setUp mounts external storage, installs a fake media store,
 * encodes clip.mp4 with ffmpeg into DCIM and registers it. Each tool test goes through openTool
 * (home, gallery, confirm, tool), then export or share, which wait for ShareVideoActivity to
 * finish encoding and return the file at videoProject's save path. The output is then checked with
 * the player library's grabbers or the media store. Every step that starts an activity goes
 * through follow, which idles the main looper, checks the next started intent and builds that
 * activity from it.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pribelio.starglitch.vlogstar.vidvlog.FakeMediaStore;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.Screens;
import com.pribelio.starglitch.vlogstar.vidvlog.TestMedia;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.CancelWatermarkDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.FindVideoAdAdapter;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.GallerySeletedAdapter;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.PreferencesUtil;

/** From the home screen, reverse a video, double its speed and convert it to audio. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleVideoToolsJobTest {

    /**
     * Read by the MP3 test's media store query and by the gallery tests' extra registration.
     */
    private Application app;
    /**
     * The generated clip. The gallery tests also use its folder for a second video.
     */
    private File input;

    /** 160x120 at 25 fps: red for 1 s then blue for 1 s, with a 2 s tone; in the device's gallery. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without the mounted state, the external storage directory used for DCIM and the MP3
        // output would not count as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.install();
        Screens.initNativeBuffers();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        input = new File(dir, "clip.mp4");
        // The concat filter joins the two colour inputs into one video stream, the tone is mapped
        // as the audio track, and -shortest ends the file at the shorter of the two streams.
        TestMedia.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=160x120:r=25:d=1", "-f", "lavfi", "-i", "color=c=blue:s=160x120:r=25:d=1",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=2",
                "-filter_complex", "[0:v][1:v]concat=n=2:v=1:a=0[v]", "-map", "[v]", "-map", "2:a",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", input.getPath());
        // Registering puts the clip in the fake media store, which is what the gallery grid lists.
        TestMedia.register(app, input, "video", "video/mp4", 2000);
    }

    @Test
    public void reverseMakesTheLastFrameTheFirst() throws Exception {
        Activity reverse = openTool(R.id.btn_home_reverse, ReversedActivity.class);
        reverse.findViewById(R.id.btn_reversed).performClick();
        File out = export(reverse, ShareVideoActivity.CODING_TYPE_REVERSE);

        VideoGrabber grabber = new VideoGrabber(out.getPath());
        grabber.start();
        // Two bytes per pixel. At 160x120 that is 38400 bytes.
        byte[] frame = new byte[grabber.getImageWidth() * grabber.getImageHeight() * 2];
        grabber.readFrameToArray(frame);
        // Half of 38400 is 19200, an even offset, so it starts pixel 9600: row 60, column 0. The
        // low byte comes first, then the high byte is shifted in by 8.
        int pixel = (frame[frame.length / 2] & 0xff) | (frame[frame.length / 2 + 1] & 0xff) << 8;
        grabber.release();
        // RGB 565: the input's last frame is blue, its first red.
        assertTrue("first frame " + Integer.toHexString(pixel), (pixel & 31) > 24 && (pixel >> 11) < 6);
    }

    @Test
    public void doubleSpeedHalvesTheLengthAndTheWatermarkStaysWithoutAnAd() throws Exception {
        Activity speed = openTool(R.id.btn_home_speed, SpeedActivity.class);
        // No ad fills here, so agreeing to watch one leaves the watermark in place.
        speed.findViewById(R.id.btn_watermark).performClick();
        // The watermark button opens a CancelWatermarkDialog, which asks whether to watch an ad to
        // remove the mark.
        Dialog watermarkDialog = ShadowDialog.getLatestDialog();
        assertTrue(watermarkDialog instanceof CancelWatermarkDialog);
        watermarkDialog.findViewById(R.id.txt_cancel_agree).performClick();
        idle();
        // The drawable is still present, so the watermark stays on the preview.
        assertNotNull(((ImageView) speed.findViewById(R.id.img_watermark)).getDrawable());

        // The user drags the bar from 1x (20 of 40) to 2x (30).
        SeekBar bar = speed.findViewById(R.id.seek_bar);
        // Calling the listener's start and stop around setProgress reproduces a touch drag. Code
        // that acts on tracking events then runs as it would for a user.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30);
        drag.onStopTrackingTouch(bar);
        File out = export(speed, ShareVideoActivity.CODING_TYPE_SPEED);
        assertNotNull(ShareVideoActivity.videoProject.getTransition());

        VideoGrabber grabber = new VideoGrabber(out.getPath());
        grabber.start();
        long length = grabber.getLengthInTime();
        grabber.release();
        // The 2 s input at 2x should give about 1 s. The length is in microseconds, so the check
        // is 1000000 ± 120000.
        assertEquals(1000000, length, 120000);
    }

    @Test
    public void videoToMp3ExtractsTheSoundAndRegistersItAsAudio() throws Exception {
        Activity mp3 = openTool(R.id.btn_home_mp3, ConvertVideoToMP3Activity.class);
        // Picks the high quality. This is the 320000 bitrate asserted below.
        mp3.findViewById(R.id.btn_high).performClick();
        mp3.findViewById(R.id.btn_export).performClick();
        // Goes straight to share because this tool's export needs no quality dialog.
        File out = share(mp3, ShareVideoActivity.CODING_TYPE_VIDEO_TO_MP3);
        // The output keeps the input's base name with an AAC extension and is written to the
        // player cache folder under external storage.
        assertEquals("clip.AAC", out.getName());
        assertEquals(new File(Environment.getExternalStorageDirectory(), PlayerConfig.cacheDir), out.getParentFile());
        assertEquals(320000, ShareVideoActivity.videoProject.getAudioBitrate());

        AudioGrabber grabber = new AudioGrabber(out.getPath());
        grabber.start();
        long length = grabber.getLengthInTime();
        grabber.release();
        // The audio should last as long as the 2 s tone, within 60 ms.
        assertEquals(2000000, length, 60000);
        // Looks up the output by its file path in the audio table to confirm it was registered
        // with an AAC MIME type.
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{out.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("audio/aac", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        }
    }

    @Test
    public void toolGalleryShowsOnlyVideosAndTakesTheLastPick() throws Exception {
        // A second, one-second green video, so the grid has two items to choose between.
        File other = TestMedia.video(input.getParentFile(), "other.mp4", "green", 160, 120, 1);
        TestMedia.register(app, other, "video", "video/mp4", 1000);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_speed).performClick();
        Activity gallery = follow(home, VideoManageActivity.class);
        // In tool mode the second tab and the search box are hidden.
        assertEquals(View.GONE, gallery.findViewById(R.id.linear_video_manage_video2).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.gallery_search).getVisibility());
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 1);
        // Tap one, change the mind, tap the other: the tool gets the second alone.
        grid.getChildAt(0).findViewById(R.id.studio_media_layout).performClick();
        idle();
        // Cancelling the size dialog drops the first tap's choice before the second tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_video_size_cancel).performClick();
        grid.getChildAt(1).findViewById(R.id.studio_media_layout).performClick();
        idle();
        // After the second tap only one video is selected, so the cancelled choice is not kept
        // alongside it.
        assertEquals(1, GallerySeletedAdapter.videoManageSelect.size());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_video_size_confirm).performClick();
        idle();
        assertEquals(SpeedActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        VideoItemInfo second = (VideoItemInfo) ((FindVideoAdAdapter) grid.getAdapter()).getObjectList().get(1);
        // The picked video is stored in preferences as JSON. Decoding it with Gson must give the
        // path of grid item 1.
        String picked = PreferencesUtil.getString(app, "Tag", "add_one_video_info_key");
        assertEquals(second.getPath(), new Gson().fromJson(picked, VideoItemInfo.class).getPath());
    }

    @Test
    public void toolGalleryDropsThePickFromTheSelectionBar() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_speed).performClick();
        Activity gallery = follow(home, VideoManageActivity.class);
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.studio_media_layout).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_video_size_cancel).performClick();
        // The Video tab header shows the bar with the pick; its delete button drops the pick.
        gallery.findViewById(R.id.linear_video_manage_video1).performClick();
        View bar = gallery.findViewById(R.id.selet_list_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        RecyclerView picks = gallery.findViewById(R.id.selet_recycler_view);
        // In the selection bar's list the pick sits at adapter position 1.
        waitFor(() -> picks.findViewHolderForAdapterPosition(1) != null);
        picks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_seleted_del).performClick();
        idle();
        // Deleting the only pick empties the shared selection and hides the bar.
        assertTrue(GallerySeletedAdapter.videoManageSelect.isEmpty());
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** Home → tool button → gallery in the tool's mode → tap the video → confirm → the tool, loaded. */
    private Activity openTool(int homeButton, Class<? extends Activity> tool) throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(homeButton).performClick();
        Activity gallery = follow(home, VideoManageActivity.class);
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.studio_media_layout).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_video_size_confirm).performClick();
        // Confirming finishes the gallery as it starts the tool.
        assertTrue(gallery.isFinishing());
        Activity screen = follow(gallery, tool);
        // Loaded once the preview shows the project with its watermark.
        waitFor(() -> ((ImageView) screen.findViewById(R.id.img_watermark)).getDrawable() != null);
        return screen;
    }

    /** Export → the quality dialog's export → the share screen encodes; returns the output. */
    private File export(Activity tool, int codingType) throws Exception {
        tool.findViewById(R.id.btn_export).performClick();
        idle();
        // The quality dialog has its own export button with the same id, found on the dialog
        // rather than the tool.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
        return share(tool, codingType);
    }

    /**
     * Requires the tool to be finishing and the share screen to carry the expected coding type,
     * where 0 means none was given. It then waits for the share content to show, which marks the
     * end of encoding, and returns a non-empty file from the static project's save path.
     */
    private File share(Activity tool, int codingType) throws Exception {
        assertTrue(tool.isFinishing());
        Activity share = follow(tool, ShareVideoActivity.class);
        assertEquals(codingType, share.getIntent().getIntExtra(ShareVideoActivity.CODING_TYPE_KEY, 0));
        View done = share.findViewById(R.id.share_content_layout);
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        File out = new File(ShareVideoActivity.videoProject.getSaveVideoPath());
        assertTrue(out.length() > 0);
        return out;
    }

    /**
     * Idling first lets any posted startActivity run before the next started intent is read.
     * setup() then takes the new activity through create, start and resume with that intent.
     */
    private Activity follow(Activity from, Class<? extends Activity> expected) {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Moves the main looper's clock 200 ms on, running any tasks that fall due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Runs the main looper while background threads work, up to 60 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds, each with 200 ms of looper time and a 100 ms real sleep, so background
        // threads get about 60 s of real time.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
