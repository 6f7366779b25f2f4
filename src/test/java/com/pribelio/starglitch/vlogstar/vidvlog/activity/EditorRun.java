package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pribelio.starglitch.vlogstar.vidvlog.FakeMediaStore;
import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.Screens;
import com.pribelio.starglitch.vlogstar.vidvlog.TestMedia;
import com.pribelio.starglitch.vlogstar.vidvlog.view.VideoPlayView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.OESPlayView;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.sysutillib.PreferencesUtil;
import nobo.svideop.videotracks.MultipleTracksView;
import nobo.svideop.videotracks.parttracks.TrackPart;
import nobo.svideop.videotracks.parttracks.TransitionTrackPart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The editor opened as the gallery opens it (the picked clips handed over in the "Tag"
 * preferences), on a device the test stands in for: an AVC decoder in the codec list, a media
 * player that plays any file, and the play view's GL thread (drawFrame).
 */
final class EditorRun {

    final Application app = RuntimeEnvironment.getApplication();
    final File dir = new File(app.getExternalFilesDir(null), "input");
    EditVideoActivity editor;
    private boolean glReady;

    /** Opens the editor on one 3-second clip per colour. */
    EditVideoActivity open(String... colors) throws Exception {
        FakeMediaStore.install();
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        VideoItemInfo[] clips = new VideoItemInfo[colors.length];
        for (int i = 0; i < colors.length; i++) {
            File video = TestMedia.video(dir, "clip" + i + ".mp4", colors[i], 320, 240, 3);
            clips[i] = new VideoItemInfo(i + 1, video.getName(), null, null, video.getName(),
                    "video/mp4", video.getPath(), video.length(), 3000);
            clips[i].setVideo(true);
        }
        editor = Robolectric.buildActivity(EditVideoActivity.class, handOff(app, clips)).setup().get();
        waitFor(() -> project() != null && playView().getNowPart() != null);
        return editor;
    }

    /** The gallery's hand-off of the picked items, written as VideoManageActivity writes it, and the editor's intent. */
    static Intent handOff(Application app, VideoItemInfo... items) {
        Gson gson = new Gson();
        PreferencesUtil.putInt(app, "Tag", "gallery_video_info_number_key", items.length);
        for (int i = 0; i < items.length; i++) {
            PreferencesUtil.putString(app, "Tag", "gallery_select_video_info_key" + i, gson.toJson(items[i]));
        }
        PreferencesUtil.putString(app, "Tag", "PRE_SELECTION_VIDEO_SIZE", "0");
        return new Intent(app, EditVideoActivity.class).putExtra("video_time", 5);
    }

    Project project() {
        try {
            return Screens.project(editor);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    VideoPlayView playView() {
        return editor.findViewById(R.id.video_play_view);
    }

    /** The tool panel on top. */
    View panel() {
        ViewGroup panels = editor.findViewById(R.id.panel_layout);
        return panels.getChildCount() == 0 ? null : panels.getChildAt(panels.getChildCount() - 1);
    }

    void click(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /** What the device's GL thread does for the play view: sets the surface up once, then draws a frame. */
    void drawFrame() {
        GPUImageRenderer renderer = ((OESPlayView) editor.findViewById(R.id.oes_play_view)).mGPUImage.getRenderer();
        if (!glReady) {
            glReady = true;
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 320, 240);
        }
        renderer.onDrawFrame(null);
    }

    /** Lets the app's threads, its looper and the GL thread run until the condition holds (10 s at most). */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            if (editor != null && project() != null) {
                drawFrame();
            }
            Thread.sleep(20);
            // The looper's clock moves on with the real time, so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The activity the editor started, set up as the system would. */
    <T extends Activity> T follow(Class<T> type, Intent started) {
        T child = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return child;
    }

    /** Hands the finished child's result back to the editor. */
    void handBack(Intent started, Activity child) {
        shadowOf(editor).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Taps the timeline's transition mark at the head of the part. */
    void tapTransitionMark(VideoPart part) throws Exception {
        MultipleTracksView tracks = editor.findViewById(R.id.multiple_tracks_view);
        for (Object mark : (List<?>) field(MultipleTracksView.class, tracks, "transTracks")) {
            if (((TransitionTrackPart) mark).getVideoPart() == part) {
                RectF location = (RectF) field(TrackPart.class, mark, "location");
                double x = location.centerX() - (double) field(MultipleTracksView.class, tracks, "xScroll")
                        + (float) field(MultipleTracksView.class, tracks, "startLocation");
                drag(tracks, (float) x, location.centerY(), (float) x);
                return;
            }
        }
        throw new AssertionError("no transition mark");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first list shown under the view. */
    static RecyclerView list(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = list(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The row of a music list that shows the name. */
    static View musicRow(View view, String name) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                TextView text = child.findViewById(R.id.om_item_name);
                if (view instanceof RecyclerView && text != null && name.equals(text.getText().toString())) {
                    return child;
                }
                View row = musicRow(child, name);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Draws the view as the screen would, so it lays out what it draws (handles, buttons). */
    static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger down at (x, y), moved along to (toX, y) and lifted. */
    static void drag(View view, float x, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toX != x) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    static Object field(Class<?> type, Object object, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
