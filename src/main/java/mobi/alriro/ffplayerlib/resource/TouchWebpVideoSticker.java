/*
 * Plays an animated WebP frame sequence as a timed, movable video sticker. A FrameSequenceHolder
 * opened from the path decodes frames into the shared stickerBmp. Both drawing methods map the
 * playback timestamp to a frame index and decode only when that index changes. Releasing drops the
 * holder, and the next draw inside the time window reopens it. Mementos copy timing, canvas size,
 * location states, touch points and the path out and back in.
 */
package mobi.alriro.ffplayerlib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.rastermill.FrameSequenceHolder;

import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.mementos.TouchWebpVideoStickerMemento;

public class TouchWebpVideoSticker extends TouchVideoSticker{

    /**
     * Null when the sequence could not be opened or after release; both draw methods try to reopen
     * it.
     */
    private FrameSequenceHolder frameSequenceHolder;

    private String path;
    private long gifDuration;
    /**
     * Per-frame display time in the units of the draw timestamps, forced to 100 when the holder
     * reports zero or less.
     */
    private double waitGifFrameTime;
    private int gifNumber;
    private double waitVideoFrameTime;

    /**
     * Index of the frame now decoded into stickerBmp; -1 means none, so the first draw that
     * reaches decoding decodes a frame.
     */
    private int gifCurrentIndex=-1;
    public TouchWebpVideoSticker(Context context) {
        super(context);
    }

    public TouchWebpVideoSticker(Context context, String path) {
        super(context);
        this.path=path;

        createFrameSequence();
        if(frameSequenceHolder!=null) {
            gifNumber = frameSequenceHolder.getFrameCount();

            // Total loop length: 12 frames at 100 per frame gives 1200; it stays 0 if the sequence
            // failed to open.
            gifDuration = Math.round(waitGifFrameTime * gifNumber);
        }
    }


    private void createFrameSequence() {

        frameSequenceHolder=new FrameSequenceHolder(context,path);
        if(frameSequenceHolder.createFrameSequence()){
            waitGifFrameTime=frameSequenceHolder.getWaitGifFrameTime();
            gifNumber=frameSequenceHolder.getFrameCount();
            // Reset because stickerBmp is replaced below and holds no decoded frame yet.
            gifCurrentIndex=-1;

            if(waitGifFrameTime<=0){
                waitGifFrameTime=100;
            }

            // One reusable bitmap sized to the sequence; every frame is decoded into it instead of
            // allocating a bitmap per frame.
            stickerBmp=Bitmap.createBitmap(frameSequenceHolder.getWidth(), frameSequenceHolder.getHeight(), Bitmap.Config.ARGB_8888);
        }else{
            frameSequenceHolder=null;
        }
    }

    @Override
    public void draw(Canvas canvas, long timeStramp) {
        // Nothing is drawn outside the inclusive start/end window.
        if(startTime<=timeStramp && timeStramp<=endTime ){

            // Reopens the sequence after release or a failed first attempt; if opening fails
            // again, the method returns further down.
            if(frameSequenceHolder==null){
                createFrameSequence();
            }

            int frameIndex=0;

            if(isShowAlphaAnim) {
                fadingAlpha(timeStramp);
            }else{
                mShowAlpha=255;
            }

            mPaint.setAlpha(mShowAlpha);
            Matrix showTempMatrix=null;
            // With location changes, the matrix comes from the stored location state for this time
            // and may be null, which skips drawing.
            if(isChangeLocation) {
                StickerShowState tempStickerShowState = getPreviousStickerLocation(timeStramp);
                if(tempStickerShowState!=null)
                    showTempMatrix = tempStickerShowState.matrix;
            }else {
                showTempMatrix = getShowMatrix(timeStramp);
            }

            if(frameSequenceHolder==null){
                return;
            }
            long showTime=timeStramp-startTime;
            // Falls back to 100 when the wait rounds to 0, so the division below never divides by
            // zero.
            long showTimeFloat=Math.round(waitGifFrameTime)==0?100:Math.round(waitGifFrameTime);
            // Elapsed time over frame time, wrapped by the frame count: 1250 elapsed at 100 per
            // frame with 12 frames gives 12 % 12 = 0.
            frameIndex=(int) (showTime/showTimeFloat) % gifNumber;

            if(frameSequenceHolder==null){
                return;
            }
            if(stickerBmp!=null) {
                // Decoding and drawing run while holding the bitmap's lock, so code that also
                // locks stickerBmp cannot run between them.
                synchronized (stickerBmp) {
                    if (stickerBmp!=null && !stickerBmp.isRecycled() && showTempMatrix!=null) {

                        // Decodes only when the frame changes; timestamps within one frame redraw
                        // the pixels already in the bitmap.
                        if(frameIndex!=gifCurrentIndex){
                            gifCurrentIndex=frameIndex;
                            frameSequenceHolder.getFrame(stickerBmp, gifCurrentIndex);
                        }

                        canvas.drawBitmap(stickerBmp, showTempMatrix, mPaint);
                        if(isShowBorder)
                            drawBorder(canvas,showTempMatrix,stickerBmp.getWidth(),stickerBmp.getHeight());
                    }
                }
            }

        }
    }

    @Override
    public void drawInBitmapCanvas(Canvas canvas, long timeStramp) {
        if(startTime<=timeStramp && timeStramp<=endTime ){

            if(frameSequenceHolder==null){
                createFrameSequence();
            }

            int frameIndex=0;

            // Unlike draw, fading is applied regardless of isShowAlphaAnim, and the matrix always
            // comes from getShowMatrix.
            fadingAlpha(timeStramp);

            mPaint.setAlpha(mShowAlpha);

            Matrix showTempMatrix=getShowMatrix(timeStramp);

            if(frameSequenceHolder==null){
                return;
            }
            long showTime=timeStramp-startTime;
            long showTimeFloat=Math.round(waitGifFrameTime)==0?100:Math.round(waitGifFrameTime);
            frameIndex=(int) (showTime/showTimeFloat) % gifNumber;

            if(frameSequenceHolder==null){
                return;
            }

            if(stickerBmp!=null && !stickerBmp.isRecycled()) {

                if(frameIndex!=gifCurrentIndex){
                    gifCurrentIndex=frameIndex;
                    frameSequenceHolder.getFrame(stickerBmp, gifCurrentIndex);
                }
                // Copied so postScale does not change the matrix returned by getShowMatrix.
                Matrix m=new Matrix(showTempMatrix);

                // Scales from the editing canvas width to the target canvas, using one factor for
                // both axes: a 1080-wide target with canvasWidth 540 gives 2.
                float sx = (float) canvas.getWidth() / canvasWidth;

                m.postScale(sx,sx);
                canvas.drawBitmap(stickerBmp,m,mPaint);

            }

        }
    }

    public FrameSequenceHolder getFrameSequenceHolder() {
        return frameSequenceHolder;
    }

    public long getGifDuration() {
        return gifDuration;
    }

    @Override
    public void release(){
        super.release();

        if(frameSequenceHolder!=null){
            frameSequenceHolder.release();
        }
        // Nulled so a later draw in the time window reopens the sequence and allocates a new
        // stickerBmp.
        frameSequenceHolder=null;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {

        // Memento types other than TouchWebpVideoStickerMemento are ignored, leaving the sticker
        // unchanged.
        if(objectMemento instanceof TouchWebpVideoStickerMemento){
            TouchWebpVideoStickerMemento memento= (TouchWebpVideoStickerMemento) objectMemento;

            this.startTime=memento.getStartTime();
            this.endTime=memento.getEndTime();

            this.canvasWidth=memento.getCanvasWidth();
            this.canvasHeight=memento.getCanvasHeight();

            this.touchType=memento.getTouchType();
            this.imageType=memento.getImageType();

            this.srcFilePath=memento.getSrcFilePath();

            List<StickerShowStateMemento> mementos=memento.getLocationMementos();
            // Cleared first so the restored states replace the current ones instead of being
            // appended to them.
            locationList.clear();
            for(StickerShowStateMemento m:mementos){
                StickerShowState s=new StickerShowState();
                s.restoreFromMemento(m);
                locationList.add(s);
            }

            touchPathMap.clear();
            if(memento.getStickerPoints()!=null) {
                for (TouchVideoStickerMemento.StickerPoint point : memento.getStickerPoints()) {
                    touchPathMap.put(point.time, new PointF(point.x, point.y));
                }
            }

            // Only the path is set here; createFrameSequence opens the holder from it when a draw
            // finds none.
            this.path=memento.getPath();
        }
    }

    @Override
    public TouchWebpVideoStickerMemento createMemento() {
        TouchWebpVideoStickerMemento m=new TouchWebpVideoStickerMemento();
        m.setStartTime(startTime);
        m.setEndTime(endTime);

        m.setCanvasWidth(canvasWidth);
        m.setCanvasHeight(canvasHeight);

        m.setTouchType(touchType);
        m.setImageType(imageType);

        m.setSrcFilePath(srcFilePath);

        for(StickerShowState s:locationList){
            StickerShowStateMemento sm=s.createMemento();
            m.addLocationMemento(sm);
        }

        // Each touch point is saved as its time key together with its x and y.
        if(touchPathMap!=null){
            for(Map.Entry<Long, PointF> entry:touchPathMap.entrySet()){
                m.addTouchPath(entry.getKey(),entry.getValue().x,entry.getValue().y);
            }
        }

        m.setPath(path);

        return m;
    }

    public void setWaitVideoFrameTime(double waitVideoFrameTime) {
        this.waitVideoFrameTime = waitVideoFrameTime;
    }
}
