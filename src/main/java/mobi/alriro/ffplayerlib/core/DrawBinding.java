package mobi.alriro.ffplayerlib.core;

class DrawBinding implements VideoDecoder.SeekCallback {
    final VideoRecorder3 owner;

    DrawBinding(VideoRecorder3 owner) {
        this.owner = owner;
    }

    /**
     * Once the seek lands on a frame, draw it.
     */
    @Override
    public void onFrameReady() {
        owner.renderer.onDrawFrame(null);
    }
}
