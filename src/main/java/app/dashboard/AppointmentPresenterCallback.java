package app.dashboard;

/**
 * Forwards the index of the dashboard entry that was selected to the presenter fragment,
 * unchanged.
 */
public final class AppointmentPresenterCallback implements MainDashboardFragment.EntrySelectedListener {
    public final UserSelectionFragment presenter;

    public AppointmentPresenterCallback(UserSelectionFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onEntrySelected(Integer index) {
        presenter.showSection(index);
    }
}
