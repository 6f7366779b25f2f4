/*
 * Runnable that forwards resumePlay to the player's animator when one is set.
 */
package mobi.alriro.ffplayerlib.player;

class PlayerResumeTask implements Runnable {
    final PartPlayer owner;

    PlayerResumeTask(PartPlayer owner){
        this.owner=owner;
    }
    @Override
    public void run() {
        if(owner.animator!=null) {
            owner.animator.resumePlay();
        }
    }
}
