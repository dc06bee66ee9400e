/*
 * Queued task that calls release on its owner's stateCounter when it runs.
 */
package app.analytics;

public final class ReleaseTask extends SafeRunnable
{
	public final SessionStateTracker owner;

	public ReleaseTask(final SessionStateTracker owner)
	{
		this.owner = owner;
	}

	@Override
	public final void doWork() throws Exception
	{
		this.owner.stateCounter.release();
	}
}
