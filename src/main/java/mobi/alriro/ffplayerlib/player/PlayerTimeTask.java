/*
 * Runnable that reports the rounded current time and its formatted text to the animator. Times
 * past the timeline's duration are skipped.
 */
package mobi.alriro.ffplayerlib.player;

class PlayerTimeTask implements Runnable {
    final PartPlayer.VideoThread owner;

    PlayerTimeTask(PartPlayer.VideoThread owner){
        this.owner=owner;
    }
    @Override
    public void run() {
        double currTime=owner.partPlayer.currentTimeMs;
        if(currTime<=owner.partPlayer.timeline.getDuration()) {
            String visibleTime=owner.partPlayer.timeline.formatTime(currTime);
            owner.partPlayer.animator.playTime(Math.round(currTime),visibleTime);
        }
    }
}
