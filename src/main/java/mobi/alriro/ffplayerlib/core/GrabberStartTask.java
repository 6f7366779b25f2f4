/*
 * Runs the recorder's encode loop at urgent-display thread priority on API 18 and newer. On older
 * releases the thread ends at once, and exceptions are only printed.
 */
package mobi.alriro.ffplayerlib.core;

import android.os.Build;

class GrabberStartTask implements Runnable {
    final VideoRecorder2 owner;

    GrabberStartTask(VideoRecorder2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                this.owner.encodeLoop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
