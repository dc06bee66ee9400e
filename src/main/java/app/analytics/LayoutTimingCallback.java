/*
 * Lifecycle listener that records time and memory since the tracker's start at two points: the
 * first global layout after an activity starts, and every resume. On firing, the layout listener
 * also detaches the tracker's layoutListener from the shared lifecycle tracker. Later starts
 * therefore schedule no layout measurement. Both points go through
 * PerformanceTracker.recordMetrics under separate keys.
 */
package app.analytics;

import android.app.Activity;
import android.view.ViewTreeObserver;

public final class LayoutTimingCallback implements ActivityLifecycleTracker.LifecycleListener
{
	public final PerformanceTracker timer;

	public LayoutTimingCallback(PerformanceTracker timer)
	{
		this.timer = timer;
	}
	public final void onStarted(final Activity activity)
	{
		// Records the layout metrics once, after the first layout pass
		activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			public final void onGlobalLayout()
			{
				activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
				PerformanceTracker performanceTracker = LayoutTimingCallback.this.timer;
				activity.getApplication();
				if (performanceTracker.layoutListener != null)
				{
					ActivityLifecycleTracker tracker = ActivityLifecycleTracker.getInstance();
					LayoutTimingCallback layoutTimingCallback = performanceTracker.layoutListener;
					// The removal runs under the listener list's lock. layoutListener is then
					// cleared, so this detach runs at most once.
					synchronized (tracker.listeners)
					{
						tracker.listeners.remove(layoutTimingCallback);
					}
					performanceTracker.layoutListener = null;
				}
				PerformanceTracker.recordMetrics(LayoutTimingCallback.this.timer, activity, "fl.layout.time", "fl.layout.runtime.memory", "fl.layout.system.memory");
				LayoutTimingCallback.this.timer.getClass();
				LayoutTimingCallback.this.timer.getClass();
			}
		});
	}

	public final void onPaused()
	{
	}

	public final void onStopped(final Activity activity)
	{
	}

	public final void onResumed(final Activity activity)
	{
		// The keys are fixed, so each resume overwrites the previous resume values.
		PerformanceTracker.recordMetrics(this.timer, activity, "fl.resume.time", "fl.resume.runtime.memory", "fl.resume.system.memory");
	}
}
