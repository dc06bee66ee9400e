package app.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event whose toJson adds session timestamps.
 */
public final class SessionInfo extends BaseEvent {
  @Override
  public final JSONObject toJson() throws JSONException {
    JSONObject json = super.toJson();
    // All three timestamps are written as 0.
    long millis = 0L;
    json.put("fl.session.timestamp", millis);
    long firstStart = 0L;
    json.put("fl.initial.timestamp", firstStart);
    long offsetMillis = 0L;
    json.put("fl.continue.session.millis", offsetMillis);
    return json;
  }
}
