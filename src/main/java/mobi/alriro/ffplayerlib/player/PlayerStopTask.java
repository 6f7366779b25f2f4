/*
 * Runnable that forwards stop to the player's animator, reached through the video thread's player,
 * when one is set.
 */
package mobi.alriro.ffplayerlib.player;

class PlayerStopTask implements Runnable {
    final PartPlayer.VideoThread owner;

    PlayerStopTask(PartPlayer.VideoThread owner){
        this.owner=owner;
    }
    @Override
    public void run() {
        if(owner.partPlayer.animator!=null) {
            owner.partPlayer.animator.stop();
        }
    }
}
