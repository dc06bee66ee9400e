/*
 * Treats every pair as equal, so a stable sort using it leaves order unchanged.
 */
package app.analytics;

import java.util.Comparator;

public final class NoOpComparator implements Comparator
{
	@Override
	public final int compare(final Object o, final Object o2)
	{
		return 0;
	}
}
