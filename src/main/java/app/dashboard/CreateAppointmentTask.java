package app.dashboard;

import api.AppointmentRequest;
import app.health.model.Appointment;
import app.health.model.PatientData;
import util.AppState;
import util.DialogUtils;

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
        DialogUtils.showProgress(fragment.context);
        AppointmentRequest request = fragment.request;
        PatientData user = fragment.patient;
        Appointment appointment = fragment.appointment;
        AppState state = AppState.Holder.INSTANCE;
        String observations = state.observations;
        String activityName = state.activityName;
        // With no network nothing is sent, and the fragment shows its connection error instead.
        if (!request.isOnline()) {
            fragment.onNoNetwork();
        } else {
            // The listener and request code are set before executeGet, so they are in place when
            // the request goes out.
            request.listener = fragment;
            request.requestCode = 303;
            // The URL is stored in request.url and sent in the same expression. Values are
            // inserted with %s exactly as held, with no encoding here.
            request.executeGet(request.url = String.format("https://wsappcitaprevia.fenmerio.es/EllaViaMovil.svc/CreaCita?CIP=%s&Cod_Cita=%s&Cod_Centro=%s&Cod_Comunidad=%s&Observaciones=%s&Actividad=%s",
                    user.cip, appointment.appointmentCode, user.healthCenterCode, "SACYL", observations, activityName));
        }
    }

    public CreateAppointmentTask(NewAppointmentFragment fragment) {
        this.owner = fragment; //init instance var
    }
}
