package app.analytics;

import java.util.Collections;

public final class ConfigTask extends SafeRunnable
{
	public final SessionStateTracker owner;

	public ConfigTask(SessionStateTracker owner)
	{
		this.owner = owner;
	}

	@Override
	public final void doWork() throws Exception
	{
		ErrorLogger.getInstance();
		Collections.emptyMap();
		// Queues the StateTrackerTask on the owner's queue instead of running it here.
		owner.enqueue(new StateTrackerTask(owner));
	}
}
