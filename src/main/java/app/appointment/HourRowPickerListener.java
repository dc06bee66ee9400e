/*
 * Click listener that opens the time picker of the appointment selector fragment it was built
 * with, whatever view was clicked.
 */
package app.appointment;

import android.view.View;

public final class HourRowPickerListener implements View.OnClickListener {
    public final AppointmentSelectorFragment fragment;

    public HourRowPickerListener(AppointmentSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AppointmentSelectorFragment.showTimePicker(fragment);
    }
}
