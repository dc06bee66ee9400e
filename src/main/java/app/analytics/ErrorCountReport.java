/*
 * Event carrying an error count, added under "fl.error.count" on top of the fields the base
 * event's JSON already holds.
 */
package app.analytics;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorCountReport extends BaseEvent {
  public final int errorCount;

  public ErrorCountReport(int errorCount) {
    this.errorCount = errorCount;
  }

  @Override
  public final JSONObject toJson() throws JSONException {
    JSONObject json = super.toJson();
    json.put("fl.error.count", errorCount);
    return json;
  }
}
