package nobo.svideop.lib.instatextview.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class TextDrawerTest {

    /** x and baseline y that AnimTextSticker derives for character i. */
    private static int x(TextDrawer d, int i) {
        return d.getDrawTextRects()[i].left - d.getBoundsTextRects()[i].left;
    }

    private static int y(TextDrawer d, int i) {
        return d.getDrawTextRects()[i].top - d.getBoundsTextRects()[i].top;
    }

    @Test
    public void givesOneRectPerCharacterOverLines() {
        // The emoji is one character; the line break has no rect.
        assertEquals(3, TextDrawer.StringToArray("a\uD83D\uDE00b").length);
        assertEquals("\uD83D\uDE00", TextDrawer.StringToArray("a\uD83D\uDE00b")[1]);

        TextDrawer d = new TextDrawer(RuntimeEnvironment.getApplication(), "WWW\ni\uD83D\uDE00");
        d.setTextSize(40);
        d.setTextAlign(TextDrawer.TEXTALIGN.LEFT);
        Rect content = d.getContentRect();
        assertEquals(5, d.getDrawTextRects().length);
        assertEquals(5, d.getBoundsTextRects().length);
        // Same line: same baseline, x grows; the second line sits one line lower.
        assertEquals(y(d, 0), y(d, 2));
        assertTrue(x(d, 0) == 0 && x(d, 1) > 0 && x(d, 2) > x(d, 1));
        assertTrue(y(d, 3) > y(d, 0) && y(d, 3) < content.height());
        assertEquals(0, x(d, 3));
        // Every glyph lies inside the content rect.
        for (Rect r : d.getDrawTextRects()) {
            assertTrue(r.toShortString(), r.left >= -1 && r.right <= content.right + 1 && r.bottom <= content.bottom);
        }

        // The short line moves right by the full and by half the free space.
        d.setTextAlign(TextDrawer.TEXTALIGN.RIGHT);
        int right = x(d, 3);
        d.setTextAlign(TextDrawer.TEXTALIGN.CENTER);
        int center = x(d, 3);
        assertTrue(right > center && center > 0);
        assertEquals(right / 2.0, center, 1.0);
        assertEquals(0, x(d, 0));
    }
}
