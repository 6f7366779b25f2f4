/*
 * Renders a video's background layer through the GPU image view. For color backgrounds it paints a
 * small bitmap in that color and shows it through a pass-through filter. Frame and bitmap updates
 * from the FrameRenderer contract do nothing here. The constructor creates the renderer's surface
 * texture up front.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;

import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.core.VideoRotation;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;

import nobo.svideop.lib.filter.gpu.GPUImageView;
import nobo.svideop.lib.filter.gpu.normal.GPUImageNoFilter;

public class BgPlayView extends GPUImageView implements FrameRenderer {


    private BackgroundRes background;
    /**
     * Remembers the last color background so the color bitmap is regenerated only when a different
     * color resource arrives.
     */
    private BackgroundRes previousColorBackground;
    private Bitmap colorBitmap;

    private Handler handler=new Handler();

    private VideoRotation rotation=VideoRotation.ROTATE_0;

    private float fillScaleX=1;
    private float fillScaleY=1;
    private float cropScaleX=1;
    private float cropScaleY=1;


    public BgPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mGPUImage.getRenderer().createSurfaceTexture();
    }

    @Override
    public void requestRefresh(){
        mGPUImage.requestRender();
    }

    @Override
    public void updateFrame(ByteBuffer[] frames, int width, int height, int format) {

    }

    @Override
    public void showBitmap(Bitmap bitmap) {

    }

    public void setBgBlurSize(int ratio) {

    }

    public BackgroundRes getBackgroundRes() {
        return background;
    }

    public void setBackgroundRes(BackgroundRes background) {
        // The outgoing background is recorded only if it was a color. Reapplying the same color
        // resource instance then skips regenerating the bitmap.
        if(this.background instanceof ColorBackgroundRes){
            previousColorBackground=this.background;
        }
        this.background = background;

        if(background instanceof BlurBackgroundRes){
            setBgBlurSize(((BlurBackgroundRes)background).getBlurRadius());
        }else if(background instanceof ColorBackgroundRes){

            setFilter(new GPUImageNoFilter());
            if (previousColorBackground!=background){
                previousColorBackground=background;
                // The previous color bitmap is recycled before a new one replaces it, so it must
                // not be used elsewhere.
                if(colorBitmap!=null && !colorBitmap.isRecycled()){
                    colorBitmap.recycle();
                }

                // A 60x60 solid fill is enough because the image holds a single color however it
                // is scaled.
                Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(((ColorBackgroundRes)background).getColor());
                colorBitmap=bitmap;
            }


            if(colorBitmap!=null && !colorBitmap.isRecycled()) {
                mGPUImage.setImage(colorBitmap);
            }

        }
        // A render is requested for every background kind, including blur and unrecognized types.
        mGPUImage.requestRender();
    }

    public void setBgScale(float scale){
        this.bgScale=scale;


    }

    private float bgScale;
    private float topScale;

    public void setTopScale(float scale){
        this.topScale=scale;
    }

}
