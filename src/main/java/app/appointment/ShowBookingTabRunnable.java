/*
 * Moves the parent fragment's pager to page index 1; onFailure runs it after the notice for error
 * code "7".
 */
package app.appointment;

import androidx.viewpager.widget.ViewPager;

import com.ellavia.R;

public final class ShowBookingTabRunnable implements Runnable {

    public final AdministrativeAppointmentFragment fragment;

    public ShowBookingTabRunnable(AdministrativeAppointmentFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // This only works while the parent fragment's view exists and holds the pager with this
        // id.
        final ViewPager view = fragment.getParentFragment().getView().findViewById(R.id.appoimnetViewPager);
        view.setCurrentItem(1);
    }
}
