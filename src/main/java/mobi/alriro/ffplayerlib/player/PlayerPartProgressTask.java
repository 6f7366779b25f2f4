/*
 * Runnable that reports playback position to the player's animator: the part index and time within
 * the part, overall progress in thousandths, and the formatted current time. It does nothing while
 * a seek is pending or when no animator is set.
 */
package mobi.alriro.ffplayerlib.player;

class PlayerPartProgressTask implements Runnable {
    final PartPlayer.VideoThread owner;

    final int partIndex;
    final double partTime;

    PlayerPartProgressTask(PartPlayer.VideoThread owner, int partIndex, double partTime) {
        this.owner = owner;
        this.partIndex = partIndex;

        this.partTime = partTime;

    }

    @Override
    public void run() {
        if(!owner.partPlayer.seekPending) {
            if (owner.partPlayer.animator != null) {
                double currTime = owner.partPlayer.currentTimeMs;
                owner.partPlayer.animator.playTimeInPart(partIndex, partTime);
                // Progress is the current time over the timeline duration, scaled to 0 to 1000.
                // For example, 15000 of 60000 gives 250.
                owner.partPlayer.animator.playProgress((int) (currTime / owner.partPlayer.timeline.getDuration() * 1000));

                String visibleTime=owner.partPlayer.timeline.formatTime(currTime);
                owner.partPlayer.animator.playTime(Math.round(currTime),visibleTime);
            }
        }
    }
}
