/*
 * Export job that, on the session event, keeps the session and starts a CodingThread to do the
 * work. The no-argument Handler binds to the constructing thread's looper, so that thread needs
 * one, and start and stop notices run there.
 */
package mobi.alriro.ffplayerlib.tools;

import android.os.Handler;

import mobi.alriro.ffplayerlib.core.ExportJob;
import mobi.alriro.ffplayerlib.core.Project;
import mobi.alriro.ffplayerlib.core.RecorderListener;

public class ConversionListener  implements ExportJob {
    Project context;
    Handler handler = new Handler();
    private RecorderListener session;

    public ConversionListener(Project context) {
        this.context = context;
    }

    /**
     * Finishing has no effect on a CodingThread already started.
     */
    @Override
    public void onFinish() {

    }

    @Override
    public void onEvent(RecorderListener session) {
        this.session = session;
        Thread codec = new CodingThread(this, session);
        codec.start();
    }
}
