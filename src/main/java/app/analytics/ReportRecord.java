package app.analytics;

import java.util.HashMap;

public final class ReportRecord
{
	public final String key;

	/**
	 * Only the key is kept; the previous key is never stored.
	 */
	public ReportRecord(String key, String previousKey)
	{
		this.key = key;
		System.nanoTime();
		new HashMap();
	}
}
