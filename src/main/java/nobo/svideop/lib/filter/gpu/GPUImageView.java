package nobo.svideop.lib.filter.gpu;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Frame holding the GLSurfaceView that mGPUImage draws into.
 */
public class GPUImageView extends FrameLayout {

    private final GLSurfaceView glSurfaceView;
    public GPUImage mGPUImage;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        glSurfaceView = new GLSurfaceView(context);
        addView(glSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGPUImage = new GPUImage();
        mGPUImage.setGLSurfaceView(glSurfaceView);
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
    }

    public void requestRender() {
        glSurfaceView.requestRender();
    }

    /**
     * Restarts the GL thread after release (or keeps it running) and draws a frame.
     */
    public void resumePlayback() {
        glSurfaceView.onResume();
        glSurfaceView.requestRender();
    }

    /**
     * Lets go of the input surfaces and stops the GL thread, which drops the GL context.
     */
    public void release() {
        mGPUImage.getRenderer().releaseSurfaceTexture();
        mGPUImage.getRenderer().releaseFromSurfaceTexture();
        glSurfaceView.onPause();
    }
}
