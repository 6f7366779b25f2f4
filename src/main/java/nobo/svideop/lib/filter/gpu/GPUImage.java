package nobo.svideop.lib.filter.gpu;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import nobo.svideop.lib.filter.gpu.father.GPUImageFilter;

/**
 * Ties a renderer to the GLSurfaceView that calls it; the view redraws only on requestRender.
 */
public class GPUImage {

    private final GPUImageRenderer renderer = new GPUImageRenderer(new GPUImageFilter());
    private GLSurfaceView glSurfaceView;

    void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public GPUImageRenderer getRenderer() {
        return renderer;
    }

    public void setFilter(GPUImageFilter filter) {
        renderer.setFilter(filter);
        requestRender();
    }

    /**
     * Shows the bitmap as input instead of the SurfaceTexture.
     */
    public void setImage(Bitmap bitmap) {
        renderer.setImageBitmap(bitmap);
        requestRender();
    }

    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }
}
