package mobi.alriro.ffplayerlib.tools;

import android.os.Build;

import java.util.Arrays;

import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.VideoRecorder2;

/**
 * Consumer of ReverseVideoEncoder's frameQueue on SDK 18 and above. Below 18, messages are taken
 * and ignored.
 */
class RecordWriteTask implements Runnable {
    final ReverseVideoEncoder owner;

    RecordWriteTask(ReverseVideoEncoder owner) {
        this.owner = owner;

    }

    boolean imageErrorReported;
    boolean sampleErrorReported;

    @Override
    public void run() {
        // The encoder is opened with the save path before any message is read. If that fails, it
        // is released, the writers are stopped and their frames dropped up to the end marker (so
        // none stays blocked on the queue), and the error is posted, as VideoRecorder2's loop does.
        if (Build.VERSION.SDK_INT >= 18 && owner.encoder != null) {
            synchronized (owner.encoder) {
                if (!owner.encoder.prepare(owner.context.getSaveVideoPath())) {
                    owner.encoder.release();
                    owner.running = false;
                    try {
                        while (owner.frameQueue.take().type != 3) {
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (owner.session != null) {
                        owner.handler.post(() -> owner.session.onError());
                    }
                    return;
                }
            }
        }
        while (owner.running) {
            try {
                VideoRecorder2.RecordFrame frame = owner.frameQueue.take();
                // A null encoder ends the thread at the next message.
                if (owner.encoder == null) {
                    return;
                }
                // frame types: 1 image, 2 audio samples, 3 end of stream
                if (frame.type == 3) {

                    owner.computeRenderSize();
                    return;
                }
                if (frame.type == 1) {
                    if (Build.VERSION.SDK_INT >= 18) {
                        if (owner.encoder == null) {
                            return;
                        }
                        if (!owner.encoder.queueFrame(frame.bitmap, (long)frame.timestamp)) {
                            // Each error kind is reported at most once per task. Later failures
                            // stay silent.
                            if (!imageErrorReported && Project.activity != null) {
                                Project.activity.logEvent("share", "recorder error", "record image error");
                                imageErrorReported = true;
                            }
                        }
                    }
                } else if (frame.type == 2) {

                    if (Build.VERSION.SDK_INT >= 18 && frame.data != null) {
                        // Audio buffers longer than 4096 bytes keep only their first 4096 bytes.
                        if (frame.data.length > 4096) {
                            frame.data = Arrays.copyOf(frame.data, 4096);
                        }
                        if (owner.encoder == null) {
                            return;
                        }
                        if (!owner.encoder.queueAudioData(frame.data, (long)frame.timestamp)) {
                            if (!sampleErrorReported && Project.activity != null) {
                                Project.activity.logEvent("share", "recorder error", "sample image error");
                                sampleErrorReported = true;
                            }

                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
