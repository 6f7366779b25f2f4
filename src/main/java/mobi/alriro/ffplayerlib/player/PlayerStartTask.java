/*
 * Runnable that forwards start to the player's animator, reached through the video thread's
 * player, when one is set.
 */
package mobi.alriro.ffplayerlib.player;

class PlayerStartTask implements Runnable {
    final PartPlayer.VideoThread owner;

    PlayerStartTask(PartPlayer.VideoThread owner){
        this.owner=owner;
    }
    @Override
    public void run() {
        if(owner.partPlayer.animator!=null) {
            owner.partPlayer.animator.start();
        }
    }
}
