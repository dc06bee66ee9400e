/*
 * Shows a single-choice dialog of appointment types for the chosen professional, preselecting the
 * current type.
 */
package app.appointment;

import android.app.AlertDialog;
import android.view.View;

import com.ellavia.R;

public final class ServiceTypePickerListener implements View.OnClickListener {
    public final AppointmentSelectorFragment fragment;

    public ServiceTypePickerListener(AppointmentSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.selectedProfessional != null) {
            // Sized by the professional's activities but filled from appointmentTypes, so
            // appointmentTypes must have no more entries than activities.
            String[] tipoCitas = new String[fragment.selectedProfessional.activities.size()];
            int pos = -1;

            // With no activities no dialog appears.
            if (fragment.selectedProfessional.activities.size() > 0) {
                for (int i = 0; i < fragment.appointmentTypes.size(); i++) {
                    tipoCitas[i] = fragment.appointmentTypes.get(i).second;

                    // Matches on the type label, ignoring case; pos stays -1 when no type is
                    // chosen.
                    if (fragment.selectedType != null && tipoCitas[i].equalsIgnoreCase(fragment.selectedType.second))
                        pos = i;
                }

                AlertDialog.Builder listado = new AlertDialog.Builder(fragment.context);
                listado.setTitle(R.string.tipoCitaCat);
                listado.setSingleChoiceItems(tipoCitas, pos, new TipoCitaSelectListener(fragment));
                listado.show();
            }
        } else {
            fragment.showMessage("Debe seleccionar primero un Profesional");
        }
    }
}
