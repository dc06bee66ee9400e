/*
 * Click listener created by AppointmentDetailsFragment that opens a new UserSelectionFragment in
 * place of the details screen. It uses the container given at construction and goes through
 * AppointmentDetailsFragment.openFragment, which adds the change to the back stack.
 */
package app.dashboard;

import android.view.View;
import android.view.ViewGroup;

public final class OpenUserSelectionListener implements View.OnClickListener {
    public final AppointmentDetailsFragment fragment;
    public final ViewGroup container;

    public OpenUserSelectionListener(AppointmentDetailsFragment fragment, ViewGroup container) {
        this.fragment = fragment;
        this.container = container;
    }

    @Override
    public final void onClick(View view) {
        UserSelectionFragment userSelectionFragment = new UserSelectionFragment();

        AppointmentDetailsFragment.openFragment(fragment, userSelectionFragment, container);
    }
}
