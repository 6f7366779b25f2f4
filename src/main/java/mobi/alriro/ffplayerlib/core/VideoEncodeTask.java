/*
 * Runnable body of the encoding thread: raises the thread's Android priority to urgent display,
 * then runs the recorder's encoding loop, printing any exception it throws.
 */
package mobi.alriro.ffplayerlib.core;

//视频编码任务
class VideoEncodeTask implements Runnable {
    final VideoRecorder recorder;

    VideoEncodeTask(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        //调整线程优先级
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

        try {
            //开始执行编码
            recorder.runEncoding();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
