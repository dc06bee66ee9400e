/*
 * Shows a single-choice dialog of consultation reasons once a professional, and where needed an
 * activity place, has been chosen.
 */
package app.appointment;

import android.app.AlertDialog;
import android.view.View;

import com.ellavia.R;

public final class ReasonPickerListener implements View.OnClickListener {
    public final AppointmentSelectorFragment fragment;

    public ReasonPickerListener(AppointmentSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.selectedProfessional != null) {
            // The list opens when the professional has no appointment types, a type is chosen, or
            // presencialCenter is "N"; otherwise an activity place is asked for first. The |
            // operator evaluates all three tests, so presencialCenter must be non-null.
            if (!(fragment.appointmentTypes.size() == 0 | fragment.selectedType != null | fragment.patient.presencialCenter.equalsIgnoreCase("N"))) {
                fragment.showMessage("Debe seleccionar primero un Lugar de Actividad");
            } else {
                // With reasons null the click does nothing.
                if (fragment.reasons != null) {
                    String[] tipoReasons = new String[fragment.reasons.size()];
                    int pos = -1;

                    for (int i = 0; i < fragment.reasons.size(); i++) {
                        String reason = fragment.reasons.get(i).first;
                        tipoReasons[i] = reason.toUpperCase();

                        // Preselects the reason matching reasonName ignoring case; with duplicates
                        // the last one wins, and -1 means none. E.g. reasons "Revisión",
                        // "Consulta" with reasonName "consulta" give pos 1.
                        if (fragment.reasonName != null && (reason.equalsIgnoreCase(fragment.reasonName)))
                            pos = i;
                    }

                    AlertDialog.Builder listado = new AlertDialog.Builder(fragment.context);
                    listado.setTitle(R.string.reasonConsultingRowCat);
                    // ReasonSelectListener handles the chosen item.
                    listado.setSingleChoiceItems(tipoReasons, pos, new ReasonSelectListener(fragment));
                    listado.show();
                }
            }
        } else {
            fragment.showMessage("Debe seleccionar primero un Profesional");
        }
    }
}
