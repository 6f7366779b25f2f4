/*
 * Adds a styled text and two kinds of sticker through the editor's bottom bar and checks the
 * project's VideoStickers. The text test types through the input dialog, picks animation,
 * typeface, colour, border and shadow by list position, and checks each against the resource
 * manager entry at the same index. It then reopens the text by tapping its edit button on the play
 * view. The sticker test adds an asset sticker and stretches its time range. It then makes a DIY
 * sticker: the system picker returns a photo, CutoutActivity crops it square, and the result is
 * added from the DIY tab.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.TestMedia;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.DiyStickerAssetsManager;
import com.pribelio.starglitch.vlogstar.vidvlog.type.StickerTypeEnum;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.EditMaterialView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.EditorTouchStickerView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.adapters.StickerPagerAdapter;

import java.io.File;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.cutoutlayout.view.CropImageView;
import nobo.svideop.animtext.resources.AnimTextManager;
import nobo.svideop.animtext.resources.AnimTextRes;
import nobo.svideop.animtext.resources.BorderColorManager;
import nobo.svideop.animtext.resources.TextColorManager;
import nobo.svideop.animtext.resources.TextColorRes;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.instatextview.textview.InstaTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Texts and stickers from the editor's bottom bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextAndStickerJobTest {

    /**
     * Fills the latest dialog's text box and presses done. It is used both to create the text and
     * to re-edit it.
     */
    private static void type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.findViewById(R.id.btn_done).performClick();
        EditorRun.idle();
    }

    @Test
    public void textWithAnAnimationFontColoursAndReEdit() throws Exception {
        EditorRun run = new EditorRun();
        run.open("red", "blue");
        run.click(R.id.btn_text);
        // The text panel's add button reuses the music add button's id.
        run.click(R.id.btn_music_add);
        type("Hello");
        View style = run.panel();
        EditorRun.list(style.findViewById(R.id.text_style_fl)).getChildAt(2).performClick();
        style.findViewById(R.id.bottom_typeface).performClick();
        EditorRun.idle();
        EditorRun.list(style.findViewById(R.id.text_style_fl)).getChildAt(1).performClick();
        style.findViewById(R.id.bottom_color).performClick();
        EditorRun.idle();
        // The same list is reused across the colour, border and shadow tabs, so it is fetched once
        // and refilled by each tab.
        RecyclerView colours = EditorRun.list(style.findViewById(R.id.text_style_fl));
        colours.getChildAt(3).performClick();
        style.findViewById(R.id.btn_color_border).performClick();
        EditorRun.idle();
        colours.getChildAt(4).performClick();
        style.findViewById(R.id.btn_color_shadow).performClick();
        EditorRun.idle();
        colours.getChildAt(5).performClick();
        // Back closes the style panel, after which the sticker is read from the project.
        style.findViewById(R.id.bottom_back).performClick();
        EditorRun.idle();

        List<VideoSticker> stickers = run.project().getVideoStickers();
        assertEquals(1, stickers.size());
        AnimTextSticker text = (AnimTextSticker) stickers.get(0);
        assertEquals("Hello", text.getCharSequence().toString());
        // Each pick is checked against the resource at the index it was tapped: animation 2,
        // typeface 1, text colour 3 and border colour 4.
        assertSame(((AnimTextRes) new AnimTextManager(run.app).getRes(2)).getAnimClass(), text.getAnimText().getClass());
        assertSame(InstaTextView.getTfList().get(1), text.getTypeface());
        assertEquals(((TextColorRes) new TextColorManager(run.app).getRes(3)).getColor(), text.getTextColor());
        assertTrue(text.isUseBorder());
        assertEquals(((TextColorRes) new BorderColorManager(run.app).getRes(4)).getColor(), text.getBorderColor());
        assertNotEquals(TextDrawer.SHADOWALIGN.NONE, text.getShadowAlign());
        assertTrue(text.getEndTime() > text.getStartTime());
        assertSame(text, ((EditMaterialView) run.panel()).getSelectPart());

        // On the play view: a tap selects the text, its edit button opens the text again.
        View canvas = run.playView().getTouchStickerView();
        // A drag that ends where it starts acts as a tap at the centre, which selects the text.
        EditorRun.drag(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas.getWidth() / 2f);
        // Drawing lays out the selected sticker, so its edit button rectangle gets set.
        EditorRun.draw(canvas);
        Rect edit = (Rect) EditorRun.field(VideoSticker.class, text, "btnEditRect");
        // Taps one pixel inside the edit button's top-left corner, which opens the text dialog
        // again.
        EditorRun.drag(canvas, edit.left + 1, edit.top + 1, edit.left + 1);
        type("Hello again");
        assertEquals("Hello again", text.getCharSequence().toString());
    }

    @Test
    public void assetStickerAndDiyCutOutSticker() throws Exception {
        EditorRun run = new EditorRun();
        run.open("red", "blue");
        run.click(R.id.btn_sticker);
        run.click(R.id.btn_music_add);
        ViewPager pager = run.panel().findViewById(R.id.pager);
        StickerPagerAdapter pages = (StickerPagerAdapter) pager.getAdapter();
        // The current page's first item is an asset sticker. Tapping it adds a TouchVideoSticker
        // with a loaded bitmap.
        EditorRun.list(pages.getCurrentFragment().getView()).getChildAt(0).performClick();
        EditorRun.idle();
        TouchVideoSticker asset = (TouchVideoSticker) run.project().getVideoStickers().get(0);
        assertTrue(asset.getStickerBmp().getWidth() > 0);

        // Its time range: the end handle dragged to the right lengthens it.
        EditorTouchStickerView timeView = (EditorTouchStickerView) run.panel();
        View range = timeView.findViewById(R.id.sticker_time_control_view);
        EditorRun.draw(range);
        long end = asset.getEndTime();
        // Maps the end time onto the control's width. For example, an end of 1000 in a 2000
        // duration across 600 px lands at x = 300.
        float x = (float) end / run.project().getDuration() * (Integer) EditorRun.field(range.getClass(), range, "viewWidth");
        // Grabs 2 px left of the end handle and drags right by a fifth of the view's width.
        EditorRun.drag(range, x - 2, range.getHeight() / 2f, x + range.getWidth() / 5f);
        assertTrue(asset.getEndTime() > end + 500);
        timeView.findViewById(R.id.btn_ok).performClick();
        EditorRun.idle();

        // DIY: a photo picked in the system picker, cut square, lands in the DIY list.
        run.click(R.id.btn_music_add);
        pager = run.panel().findViewById(R.id.pager);
        ((ViewGroup) ((ViewGroup) run.panel().findViewById(R.id.indicator)).getChildAt(0)).getChildAt(1).performClick();
        EditorRun.idle();
        pages = (StickerPagerAdapter) pager.getAdapter();
        // The DIY list's first cell opens the system picker, which must be a GET_CONTENT request.
        EditorRun.list(pages.getCurrentFragment().getView()).getChildAt(0).findViewById(R.id.FrameLayout1).performClick();
        Intent pick = shadowOf(run.editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = TestMedia.register(run.app, TestMedia.photo(run.dir, "face.png", "green", 200, 150), "images", "image/png", 0);
        // Returns the registered photo's URI as the picker result. The editor then starts
        // CutoutActivity.
        shadowOf(run.editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        EditorRun.idle();
        Intent started = shadowOf(run.editor).getNextStartedActivity();
        CutoutActivity cutout = run.follow(CutoutActivity.class, started);
        CropImageView photoView = cutout.findViewById(R.id.crop_image_view);
        // The crop view has no whole-image rectangle until the photo has loaded, so cropping waits
        // for it.
        run.waitFor(() -> photoView.getWholeImageRect() != null);
        cutout.findViewById(R.id.btn_video_size_1b1).performClick();
        cutout.findViewById(R.id.btn_cutout).performClick();
        run.waitFor(cutout::isFinishing);
        run.handBack(started, cutout);
        RecyclerView diy = EditorRun.list(pages.getCurrentFragment().getView());
        // The list now has the picker cell plus the new cut-out, which is tapped to add it.
        assertEquals(2, diy.getAdapter().getItemCount());
        diy.getChildAt(1).findViewById(R.id.fl_icon).performClick();
        EditorRun.idle();

        List<VideoSticker> stickers = run.project().getVideoStickers();
        assertEquals(2, stickers.size());
        TouchVideoSticker cut = (TouchVideoSticker) stickers.get(1);
        assertEquals(cut.getStickerBmp().getWidth(), cut.getStickerBmp().getHeight());
        // The cut is saved as the DIY manager's first resource. That file must be the sticker's
        // source and must not be empty.
        ImgStickerRes saved = (ImgStickerRes) new DiyStickerAssetsManager(run.app, StickerTypeEnum.DIY).getRes(0);
        assertEquals(saved.getImageFileName(), cut.getSrcFilePath());
        assertTrue(new File(saved.getImageFileName()).length() > 0);
    }
}
