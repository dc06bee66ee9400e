/*
 * Opens the professional chooser for an AppointmentSelectorFragment, first loading the list when
 * it is empty.
 */
package app.appointment;

import android.view.View;

import common.DialogUtils;

public final class ProfessionalPickerListener implements View.OnClickListener {
    public final AppointmentSelectorFragment fragment;

    public ProfessionalPickerListener(AppointmentSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // A non-empty cached list opens the dialog at once.
        if (fragment.professionals.size() > 0) {
            fragment.showProfessionalDialog();
        } else {
            if (fragment.loading) {
                DialogUtils.showLoading(fragment.context);
                // A load is already running, so instead of a second request this flag records that
                // the dialog is wanted once the load ends.
                fragment.pendingProfessionalDialog = true;
            } else {
                // The fragment is passed as the loader's callback for the result.
                fragment.professionalLoader.requestProfessionals(fragment.patient, fragment);

                // The spinner is shown only if the loader still reports loading after
                // requestProfessionals returns.
                if (fragment.professionalLoader.isLoading())
                    DialogUtils.showLoading(fragment.context);
            }
        }
    }
}
