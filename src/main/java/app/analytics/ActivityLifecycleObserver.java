/*
 * Forwards Android activity lifecycle callbacks to the listeners in the tracker's listeners list.
 * Created, destroyed and save-state callbacks do nothing. Start, resume and stop pass the activity
 * on, while pause calls onPaused with no argument. The list is read from the tracker on every
 * callback, so listeners added or removed there take effect on the next one.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks
{
	/**
	 * Tracker whose listeners list is read again on every forwarded callback.
	 */
	public final ActivityLifecycleTracker manager;

	public ActivityLifecycleObserver(ActivityLifecycleTracker manager)
	{
		this.manager = manager;
	}

	public final void onActivityCreated(final Activity activity, final Bundle bundle)
	{
	}

	public final void onActivityDestroyed(final Activity activity)
	{
	}

	public final void onActivityPaused(final Activity activity)
	{
		activity.toString();
		final Iterator<ActivityLifecycleTracker.LifecycleListener> iterator = this.manager.listeners.iterator();
		while (iterator.hasNext())
		{
			iterator.next().onPaused();
		}
	}

	public final void onActivityResumed(final Activity activity)
	{
		activity.toString();
		final Iterator<ActivityLifecycleTracker.LifecycleListener> iterator = this.manager.listeners.iterator();
		while (iterator.hasNext())
		{
			iterator.next().onResumed(activity);
		}
	}

	public final void onActivitySaveInstanceState(final Activity activity, final Bundle bundle)
	{
	}

	public final void onActivityStarted(final Activity activity)
	{
		activity.toString();
		final Iterator<ActivityLifecycleTracker.LifecycleListener> iterator = this.manager.listeners.iterator();
		while (iterator.hasNext())
		{
			iterator.next().onStarted(activity);
		}
	}

	public final void onActivityStopped(final Activity activity)
	{
		activity.toString();
		// Stop walks the same list as an enhanced for loop over an ArrayList cast. Like the other
		// forwarders, it notifies listeners in list order.
		for (final ActivityLifecycleTracker.LifecycleListener lifecycleListener : (ArrayList<ActivityLifecycleTracker.LifecycleListener>) this.manager.listeners) {
			 lifecycleListener.onStopped(activity);
		}
	}
}
