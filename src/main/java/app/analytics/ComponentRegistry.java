/*
 * Holds one record store, created together with the registry.
 */
package app.analytics;

public final class ComponentRegistry
{
	public RecordStore store = new RecordStore();
}
