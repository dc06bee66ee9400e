/*
 * Click listener for the back image on AutoTestFragment; it triggers the activity's back handling,
 * which that fragment's callback turns into opening CovidDashboardFragment.
 */
package app.dashboard;

import android.view.View;

public final class AutoTestBackListener implements View.OnClickListener {
    public final AutoTestFragment fragment;

    public AutoTestBackListener(AutoTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.getActivity().onBackPressed();
    }
}
