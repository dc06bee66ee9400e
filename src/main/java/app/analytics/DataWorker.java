/*
 * Queued component bound to the data-processor work queue; the provider passed in is not stored.
 */
package app.analytics;

public final class DataWorker extends QueuedComponent
{
	public DataWorker(DataProvider provider)
	{
		super(WorkQueues.forType(WorkQueues.QueueType.DATA_PROCESSOR));
	}
}
