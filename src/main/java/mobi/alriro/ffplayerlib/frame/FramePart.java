/*
 * Base of frame overlays drawn on a Canvas over a time range, saved and restored through
 * FramePartMemento. createMemento records the FramePartType found by the runtime class's position
 * in TYPE_CLASSES. CreateFramePartFromType reverses that through the no-argument constructor, and
 * restoreFromMemento then fills the fields. Subclasses supply draw and copy. frameBmp is the one
 * bitmap held here, and release recycles it.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;
import java.io.InputStream;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartType;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

/**
 * A frame drawn over the video between startTime and endTime. frameWidth and frameHeight are the
 * size it was laid out for; path is the frame resource it was made from.
 */
public abstract class FramePart implements TimeRange, ObjectOriginator {
    /**
     * The class of each FramePartType, in the enum's order. Each needs a public no-argument
     * constructor.
     */
    private static final Class<?>[] TYPE_CLASSES = {
            OpenScreenFramePart.class, Open2ScreenFramePart.class, CloseScreenFramePart.class,
            Close2ScreenFramePart.class, FilmScreenFramePart.class,
            HWMaskFramePart.class, BatHWMaskFramePart.class, SkullHWMaskFramePart.class,
            SpiderHWMaskFramePart.class, PumpkinHWMaskFramePart.class, BoneHWMaskFramePart.class,
            SpiderMoveHWMaskFramePart.class, AntMoveHWMaskFramePart.class, WitchHWMaskFramePart.class,
            GhostHWMaskFramePart.class
    };

    /**
     * Saved and copied with the part, but never read in this class.
     */
    protected int phoneWidth;
    protected long startTime;
    protected long endTime;
    protected float frameWidth;
    protected float frameHeight;
    protected Paint mPaint;
    protected Bitmap frameBmp;
    protected String path;

    public FramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        this.phoneWidth = phoneWidth;
        this.startTime = startTime;
        this.endTime = endTime;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Anti-aliasing plus bitmap filtering smooth edges and scaled bitmaps drawn with this
        // paint.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * A frame part of the saved kind, not yet restored; null for an unknown kind.
     */
    public static FramePart CreateFramePartFromType(FramePartType type) {
        // A null type yields null with no lookup.
        if (type == null) return null;
        try {
            // The enum ordinal picks the class, so the enum order and TYPE_CLASSES must match. If
            // reflection fails, the error is printed and the method returns null.
            return (FramePart) TYPE_CLASSES[type.ordinal()].getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches the exact class only, so an unlisted subclass maps to null.
     */
    static FramePartType GetFramePartType(Class<?> partClass) {
        for (int i = 0; i < TYPE_CLASSES.length; i++) {
            if (TYPE_CLASSES[i] == partClass) {
                return FramePartType.values()[i];
            }
        }
        return null;
    }

    public abstract void draw(Canvas canvas, long time);

    public abstract FramePart copy();

    public abstract FramePart copy(long startTime, long endTime);

    /**
     * The recycled check keeps a second release harmless, and nulling frameBmp lets the bitmap go.
     */
    public void release() {
        if (frameBmp != null && !frameBmp.isRecycled()) {
            frameBmp.recycle();
        }
        frameBmp = null;
    }

    /**
     * Decodes an asset of the app; null when it cannot be read.
     */
    protected Bitmap getImageFromAssets(String assetPath) {
        // try-with-resources closes the stream even when decoding fails.
        // BitmapFactory.decodeStream also returns null for data it cannot decode.
        try (InputStream in = PlayerConfig.appContext.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean contains(long time) {
        // Both ends are inclusive: a part from 1000 to 3000 contains 3000.
        return startTime <= time && time <= endTime;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Changes only the stored size; any bitmap already made is left as it is.
     */
    public void setFrameSize(float width, float height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setFrameWidth(float frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFrameHeight(float frameHeight) {
        this.frameHeight = frameHeight;
    }

    /**
     * Neither the paint nor frameBmp is saved; a restored part must rebuild any bitmap itself.
     */
    @Override
    public FramePartMemento createMemento() {
        FramePartMemento m = new FramePartMemento();
        m.setFramePartType(GetFramePartType(getClass()));
        m.setPhoneWidth(phoneWidth);
        m.setStartTime(startTime);
        m.setEndTime(endTime);
        m.setFrameWidth(frameWidth);
        m.setFrameHeight(frameHeight);
        m.setPath(path);
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Any other memento type is ignored and the fields stay unchanged.
        if (memento instanceof FramePartMemento) {
            FramePartMemento m = (FramePartMemento) memento;
            phoneWidth = m.getPhoneWidth();
            startTime = m.getStartTime();
            endTime = m.getEndTime();
            frameWidth = m.getFrameWidth();
            frameHeight = m.getFrameHeight();
            path = m.getPath();
        }
    }

    /**
     * Every frame part reports 0.
     */
    @Override
    public long getOriginatorMark() {
        return 0;
    }
}
