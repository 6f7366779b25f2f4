package mobi.alriro.ffplayerlib.core;

class CompletionTask implements Runnable {
    final VideoRecorder3 owner;

    CompletionTask(VideoRecorder3 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The recording thread runs at display priority; an exception ends it after printing.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        try {
            owner.runRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
