package app.dashboard;

import android.view.View;

/**
 * Back image: calls releaseAppointment, which cancels the held appointment and returns to the
 * selector.
 */
public final class BackClickListener implements View.OnClickListener {

    public final NewAppointmentFragment fragment;

    public BackClickListener(NewAppointmentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        NewAppointmentFragment.releaseAppointment(fragment);
    }
}
