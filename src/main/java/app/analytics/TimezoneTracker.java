/*
 * Listens for the system time zone change broadcast and dispatches the current default time zone
 * ID to its listeners. The receiver is registered in the constructor only when AppContext.context
 * is set; otherwise no updates arrive.
 */
package app.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.TimeZone;

public final class TimezoneTracker extends EventProvider<String> {
  public TimezoneReceiver timezoneReceiver = new TimezoneReceiver();

  public TimezoneTracker() {
    Context context = AppContext.context;
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
    if (context != null) {
      context.registerReceiver(timezoneReceiver, intentFilter);
    }
  }

  private final class TimezoneReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
      // The default zone is read when the broadcast arrives, so the dispatched ID is the zone in
      // effect after the change.
      String timeZoneId = TimeZone.getDefault().getID();
      dispatch(timeZoneId);
    }
  }
}
