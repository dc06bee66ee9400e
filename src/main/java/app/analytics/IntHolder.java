/*
 * Immutable wrapper for one int, the value SessionManager dispatches to its listeners.
 */
package app.analytics;

public final class IntHolder
{
	public final int value;

	public IntHolder(int value)
	{
		this.value = value;
	}
}
