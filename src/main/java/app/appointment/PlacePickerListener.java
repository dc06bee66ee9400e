package app.appointment;

import android.view.View;

public final class PlacePickerListener implements View.OnClickListener {
    public final AppointmentSelectorFragment fragment;

    public PlacePickerListener(AppointmentSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // A click opens the date picker, the same as ProfessionalPickerListener.
        AppointmentSelectorFragment.showDatePicker(fragment);
    }
}
