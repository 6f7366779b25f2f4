/*
 * Robolectric tests run the editor through EditorRun and check how filters, adjustments, effects,
 * transitions and backgrounds change the Project. Each test opens a fresh editor on a red and a
 * blue clip, taps views in the bottom bar, panels and timeline, and then reads the project's
 * parts. EditorRun.waitFor both plays the clip and draws GL frames, so any check that needs time
 * to pass, such as a held effect or a transition preview, waits through it. The effect test also
 * saves a draft and reopens it to show that undo history does not carry across projects.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.BgColorImageRes;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.BackgroundStyleManager;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.BackgroundColorManager;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.EffectItemMananger;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.FilterItemMananger;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.TransManager;
import com.pribelio.starglitch.vlogstar.vidvlog.view.WatchAdDialog;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.FilterAdjustBarView;
import com.pribelio.starglitch.vlogstar.vidvlog.widgets.TransitionsView;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.TransRes;
import nobo.svideop.lib.filter.gpu.GPUFilterType;
import nobo.svideop.lib.filter.gpu.adjust.GPUImageColorGradeFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Filters, adjustments, effects, transitions and the background, from the editor's bottom bar and timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LookJobTest {

    /**
     * Maps a filter list position to its GPU filter type. Tests pass the panel's child index,
     * which equals the adapter position only while the list is unscrolled.
     */
    private static GPUFilterType filter(EditorRun run, int pos) {
        return ((FilterRes) FilterItemMananger.getInstance(run.app).getRes(pos)).getGpuFilterType();
    }

    /** Opens Effects and holds effect 1 while the clip plays until it is longer than minLength ms. */
    private static void holdEffect(EditorRun run, long minLength) throws Exception {
        Project project = run.project();
        run.click(R.id.btn_effects);
        // Child 1 of the effect list is used, matching resource 1, which
        // effectHeldWhilePlayingCoversARange checks against.
        View item = ((RecyclerView) run.panel().findViewById(R.id.effect_list)).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // The press is built by hand so it can stay down while the clip plays. After 250 ms of
        // real time, a one-pixel move keeps the same gesture going.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(250);
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, 5, 6, 0));
        EditorRun.idle();
        // waitFor plays and draws frames until there is exactly one effect part and its end is
        // more than minLength past its start. With minLength 0, any nonzero span is enough.
        run.waitFor(() -> project.getFilterParts().size() == 1
                && project.getFilterParts().get(0).getEndTime() > project.getFilterParts().get(0).getStartTime() + minLength);
        // The release keeps the original down time t and uses the current uptime, so the gesture's
        // length includes the whole wait.
        item.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 6, 0));
        EditorRun.idle();
    }

    @Test
    public void filterOnOneClipThenAdjustmentOnAll() throws Exception {
        EditorRun run = new EditorRun();
        run.open("red", "blue");
        Project project = run.project();
        run.click(R.id.btn_filter);
        View bar = run.panel();
        RecyclerView filters = bar.findViewById(R.id.filter_list);
        // Without "all" the filter goes to the clip playing, the first one.
        filters.getChildAt(2).performClick();
        assertEquals(filter(run, 2), project.getVideoPart(0).getVideoPartFilters().getFilterType());
        // The clip draws the tone: its filter is the colour grade, not the pass-through.
        assertTrue(project.getVideoPart(0).getVideoPartFilters().getVideoFilter().getFilters().get(0)
                instanceof GPUImageColorGradeFilter);
        assertEquals(GPUFilterType.NOFILTER, project.getVideoPart(1).getVideoPartFilters().getFilterType());

        // With "all", a second tap on the chosen filter opens the adjustments for every clip.
        bar.findViewById(R.id.select_all_video).performClick();
        // The first tap chooses filter 3. The second tap on the already chosen filter opens the
        // adjust panel instead of choosing again.
        filters.getChildAt(3).performClick();
        filters.getChildAt(3).performClick();
        EditorRun.idle();
        FilterAdjustBarView adjust = (FilterAdjustBarView) run.panel();
        adjust.findViewById(R.id.btn_contrast).performClick();
        SeekBar slider = adjust.findViewById(R.id.seek_bar);
        // Each slider starts at 500, the neutral value that brightness must still hold after the
        // contrast drag.
        assertEquals(500, slider.getProgress());
        // Drags from the centre of the slider to 90% of its width, which must carry contrast above
        // 700.
        EditorRun.drag(slider, slider.getWidth() / 2f, slider.getHeight() / 2f, slider.getWidth() * 0.9f);
        adjust.findViewById(R.id.fl_adjust_done).performClick();
        EditorRun.idle();
        for (VideoPart part : project.getVideoParts()) {
            assertEquals(filter(run, 3), part.getVideoPartFilters().getFilterType());
            // Every part must take both the filter and the contrast, because "all" was turned on
            // before the filter was chosen.
            assertTrue(part.getVideoPartFilters().getContrastProgress() > 700);
            assertEquals(500, part.getVideoPartFilters().getBrightnessProgress());
        }
    }

    @Test
    public void effectHeldWhilePlayingCoversARange() throws Exception {
        EditorRun run = new EditorRun();
        run.open("red", "blue");
        Project project = run.project();
        holdEffect(run, 1000);

        assertEquals(1, project.getFilterParts().size());
        FilterPart effect = project.getFilterParts().get(0);
        assertEquals(((FilterRes) EffectItemMananger.getInstance(run.app).getRes(1)).getGpuFilterType(), effect.getFilterType());
        assertTrue(effect.getEndTime() - effect.getStartTime() >= 1000);
        assertTrue(effect.getEndTime() <= project.getDuration());
    }

    @Test
    public void effectUndoneInOneProjectCannotBeRedoneInADraft() throws Exception {
        EditorRun run = new EditorRun();
        run.open("red", "blue");
        Project project = run.project();
        holdEffect(run, 0);
        // Undo removes the effect part and enables redo for the current project.
        run.click(R.id.img_undo);
        assertTrue(project.getFilterParts().isEmpty());
        assertTrue(run.editor.findViewById(R.id.img_reundo).isEnabled());
        // Closing the effect panel first lets the back button act on the editor rather than on the
        // panel.
        run.click(R.id.btn_effect_ok);
        // Back keeps the draft; the editor opens it as the studio's drafts list does.
        run.click(R.id.btn_back);
        // project_type_key 4 is the value the studio's draft edit button sends, so this reopens
        // the saved draft in a new editor with its own history.
        run.editor = Robolectric.buildActivity(EditVideoActivity.class,
                new Intent(run.app, EditVideoActivity.class).putExtra("project_type_key", 4)).setup().get();
        run.waitFor(() -> run.project() != null && run.playView().getNowPart() != null);
        assertEquals(2, run.project().getVideoPartCount());
        run.click(R.id.btn_effects);
        // The new editor starts with redo disabled, so tapping it changes nothing and the effect
        // stays gone.
        assertFalse(run.editor.findViewById(R.id.img_reundo).isEnabled());
        run.click(R.id.img_reundo);
        assertTrue(run.project().getFilterParts().isEmpty());
    }

    @Test
    public void freeTransitionIsKeptLockedOneIsTakenBackWithoutAnAd() throws Exception {
        EditorRun run = new EditorRun();
        run.open("red", "blue");
        Project project = run.project();
        VideoPart second = project.getVideoPart(1);
        // Each clip after the first carries a transition mark at its head; tapping the second
        // clip's mark opens the transitions panel for the seam between the two clips.
        run.tapTransitionMark(second);
        TransitionsView transitions = (TransitionsView) run.panel();
        RecyclerView list = transitions.findViewById(R.id.recycler_view);
        TransRes free = (TransRes) TransManager.getInstance(run.app).getRes(1);
        assertNull(free.getBuyMaterial());
        // Item 1 has no purchase material, so it is applied and kept without any ad prompt.
        list.getChildAt(1).performClick();
        // The preview runs to its end, when the play button comes back.
        run.waitFor(() -> run.editor.findViewById(R.id.btn_play).isEnabled());
        assertEquals(free.getVideoTransType(), second.getHeadTransition().getTransitionType());
        // The transition is one shared object: the head of the second clip and the end of the
        // first are the same instance, not copies.
        assertSame(second.getHeadTransition(), project.getVideoPart(0).getEndTransition());

        // A locked one plays its preview, then asks for the ad; none fills, so it is taken back.
        TransRes locked = (TransRes) TransManager.getInstance(run.app).getRes(5);
        assertTrue(locked.getBuyMaterial().isLook());
        // Scrolling creates the view holder for position 5 so it can be clicked. After scrolling,
        // child indices no longer match positions, so the holder is looked up by adapter position.
        list.scrollToPosition(5);
        EditorRun.idle();
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        // A locked transition is applied right away so its preview can play, before the ad is
        // asked for.
        assertEquals(locked.getVideoTransType(), second.getHeadTransition().getTransitionType());
        run.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WatchAdDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The dialog shows the locked transition's icon.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.image_watermark_cancel));
        // With no ad available in the test, accepting the prompt cannot unlock the transition. It
        // stays locked, and the transition is removed from both sides of the seam.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel_agree).performClick();
        EditorRun.idle();
        assertTrue(locked.getBuyMaterial().isLook());
        assertNull(second.getHeadTransition());
        assertNull(project.getVideoPart(0).getEndTransition());
    }

    @Test
    public void colourBackground() throws Exception {
        EditorRun run = new EditorRun();
        run.open("red", "blue");
        run.click(R.id.btn_background);
        RecyclerView colours = run.panel().findViewById(R.id.recycler_color);
        // Child index 3 matches colour resource 3 because the colour list is unscrolled, and the
        // project stores that same instance rather than a copy.
        colours.getChildAt(3).findViewById(R.id.img_color).performClick();
        EditorRun.idle();
        BackgroundRes background = run.project().getBackground();
        assertSame(BackgroundColorManager.getInstance(run.app).getColorRes(3), background);
        assertTrue(background instanceof BgColorImageRes);

        // An asset picture keeps its picture through the draft's memento.
        BackgroundRes picture = (BackgroundRes) BackgroundStyleManager.getInstance(run.app).getRes(1);
        // Round-trips a picture background through its memento, as a saved draft does. The
        // restored resource is given the app context before restoring, and the check is that the
        // asset bitmap comes back non-null.
        BackgroundMemento memento = (BackgroundMemento) picture.createMemento();
        BackgroundRes restored = memento.createBackgroundRes();
        restored.setContext(run.app);
        restored.restoreFromMemento(memento);
        assertNotNull(restored.getLocalImageBitmap());
    }
}
