package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import mobi.alriro.ffplayerlib.core.TimeRange;
import mobi.alriro.ffplayerlib.frame.LightningFramePart;
import mobi.alriro.ffplayerlib.frame.OpenUpDownFramePart;
import mobi.alriro.ffplayerlib.frame.PassThroughFramePart;
import mobi.alriro.ffplayerlib.frame.PetalFramePart;
import mobi.alriro.ffplayerlib.frame.PolaroidFourFramePart;
import mobi.alriro.ffplayerlib.frame.PolaroidFramePart;
import mobi.alriro.ffplayerlib.frame.PolaroidThreeFramePart;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.mementos.TouchAnimType;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;

/**
 * An animation drawn by touching the picture while the video plays: every touch may add
 * AnimImages, whose times are ms after startTime. Images are laid out in the canvas size of the
 * touches and scaled to the canvas they are drawn on. The touches are kept, with the random seed,
 * so a memento can build the same images again.
 */
public abstract class AbsTouchAnimPart implements TimeRange, ObjectOriginator {
    /**
     * The class of each TouchAnimType, in the enum's order; each has a (Context, long) constructor.
     */
    private static final Class<?>[] TYPE_CLASSES = {
            VDHeartBlueAnimPart.class, VDHeartHitAnimPart.class, VDHeartOneAnimPart.class,
            VDHeartThreeAnimPart.class, VDLoveAnimPart.class, LightningFramePart.class,
            OpenUpDownFramePart.class, PassThroughFramePart.class, PetalFramePart.class,
            PolaroidFramePart.class, PolaroidThreeFramePart.class, PolaroidFourFramePart.class
    };
    private static final long DEFAULT_DURATION = 2000;
    /**
     * How many parts of each class exist; they share the class's static bitmaps.
     */
    private static final Map<Class<?>, Integer> createRecords = new HashMap<>();

    protected Context context;
    protected Random random;
    protected long duration;
    protected List<AnimImage> animImages = new ArrayList<>();
    protected boolean isFirst = true;
    protected long startTime;
    protected long endTime;
    protected long lastAddTime;
    protected float canvasWidth;
    protected float canvasHeight;

    private long randomSeed;
    private float touchWidth;
    private float touchHeight;
    private final List<TouchVideoStickerMemento.StickerPoint> touchPoints = new ArrayList<>();

    public AbsTouchAnimPart(Context context, long duration) {
        this.context = context;
        this.duration = duration;
        randomSeed = new Random().nextLong();
        random = new Random(randomSeed);
        // A size until the part is given its canvas, so layouts never divide by zero.
        canvasWidth = context.getResources().getDisplayMetrics().widthPixels;
        canvasHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A part of the saved kind, not yet restored; null for an unknown kind.
     */
    public static AbsTouchAnimPart CreateTouchAnimPartFromType(Context context, TouchAnimType type) {
        if (type == null) return null;
        return CreateTouchAnimPart(context, TYPE_CLASSES[type.ordinal()], DEFAULT_DURATION);
    }

    static AbsTouchAnimPart CreateTouchAnimPart(Context context, Class<?> partClass, long duration) {
        try {
            return (AbsTouchAnimPart) partClass.getConstructor(Context.class, long.class).newInstance(context, duration);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected abstract void onTouch(float x, float y, long time);

    protected abstract void onRelease();

    /**
     * A touch at (x, y), in the current canvas, at play time time. The part lasts at least until
     * the latest touch.
     */
    public void touch(float x, float y, long time) {
        if (touchWidth == 0) {
            touchWidth = canvasWidth;
            touchHeight = canvasHeight;
        }
        TouchVideoStickerMemento.StickerPoint p = new TouchVideoStickerMemento.StickerPoint();
        p.time = time;
        p.x = x;
        p.y = y;
        touchPoints.add(p);
        playTouch(x, y, time);
    }

    private void playTouch(float x, float y, long time) {
        float w = canvasWidth;
        float h = canvasHeight;
        canvasWidth = touchWidth;
        canvasHeight = touchHeight;
        onTouch(x, y, time);
        canvasWidth = w;
        canvasHeight = h;
        if (time > endTime) {
            endTime = time;
        }
    }

    /**
     * Draws the images at play time time on the canvas, whose size becomes the part's canvas size.
     */
    public void onDraw(Canvas canvas, long time) {
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        if (animImages.size() == 0) return;
        int save = canvas.save();
        if (touchWidth > 0 && touchHeight > 0) {
            canvas.scale(canvasWidth / touchWidth, canvasHeight / touchHeight);
        }
        for (AnimImage image : animImages) {
            image.draw(canvas, time - startTime);
        }
        canvas.restoreToCount(save);
    }

    public void release() {
        onRelease();
    }

    /**
     * Counts one more part of this class; true for the first, which loads the shared images.
     */
    protected boolean addCreateObjectRecord(Class<?> partClass) {
        synchronized (createRecords) {
            Integer n = createRecords.get(partClass);
            int count = n == null ? 1 : n + 1;
            createRecords.put(partClass, count);
            return count == 1;
        }
    }

    /**
     * Counts one part of this class less; true for the last, which frees the shared images.
     */
    protected boolean delCreateObjectRecord(Class<?> partClass) {
        synchronized (createRecords) {
            Integer n = createRecords.get(partClass);
            if (n == null) return false;
            if (n <= 1) {
                createRecords.remove(partClass);
                return true;
            }
            createRecords.put(partClass, n - 1);
            return false;
        }
    }

    protected Bitmap getImageFromAssets(String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A size given for a 1080 wide canvas, in this canvas's pixels.
     */
    public int getIValueFromRelative(float value) {
        return Math.round(canvasWidth * value / 1080f);
    }

    @Override
    public boolean contains(long time) {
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

    @Override
    public TouchAnimPartMemento createMemento() {
        TouchAnimPartMemento m = new TouchAnimPartMemento();
        for (int i = 0; i < TYPE_CLASSES.length; i++) {
            if (TYPE_CLASSES[i] == getClass()) {
                m.setTouchStickerAnimType(TouchAnimType.values()[i]);
            }
        }
        m.setStartTime(startTime);
        m.setEndTime(endTime);
        m.setDuration(duration);
        m.setRandomSeed(randomSeed);
        m.setTouchWidth(touchWidth);
        m.setTouchHeight(touchHeight);
        m.getTouchPoints().addAll(touchPoints);
        return m;
    }

    /**
     * Meant for a new part: the saved touches are played again to rebuild the images.
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof TouchAnimPartMemento) {
            TouchAnimPartMemento m = (TouchAnimPartMemento) memento;
            startTime = m.getStartTime();
            endTime = m.getStartTime();
            duration = m.getDuration();
            randomSeed = m.getRandomSeed();
            random.setSeed(randomSeed);
            touchWidth = m.getTouchWidth();
            touchHeight = m.getTouchHeight();
            animImages.clear();
            isFirst = true;
            touchPoints.clear();
            for (TouchVideoStickerMemento.StickerPoint p : m.getTouchPoints()) {
                touchPoints.add(p);
                playTouch(p.x, p.y, p.time);
            }
            endTime = m.getEndTime();
        }
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }
}
