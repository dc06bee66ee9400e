/*
 * Fans values of type T out to registered callbacks through the provider work queue. Adding a
 * listener is a queued task, so the set changes only inside queued work. Each dispatch queues a
 * task that in turn queues one separate task per listener.
 */
package app.analytics;

import java.util.HashSet;

public class EventProvider<T> extends QueuedComponent
{
	public HashSet listeners;

	public EventProvider()
	{
		super(WorkQueues.forType(WorkQueues.QueueType.PROVIDER));
		this.listeners = null;
		this.listeners = new HashSet();
	}

	public final void dispatch(final T t)
	{
		enqueue(new SafeRunnable()
		{
			public final void doWork()
			{
				for (final Callback callback : (HashSet<Callback>) EventProvider.this.listeners)
				{
					EventProvider.this.enqueue(new SafeRunnable()
					{
						public final void doWork()
						{
							callback.accept(t);
						}
					});
				}
			}
		});
	}

	public void addListener(final Callback<T> listener)
	{
		// A null listener returns before anything is queued.
		if (listener == null)
		{
			return;
		}
		enqueue(new SafeRunnable()
		{
			public final void doWork()
			{
				EventProvider.this.listeners.add(listener);
			}
		});
	}
}
