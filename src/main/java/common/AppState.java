package common;

import androidx.fragment.app.Fragment;

import app.health.model.Appointment;
import app.health.model.PatientData;

import java.util.List;

/**
 * The app's one state holder, shared by every screen: AppState.Holder.instance.
 *
 * Its values:
 *   patient              current patient
 *   currentFragment      screen a web page returns to
 *   homeFragment         the home screen
 *   pendingFragment      screen to open once a patient is chosen
 *   alertsPending        home asks for the service alerts
 *   selectedType         illness code of the campaign tile, "" for none
 *   selectedIndex        page of the chosen patient in the user list
 *   appointment          appointment shown in its details
 *   pendingAppointment   offered or just booked appointment
 *   appointments         the patient's appointment list
 *   observations         observations sent with the booking
 *   appointmentTypeCode  activity code of the booking, "" for none
 */
public final class AppState {

    public PatientData patient;
    public Fragment currentFragment;
    public Fragment homeFragment;
    public Fragment pendingFragment;
    public boolean alertsPending;
    public String selectedType = "";
    public int selectedIndex;
    public Appointment appointment;
    public Appointment pendingAppointment;
    public List<Appointment> appointments;
    public String observations;
    public String appointmentTypeCode = "";

    public static final class Holder {
        public static final AppState instance = new AppState();
    }
}
