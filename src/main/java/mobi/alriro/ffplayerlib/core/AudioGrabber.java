/*
 * Wraps a native audio reader identified by an int handle: the constructor creates it from a file
 * path, and each other call forwards to a JNI method with that handle. Every public method after
 * the constructor is synchronized and checks the released flag first. After release(), getters
 * therefore return 0, -1 or null and setters do nothing instead of reaching native code with a
 * freed handle. The static block loads the FFmpeg libraries and the C++ runtime, ending with
 * ffplayer.
 */
package mobi.alriro.ffplayerlib.core;

public class AudioGrabber {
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
    /** jni方法 ************************************************************/
    private native void	jniRelease(int handle);
    private native int	jniCreateDefault(String filePath);
    private native void	jniConfigureFilters(int handle);
    private native int	jniGetSampleRate(int handle);
    private native int	jniGetAudioChannels(int handle);
    private native int	jniGetLengthInSamples(int handle);
    private native long	jniGetLengthInTime(int handle);
    private native float jniGetAudioSpeed(int handle);
    private native void jniSetAudioSpeed(int handle, float speed);
    private native float jniGetVolume(int handle);
    private native void jniSetVolume(int handle, float volume);
    private native byte[]	jniReadSample(int handle);
    private native byte[]	jniReadSampleFromFifo(int handle, int size);
    private native int jniGetReadFifoSampleSize(int handle);
    private native int jniGetReadSampleFifoFlag(int handle);
    private native void jniSetTimestamp(int handle, long timestamp);
    private native void jniStartUnsafe(int handle);
    private native void jniSetMixAudio(int handle,int mixHandle);

    /**
     * Native-side identifier returned by jniCreateDefault; released guards every later use.
     */
    private int		handle;
    private boolean released;
    public AudioGrabber(String filePath)
    {
        handle = jniCreateDefault(filePath);

    }

    /**
     * Passing null sends -1 to clear mixing; otherwise this reads the other grabber's field
     * directly, bypassing its released check.
     */
    public synchronized void setMixAudio(AudioGrabber mixAudio)
    {
        if(released)
            return;
        if (mixAudio == null)
            jniSetMixAudio(handle,-1);
        else
            jniSetMixAudio(handle,mixAudio.handle);
    }

    public synchronized int getAudioChannels(){
    	if (released) {
			return 0;
		}
        return jniGetAudioChannels(handle);
    }

    public synchronized float getAudioSpeed(){
    	if (released) {
			return 0;
		}
        return jniGetAudioSpeed(handle);
    }

    /**
     * After release this returns 0 rather than the stale handle.
     */
    public synchronized int getHandle(){
    	if (released) {
			return 0;
		}
        return handle;
    }

    public synchronized int getLengthInSamples(){
    	if (released) {
			return 0;
		}
        return jniGetLengthInSamples(handle);
    }

    public synchronized long getLengthInTime(){
    	if (released) {
			return 0;
		}
        return jniGetLengthInTime(handle);
    }

    /**
     * Returns -1 once released, unlike the size getters, which return 0.
     */
    public synchronized int getReadFifoSampleSize() {
    	if (released) {
			return -1;
		}
        return jniGetReadFifoSampleSize(handle);
    }

    public synchronized int getReadSampleFifoFlag(){
    	if (released) {
			return -1;
		}
        return jniGetReadSampleFifoFlag(handle);
    }


    public synchronized int getSampleRate() {
		if (released) {
			return 0;
		}
        return jniGetSampleRate(handle);
    }

    public synchronized float getVolume() {
		if (released) {
			return 0;
		}
        return jniGetVolume(handle);
    }

    public synchronized byte[] readSample() {
		if (released) {
			return null;
		}
        return jniReadSample(handle);
    }

    /**
     * Repeated calls are harmless: the native release runs only the first time.
     */
    public synchronized void release(){
		if (!released) {
			jniRelease(handle);
		}
		released = true;
    }

    /**
     * start and startUnsafe both check released and reach the same native call; start only adds a
     * second check.
     */
    public synchronized void start(){
		if (released) {
			return;
		}
        startUnsafe();
    }

    public synchronized void startUnsafe(){
		if (released) {
			return;
		}
        jniStartUnsafe(handle);
    }

    public synchronized void setVolume(float volume) {
		if (released) {
			return;
		}
        jniSetVolume(handle, volume);
    }

    public synchronized void configureFilters() {
		if (released) {
			return;
		}
        jniConfigureFilters(handle);
    }

    /**
     * maxSize is forwarded to native as the limit for this read; null is returned once released.
     */
    public synchronized byte[] readSampleFromFifo(int maxSize) {
		if (released) {
			return null;
		}
        return jniReadSampleFromFifo(handle, maxSize);
    }

    public synchronized void setTimestamp(long timeInSample) {
		if (released) {
			return;
		}
        jniSetTimestamp(handle, timeInSample);
    }

    public synchronized void setAudioSpeed(float newSpeed) {
		if (released) {
			return;
		}
        jniSetAudioSpeed(handle, newSpeed);
    }
}
