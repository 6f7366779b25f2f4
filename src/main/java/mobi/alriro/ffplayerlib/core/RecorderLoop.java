/*
 * Consumer loop for a recording. It prepares the encoder for the project's save path, starts the
 * video thread, then takes frames from the recorder's queue and feeds images and audio to the
 * encoder until a stop frame arrives. After that it calls finish. Encoder failures are logged once
 * per run instead of ending the loop.
 */
package mobi.alriro.ffplayerlib.core;

import android.os.Build;

import java.util.Arrays;

class RecorderLoop implements Runnable {
    final VideoRecorder2 host;
    final RecorderListener worker;

    RecorderLoop(VideoRecorder2 host, RecorderListener worker) {
        this.host = host;
        this.worker = worker;
    }

    /**
     * Ensure each kind of encoder failure is logged at most once per run.
     */
    boolean recordErrorReported;
    boolean sampleErrorReported;

    @Override
    public void run() {
        // If the encoder cannot be prepared, it is released and the error notice is posted after
        // 300 ms; no video thread is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !host.encoder.prepare(host.player.getSaveVideoPath())) {
            host.encoder.release();
            host.handler.postDelayed(new ErrorNotifyTask(this), 300);
            return;
        }

        host.startVideoThread();
        long lastRecordedVideoTs = 0;
        VideoRecorder2.RecordFrame frame;
        while (true) {
            // An interrupted take is printed and the loop waits again; only a type 3 frame ends
            // it.
            try {
                frame = host.frameQueue.take();
                // 3: stop recording
                if (frame.type == 3) {
                    break;
                }
                // 1: image frame
                if (frame.type == 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        lastRecordedVideoTs = (long) frame.timestamp;
                        if (!host.encoder.queueFrame(frame.bitmap, (long) frame.timestamp)) {
                            if (!recordErrorReported && Project.activity != null) {
                                Project.activity.logEvent("share", "recorder error", "record image error");
                                recordErrorReported = true;
                            }
                            // Drops the frame's bitmap reference after the encoder rejects it.
                            frame.bitmap = null;
                        }
                    }
                } else if (frame.type == 2) {
                    // 2: audio sample
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (frame.data != null) {
                            // Audio chunks longer than 4096 bytes are cut to their first 4096.
                            if (frame.data.length > 4096) {
                                frame.data = Arrays.copyOf(frame.data, 4096);
                            }
                            // Audio is queued only while its timestamp divided by 1000 is below
                            // the last video timestamp. With video at 5000, audio at 4800000 is
                            // queued but 5200000 is dropped, so audio does not run ahead of frames
                            // already queued.
                            if (frame.timestamp / 1000d < lastRecordedVideoTs) {
                                if (!host.encoder.queueAudioData(frame.data, (long) frame.timestamp)) {
                                    if (!sampleErrorReported && Project.activity != null) {
                                        Project.activity.logEvent("share", "recorder error", "sample image error");
                                        sampleErrorReported = true;
                                    }
                                }
                            }
                        }
                    }
                } else if (frame.type == 4) {
                    // Holding the encoder's monitor keeps the audio restart from interleaving with
                    // other code locked on the same encoder.
                    synchronized (host.encoder) {
                        host.videoSource.startAudio();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        host.finish();
    }
}
