/*
 * Moves the pager to index 1, the administrative tab when both tabs exist; it runs after the code
 * 7 failure notice.
 */
package app.appointment;

public final class TabSwitchRunnable implements Runnable {
    public final AppointmentSelectorPagerFragment fragment;

    public TabSwitchRunnable(AppointmentSelectorPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.viewPager.setCurrentItem(1);
    }
}
