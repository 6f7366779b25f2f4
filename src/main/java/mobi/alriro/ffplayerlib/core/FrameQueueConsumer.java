/*
 * Consumer loop that takes frame messages one at a time from the recorder's queue and acts on each
 * type. Video frames are encoded with their timestamp, and audio messages pull samples from the
 * grabber and advance the source's audio clock. Refresh messages restart the current source's
 * audio, and a finish message closes the recording and ends the thread. An interruption is printed
 * and the outer loop goes back to taking, so only a finish message stops it.
 */
package mobi.alriro.ffplayerlib.core;

class FrameQueueConsumer implements Runnable {
    final VideoRecorder recorder;

    FrameQueueConsumer(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        while (true) {
            try {
                while (true) {
                    VideoRecorder.FrameMessage msg = recorder.frameQueue.take();
                    //如果接收到Finish指令 ,则完成视频录制, 停止本线程
                    if (msg.type == VideoRecorder.FrameMessage.TYPE_FINISH) {
                        recorder.finishRecording();
                        return;
                    } else if (msg.type == VideoRecorder.FrameMessage.TYPE_VIDEO) {
                        //调用Recorder对音视频数据编码
                        synchronized (msg.bytes) {
                            // Locks the shared encode buffer so the producer cannot overwrite it
                            // while it is being encoded; the timestamp is rounded to a whole
                            // number first.
                            recorder.ffmpegRecorder.recordImageTimestamp(msg.bytes, Math.round(msg.timestamp));
                        }
                    } else if (msg.type == VideoRecorder.FrameMessage.TYPE_VIDEO_AUDIO) {
                        synchronized (recorder.ffmpegRecorder) {
                            recorder.ffmpegRecorder.recordAudioFromAudioGrabber();
                            if (recorder.currentPart != null) {
                                recorder.currentSource.advanceAudioClock();
                            }
                        }

                    } else if (msg.type == VideoRecorder.FrameMessage.TYPE_REFRESH) {
                        synchronized (recorder.ffmpegRecorder) {
                            recorder.currentSource.startAudio();
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
