/*
 * Receives the picked hour and minute, stores them on the fragment and shows them as HH:mm in the
 * hour row. The hour is optional, so the search button is not touched here.
 */
package app.appointment;

import android.app.TimePickerDialog;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ellavia.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final AppointmentSelectorFragment fragment;

    public TimeSetListener(AppointmentSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        fragment.selectedHour = hour;
        fragment.selectedMinute = minute;

        // This Date carries the hour and minute only for formatting; its day plays no part.
        Date d = new Date();
        d.setHours(hour);
        d.setMinutes(minute);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", new Locale("es", "ES"));
        String text = sdf.format(d);
        ((TextView) ((LinearLayout) fragment.rootView.findViewById(R.id.hourRow)).findViewById(R.id.InputValueHour)).setText(text);
    }
}
