/*
 * A GLSurfaceView that uses OpenGL ES 2.0 with a VideoGLRenderer and exposes that renderer's
 * SurfaceTexture. Both constructors end up in initRenderer. Pause reaches the renderer before the
 * GL thread pauses, and resume reaches it after the GL thread restarts.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

public class MyGLSurfaceView extends GLSurfaceView {

    /**
     * Delegates to the two-argument constructor so the renderer is always initialized.
     */
    public MyGLSurfaceView(Context context) {
        this(context, null);
    }

    VideoGLRenderer renderer;

    private void initRenderer(){
        setEGLContextClientVersion(2);    //选择使用OpenGL 2.0渲染
        renderer = new VideoGLRenderer();
        setRenderer(renderer);
        Log.i("@@@","setrenderer");
    }

    public SurfaceTexture getSurfaceTexture(){
        return renderer.getSurfaceTexture();
    }

    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer();
    }

    @Override
    public void onPause() {
        renderer.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        renderer.onResume();
    }
}
