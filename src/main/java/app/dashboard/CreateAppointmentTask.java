package app.dashboard;

import com.ellavia.R;

import api.AppointmentRequest;
import app.health.model.Appointment;
import app.health.model.PatientData;
import common.AppState;
import common.DialogUtils;

/**
 * Runnable that sends the create-appointment request for the fragment it was built with. The
 * request, patient, selected appointment and AppState values are all read when run executes, not
 * at construction.
 */
public final class CreateAppointmentTask implements Runnable {

//store passed value as an instance variable
    public final NewAppointmentFragment owner;

//sends the request that creates the selected appointment
    @Override
    public final void run() {
        NewAppointmentFragment fragment = this.owner;
        DialogUtils.showLoading(fragment.context);
        AppointmentRequest request = fragment.request;
        PatientData user = fragment.patient;
        Appointment appointment = fragment.appointment;
        AppState state = AppState.Holder.instance;
        String observations = state.observations;
        String activityName = state.appointmentTypeCode;
        // With no network nothing is sent, and the fragment shows its connection error instead.
        if (!request.isOnline()) {
            fragment.onNoNetwork();
        } else {
            // The listener and request code are set before executeGet, so they are in place when
            // the request goes out.
            request.listener = fragment;
            request.requestCode = 303;
            // The URL is stored in request.url and sent in the same expression. Values are
            // inserted with %s exactly as held; the observations are held already encoded as a
            // query value (AppointmentSelectorFragment).
            request.executeGet(request.url = String.format(fragment.context.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/CreaCita?CIP=%s&Cod_Cita=%s&Cod_Centro=%s&Cod_Comunidad=%s&Observaciones=%s&Actividad=%s",
                    user.cip, appointment.appointmentCode, user.healthCenterCode, "SACYL", observations, activityName));
        }
    }

    public CreateAppointmentTask(NewAppointmentFragment fragment) {
        this.owner = fragment; //init instance var
    }
}
