/*
 * Displays video frames through a GPU image view and delegates filters, background, vignette, blur
 * and layout to a FilterHost created in the constructor. Most setters forward to the host and then
 * request a render. Touch input is turned into PlayTouchListener callbacks: one finger gives down,
 * drag and up, while two fingers feed the scale and rotate detectors and stop dragging until the
 * next down.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.nio.ByteBuffer;

import nobo.svideop.lib.sticker.transform.MoveGestureDetector;
import nobo.svideop.lib.sticker.transform.RotateGestureDetector;

import nobo.svideop.lib.filter.gpu.GPUImageView;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

public class OESPlayView extends GPUImageView implements FrameRenderer {

    /**
     * Created in the constructor with the renderer and a callback that requests a redraw, so the
     * host can trigger rendering itself.
     */
    FilterHost showVideoHandler;

    private float videoWidth,videoHeight;

    public float getAutoScaleCrop(){
        return showVideoHandler.getAutoScaleCrop();
    }

    public OESPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        showVideoHandler = new FilterHost(mGPUImage.getRenderer(), new FilterHost.FilterHostListener() {
            @Override
            public void requestRender() {
                mGPUImage.requestRender();
            }
        });

    }

    public FilterHost getShowVideoHandler(){
        return showVideoHandler;
    }

    @Override
    public void requestRefresh() {
        // The host refreshes its state before the render is requested, so the next frame uses the
        // updated state.
        showVideoHandler.refresh();
        mGPUImage.requestRender();
    }

    @Override
    public void showBitmap(Bitmap bitmap) {

    }

    public void setPlayVideoTouchListener(PlayTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * A value of -1 marks that there is no previous touch point; both are reset to it on
     * ACTION_UP.
     */
    float lastTouchX=-1;
    float lastTouchY=-1;



    /**
     * Forwards the per-event scale factor, where 1.0 means no change. Returning true from
     * onScaleBegin lets the scale gesture continue.
     */
    private ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            return true;
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (touchListener != null) {
                touchListener.onScale(detector.getScaleFactor());
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    });

    /**
     * The rotate and move detectors get listeners that hold this view.
     */
    private RotateGestureDetector pinchDetector = new RotateGestureDetector(getContext(), new PlayViewRotateListener(this));

    private MoveGestureDetector dragDetector = new MoveGestureDetector(getContext(), new PlayViewMoveListener(this));

    PlayTouchListener touchListener;
    private boolean touching;
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getAction is compared without masking, so ACTION_DOWN here is only the first finger
        // touching.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            touching=true;

            if(event.getPointerCount()==1){
                if(touchListener!=null){
                    touchListener.onDown();
                }
            }
        }

        // Drag events go to the move detector only for single-pointer DOWN or MOVE while touching
        // is set. Once a second finger clears touching, dragging stops until a new down.
        if(touching && event.getPointerCount()==1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                dragDetector.onTouchEvent(event);
            }
        }

        // With two pointers, both the scale and rotate detectors see the event and single-finger
        // dragging is disabled.
        if(event.getPointerCount()==2){
            scaleDetector.onTouchEvent(event);
            pinchDetector.onTouchEvent(event);
            touching=false;
        }

        // Ends the gesture: the drag flag and last point are reset and the listener's onUp fires.
        if(event.getAction()==MotionEvent.ACTION_UP) {
            touching=false;
            lastTouchX=-1;
            lastTouchY=-1;
            if(touchListener!=null){
                touchListener.onUp();
            }
        }

        // Every touch event requests a render and is consumed by returning true.
        requestRender();

        return true;
    }

    @Override
    public void updateFrame(ByteBuffer[] frames, int width, int height, int format) {

        showVideoHandler.updateFrame(frames,width, height,format);
        requestRender();
    }


    public void setBgImage(Bitmap bitmap){
        showVideoHandler.setBgImage(bitmap);
        mGPUImage.requestRender();
    }

    public void setUseVignetteFilter(boolean use){
        showVideoHandler.setUseVignetteFilter(use);
        requestRender();
    }

    public void setUesBgBlur(boolean blur) {
        showVideoHandler.setUseBgBlur(blur);
        requestRender();
    }

    public void setEffectFilter(GPUImageFilter filter){
        showVideoHandler.setEffectFilter(filter);
        requestRender();
    }

    public void setVideoFilter(GPUImageFilter filter){
        showVideoHandler.setVideoFilter(filter);
        requestRender();
    }

    /**
     * Unlike the other setters, the two valid-scale setters do not request a render.
     */
    public void setValidWidthScale(float scale){


        showVideoHandler.setValidWidthScale(scale);

    }

    public void setValidHeightScale(float scale){


        showVideoHandler.setValidHeightScale(scale);
    }



    /**
     * Gesture callbacks raised by this view. onScale receives ScaleGestureDetector's per-event
     * factor, and the move and rotate callbacks come from the detector listeners.
     */
    public interface PlayTouchListener {

        void onDown();

        void onUp();

        void onMove(float dx, float dy);

        void onScale(float delta);

        void onRotate(float delta);
    }

    public void enableInnerImage(){
        if(showVideoHandler!=null) {
            showVideoHandler.enableInnerImage();
        }
    }

    /**
     * The listener is set before the surface texture is created so it is in place when creation
     * runs.
     */
    public void initTexture(GPUImageRenderer.CreateTextureListener listener){
        this.mGPUImage.getRenderer().setCreateTextureListener(listener);
        this.mGPUImage.getRenderer().createSurfaceTexture();
        if(this.mGPUImage != null) {
            this.mGPUImage.requestRender();
        }
    }



    /**
     * Same order as initTexture, and additionally logs each surface change.
     */
    public void initSurfaceTexture(GPUImageRenderer.CreateTextureListener listener){

        mGPUImage.getRenderer().setCreateTextureListener(listener);

        mGPUImage.getRenderer().createSurfaceTexture();

        mGPUImage.getRenderer().setSurfaceChangeListener(new GPUImageRenderer.SurfaceChangeListener() {
            @Override
            public void onSurfaceChanged() {

                Log.i("onsurfacechange","call it");

            }
        });


    }

    public void disableInnerImage() {
        if(showVideoHandler!=null) {
            showVideoHandler.disableInnerImage();
        }
        mGPUImage.getRenderer().runOnDraw(new Runnable() {
            @Override
            public void run() {

            }
        });


        mGPUImage.requestRender();


    }

    /**
     * @param x0        View 在 surface 中的x坐标
     * @param y0        View 在 surface 中的 y 坐标
     * @param w         View 绘的视频的宽 单位px
     * @param h         View 绘的视频的高
     * @param videoCodecWidth 视频分辨率
     * @param videoCodecHeight
     */
    public void updateVideoLayout(float x0, float y0, float w, float h, int videoCodecWidth, int videoCodecHeight, boolean rotate,boolean keepRatio){
        // The host is updated first. The view's layout params change only when the size differs,
        // and the float sizes are truncated to whole pixels.
        showVideoHandler.updateVideoLayout(x0, y0, w, h, videoCodecWidth, videoCodecHeight, rotate, keepRatio);

        if(getLayoutParams().width!=w || getLayoutParams().height!=h){
            getLayoutParams().width= (int) w;
            getLayoutParams().height= (int) h;

            setLayoutParams(getLayoutParams());
        }

        this.videoWidth=w;
        this.videoHeight=h;



        mGPUImage.requestRender();
    }

}
