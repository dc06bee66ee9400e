/*
 * Moves the parent fragment's ViewPager to its second page, index 1; onFailure runs it after the
 * notice for error code "7".
 */
package app.appointment;

import androidx.viewpager.widget.ViewPager;

import com.ellavia.R;

public final class PagerSwitchRunnable implements Runnable {
    public final AppointmentSelectorFragment fragment;

    public PagerSwitchRunnable(AppointmentSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((ViewPager) fragment.getParentFragment().getView().findViewById(R.id.appoimnetViewPager)).setCurrentItem(1);
    }
}
