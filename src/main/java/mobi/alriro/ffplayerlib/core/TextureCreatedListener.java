package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;

import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;

class TextureCreatedListener implements GPUImageRenderer.CreateTextureListener {
    final VideoRecorder3 owner;

    TextureCreatedListener(VideoRecorder3 owner) {
        this.owner = owner;
    }

    /**
     * Stores the texture on the recorder; a decoder source is started on it and seeked to the
     * current part's start frame, and if it cannot start the recorder falls back to YUV frames.
     */
    @Override
    public void onCreate(int textureId, SurfaceTexture surfaceTexture) {
        owner.textureId = textureId;
        owner.surfaceTexture = surfaceTexture;
        if (owner.currentSource instanceof VideoDecoder) {
            VideoDecoder decoder = (VideoDecoder) owner.currentSource;
            if (decoder.startDecoder(surfaceTexture, textureId)) {
                decoder.seekToFrame(owner.currentPart.getStartFrameIndex(), false);
            } else {
                owner.reset();
            }
        }
    }
}
