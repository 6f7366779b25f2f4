/*
 * Saves a Project carrying many kinds of item as a draft, then checks that the draft manager finds
 * it, restores it field for field, and reports damaged, deleted and no longer valid drafts. The
 * project has two photo parts, the first rotated, mirrored and zoomed, plus a background, a frame,
 * a path-following sticker, a touch animation and a filter. ProjectDraftHolder writes the draft,
 * ProjectDraftManager rescans the drafts folder, and assertSameState walks the mementos of the
 * original and restored projects by reflection.
 */
package mobi.alriro.ffplayerlib.mementos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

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
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import mobi.alriro.ffplayerlib.core.ImageSource;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.frame.CloseScreenFramePart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.frame.OpenUpDownFramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.videoanims.ZoomBigAnimBuilder;

import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.resource.WBRes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class ProjectDraftTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a 64x48 solid-colour PNG under the given name and returns its path. newFile fails if
     * the name is already taken, so each name is used once per test.
     */
    private String png(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void projectSavedAsDraftIsRestoredEqual() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // PlayerConfig.appContext is static and shared; the drafts folder checked later sits under
        // this context's files directory.
        PlayerConfig.appContext = context;
        Project project = new Project();
        String first = png("a.png", Color.RED);
        for (String path : new String[]{first, png("b.png", Color.BLUE)}) {
            ImageSource source = new ImageSource();
            source.setDataSource(path);
            // Each photo part lasts 3000 ms, which gives the 6000 ms the draft reports.
            project.addVideoPart(new ImageVideoPart(source, 3000));
        }
        ImageVideoPart part = (ImageVideoPart) project.getVideoPart(0);
        part.setRotate(90);
        part.setMirror(true);
        ZoomBigAnimBuilder zoom = new ZoomBigAnimBuilder();
        part.setVideoAnimBuilder(zoom);
        zoom.builder(part);
        ColorBackgroundRes background = new ColorBackgroundRes();
        background.setColor(Color.GREEN);
        project.setBackground(background);

        FramePart frame = new CloseScreenFramePart(1080, 1000, 5000, 360, 640);
        frame.setPath("close_screen");
        project.addFrameItem(frame);
        String stickerPath = png("s.png", Color.YELLOW);
        TouchVideoSticker sticker = new TouchVideoSticker(context);
        sticker.setStickerBmp(BitmapFactory.decodeFile(stickerPath));
        sticker.setImageType(WBRes.LocationType.CACHE);
        sticker.setSrcFilePath(stickerPath);
        sticker.setStartTime(500);
        sticker.setEndTime(4000);
        StickerShowState state = new StickerShowState();
        state.startTime = 500;
        state.first = true;
        state.matrix.setScale(2, 2);
        sticker.addStickerLocat(state);
        // Two timed touch points give the sticker a path from 600 ms to 1600 ms.
        sticker.addTouchPoint(100, 120, 600);
        sticker.addTouchPoint(200, 220, 1600);
        project.getVideoStickers().add(sticker);
        AbsTouchAnimPart anim = new OpenUpDownFramePart(context, 1000);
        anim.setStartTime(2000);
        anim.touch(10, 10, 2000);
        anim.touch(20, 20, 2400);
        project.addTouchAnimPart(anim);
        project.addFilterPart(new FilterPart(GPUFilterType.VIDEO_RAINBOW, 1000, 2500));

        // Clearing the holder's current draft makes the next save start a new draft rather than
        // replace an earlier one.
        ProjectDraftHolder.SetProjectDraft(null);
        ProjectDraftHolder.ReplaceLatestMemento(project);

        ProjectDraftManager manager = ProjectDraftManager.getInstance();
        // searchNativeDrafts rereads the folder, so counts and indexes are only current after a
        // rescan.
        manager.searchNativeDrafts();
        assertEquals(1, manager.getCount());
        ProjectDraft draft = manager.getDraft(0);
        assertFalse(draft.checkDamage());
        assertTrue(draft.getNowMemento().checkValid());
        assertEquals(first, draft.getNowMemento().firstVideoPath());
        // 6000 is the sum of the two 3000 ms parts.
        assertEquals(6000, draft.getTime());

        Project restored = new Project();
        restored.restoreFromMemento(draft.getNowMemento());
        assertEquals(2, restored.getVideoPartCount());
        assertTrue(restored.getVideoPart(0).getVideoAnimBuilder() instanceof ZoomBigAnimBuilder);
        assertEquals(Color.GREEN, ((ColorBackgroundRes) restored.getBackground()).getColor());
        assertNotNull(restored.getVideoStickers().get(0).getStickerBmp());
        // Every non-static, non-transient field of the two mementos must match, recursively.
        assertSameState(project.createMemento(), restored.createMemento(), "project");

        // A second save of the same editing session replaces the draft instead of adding one.
        ProjectDraftHolder.ReplaceLatestMemento(restored);
        manager.searchNativeDrafts();
        assertEquals(1, manager.getCount());

        // A draft whose file does not read back is damaged; a deleted draft is gone after a rescan.
        File broken = new File(new File(context.getFilesDir(), "drafts"), "1.draft");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[]{1, 2, 3});
        }
        // A modification time of 0 makes this the oldest file; the test expects it listed after
        // the real draft, at index 1.
        broken.setLastModified(0);
        manager.searchNativeDrafts();
        assertEquals(2, manager.getCount());
        assertTrue(manager.getDraft(1).checkDamage());
        // A damaged draft reports a time of 0.
        assertEquals(0, manager.getDraft(1).getTime());
        ProjectDraft saved = manager.getDraft(0);
        // Both the draft's own delete and the manager's are called. After the rescan only the
        // broken file is left.
        saved.delProjectDraft();
        manager.delProjectDraft(saved);
        manager.searchNativeDrafts();
        assertEquals(1, manager.getCount());
        assertTrue(manager.getDraft(0).checkDamage());

        // A memento whose photo is gone is not valid any more.
        new File(first).delete();
        // checkValid looks at the source files on disk, so a fresh memento of the still-loaded
        // project fails.
        assertFalse(restored.createMemento().checkValid());
    }

    /**
     * Compares two object graphs field by field (statics and transients left out).
     */
    private static void assertSameState(Object a, Object b, String path) throws IllegalAccessException {
        // Two nulls pass, while a single null fails with the field path as the message.
        if (a == null || b == null) {
            assertEquals(path, a, b);
            return;
        }
        // Classes must match exactly, so a different subclass in the restored graph fails here.
        assertEquals(path, a.getClass(), b.getClass());
        // Boxed numbers, strings, booleans and enums are compared with equals.
        if (a instanceof Number || a instanceof String || a instanceof Boolean || a instanceof Enum) {
            assertEquals(path, a, b);
        } else if (a instanceof float[]) {
            // Float arrays are compared through their string form, element by element.
            assertEquals(path, java.util.Arrays.toString((float[]) a), java.util.Arrays.toString((float[]) b));
        } else if (a instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            // Lists must be the same size and are compared element by element, in order.
            assertEquals(path + ".size", la.size(), lb.size());
            for (int i = 0; i < la.size(); i++) {
                assertSameState(la.get(i), lb.get(i), path + "[" + i + "]");
            }
        } else if (a.getClass().getName().startsWith("mobi.alriro.")) {
            for (Class<?> c = a.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Static and transient fields are skipped, so data held only in such fields is
                    // not checked here.
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                    f.setAccessible(true);
                    assertSameState(f.get(a), f.get(b), path + "." + f.getName());
                }
            }
        } else {
            // Any other type, such as a map, a set or an Android class, fails the test. A memento
            // field of such a type must be static or transient, or get a branch above.
            fail(path + ": unexpected " + a.getClass());
        }
    }
}
