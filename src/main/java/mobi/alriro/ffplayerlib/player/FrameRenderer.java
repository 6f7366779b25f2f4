/*
 * Contract for views that receive decoded frame buffers, redraw requests, or a still bitmap.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface FrameRenderer {
    public void updateFrame(ByteBuffer frames[], int width, int height, int format);
    public void requestRefresh();

    /**
     * 显示图片
     */
    public void showBitmap(Bitmap bitmap);

}
