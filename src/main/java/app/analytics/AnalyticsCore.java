/*
 * Builds a component registry and a settings provider, then creates a DataWorker bound to those
 * settings.
 */
package app.analytics;

public final class AnalyticsCore
{
	public static AnalyticsCore instance;
	public ComponentRegistry registry = new ComponentRegistry();
	public SettingsProvider settings = new SettingsProvider();

	public AnalyticsCore()
	{
		new DataWorker(settings);
	}
}
