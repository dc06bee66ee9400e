package app.appointment;

import android.view.View;

public final class TimePickerListener implements View.OnClickListener {
    public final AppointmentSelectorFragment fragment;

    public TimePickerListener(AppointmentSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Opens the time picker; HourRowPickerListener does exactly the same.
        AppointmentSelectorFragment.showTimePicker(fragment);
    }
}
