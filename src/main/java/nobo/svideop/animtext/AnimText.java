package nobo.svideop.animtext;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * An animated text style: holds one CharAnim per character and builds each one's start and end
 * animators through the subclass builders.
 *
 * The builders run from initAnimText and from setDuration/setEndTime. A character already built
 * is built again only when the start-animation length or the box size changed since, and its old
 * animators are cleared first, so none is added twice. A style whose animators depend on the
 * duration shows it in getStartAnimDuration (Camera3DAnimText), so its characters are rebuilt
 * once the duration is known.
 */
public abstract class AnimText {

    protected List<CharAnim> charAnimList = new ArrayList<>();
    protected int width, height;
    /** Show span in ms, on the same clock as the draw time. */
    protected long startTime, endTime;
    /** Duration (endTime - startTime) as last set by setDuration. */
    protected long time;
    public boolean isClip;

    /** Start-animation length, width and height each character was last built with. */
    private final Map<CharAnim, long[]> builtWith = new IdentityHashMap<>();

    public void addCharAnim(CharAnim charAnim) {
        charAnimList.add(charAnim);
    }

    public void clearCharAnim() {
        charAnimList.clear();
        builtWith.clear();
    }

    public int getCharSize() {
        return charAnimList.size();
    }

    public CharAnim getCharAnimFromIndex(int index) {
        return charAnimList.get(index);
    }

    /**
     * Sets the size of the text box and builds the characters not yet built for it.
     */
    public void initAnimText(int width, int height) {
        this.width = width;
        this.height = height;
        isClip = isClipAnimText();
        buildCharAnims();
    }

    private void buildCharAnims() {
        for (int i = 0; i < charAnimList.size(); i++) {
            CharAnim charAnim = charAnimList.get(i);
            long[] built = builtWith.get(charAnim);
            if (built != null) {
                if (built[0] == getStartAnimDuration() && built[1] == width && built[2] == height) {
                    continue;
                }
                charAnim.clearAnimators();
            }
            // A built character starts in its start state (Camera3DAnimText creates its camera
            // there before the first draw).
            iniStartCharAnimState(charAnim);
            onBuilderStartAnimation(charAnim, i);
            onBuilderEndAnimation(charAnim, i);
            builtWith.put(charAnim, new long[]{getStartAnimDuration(), width, height});
        }
    }

    /** Draws every character at the given time. */
    public void onDraw(Canvas canvas, long currentTime) {
        for (CharAnim charAnim : charAnimList) {
            charAnim.onDraw(canvas, currentTime);
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Also sets the duration to end minus start (set the start first). */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        setDuration(endTime - startTime);
    }

    /** Sets the duration and rebuilds the characters whose animators depend on it. */
    public void setDuration(long duration) {
        this.time = duration;
        buildCharAnims();
    }

    /** Length the text needs to show its animation. */
    public long getSuggestedTime() {
        return getStartAnimDuration();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public abstract long getStartAnimDuration();

    protected abstract boolean isClipAnimText();

    protected abstract void iniDefaultCharAnimState(CharAnim charAnim);

    protected abstract void iniStartCharAnimState(CharAnim charAnim);

    protected abstract void onBuilderStartAnimation(CharAnim charAnim, int charIndex);

    protected abstract void onBuilderEndAnimation(CharAnim charAnim, int charIndex);
}
