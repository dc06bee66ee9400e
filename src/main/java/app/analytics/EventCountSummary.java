/*
 * An event that carries a count of events and whether the set is complete, written out as two
 * extra JSON keys.
 */
package app.analytics;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventCountSummary extends BaseEvent {
    public final int eventCount;
    public final boolean eventSetComplete;

    public EventCountSummary(int eventCount, boolean eventSetComplete) {
        this.eventCount = eventCount;
        this.eventSetComplete = eventSetComplete;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // Starts from the superclass JSON so the base fields are kept; a base key named
        // fl.event.count or fl.event.set.complete would be overwritten below.
        JSONObject json = super.toJson();
        json.put("fl.event.count", this.eventCount);
        json.put("fl.event.set.complete", this.eventSetComplete);
        return json;
    }
}
