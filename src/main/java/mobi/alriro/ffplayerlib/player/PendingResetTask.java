/*
 * Runnable that invokes the owning FilterHost's applyPendingReset when run, so the reset can be
 * queued.
 */
package mobi.alriro.ffplayerlib.player;

class PendingResetTask implements Runnable {
    final FilterHost owner;

    PendingResetTask(FilterHost owner){
        this.owner=owner;
    }
    @Override
    public void run() {
        owner.applyPendingReset();
    }
}
