/*
 * Builds an EventData from the event name, count, parameters and timing, wraps it in an EventFrame
 * and adds it to the pipeline sink of the AnalyticsCore instance, creating that instance on first
 * use. Tasks built here always have persistent and urgent set to false.
 */
package app.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports a single event with its parameters.
 */
public final class StatsRequestTask extends SafeRunnable {

    public final int count;
    public final String eventName;
    public final Map parameters;
    public final boolean persistent;
    public final boolean urgent;

    public final long startTime;
    public final long duration;

    public StatsRequestTask(String eventName, int count, HashMap parameters, long startTime, long duration) {
        this.eventName = eventName;
        this.count = count;
        this.parameters = parameters;

        this.persistent = false;
        this.urgent = false;

        this.startTime = startTime;
        this.duration = duration;
    }

    @Override
    public final void doWork() {
        // Prepare event parameters.
        HashMap cloneParams = null;
        // Parameters beyond ten are not sent: the passed map itself is cleared and an extra
        // parameter records the original size, so 12 parameters become empty params plus
        // fl.parameter.limit.exceeded = "12".
        if (parameters.size() > 10) {
            cloneParams = new HashMap();
            cloneParams.put("fl.parameter.limit.exceeded", String.valueOf(parameters.size()));
            parameters.clear();
        }
        // Track event.
        String name = TextUtil.clean(eventName);
        // Every run takes the next value of the shared counter as the event id, even when no sink
        // is present and the frame is dropped.
        int eventId = EventFrame.eventCounter.incrementAndGet();
        ArrayList list = new ArrayList();
        String cleanName = TextUtil.format(TextUtil.clean(name));
        HashMap params = EventData.copyParameters(list, parameters);
        HashMap extraParams = cloneParams != null ? EventData.copyParameters(list, cloneParams) : new HashMap();
        EventData data = new EventData(cleanName, eventId, count, params, extraParams, persistent, urgent, startTime, duration, 0L);
        EventFrame frame = new EventFrame(data);
        AnalyticsCore core;
        // Creation is synchronized on the class so that concurrent tasks running here end up with
        // one shared instance.
        synchronized (AnalyticsCore.class) {
            if (AnalyticsCore.instance == null) {
                AnalyticsCore.instance = new AnalyticsCore();
            }
            core = AnalyticsCore.instance;
        }
        FrameSink sink = core.components.pipeline.sink;
        // With no sink the frame is dropped without any error.
        if (sink != null) {
            sink.add(frame);
        }
    }
}
