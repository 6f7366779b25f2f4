/*
 * Runs VideoGrabber, AudioGrabber, FFmpegFrameRecorder and FFmpegConverter on media that the
 * ffmpeg command line makes for each test in a temporary folder, so ffmpeg must be on the path.
 * makeVideo builds a two-second clip whose colors and tone give known values to check: frame
 * counts, rotation, pixel colors as RGB565, RGBA and planar YUV, and PCM sample counts and peaks.
 * The audio checks go through readAll, which also compares each read's size with the grabber's own
 * count. The recorder and converter tests write a file and read it back with the grabbers.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.alriro.ffplayerlib.tools.FFmpegConverter;

/** The engine's native media library (stubs/ffplayer) on files made by the ffmpeg command. */
@RunWith(RobolectricTestRunner.class)
public class NativeMediaTest {
    /**
     * Gives each test a fresh directory, which is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void ffmpeg(String... args) throws Exception {
        // The flags hide the banner, print only errors and overwrite outputs. inheritIO sends
        // ffmpeg's output to the test log, and a nonzero exit fails the test at once.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-loglevel", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** 160x120 at 25 fps for 2 s, red for 1 s then blue, shown turned 90 degrees clockwise, with
     * a 440 Hz tone at 44.1 kHz. */
    private String makeVideo() throws Exception {
        String plain = new File(tmp.getRoot(), "plain.mp4").getPath();
        String video = new File(tmp.getRoot(), "video.mp4").getPath();
        // Two one-second color sources are joined into 50 frames, so frames 0 to 24 are red and 25
        // to 49 are blue; the sine source becomes the audio stream.
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=160x120:r=25:d=1", "-f", "lavfi", "-i", "color=c=blue:s=160x120:r=25:d=1",
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=2",
                "-filter_complex", "[0:v][1:v]concat=n=2:v=1:a=0[v]", "-map", "[v]", "-map", "2:a",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", plain);
        // FFmpeg 5.1 writes this tag as a counterclockwise turn, so 270 is 90 clockwise.
        ffmpeg("-i", plain, "-c", "copy", "-metadata:s:v:0", "rotate=270", video);
        return video;
    }

    /**
     * Reads a little-endian 16-bit pixel, low byte first; for example, bytes 0xe0 and 0x07 give
     * 0x07e0.
     */
    private static int rgb565(byte[] frame, int pixel) {
        return (frame[2 * pixel] & 0xff) | (frame[2 * pixel + 1] & 0xff) << 8;
    }

    /**
     * Red is the top 5 bits (0 to 31), green the middle 6 (0 to 63) and blue the low 5 bits; the
     * tolerances absorb codec rounding.
     */
    private static void assertRgb565(int r, int g, int b, int pixel) {
        assertNear(r, pixel >> 11, 2);
        assertNear(g, pixel >> 5 & 63, 3);
        assertNear(b, pixel & 31, 2);
    }

    private static void assertNear(long expected, long actual, long tolerance) {
        assertTrue("expected " + expected + " but was " + actual, Math.abs(expected - actual) <= tolerance);
    }

    /** Reads the grabber to its end in 1024-sample reads; returns {samples, peak}. */
    private static int[] readAll(AudioGrabber grabber) {
        // r[0] counts sample frames of 4 bytes each, two 16-bit channels; r[1] is the largest
        // absolute sample.
        int[] r = new int[2];
        byte[] pcm;
        while ((pcm = grabber.readSampleFromFifo(1024)) != null) {
            // A 1024-sample read is at most 4096 bytes, and the grabber's reported size must match
            // the bytes returned.
            assertEquals(pcm.length / 4, grabber.getReadFifoSampleSize());
            assertTrue(pcm.length <= 4096);
            r[0] += pcm.length / 4;
            for (int i = 0; i < pcm.length; i += 2) {
                // The low byte is masked and the high byte keeps its sign, giving a signed
                // little-endian 16-bit value; abs works on the int, so -32768 gives 32768.
                r[1] = Math.max(r[1], Math.abs((short) ((pcm[i] & 0xff) | pcm[i + 1] << 8)));
            }
        }
        assertEquals(-1, grabber.getReadSampleFifoFlag());
        return r;
    }

    @Test
    public void videoGrabberReportsTheVideoAndReadsFramesAsRgb565AndI420() throws Exception {
        VideoGrabber grabber = new VideoGrabber(makeVideo());
        grabber.start();
        assertEquals(160, grabber.getImageWidth());
        assertEquals(120, grabber.getImageHeight());
        // 25 fps times 2 s gives 50 frames; the length in time is 2,000,000 microseconds.
        assertEquals(50, grabber.getLengthInFrames());
        assertEquals(25.0, grabber.getFrameRate(), 0.001);
        assertEquals(2000000, grabber.getLengthInTime());
        assertEquals(90, grabber.getVideoRotate());

        byte[] frame = new byte[160 * 120 * 2];
        grabber.readFrameToArray(frame);
        // Pixel 160*60+80 is row 60, column 80, the frame's center.
        assertRgb565(31, 0, 0, rgb565(frame, 160 * 60 + 80));
        grabber.setFrameNumber(30);
        grabber.readFrameToArray(frame);
        assertRgb565(0, 0, 31, rgb565(frame, 0));
        // Back to the last red frame, skip it, and the next read is the first blue one.
        grabber.setFrameNumber(24);
        grabber.skipFrame();
        grabber.readFrameToArray(frame);
        assertRgb565(0, 0, 31, rgb565(frame, 0));

        int stride = grabber.getLineSizeWidth();
        // The row stride is padded to a multiple of 16 and is at least the width; 160 already
        // qualifies, so it may equal 160.
        assertTrue(stride >= 160 && stride % 16 == 0);
        // 4:2:0 halves both chroma dimensions, so each chroma plane has stride/2 bytes per row and
        // 60 rows, a quarter of the Y plane.
        byte[][] yuv = {new byte[stride * 120], new byte[stride * 120 / 4], new byte[stride * 120 / 4]};
        grabber.setFrameNumber(0);
        grabber.readFrameYUV(yuv);
        // Index of the bottom-right chroma sample: row 59, column 79 at stride/2 bytes per row.
        int last = stride / 2 * 59 + 79;
        // Red should land near the limited-range BT.601 values Y 81, U 90, V 240; blue below
        // should land near Y 41, U 240, V 110.
        assertNear(81, yuv[0][stride * 119 + 159] & 0xff, 3);
        assertNear(90, yuv[1][last] & 0xff, 3);
        assertNear(240, yuv[2][last] & 0xff, 3);
        grabber.setFrameNumber(49);
        grabber.readFrameYUV(yuv);
        assertNear(41, yuv[0][0] & 0xff, 3);
        assertNear(240, yuv[1][0] & 0xff, 3);
        assertNear(110, yuv[2][0] & 0xff, 3);
        grabber.release();
    }

    @Test
    public void stillImageIsOneFrameReadAsRgba() throws Exception {
        String png = new File(tmp.getRoot(), "green.png").getPath();
        // A PNG holds one frame, so its length in frames is 1.
        ffmpeg("-f", "lavfi", "-i", "color=c=0x00ff00:s=20x10", "-frames:v", "1", png);
        VideoGrabber grabber = new VideoGrabber(png);
        grabber.start();
        assertEquals(1, grabber.getLengthInFrames());
        byte[] rgba = new byte[20 * 10 * 4];
        // Reading twice into a zeroed buffer shows that a still image returns the same frame
        // again, not stale data.
        for (int i = 0; i < 2; i++) {
            Arrays.fill(rgba, (byte) 0);
            grabber.readFrameToArray(rgba);
            // Pixel 55 is row 2, column 15 at 20 pixels per row; bytes are in R, G, B, A order,
            // and alpha must be exactly 255.
            assertNear(0, rgba[4 * 55] & 0xff, 2);
            assertNear(255, rgba[4 * 55 + 1] & 0xff, 2);
            assertNear(0, rgba[4 * 55 + 2] & 0xff, 2);
            assertEquals(255, rgba[4 * 55 + 3] & 0xff);
        }
        grabber.release();
    }

    @Test
    public void audioGrabberGivesPcmWithSpeedVolumeSeekAndMix() throws Exception {
        String video = makeVideo();
        AudioGrabber grabber = new AudioGrabber(video);
        grabber.start();
        assertEquals(44100, grabber.getSampleRate());
        assertEquals(2, grabber.getAudioChannels());
        // 2 s at 44100 Hz is 88200 samples, and 88200/1024 is 86, so this length counts blocks of
        // 1024 samples.
        assertNear(88200 / 1024, grabber.getLengthInSamples(), 2);
        assertNear(2000000, grabber.getLengthInTime(), 30000);
        int[] plain = readAll(grabber);
        // The slack allows for samples the AAC encoder adds or trims at the ends.
        assertNear(88200, plain[0], 2048);
        assertNull(grabber.readSample());

        grabber.setAudioSpeed(2f);
        grabber.setVolume(0.5f);
        // Speed and volume take effect through configureFilters, and setTimestamp(0) rewinds
        // before the second pass.
        grabber.configureFilters();
        grabber.setTimestamp(0);
        int[] fast = readAll(grabber);
        // Double speed halves the sample count from 88200 to 44100, and half volume halves the
        // peak, within 5 percent.
        assertNear(44100, fast[0], 2048);
        assertNear(plain[1] / 2, fast[1], plain[1] / 20);

        grabber.setAudioSpeed(1f);
        grabber.setVolume(1f);
        grabber.configureFilters();
        // Seeking to 1000 leaves one second of a two-second clip, so the timestamp is in
        // milliseconds.
        grabber.setTimestamp(1000);
        assertNear(44100, readAll(grabber)[0], 2048);

        AudioGrabber music = new AudioGrabber(video);
        music.start();
        // Mixing the clip with a copy of itself keeps the same length and, because the copies are
        // in phase, doubles the peak within 10 percent.
        grabber.setMixAudio(music);
        grabber.setTimestamp(0);
        int[] mixed = readAll(grabber);
        assertNear(plain[0], mixed[0], 0);
        assertNear(plain[1] * 2, mixed[1], plain[1] / 10);
        music.release();
        grabber.release();
    }

    @Test
    public void recorderWritesMp4FromRgb565FramesAndTheAudioGrabber() throws Exception {
        AudioGrabber sound = new AudioGrabber(makeVideo());
        sound.start();
        String out = new File(tmp.getRoot(), "out.mp4").getPath();
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(out, 96, 64);
        recorder.setSampleRate(44100);
        recorder.setFrameRate(25);
        recorder.setVideoBitrate(400000);
        recorder.setVideoQuality(20);
        recorder.setAudioQuality(6.0);
        recorder.setAudioGrabber(sound);
        recorder.start();
        byte[] green = new byte[96 * 64 * 2];
        for (int i = 0; i < green.length; i += 2) {
            // Each pixel becomes 0x07e0, full green with no red or blue.
            green[i] = (byte) 0xe0;
            green[i + 1] = 0x07;
        }
        // Each timestamp twice, as for a part played at double speed: a timestamp that does not
        // advance is dropped.
        for (int i = 0; i < 100; i++) {
            // i/2 gives 0, 0, 1, 1, and so on up to 49, 49, so 50 distinct timestamps remain; at
            // 25 fps that is 50 frames over 2 s, while audio is pulled from the grabber on every
            // pass.
            recorder.recordImageTimestamp(green, i / 2);
            recorder.recordAudioFromAudioGrabber();
        }
        recorder.stop();
        sound.release();

        VideoGrabber video = new VideoGrabber(out);
        video.start();
        assertEquals(96, video.getImageWidth());
        assertEquals(64, video.getImageHeight());
        assertEquals(50, video.getLengthInFrames());
        assertEquals(2000000, video.getLengthInTime());
        byte[] frame = new byte[96 * 64 * 2];
        video.readFrameToArray(frame);
        // Row 32, column 48 is the center of the 96x64 frame; green must read near its maximum of
        // 63.
        assertRgb565(0, 63, 0, rgb565(frame, 96 * 32 + 48));
        video.release();
        AudioGrabber audio = new AudioGrabber(out);
        audio.start();
        assertNear(2000000, audio.getLengthInTime(), 100000);
        audio.release();
    }

    @Test
    public void converterWritesTheSoundAsAac() throws Exception {
        String aac = new File(tmp.getRoot(), "sound.AAC").getPath();
        FFmpegConverter.codingVideoFromAAC(makeVideo(), aac, 64000);
        AudioGrabber audio = new AudioGrabber(aac);
        audio.start();
        assertEquals(44100, audio.getSampleRate());
        // The converted file must still hold about 88200 samples, 2 s at 44100 Hz.
        assertNear(88200, readAll(audio)[0], 2048);
        audio.release();
    }
}
