package app.dashboard;

import android.view.View;

/**
 * Repeat button: calls releaseAppointment, which cancels the held appointment and returns to the
 * selector.
 */
public final class RepeatClickListener implements View.OnClickListener {

    public final NewAppointmentFragment fragment;

    public RepeatClickListener(NewAppointmentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        NewAppointmentFragment.releaseAppointment(fragment);
    }
}
