/*
 * Runs one conversion on its own thread: it posts a start notice for the session to the listener's
 * handler, stores itself in InstanceHolder, and hands the first video part's source path, the save
 * path and the project's audio bitrate to FFmpegConverter.codingVideoFromAAC.
 */
package mobi.alriro.ffplayerlib.tools;

import mobi.alriro.ffplayerlib.core.RecorderListener;
import mobi.alriro.ffplayerlib.core.VideoPlayer;

class CodingThread extends Thread {
    final ConversionListener listener;
    final RecorderListener session;

    CodingThread(ConversionListener listener, RecorderListener session) {
        this.listener = listener;
        this.session = session;
    }

    @Override
    public void run() {
        listener.handler.post(new ConverterStarter(this));
        InstanceHolder.setInstance(new ConverterInstanceHolder(this));
        VideoPlayer player = listener.context.getVideoPart(0).getVideoSource();
        String saveFile = listener.context.getSaveVideoPath();
        // This call blocks the thread, and the stop notice is posted only if it returns normally;
        // the handler runs posts in order, so the session hears start before stop.
        FFmpegConverter.codingVideoFromAAC(player.getPath(), saveFile, listener.context.getAudioBitrate());
        listener.handler.post(new ConverterStopper(this));
    }
}
