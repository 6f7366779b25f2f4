package mobi.alriro.ffplayerlib.tools;

/**
 * Extracts the sound of a media file into an AAC file, in native code.
 */
public class FFmpegConverter {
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

	/**
	 * Writes the audio track of src to dst as AAC at the given bit rate (bits per second); returns
	 * when done. A source without audio leaves dst as it was.
	 */
	public static native void codingVideoFromAAC(String src, String dst, int bitrate);
}
