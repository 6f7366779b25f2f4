/*
 * When the decoder reports a frame ready, renders it into the recorder's pixel buffer.
 */
package mobi.alriro.ffplayerlib.core;

class RenderInBufferListener implements VideoDecoder.SeekCallback {
    final VideoRecorder2 owner;

    RenderInBufferListener(VideoRecorder2 owner) {
        this.owner = owner;
    }

    @Override
    public void onFrameReady() {
        owner.pixelBuffer.renderInBuffer();
    }
}
