package app.appointment;

import android.view.View;

public final class DateRowPickerListener implements View.OnClickListener {
    public final AppointmentSelectorFragment fragment;

    public DateRowPickerListener(AppointmentSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Like DatePickerListener, a click opens the fragment's date picker.
        AppointmentSelectorFragment.showDatePicker(fragment);
    }
}
