/*
 * Task that adds one frame to a FrameStore while holding the store's lock, then calls the
 * callback's onComplete, if one was given, before releasing the lock.
 */
package app.analytics;

public final class LockedCallbackTask extends SafeRunnable {

    public final FrameStore owner;
    public final FrameEntry event;
    public final Callback callback;

    public LockedCallbackTask(FrameStore owner, FrameEntry event, FrameCallback callback) {
        this.owner = owner;
        this.event = event;
        this.callback = callback;
    }

    @Override
    public final void doWork() {
        owner.lock.lock();
        try {
            FrameStore.addFrame(this.owner, event);
            if (callback != null) {
                ((FrameCallback) callback).onComplete();
            }
        } finally {
            // Unlocking in finally keeps the store from staying locked when addFrame or the
            // callback throws; SafeRunnable then logs the failure.
            owner.lock.unlock();
        }
    }
}
