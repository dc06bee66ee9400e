package app.appointment;

import android.view.View;

public final class ProfessionalPickerListener implements View.OnClickListener {
    public final AppointmentSelectorFragment fragment;

    public ProfessionalPickerListener(AppointmentSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Like PlacePickerListener, a click opens the fragment's date picker.
        AppointmentSelectorFragment.showDatePicker(fragment);
    }
}
