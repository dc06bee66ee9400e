/*
 * Defers each submitted frame entry to the writer's queue, so process handles it in queued work
 * rather than during submit.
 */
package app.analytics;

public final class ReportQueue extends BaseWriter
{
	public ReportQueue(Framer framer)
	{
		super(framer);
	}

	@Override
	public final void submit(final FrameEntry frameEntry)
	{
		enqueue(new SafeRunnable()
		{
			@Override
			public final void doWork() throws Exception
			{
				ReportQueue.this.process(frameEntry);
			}
		});
	}
}
