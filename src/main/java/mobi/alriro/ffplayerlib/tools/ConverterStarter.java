/*
 * Posted by CodingThread before encoding starts; calls start on the session from the handler's
 * thread.
 */
package mobi.alriro.ffplayerlib.tools;

class ConverterStarter implements Runnable{

    final CodingThread converter;
    ConverterStarter(CodingThread c){
        converter=c;
    }

    @Override
    public void run() {
        converter.session.start();
    }
}
