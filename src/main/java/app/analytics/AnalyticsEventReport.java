/*
 * Wraps analytics event data as an EventBase that reports the ANALYTICS_EVENT type. It also holds
 * a shared atomic counter that starts at zero.
 */
package app.analytics;

import java.util.concurrent.atomic.AtomicInteger;

public final class AnalyticsEventReport extends EventBase
{
	public static final AtomicInteger counter = new AtomicInteger(0);

	public AnalyticsEventReport(AnalyticsEventData event)
	{
		super(event);
	}

	@Override
	public final EventType getType()
	{
		return EventType.ANALYTICS_EVENT;
	}
}
