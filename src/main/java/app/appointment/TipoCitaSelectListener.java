/*
 * Handles a tap in the appointment type list: the chosen (code, description) pair becomes
 * selectedType and its description is shown. For presencialCenter "S" it requests the reasons for
 * that type code, with replies going to the fragment's onReasonsLoaded, and clears the current
 * reason so a new one must be picked.
 */
package app.appointment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavia.R;

import api.ReasonHandler;

public final class TipoCitaSelectListener implements DialogInterface.OnClickListener {
    public final AppointmentSelectorFragment fragment;

    public TipoCitaSelectListener(AppointmentSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        View tipoCitaRow = ((LinearLayout) fragment.rootView.findViewById(R.id.tipoCitaRow));
        ((TextView) tipoCitaRow.findViewById(R.id.InputValue)).setText(fragment.appointmentTypes.get(which).second);

        fragment.selectedType = fragment.appointmentTypes.get(which);
        dialog.dismiss();

        if (fragment.patient.presencialCenter.equalsIgnoreCase("S")) {
            new ReasonHandler(fragment.context).requestReasons(fragment.self, fragment.selectedProfessional.categoryCode, fragment.selectedType != null ? fragment.selectedType.first : "");


            View motivoRow = ((LinearLayout) fragment.rootView.findViewById(R.id.reasonConsultingRow));

            ((TextView) motivoRow.findViewById(R.id.InputValue)).setText("");
            fragment.reasonName = null;
            fragment.reasonCode = null;
        }

        // After a reason reset the form is incomplete, so the button is disabled; otherwise a
        // complete form sets it up again.
        if (fragment.isFormComplete()) fragment.setupSearchButton();
        else fragment.rootView.findViewById(R.id.searchButton).setEnabled(false);
    }
}
