/*
 * Once the GPU renderer creates its texture, records the id and SurfaceTexture on the recorder.
 * For a VideoDecoder source it then starts decoding into that texture and seeks to the current
 * part's start frame; a decoder that fails to start resets the recorder.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;

import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;

class TextureCreateListener implements GPUImageRenderer.CreateTextureListener {
    final VideoRecorder2 owner;

    TextureCreateListener(VideoRecorder2 owner) {
        this.owner = owner;
    }

    @Override
    public void onCreate(int textureId, SurfaceTexture surfaceTexture) {
        owner.transTextureId = textureId;
        owner.surfaceTexture = surfaceTexture;
        if (owner.videoSource instanceof VideoDecoder) {
            VideoDecoder decoder = (VideoDecoder) owner.videoSource;
            if (decoder.startDecoder(surfaceTexture, textureId)) {
                decoder.seekToFrame(owner.currentPart.getStartFrameIndex(), false);
            } else {
                owner.reset();
            }
        }
    }
}
