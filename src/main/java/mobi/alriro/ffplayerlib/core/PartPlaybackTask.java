package mobi.alriro.ffplayerlib.core;

import java.util.List;

import mobi.alriro.ffplayerlib.part.VideoPart;

/**
 * The audio writer of VideoRecorder3: wakes the recording thread, then writes the audio of each
 * part (on copies of the parts) one after another on the project timeline.
 */
class PartPlaybackTask implements Runnable {
    final VideoRecorder3 owner;
    final List<VideoPart> parts;

    PartPlaybackTask(VideoRecorder3 owner, List<VideoPart> parts) {
        this.owner = owner;
        this.parts = parts;
    }

    @Override
    public void run() {
        owner.canFinish = false;
        synchronized (owner.lock) {
            owner.lock.notifyAll();
        }
        long startTime = 0;
        for (VideoPart part : parts) {
            owner.recordPart(part, startTime);
            startTime += part.getLengthInTime();
        }
        owner.canFinish = true;
        owner.finish();
    }
}
