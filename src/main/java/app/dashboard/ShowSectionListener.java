package app.dashboard;

/**
 * Forwards the id of the dashboard entry that was selected to the user selection fragment,
 * unchanged.
 */
public final class ShowSectionListener implements MainDashboardFragment.EntrySelectedListener {
    public final UserSelectionFragment fragment;

    public ShowSectionListener(UserSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onEntrySelected(Integer id) {
        fragment.showSection(id);
    }
}
