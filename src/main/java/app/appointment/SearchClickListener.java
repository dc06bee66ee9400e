/*
 * Validates and sends the administrative appointment request when the search button is tapped. The
 * button is disabled first and enabled again on a missing reason or in the fragment's onSuccess. A
 * ConsultationRequest is built from fragment.patient and the chosen reason, turned into JSON with
 * the shared Gson, and handed to TaskRequest with the fragment as listener. The fragment's result
 * methods hide the loading dialog that this class shows.
 */
package app.appointment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavia.R;
import com.google.gson.GsonBuilder;

import api.TaskRequest;
import app.health.model.ConsultationRequest;
import bits.BitUtils;
import common.DialogUtils;

public final class SearchClickListener implements View.OnClickListener {

    public final AdministrativeAppointmentFragment fragment;
    public final Button button;

    public SearchClickListener(AdministrativeAppointmentFragment fragment, Button button){
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        // Disabling first keeps a second tap from starting a duplicate request while this one is
        // running.
        button.setEnabled(false);
        if(fragment.patient.phone.isEmpty())
            fragment.showMessage(fragment.getString(R.string.administrativeAppointmentNoTelefone));
        else if(fragment.reasonCode == null) {
            fragment.showMessage(fragment.getString(R.string.administrativeAppointmentNoMotivoContacto));
            fragment.rootView.findViewById(R.id.searchButton).setEnabled(true);
        }
        else {
            final TaskRequest taskRequest = new TaskRequest(fragment.context);
            final ConsultationRequest request = new ConsultationRequest();
            request.setCipa(fragment.patient.cip);
            // Integer.parseInt throws NumberFormatException if the stored health center code is
            // not a plain integer.
            request.setCodigoCentroSalud(Integer.parseInt(fragment.patient.healthCenterCode));
            request.setCodigoMotivo(fragment.reasonCode);
            String textoMotivo = fragment.reasonText;
            // Code "06" appends the typed text to the label; for example, label "X" with typed
            // "abc" sends "X: abc".
            if (fragment.reasonCode.equalsIgnoreCase("06")) {
                final LinearLayout s = fragment.rootView.findViewById(R.id.reasonConsultingother);
                final TextView valueInput = s.findViewById(R.id.InputValue);
                textoMotivo = fragment.reasonText + ": " + valueInput.getText();
            }
            request.setTextoMotivo(textoMotivo);
            request.setTelefono(fragment.patient.phone);
            request.setCodComunidadSacyl();
            request.setCodigoSolicitanteDefault();
            request.setTextoSolicitanteSacylConecta();

            // Shared serializer, created on first use
            if (BitUtils.gson == null)
                BitUtils.gson = new GsonBuilder().create();
            String requestObj = BitUtils.gson.toJson(request);
            DialogUtils.showLoading(fragment.context);
            // The call returns at once, and the result reaches the fragment's onSuccess or
            // onFailure.
            taskRequest.start(fragment, requestObj);
        }
    }
}
