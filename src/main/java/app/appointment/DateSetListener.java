/*
 * Receives the date picked in showDatePicker, stores year, zero-based month and day on the
 * fragment, and shows the date as dd/MM/yyyy, so January, month 0, shows as 01. When date,
 * professional and reason are all set, it calls setupSearchButton again.
 */
package app.appointment;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavia.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final AppointmentSelectorFragment fragment;

    public DateSetListener(AppointmentSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        fragment.selectedYear = year;
        fragment.selectedMonth = month;
        fragment.selectedDay = day;

        View dateRow = ((LinearLayout) fragment.rootView.findViewById(R.id.dateRow));
        TextView txt = (TextView) dateRow.findViewById(R.id.InputValueDate);

        Calendar calendar = new GregorianCalendar(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES"));
        String dateStr = sdf.format(calendar.getTime());

        // An incomplete form leaves the button as it was.
        if (fragment.isFormComplete()) fragment.setupSearchButton();
        txt.setText(dateStr);

    }
}
