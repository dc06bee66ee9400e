package app.appointment;

import android.view.View;

public final class DatePickerListener implements View.OnClickListener {
    public final AppointmentSelectorFragment fragment;

    public DatePickerListener(AppointmentSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // A click opens the date picker, the same as DateRowPickerListener.
        AppointmentSelectorFragment.showDatePicker(fragment);
    }
}
