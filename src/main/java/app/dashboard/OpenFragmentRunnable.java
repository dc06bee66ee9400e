package app.dashboard;

import app.appointment.AppointmentSelectorPagerFragment;

/**
 * Run from the notice shown for failure code "7". It opens AppointmentSelectorPagerFragment with
 * argument 1 in the fragment's stored container, on the back stack.
 */
public final class OpenFragmentRunnable implements Runnable {
    public final AutoTestFragment fragment;

    @Override
    public final void run() {
        // Open the appointment selector
        AppointmentSelectorPagerFragment appointmentSelectorFragment = new AppointmentSelectorPagerFragment(1);
        AutoTestFragment.openFragment(fragment, appointmentSelectorFragment, fragment.container);
    }

    public OpenFragmentRunnable(AutoTestFragment fragment) {
        this.fragment = fragment;
    }
}
