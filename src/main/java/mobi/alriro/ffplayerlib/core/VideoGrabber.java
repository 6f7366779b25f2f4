/*
 * Java front for a native media reader identified by an int handle. The constructor opens the file
 * natively, and the other calls forward the handle to JNI methods. Those methods are synchronized
 * and check released, so after release the getters return 0 and the actions do nothing. No native
 * call can run on the handle while it is being released.
 */
package mobi.alriro.ffplayerlib.core;

public class VideoGrabber {
	private int handle;
	private boolean released;
	static {
		System.loadLibrary("avutil");
		System.loadLibrary("swscale");
		System.loadLibrary("swresample");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("avfilter");
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("ffplayer");
	}

	public VideoGrabber(String fileName) {
		// The handle returned by the native open is stored as is; it is not checked here.
		handle = jniCreateDefault(fileName);
	}

	public int getHandle() {
		return handle;
	}

	public synchronized double getFrameRate() {
	    if (released) return 0;
		return jniGetFrameRate(handle);
	}

	public synchronized int getImageHeight() {
	    if (released) return 0;
		return jniGetImageHeight(handle);
	}

	public synchronized int getImageWidth() {
	    if (released) return 0;
		return jniGetImageWidth(handle);
	}

	public synchronized int getLengthInFrames() {
	    if (released) return 0;
		return jniGetLengthInFrames(handle);
	}

	public synchronized long getLengthInTime() {
	    if (released) return 0;
		return jniGetLengthInTime(handle);
	}

	public synchronized int getLineSizeWidth() {
	    if (released) return 0;
		return jniGetLineSizeWidth(handle);
	}

	public synchronized int getVideoRotate() {
	    if (released) return 0;
		return jniGetVideoRotate(handle);
	}

	/**
	 * Idempotent: the native release runs only on the first call.
	 */
	public synchronized void release() {
	    if (!released) {
            jniRelease(handle);
        }
	    released = true;
	}

	public synchronized void skipFrame() {
        if (released) return;
		jniSkipFrame(handle);
	}

	/**
	 * Java monitors are reentrant, so start can call the synchronized startUnsafe while already
	 * holding the lock.
	 */
	public synchronized void start() {
        if (released) return;
		startUnsafe();
	}
	
	public synchronized void startUnsafe() {
        if (released) return;
		jniStartUnsafe(handle);
	}

	public synchronized void setFrameNumber(int frameNumber) {
        if (released) return;
		jniSetFrameNumber(handle, frameNumber);
	}

	public synchronized void readFrameToArray(byte[] target) {
        if (released) return;
		jniReadFrameToArray(handle, target);
	}

	public synchronized void readFrameYUV(byte[][] yuv) {
	    if (released) return;
        // A null array is ignored, and any Throwable from the native read is discarded, so the
        // caller gets no error signal.
        if (yuv != null) {
            try {
                jniReadFrameYUV(handle, yuv);
            } catch (Throwable ex) {
            }
        }
	}
	
	private native int jniCreateDefault(String fileName);

	private native double jniGetFrameRate(int handle);

	private native int jniGetImageHeight(int handle);

	private native int jniGetImageWidth(int handle);

	private native int jniGetLengthInFrames(int handle);

	private native long jniGetLengthInTime(int handle);

	private native int jniGetLineSizeWidth(int handle);

	private native int jniGetVideoRotate(int handle);

	private native void jniRelease(int handle);

	private native void jniSkipFrame(int handle);

	private native void jniStartUnsafe(int handle);

	private native void jniSetFrameNumber(int handle, int frameNumber);

	private native void jniReadFrameToArray(int handle, byte[] target);

	private native void jniReadFrameYUV(int handle, byte[][] yuv);

	public void noOp(){

	}
}
