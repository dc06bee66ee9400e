/*
 * Holds a lazily created process-wide tracker with a raw listener list and an observer field. The
 * listener interface names the four callbacks that ActivityLifecycleObserver forwards to it.
 */
package app.analytics;

import android.app.Activity;

import java.util.ArrayList;

public final class ActivityLifecycleTracker
{
	public static ActivityLifecycleTracker instance;
	public final ArrayList listeners =  new ArrayList();
	public ActivityLifecycleObserver callbacks;

	public static synchronized ActivityLifecycleTracker getInstance()
	{
		if (instance == null)
		{
			instance = new ActivityLifecycleTracker();
		}

		return instance;
	}

	public interface LifecycleListener
	{
		void onStarted(final Activity activity);

		void onPaused();

		void onResumed(final Activity activity);

		void onStopped(final Activity activity);
	}
}
