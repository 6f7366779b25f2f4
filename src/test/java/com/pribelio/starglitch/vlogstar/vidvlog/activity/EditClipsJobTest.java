package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.TestMedia;
import com.pribelio.starglitch.vlogstar.vidvlog.view.VideoPlayView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.PopupDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import mobi.alriro.ffplayerlib.videoanims.ZoomBigAnimBuilder;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.sysutillib.DensityUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;
import nobo.svideop.videotracks.MultipleTracksView;
import nobo.svideop.videotracks.parttracks.VideoPartTrack;

/**
 * The editor's clip tools, used as a user would on a project the gallery hands over: the main
 * timeline, the clip menu and the video and photo bars with their panels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditClipsJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ActivityController<EditVideoActivity> controller;
    private EditVideoActivity editor;
    private GPUImageRenderer renderer;
    private Canvas screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Native graphics look up their NIO classes once, on first use: done here on the test's
        // thread rather than on one of the player's.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void userEditsTheClipsOfATwoVideoAndPhotoProject() throws Exception {
        File dir = tmp.getRoot();
        File first = TestMedia.video(dir, "first.mp4", "green", 160, 120, 4);
        File second = new File(dir, "second.mp4");
        TestMedia.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=160x120:r=25:d=1",
                "-f", "lavfi", "-i", "color=c=blue:s=160x120:r=25:d=1",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=2",
                "-filter_complex", "[0:v][1:v]concat=n=2:v=1[v]", "-map", "[v]", "-map", "2:a",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "25", "-c:a", "aac", "-shortest", second.getPath());
        openEditor(video(first), video(second), photo(TestMedia.photo(dir, "photo.png", "yellow", 160, 120)));
        Project project = project();
        assertEquals(3, project.getVideoPartCount());
        VideoPart firstPart = project.getVideoPart(0);
        VideoPart secondPart = project.getVideoPart(1);
        VideoPart photoPart = project.getVideoPart(2);
        assertEquals(5000, photoPart.getLengthInTime(), 0);
        double firstLength = firstPart.getLengthInTime();

        // Play, then pause: the player and the timeline move together, and stop together.
        View play = editor.findViewById(R.id.btn_play);
        click(play);
        frames(20);
        long played = nowTime();
        assertTrue(played > 0);
        assertEquals(played, field(timeline(), "nowTime"));
        click(play);
        frames(5);
        long paused = nowTime();
        frames(5);
        assertEquals(paused, nowTime());

        // Dragging the timeline moves the player: 2 s in is frame 50 of the first video.
        seek(2000);
        assertEquals(2000, nowTime());
        assertSame(firstPart, playView().getNowPart());
        assertEquals(50, playView().getNowPartFrameNumber());

        // Split the first video there: three video parts, the two pieces as long as the video.
        editPart();
        click(partBar().findViewById(R.id.btn_trim));
        click(panel().findViewById(R.id.btn_tram));
        assertEquals(4, project.getVideoPartCount());
        assertEquals(2000, firstPart.getLengthInTime(), 0);
        assertEquals(firstLength, firstPart.getLengthInTime() + project.getVideoPart(1).getLengthInTime(), 0);
        assertSame(firstPart.getVideoSource(), project.getVideoPart(1).getVideoSource());
        assertTimelineShows(project);
        hideBar();

        // Reverse the second video (red, then blue) in the reverse dialog: blue, then red.
        seek(project.getPlaybackTime(project.getFrameLength() - photoPart.getFrameLength()) - 500);
        editPart();
        assertSame(secondPart, field(editor, "selectPart"));
        click(partBar().findViewById(R.id.btn_reversed));
        Dialog reverse = ShadowDialog.getLatestDialog();
        click(reverse.findViewById(R.id.dialog_custom_confirm));
        waitFor(() -> !reverse.isShowing());
        String reversed = secondPart.getVideoSource().getPath();
        assertNotEquals(second.getPath(), reversed);
        VideoGrabber grabber = new VideoGrabber(reversed);
        grabber.start();
        assertEquals(48, grabber.getLengthInFrames());
        assertArrayEquals(new int[]{0, 31}, redBlue(grabber, 5));
        assertArrayEquals(new int[]{31, 0}, redBlue(grabber, 42));
        grabber.release();
        assertTimelineShows(project);
        hideBar();

        // Twice as fast: the project is shorter by half of the clip.
        long before = project.getDuration();
        double length = secondPart.getLengthInTime();
        seek(before - (long) photoPart.getLengthInTime() - 500);
        editPart();
        click(partBar().findViewById(R.id.btn_speed));
        View speedBar = panel().findViewById(R.id.variableSpeedBar);
        touch(speedBar, DensityUtil.getScreenWidth(app) / 2f + 5 * DensityUtil.dp2px(app, 10), 10, 0);
        click(panel().findViewById(R.id.btn_back));
        assertEquals(2f, secondPart.getPlaySpeedMultiple(), 0);
        assertEquals(before - length / 2, project.getDuration(), 1);
        assertTimelineShows(project);
        hideBar();

        // Rotate the first piece by 15 degrees in the crop panel.
        seek(500);
        editPart();
        click(partBar().findViewById(R.id.btn_rotate));
        ((SeekBar) panel().findViewById(R.id.seek_bar)).setProgress(750);
        click(panel().findViewById(R.id.fl_adjust_done));
        assertEquals(15f, firstPart.getRotateZCrop(), 0.01f);
        hideBar();

        // The photo: about 3 s (the slider moves in 80 ms steps), then an animation that moves
        // its crop while it plays.
        seek(project.getDuration() - 1000);
        editPart();
        click(partBar().findViewById(R.id.btn_time));
        ((SeekBar) panel().findViewById(R.id.pic_duration_seek_bar)).setProgress(13);
        assertEquals("03.040s", ((TextView) panel().findViewById(R.id.pic_dur_time_txt)).getText().toString());
        click(panel().findViewById(R.id.use_cut_ok));
        assertEquals(3040, photoPart.getLengthInTime(), 0);
        assertTimelineShows(project);
        click(partBar().findViewById(R.id.btn_anim));
        RecyclerView anims = panel().findViewById(R.id.recycler_view);
        click(anims.getChildAt(1));
        click(panel().findViewById(R.id.btn_back));
        assertTrue(photoPart.getVideoAnimBuilder() instanceof ZoomBigAnimBuilder);
        hideBar();
        seek(project.getDuration() - 2500);
        float scale = photoPart.getScaleCrop();
        click(play);
        frames(15);
        click(play);
        assertTrue(photoPart.getScaleCrop() > scale);

        // Copy the photo from the clip menu, then delete the copy.
        seek(project.getDuration() - 1000);
        click(clipMenu().findViewById(R.id.btn_copy));
        assertEquals(5, project.getVideoPartCount());
        VideoPart copy = project.getVideoPart(4);
        assertTrue(copy instanceof ImageVideoPart);
        assertEquals(3040, copy.getLengthInTime(), 0);
        assertTrue(copy.getVideoAnimBuilder() instanceof ZoomBigAnimBuilder);
        assertNotSame(photoPart.getVideoAnimBuilder(), copy.getVideoAnimBuilder());
        assertTimelineShows(project);
        seek(project.getDuration() - 1000);
        click(clipMenu().findViewById(R.id.btn_del));
        assertEquals(4, project.getVideoPartCount());
        assertEquals(-1, project.indexOfVideoPart(copy));
        assertTimelineShows(project);

        // Add a clip from the gallery: the timeline's add button opens it for one item, and the
        // item comes back as the gallery hands it.
        File third = TestMedia.video(dir, "third.mp4", "white", 160, 120, 1);
        seek(project.getDuration());
        Rect add = (Rect) field(field(timeline(), "addPartButton"), "drawPartRect");
        touch(timeline(), add.centerX() - ((Double) field(timeline(), "xScroll")).floatValue()
                + (Float) field(timeline(), "startLocation"), add.centerY(), 0);
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(VideoManageActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(18, gallery.intent.getIntExtra("gallery_type_key", 0));
        PreferencesUtil.putString(app, "Tag", "add_one_video_info_key", new Gson().toJson(video(third)));
        shadowOf(editor).receiveResult(gallery.intent, 100, null);
        frames(5);
        assertEquals(5, project.getVideoPartCount());
        assertEquals(third.getPath(), project.getVideoPart(4).getVideoSource().getPath());
        assertTimelineShows(project);
    }

    @Test
    public void videoBarSplitsOnlyBetweenTwoSecondsAndFlipsMirrorsMutesAndScales() throws Exception {
        openEditor(video(TestMedia.video(tmp.getRoot(), "clip.mp4", "green", 160, 120, 4)));
        Project project = project();
        VideoPart part = project.getVideoPart(0);

        // A lone clip's menu offers neither move nor delete.
        seek(500);
        Dialog menu = clipMenu();
        assertEquals(View.GONE, menu.findViewById(R.id.btn_del).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_move).getVisibility());
        click(menu.findViewById(R.id.btn_edit));

        // A split needs more than a second on both sides of the playhead.
        assertFalse(partBar().findViewById(R.id.btn_trim).isEnabled());
        seek(2000);
        assertTrue(partBar().findViewById(R.id.btn_trim).isEnabled());

        click(partBar().findViewById(R.id.btn_flip));
        click(partBar().findViewById(R.id.btn_mirror));
        assertTrue(part.isFlip());
        assertTrue(part.isMirror());

        // Mute is the project's one video volume, the one the timeline's sound button shows.
        click(partBar().findViewById(R.id.btn_mute));
        assertEquals(0f, project.getVideoVolume(), 0);
        assertFalse(((com.pribelio.starglitch.vlogstar.vidvlog.tracks.CloseAudioButton)
                field(timeline(), "closeAudioButton")).isOpenAudio());
        click(partBar().findViewById(R.id.btn_mute));
        assertEquals(1f, project.getVideoVolume(), 0);

        // The crop panel's zoom, then restore, which also undoes flip and mirror.
        click(partBar().findViewById(R.id.btn_rotate));
        click(((ViewGroup) panel().findViewById(R.id.frame_crop_options_ll)).getChildAt(3));
        ((SeekBar) panel().findViewById(R.id.seek_bar)).setProgress(500);
        assertEquals(1.5f, part.getScaleCrop(), 0.001f);
        click(panel().findViewById(R.id.fl_adjust_restore));
        assertEquals(1f, part.getScaleCrop(), 0);
        assertFalse(part.isFlip() || part.isMirror());
        click(panel().findViewById(R.id.fl_adjust_done));

        hideBar();
        assertEquals(View.GONE, editor.findViewById(R.id.part_bar_layout).getVisibility());
        assertEquals(null, field(timeline(), "selectTrackPart"));
    }

    @Test
    public void photoBarSetsDurationAndAnimationOfAllPhotosAndFiltersOne() throws Exception {
        File dir = tmp.getRoot();
        openEditor(photo(TestMedia.photo(dir, "a.png", "red", 160, 120)), photo(TestMedia.photo(dir, "b.png", "blue", 160, 120)));
        Project project = project();
        VideoPart first = project.getVideoPart(0);
        VideoPart second = project.getVideoPart(1);
        seek(1000);
        editPart();

        // 6 s for every photo.
        click(partBar().findViewById(R.id.btn_time));
        click(panel().findViewById(R.id.txt_ll));
        ((SeekBar) panel().findViewById(R.id.pic_duration_seek_bar)).setProgress(50);
        click(panel().findViewById(R.id.use_cut_ok));
        assertEquals(6000, first.getLengthInTime(), 0);
        assertEquals(6000, second.getLengthInTime(), 0);
        assertTimelineShows(project);

        // One animation for every photo, each moving its own photo.
        click(partBar().findViewById(R.id.btn_anim));
        click(panel().findViewById(R.id.img_photo_select));
        click(((RecyclerView) panel().findViewById(R.id.recycler_view)).getChildAt(2));
        click(panel().findViewById(R.id.btn_back));
        assertNotSame(first.getVideoAnimBuilder(), second.getVideoAnimBuilder());
        assertSame(first, field(first.getVideoAnimBuilder(), "part"));
        assertSame(second, field(second.getVideoAnimBuilder(), "part"));
        assertEquals(1.3f, second.getScaleCrop(), 0.001f);

        // The photo bar's filter is this photo's alone.
        click(partBar().findViewById(R.id.btn_filter));
        click(((RecyclerView) panel().findViewById(R.id.filter_list)).getChildAt(2));
        assertTrue(first.isAloneFilter());
        assertNotEquals(second.getVideoPartFilters().getFilterType(), first.getVideoPartFilters().getFilterType());
    }

    @Test
    public void speedBarReleasedBetweenSlowTicksTakesTheNearestTick() throws Exception {
        openEditor(video(TestMedia.video(tmp.getRoot(), "clip.mp4", "green", 160, 120, 4)));
        VideoPart part = project().getVideoPart(0);
        seek(500);
        editPart();
        click(partBar().findViewById(R.id.btn_speed));

        // Lifted 4.7 ticks left of 1x: nearer the 1/2x tick (5 left) than 0.6x (4 left).
        View speedBar = panel().findViewById(R.id.variableSpeedBar);
        touch(speedBar, DensityUtil.getScreenWidth(app) / 2f - 4.7f * DensityUtil.dp2px(app, 10), 10, 0);
        click(panel().findViewById(R.id.btn_back));
        assertEquals(0.5f, part.getPlaySpeedMultiple(), 0.001f);
    }

    @Test
    public void tapOnEmptyTimelineUnselectsTheClip() throws Exception {
        openEditor(video(TestMedia.video(tmp.getRoot(), "clip.mp4", "green", 160, 120, 4)));
        seek(500);
        editPart();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.part_bar_layout).getVisibility());

        // A tap below the clip row hides the bar, and the clip stays unselected.
        touch(timeline(), timeline().getWidth() / 2f, timeline().getHeight() - DensityUtil.dp2px(app, 5), 0);
        assertEquals(null, field(timeline(), "selectTrackPart"));
        assertEquals(View.GONE, editor.findViewById(R.id.part_bar_layout).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- checks ----

    /** The timeline holds the project's parts in order, each at its current length. */
    private void assertTimelineShows(Project project) {
        List<?> tracks = (List<?>) field(timeline(), "videoTracks");
        assertEquals(project.getVideoPartCount(), tracks.size());
        for (int i = 0; i < tracks.size(); i++) {
            VideoPartTrack track = (VideoPartTrack) tracks.get(i);
            assertSame(project.getVideoPart(i), track.getVideoPart());
            assertEquals((long) project.getVideoPart(i).getLengthInTime(), field(track, "totalTime"));
        }
    }

    /** Red and blue (0 to 31) in the middle of a frame. */
    private static int[] redBlue(VideoGrabber grabber, int frame) {
        int w = grabber.getImageWidth();
        int h = grabber.getImageHeight();
        byte[] pixels = new byte[w * h * 2];
        grabber.setFrameNumber(frame);
        grabber.readFrameToArray(pixels);
        int at = 2 * (w * (h / 2) + w / 2);
        int pixel = (pixels[at] & 0xff) | (pixels[at + 1] & 0xff) << 8;
        int red = pixel >> 11;
        int blue = pixel & 31;
        return new int[]{red > 24 ? 31 : red < 7 ? 0 : red, blue > 24 ? 31 : blue < 7 ? 0 : blue};
    }

    // ---- the user's hands ----

    /** A tap on a view the user can see and use. */
    private void click(View view) throws InterruptedException {
        assertTrue(view.isShown());
        assertTrue(view.isEnabled());
        assertTrue(view.performClick());
        frames(2);
    }

    /** A finger put down at x, y and lifted dx pixels further, held still before it lifts. */
    private void touch(View view, float x, float y, float dx) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x + dx, y, 0));
        frames(2);
    }

    /**
     * Drags the timeline until the playhead is at the given time, in strokes of 40 to 300 px (a
     * shorter one would be a tap).
     */
    private void seek(long ms) throws Exception {
        Method time2pix = MultipleTracksView.class.getDeclaredMethod("time2pix", double.class);
        time2pix.setAccessible(true);
        for (int i = 0; i < 8; i++) {
            double xScroll = (Double) field(timeline(), "xScroll");
            double dx = (Double) time2pix.invoke(timeline(), (double) ms) - xScroll;
            if (Math.abs(dx) < 1) {
                break;
            }
            // A short way goes 100 px too far back first, then forward.
            double step = Math.abs(dx) >= 40 ? Math.max(-300, Math.min(300, dx)) : xScroll > 100 ? dx - 100 : dx + 100;
            touch(timeline(), (float) (timeline().getWidth() + step) / 2f, trackY(), (float) -step);
        }
        frames(3);
    }

    /** Taps the clip under the playhead (twice if it was still selected) for its menu. */
    private Dialog clipMenu() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            touch(timeline(), timeline().getWidth() / 2f, trackY(), 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof PopupDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no clip menu");
    }

    /** "Edit" in the menu of the clip under the playhead: its bar opens. */
    private void editPart() throws InterruptedException {
        click(clipMenu().findViewById(R.id.btn_edit));
    }

    private void hideBar() throws InterruptedException {
        click(partBar().findViewById(R.id.btn_hide));
    }

    /** The middle of the clip row. */
    private float trackY() {
        return (timeline().getHeight() + DensityUtil.sp2px(app, 18)) / 2f;
    }

    private View timeline() {
        return editor.findViewById(R.id.multiple_tracks_view);
    }

    private VideoPlayView playView() {
        return editor.findViewById(R.id.video_play_view);
    }

    private View partBar() {
        return ((ViewGroup) editor.findViewById(R.id.part_bar_layout)).getChildAt(0);
    }

    private View panel() {
        ViewGroup panels = editor.findViewById(R.id.panel_layout);
        return panels.getChildAt(panels.getChildCount() - 1);
    }

    // ---- the device ----

    private static VideoItemInfo video(File file) {
        VideoItemInfo info = new VideoItemInfo();
        info.setPath(file.getPath());
        info.setName(file.getName());
        info.setVideo(true);
        info.setReadIcon(true);
        return info;
    }

    private static VideoItemInfo photo(File file) {
        VideoItemInfo info = new VideoItemInfo();
        info.setPath(file.getPath());
        info.setName(file.getName());
        info.setVideo(false);
        return info;
    }

    /** The gallery's hand-off, written as VideoManageActivity writes it, then the editor it starts. */
    private void openEditor(VideoItemInfo... items) throws Exception {
        Intent intent = EditorRun.handOff(app, items);
        // The screen is laid out before the project, loaded on a thread, reaches it (as on a
        // device, where opening the files takes longer than the first frame).
        controller = Robolectric.buildActivity(EditVideoActivity.class, intent).create().start().postCreate(null).visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        editor = controller.resume().get();
        waitFor(() -> project() != null);
        // The display: its GL thread gives the player a surface on the first draw, and each
        // frame draws the timeline.
        View player = editor.findViewById(R.id.oes_play_view);
        renderer = ((OESPlayView) player).mGPUImage.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, player.getWidth(), player.getHeight());
        screen = new Canvas(Bitmap.createBitmap(timeline().getWidth(), timeline().getHeight(), Bitmap.Config.ARGB_8888));
        frames(5);
    }

    /** Lets the display draw n frames, the player's threads run and the main looper work. */
    private void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            if (renderer != null) {
                renderer.onDrawFrame(null);
                timeline().draw(screen);
            }
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            frames(1);
        }
        assertTrue(done.getAsBoolean());
    }

    private Project project() {
        return (Project) field(editor, "videoProject");
    }

    private long nowTime() {
        return (Long) field(editor, "nowTime");
    }

    private static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(name);
    }
}
