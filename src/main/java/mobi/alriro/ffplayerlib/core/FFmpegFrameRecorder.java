/*
 * Wraps a native FFmpeg-based recorder. The static block loads the shared libraries once per class
 * load, ending with "ffplayer", which holds the JNI methods declared below. Each public method
 * forwards its arguments unchanged to one private native method. This class keeps no state of its
 * own and enforces no call order, so any sequencing between configuration, start, recording and
 * stop is left to the native side.
 */
package mobi.alriro.ffplayerlib.core;

public class FFmpegFrameRecorder {
	
	static {
		// Any missing library makes System.loadLibrary throw UnsatisfiedLinkError, which fails
		// class initialization before the first constructor call.
		System.loadLibrary("avutil");
		System.loadLibrary("swscale");
		System.loadLibrary("swresample");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("avfilter");
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("ffplayer");
	};
	
	public FFmpegFrameRecorder(String path, int imageWidth, int imageHeight) {
		jniSetVideoPath(path);
		jniSetImageWidth(imageWidth);
		jniSetImageHeight(imageHeight);
	}
	public void setSampleRate(int sampleRate) {
		jniSetSampleRate(sampleRate);
	}
	public void setFrameRate(double frameRate) {
		jniSetFrameRate(frameRate);
	}
	public void setVideoQuality(double videoQuality) {
		jniSetVideoQuality(videoQuality);
	}
	public void stop() {
		jniStop();
	}

	public void setAudioQuality(double audioQuality) {
		jniSetAudioQuality(audioQuality);
	}

	public void setVideoBitrate(int videoBitRate) {
		jniSetVideoBitrate(videoBitRate);
	}
	
	public void start() {
		jniStartUnsafe();
	}

	public void setAudioGrabber(AudioGrabber audioGrabber) {
		// Only the grabber's int handle is passed to native code, so a null audioGrabber throws
		// NullPointerException here.
		jniSetAudioGrabber(audioGrabber.getHandle());
	}

	public int readAudioReverseData() {
		return jniRecordAudioReverseData();
	}

	public void recordImageTimestamp(byte[] buffer,long timestamp) {
		// The native method returns a boolean, but it is discarded here and callers get no result.
		jniRecordImageTimestamp(buffer,timestamp);
	}

	public void recordAudioFromAudioGrabber() {
		jniRecordAudioFromAudioGrabber();
	}

	private native void jniSetVideoPath(String videoPath);
	private native void jniSetImageHeight(int imageHeight);
	private native void jniSetImageWidth(int imageWidth);

	private native void jniSetAudioQuality(double audioQuality);
	private native void jniSetFrameRate(double frameRate);
	private native void jniSetSampleRate(int sampleRate);
	private native void jniSetVideoBitrate(int videoBitRate);
	private native void jniSetVideoQuality(double videoQuality);
	private native void jniStartUnsafe();
	private native void jniStop();
	private native void jniSetAudioGrabber(int grabber);
	private native int jniRecordAudioReverseData();
	private native boolean jniRecordImageTimestamp(byte[] buffer,long timestamp);
	private native void jniRecordAudioFromAudioGrabber();


}
