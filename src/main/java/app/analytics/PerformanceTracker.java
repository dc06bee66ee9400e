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

	public static void recordMetrics(final PerformanceTracker performanceTracker, final Context context, final String s, final String s2, final String s3)
	{
		performanceTracker.getClass();
		// Nanoseconds since startTime, truncated to milliseconds: 2,500,000 ns becomes 2.
		final long elapsedMillis = (long)((System.nanoTime() - performanceTracker.startTime) / 1000000.0);
		final Runtime runtime = Runtime.getRuntime();
		final long totalMemory = runtime.totalMemory();
		final long freeMemory = runtime.freeMemory();
		// Heap in use beyond the baseline; a drop below the baseline is reported as 0.
		final long n = totalMemory - freeMemory - performanceTracker.baseMemory;
		long n2 = n;
		if (n < 0L)
		{
			n2 = 0L;
		}
		final ActivityManager.MemoryInfo memoryInfo = MemoryStats.getMemoryInfo(context);
		final long availMem = memoryInfo.availMem;
		final long totalMem = memoryInfo.totalMem;
		// Same for device memory: used system memory beyond baseAvailMem, floored at 0.
		final long n3 = totalMem - availMem - performanceTracker.baseAvailMem;
		long n4 = n3;
		if (n3 < 0L)
		{
			n4 = 0L;
		}
		// Stored as decimal strings under the caller's three keys, replacing earlier values.
		performanceTracker.metrics.put(s, Long.toString(elapsedMillis));
		performanceTracker.metrics.put(s2, Long.toString(n2));
		performanceTracker.metrics.put(s3, Long.toString(n4));
	}
}
