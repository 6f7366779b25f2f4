/*
 * Runnable that forwards pause to the player's animator when one is set.
 */
package mobi.alriro.ffplayerlib.player;

class PlayerPauseTask implements Runnable {
    final PartPlayer owner;

    PlayerPauseTask(PartPlayer owner){
        this.owner=owner;
    }
    @Override
    public void run() {
        if(owner.animator!=null) {
            owner.animator.pause();
        }
    }
}
