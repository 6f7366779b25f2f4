package com.pribelio.starglitch.vlogstar.vidvlog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;

import com.pribelio.starglitch.vlogstar.vidvlog.activity.EditVideoActivity;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import mobi.alriro.ffplayerlib.core.Project;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Steps the job tests share: follow the screen the app started, let its threads finish, read what the editor holds. */
public final class Screens {

    private Screens() {
    }

    /** Opens the next started screen of that class, as the system would, skipping other requests. */
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                return Robolectric.buildActivity(cls, intent).setup().get();
            }
        }
        throw new AssertionError("not started: " + cls.getName());
    }

    /** Next in the gallery, then the size (0 keeps the offered one) and confirm: the editor that opens. */
    public static EditVideoActivity nextToEditor(Activity gallery, int sizeButton) throws InterruptedException {
        gallery.findViewById(R.id.btn_next).performClick();
        Dialog size = ShadowDialog.getLatestDialog();
        if (sizeButton != 0) {
            size.findViewById(sizeButton).performClick();
        }
        size.findViewById(R.id.btn_video_size_confirm).performClick();
        EditVideoActivity editor = follow(EditVideoActivity.class);
        idle();
        return editor;
    }

    /** Runs the main looper while the screens' loader threads finish. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** The device's H.264 decoder, which the editor asks about for its size check. */
    public static void addAvcDecoder() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
    }

    /**
     * Under native graphics Robolectric's runtime looks up its java.nio classes on the first buffer copy,
     * and several threads making that first copy at once (the gallery's thumbnail pool) can abort the JVM.
     * One copy on the test's thread does it first, as a device has done by the time an app starts.
     */
    public static void initNativeBuffers() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /**
     * The colour in the middle of what the view shows, each channel rounded to none or full: a video's
     * solid colour comes back through YUV and RGB_565 only near its own value.
     */
    public static int shownColour(View view) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        int c = shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        return Color.argb(Color.alpha(c) < 128 ? 0 : 255, Color.red(c) < 128 ? 0 : 255,
                Color.green(c) < 128 ? 0 : 255, Color.blue(c) < 128 ? 0 : 255);
    }

    /** Hands the finished child's result back to the host's request, as the system would. */
    static void returnResult(Activity host, Activity child) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The project the editor holds. */
    public static Project project(EditVideoActivity editor) throws Exception {
        Field field = EditVideoActivity.class.getDeclaredField("videoProject");
        field.setAccessible(true);
        return (Project) field.get(editor);
    }
}
