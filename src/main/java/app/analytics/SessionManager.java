/*
 * Tracks sessions by listening to an app state tracker. State ordinal 1 queues a SessionStartTask
 * and ordinal 2 queues a DelayedFlushTask. The first-run time is loaded from shared preferences on
 * the queue. recordSession sets and saves it if it is still unset, then dispatches the value to
 * listeners as an IntHolder.
 */
package app.analytics;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class SessionManager extends EventProvider<IntHolder>
{
	public long initialRunTime;
	public AtomicLong eventCount = new AtomicLong(0L);
	public AtomicBoolean enabled;
	public Callback eventListener;

	public SessionManager(final AppStateTracker tracker)
	{
		new AtomicLong(0L);
		this.enabled = new AtomicBoolean(true);
		this.eventListener = new Callback<StateChange>() {
			public final void accept(final StateChange stateChange) {
				// Cases are the ordinals of the reported app state
				switch (stateChange.state.ordinal())
				{
					case 1:
					{
						onSessionStart();
						break;
					}
					case 2:
					{
						onForeground();
						break;
					}
					default:
						break;
				}
			}
		};
		new ArrayList();
		tracker.addListener(this.eventListener);
		enqueue(new SafeRunnable() {
			public final void doWork() throws Exception {
				// Long.MIN_VALUE marks a missing stored time, which recordSession then replaces
				// with the current time.
				initialRunTime = SharedPrefs.getLong("initial_run_time", Long.MIN_VALUE);
			}
		});
	}

	/**
	 * type and force are accepted, but only value reaches the dispatch.
	 */
	public static void recordSession(final SessionManager sessionManager, final int type, final int value, final boolean force)
	{
		final long currentTimeMillis = System.currentTimeMillis();
		if (sessionManager.initialRunTime == Long.MIN_VALUE)
		{
			sessionManager.initialRunTime = currentTimeMillis;
			SharedPrefs.putLong("initial_run_time", currentTimeMillis);
		}
		sessionManager.dispatch(new IntHolder(value));
	}

	private void onSessionStart()
	{
		enqueue(new SessionStartTask(this));
	}

	private void onForeground()
	{
		enqueue(new DelayedFlushTask(this));
	}
}
