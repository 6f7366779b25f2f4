/*
 * Writes a blank 80x60 PNG, wraps it in an ImageSource and a 4000 ms ImageVideoPart, then attaches
 * each photo animation builder in turn and checks the crop scale and translation the part reports
 * at the start, middle, end and past the end. One part is shared by every row, so each builder
 * replaces the last one and inherits its play time. Each builder's type must also rebuild the same
 * class through CreateAnimBuilderByType, while NoAnimBuilder and the NONE type give null.
 */
package mobi.alriro.ffplayerlib.videoanims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mobi.alriro.ffplayerlib.core.ImageSource;
import mobi.alriro.ffplayerlib.mementos.VideoAnimBuilderType;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class VideoAnimBuilderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void photoAnimationsMoveTheCropOverThePart() throws Exception {
        File png = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Lossless PNG of an empty ARGB bitmap; only its file matters, its pixels are never
            // checked.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageSource source = new ImageSource();
        source.setDataSource(png.getPath());
        // The length is in milliseconds, so the 2000 used below is exactly the midpoint.
        ImageVideoPart part = new ImageVideoPart(source, 4000);
        assertEquals(4000, part.getLengthInTime(), 0.001);

        // {class, scale, x, y at the start, at the middle and at the end of the part}
        Object[][] cases = {
                {ZoomBigAnimBuilder.class, 1f, 0f, 0f, 1.15f, 0f, 0f, 1.3f, 0f, 0f},
                {ZoomMinAnimBuilder.class, 1.3f, 0f, 0f, 1.15f, 0f, 0f, 1f, 0f, 0f},
                {LeftTranAnimBuilder.class, 1.3f, 0.3f, 0f, 1.3f, 0f, 0f, 1.3f, -0.3f, 0f},
                {RightTranAnimBuilder.class, 1.3f, -0.3f, 0f, 1.3f, 0f, 0f, 1.3f, 0.3f, 0f},
                {LeftTopTranAnimBuilder.class, 1.3f, 0.3f, -0.3f, 1.3f, 0f, 0f, 1.3f, -0.3f, 0.3f},
                {RightBottomTranAnimBuilder.class, 1.3f, -0.3f, 0.3f, 1.3f, 0f, 0f, 1.3f, 0.3f, -0.3f},
                {NoAnimBuilder.class, 1f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f},
        };
        // Each row holds three (scale, x, y) triples after the class, at indices 1, 4 and 7, which
        // assertCrop reads.
        for (Object[] c : cases) {
            Class<?> builderClass = (Class<?>) c[0];
            // newInstance needs a public no-argument constructor on every listed builder.
            VideoAnimBuilder builder = (VideoAnimBuilder) builderClass.newInstance();
            part.setVideoAnimBuilder(builder);
            // The start check follows without resetting play time; from the second row on, the
            // part is still at 9000 ms from the previous row, so builder(part) must put the crop
            // at its start values itself.
            builder.builder(part);
            assertCrop(builderClass + " start", part, c, 1);
            // Halfway, the zoom builders sit between 1 and 1.3 (1.15), and the sliding builders
            // pass x and y = 0 while going from +0.3 to -0.3 or back.
            part.setCurrentPlayTime(2000);
            assertCrop(builderClass + " middle", part, c, 4);
            part.setCurrentPlayTime(4000);
            assertCrop(builderClass + " end", part, c, 7);
            // Past the end the photo stays where the animation ended.
            part.setCurrentPlayTime(9000);
            assertCrop(builderClass + " after", part, c, 7);

            // Round trip: builder class to type, then type back to a new builder.
            VideoAnimBuilder rebuilt = VideoAnimBuilder.CreateAnimBuilderByType(VideoAnimBuilder.GetAnimBuilderType(builderClass));
            if (builderClass == NoAnimBuilder.class) {
                assertNull(rebuilt);
            } else {
                assertEquals(builderClass, rebuilt.getClass());
            }
        }
        assertNull(VideoAnimBuilder.CreateAnimBuilderByType(VideoAnimBuilderType.NONE));
    }

    /**
     * i is the index of a triple's scale, with x at i + 1 and y at i + 2; the label carries the
     * class and phase so a failure names the row and time, and 1e-4 absorbs float rounding.
     */
    private static void assertCrop(String what, ImageVideoPart part, Object[] c, int i) {
        assertEquals(what + " scale", (float) c[i], part.getScaleCrop(), 1e-4);
        assertEquals(what + " x", (float) c[i + 1], part.getTranslateXCrop(), 1e-4);
        assertEquals(what + " y", (float) c[i + 2], part.getTranslateYCrop(), 1e-4);
    }
}
