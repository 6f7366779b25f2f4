package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;

import nobo.svideop.lib.resource.WBRes;

/**
 * A sticker moved along a finger path. The keyframes give its scale and rotation; while the path
 * has points, the sticker's centre follows the path (time to centre point) instead of the
 * keyframe position.
 */
public class TouchVideoSticker extends VideoSticker {
    protected LinkedHashMap<Long, PointF> touchPathMap = new LinkedHashMap<>();
    /**
     * While set, recording past the end moves the end time along.
     */
    protected boolean isChangeEndTime;

    public TouchVideoSticker(Context context) {
        super(context);
    }

    public void addTouchPoint(float x, float y, long time) {
        touchPathMap.put(time, new PointF(x, y));
        if (isChangeEndTime && time > endTime) {
            endTime = time;
        }
    }

    /**
     * The keyframe matrix at this time, without the path: scale and rotation as set by the user.
     */
    public Matrix getScaleAndRotateMat(long time) {
        return super.getShowMatrix(time);
    }

    /**
     * The path point at this time, linear between the recorded points and held before the first
     * and after the last; null when there is no path.
     */
    public PointF getPointLocation(long time) {
        Map.Entry<Long, PointF> before = null;
        Map.Entry<Long, PointF> after = null;
        for (Map.Entry<Long, PointF> e : touchPathMap.entrySet()) {
            long t = e.getKey();
            if (t <= time && (before == null || t > before.getKey())) {
                before = e;
            }
            if (t >= time && (after == null || t < after.getKey())) {
                after = e;
            }
        }
        if (before == null && after == null) return null;
        if (before == null) return new PointF(after.getValue().x, after.getValue().y);
        if (after == null || after.getKey().equals(before.getKey())) {
            return new PointF(before.getValue().x, before.getValue().y);
        }
        float f = (float) (time - before.getKey()) / (after.getKey() - before.getKey());
        PointF a = before.getValue();
        PointF b = after.getValue();
        return new PointF(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f);
    }

    @Override
    public Matrix getShowMatrix(long when) {
        Matrix m = super.getShowMatrix(when);
        PointF p = getPointLocation(when);
        if (p != null) {
            float[] c = new float[]{getWidth() / 2f, getHeight() / 2f};
            m.mapPoints(c);
            m.postTranslate(p.x - c[0], p.y - c[1]);
        }
        return m;
    }

    public boolean isChangeEndTime() {
        return isChangeEndTime;
    }

    public void setChangeEndTime(boolean changeEndTime) {
        isChangeEndTime = changeEndTime;
    }

    /**
     * Cuts the path at time; the end moves to time when it lay before it. True when the end time
     * changed.
     */
    public boolean reTouchDataEnd(long time) {
        delLaterTouchLocation(time + 1);
        if (endTime < time) {
            endTime = time;
            return true;
        }
        return false;
    }

    /**
     * Drops the path points at or after time.
     */
    public void delLaterTouchLocation(long time) {
        Iterator<Long> it = touchPathMap.keySet().iterator();
        while (it.hasNext()) {
            if (it.next() >= time) {
                it.remove();
            }
        }
    }

    /**
     * Drops the path points before time.
     */
    public void delBeforeTouchLocation(long time) {
        Iterator<Long> it = touchPathMap.keySet().iterator();
        while (it.hasNext()) {
            if (it.next() < time) {
                it.remove();
            }
        }
    }

    /**
     * Moves every path point by dt ms, as when the sticker is moved on the timeline.
     */
    public void panTouchPointTime(long dt) {
        List<Map.Entry<Long, PointF>> entries = new ArrayList<>(touchPathMap.entrySet());
        touchPathMap.clear();
        for (Map.Entry<Long, PointF> e : entries) {
            touchPathMap.put(e.getKey() + dt, e.getValue());
        }
    }

    @Override
    public TouchVideoStickerMemento createMemento() {
        TouchVideoStickerMemento m = new TouchVideoStickerMemento();
        m.setOriginatorMark(originatorMark);
        m.setStartTime(startTime);
        m.setEndTime(endTime);
        m.setCanvasWidth(canvasWidth);
        m.setCanvasHeight(canvasHeight);
        m.setTouchType(touchType);
        m.setImageType(imageType);
        m.setSrcFilePath(srcFilePath);
        for (StickerShowState s : locationList) {
            m.addLocationMemento(s.createMemento());
        }
        for (Map.Entry<Long, PointF> e : touchPathMap.entrySet()) {
            m.addTouchPath(e.getKey(), e.getValue().x, e.getValue().y);
        }
        return m;
    }

    /**
     * Restores the state and reloads the image from srcFilePath.
     */
    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        if (objectMemento instanceof TouchVideoStickerMemento) {
            TouchVideoStickerMemento m = (TouchVideoStickerMemento) objectMemento;
            originatorMark = m.getOriginatorMark();
            startTime = m.getStartTime();
            endTime = m.getEndTime();
            canvasWidth = m.getCanvasWidth();
            canvasHeight = m.getCanvasHeight();
            touchType = m.getTouchType();
            imageType = m.getImageType();
            srcFilePath = m.getSrcFilePath();
            locationList.clear();
            for (StickerShowStateMemento sm : m.getLocationMementos()) {
                StickerShowState s = new StickerShowState();
                s.restoreFromMemento(sm);
                locationList.add(s);
            }
            touchPathMap.clear();
            for (TouchVideoStickerMemento.StickerPoint p : m.getStickerPoints()) {
                touchPathMap.put(p.time, new PointF(p.x, p.y));
            }
            if (stickerBmp == null || stickerBmp.isRecycled()) {
                stickerBmp = loadImage();
            }
        }
    }

    private Bitmap loadImage() {
        if (srcFilePath == null) return null;
        if (imageType == WBRes.LocationType.ASSERT) {
            try (InputStream in = context.getAssets().open(srcFilePath)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return BitmapFactory.decodeFile(srcFilePath);
    }
}
