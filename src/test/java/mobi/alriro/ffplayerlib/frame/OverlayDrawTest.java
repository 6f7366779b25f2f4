package mobi.alriro.ffplayerlib.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class OverlayDrawTest {
    private final Bitmap out = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(out);

    @Test
    public void framesDrawTheirBarsAtTheRightTimes() {
        PlayerConfig.appContext = RuntimeEnvironment.getApplication();
        // Closing: nothing until the last two seconds, bars halfway in after one, met at the end.
        CloseScreenFramePart close = new CloseScreenFramePart(1080, 0, 5000, 360, 640);
        close.draw(clearCanvas(), 1000);
        assertEquals(Color.WHITE, out.getPixel(180, 5));
        close.draw(clearCanvas(), 4000);
        assertEquals(Color.BLACK, out.getPixel(180, 10));
        assertEquals(Color.WHITE, out.getPixel(180, 320));
        close.draw(clearCanvas(), 5000);
        assertEquals(Color.BLACK, out.getPixel(180, 200));
        assertEquals(Color.BLACK, out.getPixel(180, 440));
        // Outside its time a frame draws nothing.
        close.draw(clearCanvas(), 6000);
        assertEquals(Color.WHITE, out.getPixel(180, 200));

        // Opening curtains cover the middle at the start and are gone after two seconds.
        Open2ScreenFramePart open = new Open2ScreenFramePart(1080, 0, 5000, 360, 640);
        open.draw(clearCanvas(), 0);
        assertEquals(Color.BLACK, out.getPixel(100, 320));
        open.draw(clearCanvas(), 2500);
        assertEquals(Color.WHITE, out.getPixel(10, 320));

        FilmScreenFramePart film = new FilmScreenFramePart(1080, 0, 5000, 360, 640);
        film.draw(clearCanvas(), 3000);
        assertEquals(Color.BLACK, out.getPixel(180, 20));
        assertEquals(Color.BLACK, out.getPixel(180, 620));
        assertEquals(Color.WHITE, out.getPixel(180, 320));

        // A Halloween frame decorates the border and leaves the picture in the middle alone.
        BatHWMaskFramePart bat = new BatHWMaskFramePart(1080, 0, 5000, 360, 640);
        bat.draw(clearCanvas(), 1000);
        assertEquals(Color.WHITE, out.getPixel(180, 320));
        int marked = 0;
        for (int x = 0; x < 360; x++) {
            for (int y = 0; y < 50; y++) {
                if (out.getPixel(x, y) != Color.WHITE) marked++;
            }
        }
        assertTrue("border drawn", marked > 100);
        bat.release();
        // A frame made empty, as a draft makes it, can be given its size before a restore.
        HWMaskFramePart sized = new HWMaskFramePart();
        sized.setFrameSize(360, 640);
        sized.release();
    }

    @Test
    public void stickerFollowsItsPathAndTouchImagesScaleToTheCanvas() {
        Context context = RuntimeEnvironment.getApplication();
        PlayerConfig.appContext = context;
        Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        TouchVideoSticker sticker = new TouchVideoSticker(context);
        sticker.setStickerBmp(red);
        sticker.setStartTime(0);
        sticker.setEndTime(10000);
        sticker.setCanvasWidth(180);
        StickerShowState state = new StickerShowState();
        state.first = true;
        sticker.addStickerLocat(state);
        sticker.addTouchPoint(50, 50, 0);
        sticker.addTouchPoint(100, 150, 2000);
        // At 1000 the centre is halfway along the path, (75, 100) on the 180 wide edit canvas,
        // which is (150, 200) on this 360 wide canvas.
        sticker.drawInBitmapCanvas(clearCanvas(), 1000);
        assertEquals(Color.RED, out.getPixel(150, 200));
        assertEquals(Color.WHITE, out.getPixel(100, 100));
        // Cutting the path before its end leaves the sticker at the last kept point.
        sticker.delLaterTouchLocation(1500);
        sticker.drawInBitmapCanvas(clearCanvas(), 3000);
        assertEquals(Color.RED, out.getPixel(100, 100));

        // Touch images are laid out on the touch canvas and scaled to the canvas they are drawn on.
        OpenUpDownFramePart anim = new OpenUpDownFramePart(context, 1000);
        anim.onDraw(new Canvas(Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888)), 0);
        anim.setStartTime(0);
        anim.touch(90, 160, 0);
        anim.onDraw(clearCanvas(), 0);
        assertEquals(Color.BLACK, out.getPixel(180, 100));
        assertEquals(Color.BLACK, out.getPixel(180, 540));
        anim.onDraw(clearCanvas(), 1000);
        assertEquals(Color.WHITE, out.getPixel(180, 100));
        anim.release();
    }

    private Canvas clearCanvas() {
        out.eraseColor(Color.WHITE);
        return canvas;
    }
}
