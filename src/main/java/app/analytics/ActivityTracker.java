/*
 * Keeps a shared SessionState in step with activity lifecycle callbacks. On each start it builds a
 * ReportRecord from the activity's simple class name and the key of the record it replaces, stores
 * it under activity.toString() and raises a count of started activities; each stop removes that
 * entry and lowers the count. When the count moves from zero to one, or back to zero, outside a
 * configuration change, the state's timestamp is reset to System.nanoTime(). Starts and stops must
 * arrive in pairs per activity so the count and map stay balanced.
 */
package app.analytics;

import android.app.Activity;
import android.view.ViewTreeObserver;

public final class ActivityTracker implements ActivityLifecycleTracker.LifecycleListener {
    /**
     * Every callback writes into this one SessionState, so anything else holding the same object
     * sees the changes.
     */
    public final SessionState tracker;

    public ActivityTracker(SessionState sessionTracker) {
        this.tracker = sessionTracker;
    }

    @Override
    public final void onStarted(Activity activity) {
        activity.toString();
        SessionState sessionTracker = this.tracker;
        ReportRecord reportRecord = sessionTracker.storage;
        // On the very first start storage is still null, so the new record gets a null previous
        // key.
        String previousKey = reportRecord == null ? null : reportRecord.key;
        String simpleName = activity.getClass().getSimpleName();
        // storage is replaced on every start, so it always points at the record of the activity
        // started most recently.
        sessionTracker.storage = new ReportRecord(simpleName, previousKey);
        // The key is the instance's toString(), so two instances of the same class get separate
        // entries; onStopped removes an entry by the same key.
        this.tracker.attributes.put(activity.toString(), this.tracker.storage);
        SessionState sessionTracker2 = this.tracker;
        sessionTracker2.count++;
        // Rotation case: onStopped sets started to true and drops count from 1 to 0 without
        // resetting; the new instance then brings count from 0 to 1 with started still true, so
        // the timestamp is left alone.
        if (sessionTracker2.count == 1 && !sessionTracker2.started) {
            String activityName = activity.toString();
            long nanoTime = System.nanoTime();
            SessionState sessionTracker3 = this.tracker;
            long previousTimestamp = sessionTracker3.timestamp;
            sessionTracker3.timestamp = nanoTime;
        }
        final Activity startedActivity = activity;
        // The listener removes itself inside its own callback, so it runs after the first layout
        // pass of this start and not on later layouts.
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                startedActivity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ActivityTracker.this.tracker.getClass();
            }
        });
    }

    @Override
    public final void onResumed(Activity activity) {
        this.tracker.getClass();
    }

    @Override
    public final void onPaused() {
        SessionState sessionTracker = this.tracker;
        System.nanoTime();
        sessionTracker.getClass();
    }

    @Override
    public final void onStopped(Activity activity) {
        ReportRecord reportRecord = (ReportRecord) this.tracker.attributes.remove(activity.toString());
        // This is set before the count check below, so a stop caused by a configuration change
        // does not count as the last activity leaving.
        this.tracker.started = activity.isChangingConfigurations();
        SessionState sessionTracker = this.tracker;
        sessionTracker.count--;
        // Example: with one activity open the count is 1; stopping it normally drops the count to
        // 0 and stamps the time the last started activity stopped.
        if (sessionTracker.count == 0 && !sessionTracker.started) {
            String activityName = activity.toString();
            long nanoTime = System.nanoTime();
            SessionState sessionTracker2 = this.tracker;
            long previousTimestamp = sessionTracker2.timestamp;
            sessionTracker2.timestamp = nanoTime;
        }
        this.tracker.getClass();
    }
}
