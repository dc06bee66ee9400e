/*
 * Wraps an event count summary as an EventBase of type EVENTS_SUMMARY.
 */
package app.analytics;

public final class EventsSummaryReport extends EventBase
{
	public EventsSummaryReport(EventCountSummary event)
	{
		super(event);
	}

	@Override
	public final EventType getType()
	{
		return EventType.EVENTS_SUMMARY;
	}
}
