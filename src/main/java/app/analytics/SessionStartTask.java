/*
 * Queued session-start task with type fixed at 2 and force false. It passes the type to i_2.i,
 * then records a session with value 1 through SessionManager.recordSession.
 */
package app.analytics;

public final class SessionStartTask extends SafeRunnable
{
	public final SessionManager tracker;
	public final int type;
	public final boolean force;

	public SessionStartTask(SessionManager tracker)
	{
		this.tracker = tracker;
		this.type = 2;
		this.force = false;
	}

	@Override
	public final void doWork() throws Exception
	{
		androidx.activity.i_2.i(this.type);
		final boolean force = this.force;
		SessionManager.recordSession(this.tracker, this.type, 1, force);
	}
}
