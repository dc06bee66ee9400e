/*
 * Holds baselines and a map of string values for timing and memory metrics. recordMetrics stores
 * three values under keys the caller supplies: elapsed milliseconds since startTime, and heap and
 * system memory growth over the baselines.
 */
package app.analytics;

import android.app.ActivityManager;
import android.content.Context;

import java.util.HashMap;

public final class PerformanceTracker
{
	public static PerformanceTracker instance;
	public static final long startNanos = System.nanoTime();
	public long baseAvailMem;
	public long baseMemory;
	public HashMap metrics = new HashMap();
	public long startTime;
	public LayoutTimingCallback layoutListener;

	public static void recordMetrics(final PerformanceTracker performanceTracker, final Context context, final String timeKey, final String runtimeMemoryKey, final String systemMemoryKey)
	{
		performanceTracker.getClass();
		// The nanoseconds are divided as a double and then truncated, so 2,500,000 ns becomes 2
		// ms.
		final long elapsedMillis = (long)((System.nanoTime() - performanceTracker.startTime) / 1000000.0);
		final Runtime runtime = Runtime.getRuntime();
		final long totalMemory = runtime.totalMemory();
		final long freeMemory = runtime.freeMemory();
		final long heapGrowth = totalMemory - freeMemory - performanceTracker.baseMemory;
		long runtimeMemory = heapGrowth;
		// Growth below the baseline is clamped to zero: 40 MB of used heap against a 50 MB
		// baseline stores 0.
		if (heapGrowth < 0L)
		{
			runtimeMemory = 0L;
		}
		final ActivityManager.MemoryInfo memoryInfo = MemoryStats.getMemoryInfo(context);
		final long availMem = memoryInfo.availMem;
		final long totalMem = memoryInfo.totalMem;
		// System growth is used RAM (total minus available) minus baseAvailMem, clamped at zero
		// the same way.
		final long systemGrowth = totalMem - availMem - performanceTracker.baseAvailMem;
		long systemMemory = systemGrowth;
		if (systemGrowth < 0L)
		{
			systemMemory = 0L;
		}
		performanceTracker.metrics.put(timeKey, Long.toString(elapsedMillis));
		performanceTracker.metrics.put(runtimeMemoryKey, Long.toString(runtimeMemory));
		performanceTracker.metrics.put(systemMemoryKey, Long.toString(systemMemory));
	}
}
