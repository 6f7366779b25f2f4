package com.pribelio.starglitch.vlogstar.vidvlog;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Media files made by the ffmpeg command at test time, and their rows in FakeMediaStore. */
public final class TestMedia {

    private TestMedia() {
    }

    public static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-loglevel", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed: " + out);
        }
    }

    /** An MP4 of one colour (e.g. "red", "0x00ff00") with a tone, at 25 fps. */
    public static File video(File dir, String name, String color, int width, int height, double seconds) throws Exception {
        return video(dir, name, color, width, height, 25, 44100, seconds);
    }

    /** An MP4 of one colour with a tone, at the frame rate and sample rate given. */
    public static File video(File dir, String name, String color, int width, int height, int fps, int sampleRate,
            double seconds) throws Exception {
        File file = new File(dir, name);
        dir.mkdirs();
        ffmpeg("-f", "lavfi", "-i", "color=c=" + color + ":s=" + width + "x" + height + ":r=" + fps + ":d=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=" + sampleRate + ":duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", String.valueOf(fps), "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    /** A PNG of one colour. */
    public static File photo(File dir, String name, String color, int width, int height) throws Exception {
        File file = new File(dir, name);
        dir.mkdirs();
        ffmpeg("-f", "lavfi", "-i", "color=c=" + color + ":s=" + width + "x" + height, "-frames:v", "1", file.getPath());
        return file;
    }

    /** A sine tone (mp3, m4a or aac by the name's extension). */
    public static File audio(File dir, String name, int frequency, double seconds) throws Exception {
        File file = new File(dir, name);
        dir.mkdirs();
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=" + frequency + ":sample_rate=44100:duration=" + seconds, file.getPath());
        return file;
    }

    /** Adds the file to the device's media store as the scanner would; kind is "video", "images" or "audio". */
    public static Uri register(Context context, File file, String kind, String mimeType, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put("datetaken", String.valueOf(file.lastModified()));
        values.put("duration", durationMs);
        Uri table = kind.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : kind.equals("images") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return context.getContentResolver().insert(table, values);
    }
}
