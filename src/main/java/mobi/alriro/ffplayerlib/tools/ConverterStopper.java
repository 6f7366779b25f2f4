/*
 * Posted by CodingThread after encoding returns; calls stop on the session from the handler's
 * thread.
 */
package mobi.alriro.ffplayerlib.tools;

class ConverterStopper implements Runnable {
    final CodingThread converter;

    ConverterStopper(CodingThread converter) {
        this.converter = converter;

    }

    @Override
    public void run() {
        converter.session.stop();
    }
}
