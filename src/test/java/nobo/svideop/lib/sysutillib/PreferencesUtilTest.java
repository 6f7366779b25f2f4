package nobo.svideop.lib.sysutillib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesUtilTest {

    @Test
    public void handOffsBetweenScreensMeetInOneStore() {
        Context c = RuntimeEnvironment.getApplication();
        // Gallery (formerly SharedPreferencesUtil): count, size and one entry per picked video.
        PreferencesUtil.putInt(c, "Tag", "gallery_video_info_number_key", 2);
        PreferencesUtil.putString(c, "Tag", "PRE_SELECTION_VIDEO_SIZE", "1");
        PreferencesUtil.putString(c, "Tag", "gallery_select_video_info_key0", "{a}");
        PreferencesUtil.putString(c, "Tag", "gallery_select_video_info_key1", "{b}");
        PreferencesUtil.putString(c, "Tag", "add_one_video_info_key", "{one}");
        // Tutorial writes the help red dot that the main screen reads.
        assertFalse(PreferencesUtil.getBoolean(c, "HELP_RED_DOT", "HELP_RED_DOT_KEY", false));
        PreferencesUtil.putBoolean(c, "HELP_RED_DOT", "HELP_RED_DOT_KEY", true);

        // Readers (editor, reverse/speed/MP3 screens, main screen) see the same values.
        assertEquals(2, PreferencesUtil.getInt(c, "Tag", "gallery_video_info_number_key"));
        assertEquals("{b}", PreferencesUtil.getString(c, "Tag", "gallery_select_video_info_key1"));
        assertEquals("{one}", PreferencesUtil.get(c, "Tag", "add_one_video_info_key"));
        assertTrue(PreferencesUtil.getBoolean(c, "HELP_RED_DOT", "HELP_RED_DOT_KEY", false));
        // The sticker dot counter (formerly PrefUtil) and the bottom bar's int reads share keys.
        PreferencesUtil.putInt(c, "Tag", "new_sticker_material", 9);
        assertEquals(9, PreferencesUtil.getIntValue(c, "Tag", "new_sticker_material"));
        // It is the plain private file of that name.
        assertEquals("1", c.getSharedPreferences("Tag", Context.MODE_PRIVATE).getString("PRE_SELECTION_VIDEO_SIZE", null));

        // The editor clears the hand-off; missing values read as null / 0.
        PreferencesUtil.remove(c, "Tag", "gallery_select_video_info_key0");
        assertNull(PreferencesUtil.getString(c, "Tag", "gallery_select_video_info_key0"));
        assertEquals(0, PreferencesUtil.getInt(c, "Tag", "missing"));
    }
}
