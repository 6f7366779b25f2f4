/*
 * Consumer for ReverseRecorder's one-slot message queue, run on its own thread. It takes messages
 * in order and, by type, writes image bytes to the FFmpeg recorder, pulls audio from the recorder
 * on audio messages, or finishes the recording and exits on the end message.
 */
package mobi.alriro.ffplayerlib.tools;

import mobi.alriro.ffplayerlib.core.VideoRecorder;

class FrameQueueWorker implements Runnable {
    final ReverseRecorder recorder;

    FrameQueueWorker(ReverseRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        // running is read only between messages; a take already waiting on an empty queue keeps
        // waiting after running is cleared.
        while (recorder.running) {
            try {
                VideoRecorder.FrameMessage frame = recorder.messageQueue.take();
                // message types: 1 image frame, 2 audio, 3 end of stream
                if (frame.type == 3) {
                    recorder.finishRecording();
                    return;
                }
                if (frame.type == 1) {
                    // Each image message carries its own copy of the frame bytes.
                    synchronized (frame.bytes) {
                        recorder.ffmpegRecorder.recordImageTimestamp(frame.bytes, Math.round(frame.timestamp));
                    }
                } else if (frame.type == 2) {
                    synchronized (recorder.ffmpegRecorder) {
                        // Audio messages carry no data; the recorder reads the audio itself and
                        // the count it returns is added to the progress counter.
                        int num = recorder.ffmpegRecorder.readAudioReverseData();
                        recorder.writtenFrames += num;
                        recorder.notifyFrame();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
