package app.analytics;

import java.util.HashMap;

public final class ReportRecord
{
	public final String key;

	/**
	 * Only the key is kept; the event argument is never stored.
	 */
	public ReportRecord(String key, String event)
	{
		this.key = key;
		System.nanoTime();
		new HashMap();
	}
}
