/*
 * Checks, under Robolectric with native graphics, how photo sources become timed video parts of a
 * Project and how that project is exported. Before each test, setUp points PlayerConfig's static
 * context and files folder at a fresh temporary folder. The photo helper then builds ImageSource
 * objects from solid-colour PNGs. The timeline tests read durations, frame counts and transitions
 * straight from Project and VideoPart. The export tests start a VideoRecorder, pump the main
 * looper until its listener hears stop, then open the written file with VideoGrabber and sample
 * pixels.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.pribelio.starglitch.vlogstar.vidvlog.TestMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.tools.VideoReverse;

/**
 * The timeline of a project built from photos (ImageSource needs no native code), and its export
 * to MP4 through the FFmpeg-based VideoRecorder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ProjectTimelineTest {
    /**
     * TemporaryFolder gives each test its own folder and removes it afterwards, so photos and
     * exports never carry over between cases.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * PlayerConfig holds static state shared by every test in the process, so both fields are set
     * again before each one, with filesDir pointing at this test's folder.
     */
    @Before
    public void setUp() {
        PlayerConfig.appContext = RuntimeEnvironment.getApplication();
        PlayerConfig.filesDir = tmp.getRoot().getPath();
    }

    /**
     * Writes a solid-colour ARGB PNG of the given size into the temporary folder and returns an
     * ImageSource already given that path. The caller learns whether loading worked through
     * isPrepared.
     */
    private ImageSource photo(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageSource source = new ImageSource();
        source.setDataSource(file.getPath());
        return source;
    }

    /**
     * Passes when actual is within tolerance of expected, both ends included. Colour values pass
     * through lossy conversions, so exact matches are not expected.
     */
    private static void assertNear(int expected, int actual, int tolerance) {
        assertTrue("expected " + expected + " but was " + actual, Math.abs(expected - actual) <= tolerance);
    }

    @Test
    public void photoPlaysAsAStillVideoAt25Fps() throws Exception {
        // 0xffff0000 is opaque red in ARGB, and 21x11 is odd on both sides on purpose.
        ImageSource red = photo(21, 11, 0xffff0000);
        assertTrue(red.isPrepared());
        // Sides made even for the I420 planes.
        assertEquals(20, red.getWidth());
        assertEquals(10, red.getHeight());
        // At 25 fps each still frame lasts 1000 / 25 = 40 ms.
        assertEquals(25f, red.getFrameRate(), 0f);
        assertEquals(40.0, red.getFrameDuration(), 0.0);
        // A photo has no audio and reports -1 rather than 0.
        assertEquals(-1, red.getAudioTrackCount());
        // Seeking to a time the source is not yet at reports a change.
        assertTrue(red.seekIfChanged(5000));

        // I420 for 20x10 means Y has 20*10 = 200 bytes and U and V have 10*5 = 50 each. Indexes
        // 199 and 49 are the last sample of each plane.
        byte[][] planes = {new byte[200], new byte[50], new byte[50]};
        for (int round = 0; round < 2; round++) {
            red.pushFrames(planes);
            // For pure red, limited-range BT.601 gives Y = 16 + 0.257*255 ≈ 81, U = 128 -
            // 0.148*255 ≈ 90 and V = 128 + 0.439*255 ≈ 240.
            assertNear(81, planes[0][199] & 0xff, 2);
            assertNear(90, planes[1][49] & 0xff, 2);
            assertNear(240, planes[2][49] & 0xff, 2);
            // Released pixels are decoded again for the next frame.
            red.release();
        }

        // A path to a file that was never written leaves the source unprepared instead of
        // throwing.
        ImageSource missing = new ImageSource();
        missing.setDataSource(new File(tmp.getRoot(), "none.png").getPath());
        assertFalse(missing.isPrepared());
    }

    @Test
    public void durationFollowsPartsSpeedCutsAndReverse() throws Exception {
        ImageSource src = photo(20, 10, 0xff00ff00);
        Project project = new Project();
        // 3000 ms at 40 ms per frame is 75 frames and 2000 ms is 50, hence 125 frames and 5000 ms
        // for the project.
        VideoPart first = new ImageVideoPart(src, 3000);
        VideoPart second = new ImageVideoPart(src, 2000);
        project.addVideoPart(first);
        project.addVideoPart(second);
        assertEquals(125, project.getFrameLength());
        assertEquals(5000, project.getDuration());

        // Double speed: the same 75 frames at 20 ms.
        first.setPlaySpeedMultiple(2f);
        // Only the first part's time halves, to 75 * 20 = 1500 ms; the second stays at 2000.
        assertEquals(1500 + 2000, project.getDuration());
        // Keeping frames 10 to 35 leaves 25 frames of the second part. That is 25 * 40 = 1000 ms,
        // and 75 + 25 = 100 frames in all.
        second.cutting(10, 35);
        assertEquals(1500 + 1000, project.getDuration());
        assertEquals(100, project.getFrameLength());

        // Time and frame map onto each other across the parts' own frame times.
        assertEquals(75 + 10, project.getFrameAtTime(1500 + 400));
        // 1900 ms is the 1500 ms of the first part plus 400 ms into the second, and 400 / 40 = 10
        // frames, so frame 85. The reverse lookup gives 1900 back.
        assertEquals(1500 + 400, project.getPlaybackTime(75 + 10));

        // The reverse type acts on the whole timeline: the 2500 ms just computed is doubled when
        // the original is kept, and unchanged when only reversed.
        project.setReverseType(VideoReverse.ReverseType.REVERSE_ORIGINAL);
        assertEquals(2 * 2500, project.getDuration());
        project.setReverseType(VideoReverse.ReverseType.REVERSE);
        assertEquals(2500, project.getDuration());
    }

    @Test
    public void fixTransitionsKeepsHeadTransitionsOnlyWhereTheyFit() throws Exception {
        ImageSource src = photo(20, 10, 0xff0000ff);
        Project project = new Project();
        VideoPart first = new ImageVideoPart(src, 3000);
        // 1600 ms at 40 ms per frame is 40 frames.
        VideoPart shortPart = new ImageVideoPart(src, 1600);
        VideoPart last = new ImageVideoPart(src, 3000);
        // Every part starts with its own FADE head transition before the project tidies them up.
        for (VideoPart part : new VideoPart[]{first, shortPart, last}) {
            part.setHeadTransition(new VideoTransition(VideoTransition.TransitionType.FADE));
            project.addVideoPart(part);
        }
        // After fixTransitions, the last part's head transition is also the end transition of the
        // short part before it, as the same object. The first part keeps neither.
        project.fixTransitions();
        assertNull(first.getHeadTransition());
        assertNull(shortPart.getHeadTransition());
        VideoTransition kept = last.getHeadTransition();
        assertNotNull(kept);
        assertNull(first.getEndTransition());
        assertSame(kept, shortPart.getEndTransition());
        // Without hardware decoding of two sizes at once nothing is cut from the part.
        assertEquals(40, shortPart.getFrameLength());

        // When cut, the frames under the transition leave the part once, however often it is set.
        int covered = (int) (kept.getDuration() / 40);
        // Setting the same transition twice must not hide frames twice; the length below is
        // checked against a single cut.
        shortPart.setEndTransition(kept, true);
        shortPart.setEndTransition(kept, true);
        assertEquals(40 - covered, shortPart.getFrameLength());
        // A part rebuilt from a draft gets its hidden frames back and is cut once, not twice.
        VideoPart restored = new ImageVideoPart(src, 1600);
        // The memento carries the hidden frames back, so the new part's setEndTransition cuts from
        // the full 40 again rather than from an already cut length.
        restored.restoreFromMemento(shortPart.createMemento());
        restored.setEndTransition(kept, true);
        assertEquals(40 - covered, restored.getFrameLength());
        // Clearing the end transition with false puts back every frame the cut hid.
        shortPart.setEndTransition(null, false);
        assertEquals(40, shortPart.getFrameLength());
    }

    @Test
    public void exportWritesTheProjectAsMp4() throws Exception {
        // Red for 2000 ms then blue for 1000 ms gives 50 + 25 = 75 frames at 25 fps.
        Project project = new Project();
        project.addVideoPart(new ImageVideoPart(photo(20, 10, 0xffff0000), 2000));
        project.addVideoPart(new ImageVideoPart(photo(20, 10, 0xff0000ff), 1000));
        // With DPI_320 and a scale of 2, the test expects a 640x320 output, the same 2:1 shape as
        // the 20x10 photos.
        project.setResolution(VideoResolution.DPI_320);
        project.setVideoScale(2f);
        project.setIndex(400000);

        // One-element arrays let the anonymous listener store results that the test thread reads
        // afterwards.
        final boolean[] stopped = new boolean[1];
        final int[] progress = new int[1];
        ExportJob job = new VideoRecorder(project);
        job.onEvent(new RecorderListener() {
            @Override
            public void start() {
            }

            @Override
            public void stop() {
                stopped[0] = true;
            }

            @Override
            public void codingProgress(int p) {
                progress[0] = p;
            }

            @Override
            public void onError() {
            }
        });
        // This allows up to 600 rounds of 50 ms sleep, about 30 s of wall time. Each round also
        // runs the main looper 100 ms ahead, so callbacks posted there, such as stop, are
        // delivered.
        for (int i = 0; i < 600 && !stopped[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(stopped[0]);
        // The last progress reported must be 1000, the value this test takes as a finished export.
        assertEquals(1000, progress[0]);

        VideoGrabber video = new VideoGrabber(project.getSaveVideoPath());
        video.start();
        assertEquals(640, video.getImageWidth());
        assertEquals(320, video.getImageHeight());
        assertEquals(75, video.getLengthInFrames());
        byte[] frame = new byte[640 * 320 * 2];
        // Frame 10 lies in the red part, which covers frames 0 to 49.
        video.setFrameNumber(10);
        video.readFrameToArray(frame);
        // The centre pixel (320, 160) starts at byte 2 * (640*160 + 320). Its two bytes are joined
        // little-endian into a 16-bit RGB565 value, whose top 5 bits are red and low 5 bits are
        // blue, each 31 at full strength.
        int pixel = (frame[2 * (640 * 160 + 320)] & 0xff) | (frame[2 * (640 * 160 + 320) + 1] & 0xff) << 8;
        assertNear(31, pixel >> 11, 2);
        assertNear(0, pixel & 31, 2);
        // Frame 60 falls in the blue part, which starts at frame 50.
        video.setFrameNumber(60);
        video.readFrameToArray(frame);
        pixel = (frame[2 * (640 * 160 + 320)] & 0xff) | (frame[2 * (640 * 160 + 320) + 1] & 0xff) << 8;
        assertNear(0, pixel >> 11, 2);
        assertNear(31, pixel & 31, 2);
        video.release();
    }

    /** Exports the project through VideoRecorder; false if it has not finished within about 15 s. */
    private boolean exportFinishes(Project project) throws Exception {
        final boolean[] stopped = new boolean[1];
        ExportJob job = new VideoRecorder(project);
        job.onEvent(new RecorderListener() {
            public void start() {
            }

            public void stop() {
                stopped[0] = true;
            }

            public void codingProgress(int p) {
            }

            public void onError() {
            }
        });
        // 300 rounds of 50 ms give the limit of about 15 s.
        for (int i = 0; i < 300 && !stopped[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Cancels an export still running, so it does not outlive the case.
        job.onFinish();
        return stopped[0];
    }

    @Test
    public void exportEndsWhenOnlyALaterPartHasSound() throws Exception {
        // The photo part before this clip has no sound, so only the later part carries audio into
        // the export.
        VideoPlayer video = new VideoPlayer();
        video.setDataSource(TestMedia.video(tmp.getRoot(), "tone.mp4", "blue", 20, 10, 1).getPath());
        Project project = new Project();
        project.addVideoPart(new ImageVideoPart(photo(20, 10, 0xffff0000), 1000));
        // Frames 0 to count - 1 keep the whole clip.
        project.addVideoPart(new VideoPart(video, 0, video.getFrameCount() - 1));
        project.setResolution(VideoResolution.DPI_320);
        project.setVideoScale(2f);

        assertTrue("export never finished", exportFinishes(project));
        // A non-empty file shows that output was written, not only that the listener heard stop.
        assertTrue(new File(project.getSaveVideoPath()).length() > 0);
    }

    @Test
    public void exportTurnsAPartRotated180UpsideDown() throws Exception {
        // Red above, blue below.
        File file = new File(tmp.getRoot(), "halves.png");
        // lavfi draws a 20x10 red image and fills rows 5 to 9 with blue, so the bottom half is
        // blue. One frame is saved as PNG.
        TestMedia.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=20x10,drawbox=y=5:h=5:c=blue:t=fill",
                "-frames:v", "1", file.getPath());
        ImageSource source = new ImageSource();
        source.setDataSource(file.getPath());
        VideoPart part = new ImageVideoPart(source, 1000);
        part.setRotate(180);
        Project project = new Project();
        project.addVideoPart(part);
        project.setResolution(VideoResolution.DPI_320);
        project.setVideoScale(2f);
        assertTrue(exportFinishes(project));

        VideoGrabber video = new VideoGrabber(project.getSaveVideoPath());
        video.start();
        byte[] frame = new byte[640 * 320 * 2];
        video.setFrameNumber(10);
        video.readFrameToArray(frame);
        video.release();
        // Blue now on top, red below.
        int top = (frame[2 * (640 * 80 + 320)] & 0xff) | (frame[2 * (640 * 80 + 320) + 1] & 0xff) << 8;
        int bottom = (frame[2 * (640 * 240 + 320)] & 0xff) | (frame[2 * (640 * 240 + 320) + 1] & 0xff) << 8;
        assertNear(31, top & 31, 2);
        assertNear(0, top >> 11, 2);
        assertNear(31, bottom >> 11, 2);
        assertNear(0, bottom & 31, 2);
    }
}
