/*
 * Runnable that invokes the owning FilterHost's applyPendingUpdate when run, so the update can be
 * queued.
 */
package mobi.alriro.ffplayerlib.player;

class PendingUpdateTask implements Runnable {
    final FilterHost owner;

    PendingUpdateTask(FilterHost owner){
        this.owner=owner;
    }
    @Override
    public void run() {
        owner.applyPendingUpdate();
    }
}
