/*
 * Plays a single audio file through an AudioGrabber and keeps a running clock, clockMs, that
 * tracks how far playback has got. setDataSource creates and starts the grabber and derives
 * sampleDuration. readSamples and readAudioSamples pull data and push the clock forward, while
 * seekTo and seekIfChanged reset the clock and move the grabber to the same timestamp. Once
 * release has nulled the grabber, most methods return a fallback value (null, 0, -1 or 1.0f).
 */
package mobi.alriro.ffplayerlib.core;

public class AudioPlayer extends BaseMediaSource implements AudioDecoder {

    protected String path;
    protected AudioGrabber audioGrabber;
    protected double clockMs;
    protected double sampleDuration;

    public void setDataSource(String path) {
        this.path = path;
        audioGrabber = new AudioGrabber(path);
        audioGrabber.start();
        // Guards the division below; with a zero sample length, sampleDuration keeps its previous
        // value. Both operands are long, so the quotient is truncated before widening to double,
        // e.g. 5000 / 44100 yields 0.
        if (audioGrabber.getLengthInSamples() != 0) {
            long microSec = audioGrabber.getLengthInTime() / 1000;
            sampleDuration = microSec / audioGrabber.getLengthInSamples();
        }

    }

    public boolean seekIfChanged(long desired) {
        synchronized (this) {
            if (audioGrabber == null) {
                return false;
            }
            if (desired < audioGrabber.getLengthInTime()) {

                double diff = desired - clockMs;


                // Seeks only when the target is more than 500 away from the clock, e.g. with the
                // clock at 1000, desired 1400 returns false and desired 1600 seeks. Targets at or
                // past the length never seek.
                if (Math.abs(diff) > 500 ) {
                    clockMs = desired;
                    audioGrabber.setTimestamp(desired);
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public int getBufferedCount() {
        if (audioGrabber != null) {
            return audioGrabber.getReadFifoSampleSize();
        }
        return -1;
    }

    public String getDataSource() {
        return path;
    }

    public int getChannelCount() {
        if (audioGrabber != null) {
            return audioGrabber.getLengthInSamples();
        }
        return 0;
    }

    public long getDuration() {
        if(audioGrabber!=null){
            return audioGrabber.getLengthInTime();
        }else {
            return 0;
        }

    }

    public float getPlaybackSpeed() {
        if (audioGrabber != null) {
            return audioGrabber.getVolume();
        } else {
            return 1.0f;
        }
    }

    public double getSampleDuration() {
        return sampleDuration;
    }

    public AudioGrabber getAudioGrabber() {
        return audioGrabber;
    }

    public synchronized byte[] readSamples() {
        if (audioGrabber != null) {
            // clockMs grows by one sampleDuration per read, whether or not the grabber returns
            // data.
            clockMs += sampleDuration;

            return audioGrabber.readSample();
        }else{
            return null;
        }
    }

    /**
     * 释放音频源
     * <p/>
     */
    public synchronized void release() {
        if (audioGrabber != null) {
            audioGrabber.release();
        }

        // Nulling the grabber sends later calls into their fallback branches; path and
        // sampleDuration are left as they were.
        audioGrabber = null;
        clockMs = 0;
    }

    public synchronized void seekTo(long desired) {
        if (audioGrabber == null) {
            return;
        }
        if (desired < audioGrabber.getLengthInTime()) {
                clockMs = desired;
                audioGrabber.setTimestamp(desired);
        }
    }

    @Override
    public int getPosition() {
        if (audioGrabber != null) {
            return audioGrabber.getReadSampleFifoFlag();
        }
        return -1;
    }

    @Override
    public int getSampleRate() {
        if (audioGrabber != null) {
            return audioGrabber.getSampleRate();
        }
        return 0;
    }

    @Override
    public synchronized byte[] readAudioSamples(int requiredSize) {

        if (audioGrabber != null) {
            byte[] sample = audioGrabber.readSampleFromFifo(requiredSize);

            int dsize = getBufferedCount();

            // Advances the clock by the buffered count converted at the sample rate, which reduces
            // to dsize * 1000 / rate, e.g. 4410 buffered at 44100 adds 100.
            double microSec = dsize * (1000000.0 / (double) getSampleRate());
            double milliSec = (microSec / 1000);

            clockMs += milliSec;  //queue

            return sample;
        }else{
            return null;
        }
    }

    /**
     * Adds the argument to clockMs as is, with no unit conversion and without taking the object
     * lock.
     */
    public void advanceClock(double microSec) {
        clockMs +=microSec;
    }


    public void setVolume(float v) {
        if (audioGrabber != null) {
            audioGrabber.setVolume(v);
        }
    }
}
