/*
 * Robolectric tests drive the editor's export from the export button, through the quality dialog,
 * to the share screen, and then check the files, intents and draft that result. setUp builds the
 * shared fixtures: a fake media store, native buffers, mounted storage, media permissions, an AVC
 * decoder, and three generated media files. The helpers chain together: open waits for the
 * editor's project, openEditorWithMusic builds a two-item project with one music track, and export
 * returns the share activity. Encoding runs off the main thread, so every wait goes through
 * idleUntil, which advances the looper clock and sleeps in real time until a condition holds or a
 * wall-clock limit passes.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.FakeMediaStore;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.Screens;
import com.pribelio.starglitch.vlogstar.vidvlog.TestMedia;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StudioInfoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoResolution;
import mobi.alriro.ffplayerlib.resource.MusicRes;

/** Save and share: the editor's export through the quality dialog to the share screen, and the draft. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportJobTest {
    private Application app;
    /**
     * Regenerated by setUp for each test under the app's cache: a red 480x320 two-second clip, a
     * blue 480x320 picture and a ten-second tone track.
     */
    private File video;
    private File photo;
    private File music;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FakeMediaStore.install();
        // The native buffers and the decoder must be in place before any editor is built, because
        // the editor starts loading the clips as soon as it is set up.
        Screens.initNativeBuffers();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO);
        Screens.addAvcDecoder();
        File dir = new File(app.getCacheDir(), "media");
        video = TestMedia.video(dir, "clip.mp4", "red", 480, 320, 2);
        photo = TestMedia.photo(dir, "pic.png", "blue", 480, 320);
        music = TestMedia.audio(dir, "song.m4a", 660, 10);
    }

    /** Runs the main looper, its clock going on, until done holds or the time is up. */
    private static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        // The limit is measured in wall-clock time, not looper time, because the encoder's own
        // threads advance only in real time.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass moves the main looper's clock 50 ms so delayed posts come due, then sleeps
            // 10 ms so background threads get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition that becomes true on the last pass still
        // counts; callers assert on this result.
        return done.getAsBoolean();
    }

    private static EditVideoActivity open(Intent intent) throws Exception {
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        // Screens.project may throw while the editor is still starting up, so an exception counts
        // as not ready yet and does not fail the wait.
        assertTrue(idleUntil(() -> {
            try {
                return Screens.project(editor) != null;
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        return editor;
    }

    /** The editor as the gallery opens it with a video and a photo, and a track added from the music screen. */
    private EditVideoActivity openEditorWithMusic() throws Exception {
        // The last argument, 2000, is the clip's length as the gallery would record it, matching
        // the two-second file generated in setUp.
        VideoItemInfo clip = new VideoItemInfo(1, "clip", null, null, "clip.mp4", "video/mp4", video.getPath(), video.length(), 2000);
        clip.setVideo(true);
        clip.setReadIcon(true);
        // The picture item carries only its path and the not-a-video flag; the editor must fill in
        // the rest itself.
        VideoItemInfo pic = new VideoItemInfo();
        pic.setPath(photo.getPath());
        pic.setVideo(false);
        EditVideoActivity editor = open(EditorRun.handOff(app, clip, pic));

        // The music panel, its add button and the local-music entry must be tapped in this order;
        // the last tap starts the music finder for a result.
        editor.findViewById(R.id.btn_music).performClick();
        editor.findViewById(R.id.btn_music_add).performClick();
        editor.findViewById(R.id.layout_music_localmusic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent finder = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MusicFinderActivity.class.getName(), finder.getComponent().getClassName());
        MusicRes track = new MusicRes();
        track.setMusicNativePath(music.getPath());
        track.setStartTime(0);
        track.setEndTime(10000);
        // The result intent below is empty, so the track reaches the editor only through this
        // static field, which must be set before the result is delivered.
        MusicFinderActivity.musicRes = track;
        shadowOf(editor).receiveResult(finder, MusicFinderActivity.AUDIO, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Taps export and keeps the quality the dialog offers; the share screen opens. */
    private ShareVideoActivity export(EditVideoActivity editor) {
        editor.findViewById(R.id.btn_export).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The quality dialog reuses the btn_export id for its own confirm button, so it is looked
        // up on the dialog rather than on the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_export).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        // The default of 0 makes a missing extra fail here, not just a wrong value.
        assertEquals(1, intent.getIntExtra(ShareVideoActivity.CODING_TYPE_KEY, 0));
        return Robolectric.buildActivity(ShareVideoActivity.class, intent).setup().get();
    }

    /**
     * Reads one pixel from an RGB565 frame stored low byte first and returns its 6-bit green
     * field, 0 to 63. For example, bytes 0xE0 and 0x07 form 0x07E0, and shifting right by 5 and
     * masking with 63 gives 63, full green.
     */
    private static int green(byte[] rgb565, int width, int x, int y) {
        int p = (rgb565[2 * (y * width + x)] & 0xff) | (rgb565[2 * (y * width + x) + 1] & 0xff) << 8;
        return p >> 5 & 63;
    }

    @Test
    public void exportWritesTheProjectToTheSaveFolderAndSharesIt() throws Exception {
        EditVideoActivity editor = openEditorWithMusic();
        Project project = Screens.project(editor);
        assertEquals(2, project.getVideoPartCount());
        assertEquals(1, project.getMusicPartCount());
        ShareVideoActivity share = export(editor);
        // 320p is the quality offered for a 480x320 video.
        assertEquals(VideoResolution.DPI_320, project.getResolution());
        // The two-minute limit covers a real encode of the whole project on background threads.
        assertTrue(idleUntil(() -> share.findViewById(R.id.share_content_layout).getVisibility() == View.VISIBLE, 120000));

        // A work in the save folder, in MediaStore, 480x320 as the project, as long as the project.
        String path = project.getSaveVideoPath();
        // The studio list is read back to show the export was registered, with the newest work
        // first.
        assertEquals(path, new StudioInfoProvider(app).getList().get(0).getPath());
        VideoGrabber grabber = new VideoGrabber(path);
        grabber.start();
        assertEquals(480, grabber.getImageWidth());
        assertEquals(320, grabber.getImageHeight());
        // The project duration is multiplied by 1000 to match the grabber's time unit; the 40000
        // tolerance allows for frame rounding at the ends.
        assertEquals(project.getDuration() * 1000, grabber.getLengthInTime(), 40000);
        // The watermark (white text at the bottom right) is in the video's frames and the photo's.
        byte[] frame = new byte[480 * 320 * 2];
        // Frames are read into a buffer of width times height times 2 bytes, one RGB565 pixel per
        // two bytes.
        for (int index : new int[]{10, 100}) {
            grabber.setFrameNumber(index);
            grabber.readFrameToArray(frame);
            int mark = 0;
            // The box spans x 407 to 460 and y 301 to 314, near the bottom-right corner of the
            // 480x320 frame, where the watermark text is drawn.
            for (int y = 301; y < 315; y++) {
                for (int x = 407; x < 461; x++) {
                    mark = Math.max(mark, green(frame, 480, x, y));
                }
            }
            // White text has high green, above 32, while the red and blue sources have almost
            // none. The centre pixel (240, 160), which the watermark does not cover, must stay
            // below 8 to show that the bright box is the watermark and not the picture itself.
            assertTrue("frame " + index, mark > 32 && green(frame, 480, 240, 160) < 8);
        }
        grabber.release();
        // The music goes on under the photo, to the end.
        AudioGrabber sound = new AudioGrabber(path);
        sound.start();
        // Audio gets a wider tolerance than video (150000 against 40000) because audio frame
        // boundaries do not line up with the project's end.
        assertEquals(project.getDuration() * 1000, sound.getLengthInTime(), 150000);
        sound.release();

        share.findViewById(R.id.video_save_done_play).performClick();
        Intent play = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // More: the file itself, readable through the app's FileProvider.
        share.findViewById(R.id.btn_share_more).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(SysConfig.FILE_PROVIDER, uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI through the content resolver and counting bytes shows the provider
        // serves the whole exported file.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(new File(path).length(), in.readAllBytes().length);
        }
        // WhatsApp gets it directly when installed; otherwise the chooser opens.
        share.findViewById(R.id.btn_share_whatsapp).performClick();
        // With no matching package installed, the share button falls back to a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // After the package is installed, the same button targets it directly by package name.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        share.findViewById(R.id.btn_share_whatsapp).performClick();
        assertEquals("com.whatsapp", shadowOf(share).getNextStartedActivity().getPackage());

        share.onBackPressed();
        Intent back = shadowOf(share).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), back.getComponent().getClassName());
        // Leaving the share screen reopens the editor with project_type_key 5, the same value the
        // stopped export sends below.
        assertEquals(5, back.getIntExtra("project_type_key", 0));
        assertTrue(share.isFinishing());
    }

    /** A portrait 30 fps, 48 kHz clip and a landscape 25 fps, 44.1 kHz one picked in the gallery, at 1:1. */
    @Test
    public void galleryProjectExportsTheClipsPicturesAndSound() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File walk = TestMedia.video(dcim, "walk.mp4", "green", 640, 360, 25, 44100, 3);
        TestMedia.register(app, walk, "video", "video/mp4", 3000);
        File sunset = TestMedia.video(dcim, "sunset.mp4", "orange", 360, 640, 30, 48000, 2);
        TestMedia.register(app, sunset, "video", "video/mp4", 2000);
        // Runs the real path from the start screen into the gallery, so the clips come from the
        // media store registered above rather than from the hand-off preferences.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btn_start).performClick();
        VideoManageActivity gallery = Screens.follow(VideoManageActivity.class);
        Screens.idle();
        RecyclerView videos = gallery.findViewById(R.id.recycler_view);
        for (int i = 0; i < 2; i++) {
            videos.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.studio_media_layout).performClick();
        }
        // Selecting the 1:1 size sets a video scale of 1, which is checked below.
        EditVideoActivity editor = Screens.nextToEditor(gallery, R.id.btn_video_size_1b1);
        Project project = Screens.project(editor);
        // Positions 0 and 1 are tapped in order, yet the clip registered second becomes part 0, so
        // the project order follows the gallery's listing.
        assertEquals(sunset.getPath(), project.getVideoPart(0).getVideoSource().getPath());
        assertEquals(walk.getPath(), project.getVideoPart(1).getVideoSource().getPath());
        assertEquals(1f, project.getVideoScale(), 1e-4);
        ShareVideoActivity share = export(editor);
        assertTrue(idleUntil(() -> share.findViewById(R.id.share_content_layout).getVisibility() == View.VISIBLE, 120000));

        // A square work with a video and an audio stream, both as long as the project.
        String path = project.getSaveVideoPath();
        VideoGrabber picture = new VideoGrabber(path);
        picture.start();
        assertEquals(picture.getImageWidth(), picture.getImageHeight());
        assertEquals(project.getDuration() * 1000, picture.getLengthInTime(), 100000);
        picture.release();
        AudioGrabber sound = new AudioGrabber(path);
        sound.start();
        assertEquals(project.getDuration() * 1000, sound.getLengthInTime(), 150000);
        sound.release();
    }

    @Test
    public void stoppedExportLeavesNoWorkAndTheDraftReopensFromTheStudio() throws Exception {
        EditVideoActivity editor = openEditorWithMusic();
        Project project = Screens.project(editor);
        long duration = project.getDuration();
        ShareVideoActivity share = export(editor);
        TextView progress = share.findViewById(R.id.save_progress_text);
        // Matches text such as "37.2%": a leading 1 to 99 followed by a decimal point. "0.0%" and
        // "100.0%" do not match, so the wait ends only once encoding has started and is still
        // running.
        assertTrue(idleUntil(() -> progress.getText().toString().matches("[1-9][0-9]?\\..*%"), 60000));

        // Back while encoding asks; Yes stops it.
        share.onBackPressed();
        // dialog_custom_cancel is the confirming button here; pressing it stops the encode.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_cancel).performClick();
        File out = new File(project.getSaveVideoPath());
        // Both the partial file's removal and the finishing of the share screen happen
        // asynchronously, so they are waited for together.
        assertTrue(idleUntil(() -> !out.exists() && share.isFinishing(), 20000));
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(new StudioInfoProvider(app).getList().isEmpty());
        // The save folder must be empty, not just missing this file, so no partial output is left
        // behind.
        assertEquals(0, out.getParentFile().list().length);
        assertEquals(5, shadowOf(share).getNextStartedActivity().getIntExtra("project_type_key", 0));

        // The studio's drafts list the project, and editing it opens it again.
        Intent studio = new Intent(app, VideoManageActivity.class).putExtra("gallery_type_key", 19);
        VideoManageActivity manage = Robolectric.buildActivity(VideoManageActivity.class, studio).setup().get();
        RecyclerView drafts = manage.findViewById(R.id.draft_recycview);
        // Both counts are required: the adapter may hold the draft before the list has laid out
        // its row, and getChildAt(0) needs the row to exist.
        assertTrue(idleUntil(() -> drafts.getAdapter().getItemCount() == 1 && drafts.getChildCount() == 1, 20000));
        View row = drafts.getChildAt(0);
        assertEquals("00:06", ((TextView) row.findViewById(R.id.draft_time_txt)).getText().toString());
        row.findViewById(R.id.btn_draft_edit).performClick();
        Intent edit = shadowOf(manage).getNextStartedActivity();
        // The drafts list's edit button opens the editor with project_type_key 4, and the reopened
        // project must match the saved one part for part.
        assertEquals(4, edit.getIntExtra("project_type_key", 0));
        Project reopened = Screens.project(open(edit));
        assertEquals(2, reopened.getVideoPartCount());
        assertEquals(1, reopened.getMusicPartCount());
        assertEquals(duration, reopened.getDuration());
        assertEquals(video.getPath(), reopened.getVideoPart(0).getVideoSource().getPath());
    }
}
