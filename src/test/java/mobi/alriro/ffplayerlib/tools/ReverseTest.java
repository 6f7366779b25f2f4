/*
 * Reverses one whole video part with two reverse jobs and checks the result. An ffmpeg-made clip
 * brightens frame by frame while its tone grows louder. reverseProject builds a fresh single-part
 * project set to REVERSE for each job. run drives a job by pumping the main looper until its
 * listener hears stop or an error. ReverseVideoEncoder is expected to end in an error with no
 * file, while ReverseRecorder must write a file whose frames darken and whose sound starts loud.
 */
package mobi.alriro.ffplayerlib.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.pribelio.starglitch.vlogstar.vidvlog.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import mobi.alriro.ffplayerlib.core.AudioGrabber;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.RecorderListener;
import mobi.alriro.ffplayerlib.core.VideoGrabber;
import mobi.alriro.ffplayerlib.core.VideoPlayer;
import mobi.alriro.ffplayerlib.core.VideoResolution;
import mobi.alriro.ffplayerlib.part.VideoPart;

/** Reversing one part through the engine's reverse classes, on a video whose frames and sound change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReverseTest {
    /**
     * Each test gets its own folder for the source clip.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the job until its session hears stop or an error; returns {stopped, failed}. */
    private static boolean[] run(VideoReverse job) throws InterruptedException {
        // Index 0 is set on stop and index 1 on error, and this array is what run returns.
        boolean[] heard = new boolean[2];
        job.onEvent(new RecorderListener() {
            public void start() {
            }

            public void stop() {
                heard[0] = true;
            }

            public void codingProgress(int progress) {
            }

            public void onError() {
                heard[1] = true;
            }
        });
        // The wait is capped at 60 s of wall time. The main looper is advanced 50 ms per round so
        // posted callbacks arrive, and the short sleep gives the job's own threads time to run.
        long end = System.currentTimeMillis() + 60000;
        while (!heard[0] && !heard[1] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return heard;
    }

    /**
     * part is an out-parameter: the caller gets back the VideoPart the project holds, which spans
     * frame 0 to the last frame of a new VideoPlayer.
     */
    private static Project reverseProject(File video, VideoPart[] part) {
        VideoPlayer source = new VideoPlayer();
        source.setDataSource(video.getPath());
        part[0] = new VideoPart(source, 0, source.getFrameCount() - 1);
        Project project = new Project();
        project.addVideoPart(part[0]);
        project.setResolution(VideoResolution.DPI_320);
        project.setReverseType(VideoReverse.ReverseType.REVERSE);
        project.setReverseMode(VideoReverse.ReverseMode.REVERSE);
        return project;
    }

    @Test
    public void reversedVideoPlaysItsFramesAndSoundBackwards() throws Exception {
        // Reports external storage as mounted to the code under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2 s at 25 fps growing brighter frame by frame, with a tone growing louder.
        File video = new File(tmp.getRoot(), "ramp.mp4");
        // Luma is 16 + 4*N for frame N, running from 16 at frame 0 to 16 + 4*49 = 212 at frame 49.
        // The tone's amplitude is t/2, rising over the 2 s.
        TestMedia.ffmpeg("-f", "lavfi", "-i", "nullsrc=s=64x48:r=25:d=2,geq=lum='16+4*N':cb=128:cr=128",
                "-f", "lavfi", "-i", "aevalsrc='sin(2*PI*300*t)*t/2':s=44100:d=2",
                "-c:v", "libx264", "-g", "12", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", video.getPath());

        // The MediaCodec reverser has no encoder here: the job stops, leaves no file and says so.
        VideoPart[] part = new VideoPart[1];
        Project project = reverseProject(video, part);
        boolean[] heard = run(new ReverseVideoEncoder(project, part[0], null));
        assertTrue(heard[1]);
        assertFalse(new File(project.getSaveVideoPath()).exists());

        project = reverseProject(video, part);
        assertTrue(run(new ReverseRecorder(project, part[0], null))[0]);
        VideoGrabber grabber = new VideoGrabber(project.getSaveVideoPath());
        grabber.start();
        // The reversed file keeps every frame of the part.
        assertEquals(part[0].getFrameLength(), grabber.getLengthInFrames());
        int width = grabber.getImageWidth();
        int height = grabber.getImageHeight();
        int stride = grabber.getLineSizeWidth();
        // The I420 buffers are sized by the decoder's line stride: a full Y plane and quarter-size
        // U and V planes.
        byte[][] yuv = {new byte[stride * height], new byte[stride * height / 4], new byte[stride * height / 4]};
        int last = 0;
        for (int i = 0; i < grabber.getLengthInFrames(); i++) {
            grabber.readFrameYUV(yuv);
            // This reads luma at the centre pixel: row height/2 at stride bytes per row, then
            // column width/2.
            int luma = yuv[0][stride * (height / 2) + width / 2] & 0xff;
            // The first reversed frame is the original's brightest, about 212. After it, each
            // frame may be at most 2 brighter than the one before, which leaves slack for
            // compression.
            assertTrue("frame " + i + ": " + luma + " after " + last, i == 0 ? luma > 190 : luma <= last + 2);
            last = luma;
        }
        // The last frame should be near the 16 of the original's first frame.
        assertTrue(last < 40);
        grabber.release();

        // The sound comes back loudest first.
        AudioGrabber audio = new AudioGrabber(project.getSaveVideoPath());
        audio.start();
        int[] peaks = new int[2];
        int samples = 0;
        byte[] pcm;
        // readSampleFromFifo returns null once the audio has been read out.
        while ((pcm = audio.readSampleFromFifo(1024)) != null) {
            for (int i = 0; i < pcm.length; i += 2) {
                // Each 4-byte group counts as one sample frame, so the first 44100 sample frames
                // form the first second.
                int half = samples + i / 4 < 44100 ? 0 : 1;
                // Two bytes joined little-endian and cast to short give a signed 16-bit sample.
                peaks[half] = Math.max(peaks[half], Math.abs((short) ((pcm[i] & 0xff) | pcm[i + 1] << 8)));
            }
            samples += pcm.length / 4;
        }
        audio.release();
        // 2 s at 44100 Hz is 88200 sample frames, and the 80000 threshold allows a small loss at
        // the ends.
        assertTrue(samples > 80000);
        assertTrue(peaks[0] + " then " + peaks[1], peaks[0] > 2 * peaks[1]);
    }
}
