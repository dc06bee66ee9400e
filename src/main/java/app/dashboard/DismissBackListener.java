/*
 * Dialog button listener that dismisses the dialog and then triggers the activity's back handling,
 * which AutoTestFragment turns into opening CovidDashboardFragment.
 */
package app.dashboard;

import android.content.DialogInterface;

public final class DismissBackListener implements DialogInterface.OnClickListener {
    public final AutoTestFragment fragment;

    public DismissBackListener(AutoTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        fragment.getActivity().onBackPressed();
    }
}
