/*
 * Writes small PNGs to a temporary folder, loads them into a CropImageView with setImageUriAsync
 * and crops with cropAsync. Both calls report back only through listeners, so each test stores the
 * listener's value in an AtomicReference and then waits with await. The first test checks a 1:1
 * crop scaled to a requested size, then the oval helper, then a heart shape from an asset that
 * sets both the window and the cut-out. The second crops the whole image twice, recycling each
 * result, and then draws the view.
 */
package nobo.svideop.cutoutlayout.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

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
import java.util.concurrent.atomic.AtomicReference;

import cutout.shape.lib.io.ShapePath;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class CropImageViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls at most 500 times, about 5 seconds of sleeps; idling the main looper each round lets
     * callbacks posted to it run, and the final assertion fails the test if nothing arrived.
     */
    private static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(ref.get());
    }

    @Test
    public void cropsToRatioThenOvalAndShape() throws Exception {
        // 200x100 picture: left half red, right half blue.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(picture);
        c.drawColor(Color.RED);
        // Clipping to the right half before the second fill leaves x 0 to 99 red and x 100 to 199
        // blue.
        c.clipRect(100, 0, 200, 100);
        c.drawColor(Color.BLUE);
        File png = tmp.newFile("picture.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Application app = RuntimeEnvironment.getApplication();
        CropImageView view = new CropImageView(app);
        AtomicReference<Object> loaded = new AtomicReference<>();
        // Either the uri or the error is stored, so await ends on failure too and the width check
        // below exposes it.
        view.setOnSetImageUriCompleteListener((v, uri, error) -> loaded.set(error == null ? uri : error));
        view.setImageUriAsync(Uri.fromFile(png));
        await(loaded);
        assertEquals(200, view.getWholeImageRect().width());

        // 1:1 takes the centred 100x100 square, then it is scaled down to fit 50x50.
        view.setAspectRatio(1, 1);
        AtomicReference<CropImageView.CropResult> result = new AtomicReference<>();
        view.setOnCropImageCompleteListener((v, r) -> result.set(r));
        // The listener resets nothing, so result must be empty before this call; it starts as null
        // here.
        view.cropAsync(50, 50);
        await(result);
        Bitmap square = result.get().getBitmap();
        assertNull(result.get().getError());
        assertEquals(50, square.getWidth());
        assertEquals(50, square.getHeight());
        // OR-ing 0xFF000000 forces alpha to opaque so only the colour is compared; at scale 0.5, x
        // 10 maps back to source x 70 (red) and x 40 to source x 130 (blue).
        assertEquals(Color.RED, square.getPixel(10, 25) | 0xFF000000);
        assertEquals(Color.BLUE, square.getPixel(40, 25) | 0xFF000000);

        // The oval leaves the corners clear and keeps the middle.
        Bitmap oval = CropImage.toOvalBitmap(square);
        // (1, 1) lies outside the ellipse inscribed in the 50x50 square, (25, 25) at its centre.
        assertEquals(0, Color.alpha(oval.getPixel(1, 1)));
        assertEquals(255, Color.alpha(oval.getPixel(25, 25)));

        // A heart (shape asset, 100:90) sets the window to the tallest such rect in the image and
        // cuts its outline: the notch between the lobes and the corners are clear.
        ShapePath heart = new ShapePath(app, "shape/heart.txt");
        heart.parse();
        view.setShapePath(heart);
        assertEquals(CropImageView.CropShape.SHAPE, view.getCropShape());
        // Clearing the stored result makes await wait for this crop instead of returning the
        // previous one.
        result.set(null);
        // 1000x1000 is larger than the window, so the heart crop keeps its own size here: height
        // 100, the full image height.
        view.cropAsync(1000, 1000);
        await(result);
        Bitmap cut = CropImage.toShapeBitmap(app, result.get().getBitmap(), view.getShapePath());
        assertEquals(100, cut.getHeight());
        // A 100:90 rect that is 100 px tall is 100 * 100 / 90, about 111.1 px wide, within 1.5 px.
        assertEquals(100 * 100 / 90f, cut.getWidth(), 1.5f);
        int mid = cut.getWidth() / 2;
        assertEquals(255, Color.alpha(cut.getPixel(mid, 50)));
        // Just below the top edge at the centre lies the notch between the lobes; near the
        // bottom-left corner lies outside the heart.
        assertEquals(0, Color.alpha(cut.getPixel(mid, 3)));
        assertEquals(0, Color.alpha(cut.getPixel(3, 97)));
    }

    @Test
    public void cropOfWholeImageLeavesViewDrawable() throws Exception {
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.GREEN);
        File png = tmp.newFile("whole.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        AtomicReference<Object> loaded = new AtomicReference<>();
        view.setOnSetImageUriCompleteListener((v, uri, error) -> loaded.set(error == null ? uri : error));
        view.setImageUriAsync(Uri.fromFile(png));
        await(loaded);
        // Gives the view a 200x200 size so the final draw has an area to draw into.
        view.layout(0, 0, 200, 200);

        // The default window is the whole image; like the screens, save then recycle each crop.
        AtomicReference<CropImageView.CropResult> result = new AtomicReference<>();
        view.setOnCropImageCompleteListener((v, r) -> {
            // The recycle runs inside the listener, before the next crop and the final draw, so
            // both of them fail if a result shared the view's own bitmap, since a recycled bitmap
            // cannot be drawn.
            if (r.getBitmap() != null) r.getBitmap().recycle();
            result.set(r);
        });
        // Two rounds show that a crop still succeeds after the previous result was recycled.
        for (int i = 0; i < 2; i++) {
            result.set(null);
            view.cropAsync(1000, 1000);
            await(result);
            assertNull(result.get().getError());
        }

        // The view still draws its own image.
        view.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }
}
