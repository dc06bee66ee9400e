/*
 * Drives each appointment screen through DrawerActivity under Robolectric against the shared
 * StandInServer, with Screens doing the setup, drawer navigation, looper pumping and dialog
 * presses. Every test begins with Screens.drawer, which resets the server and the AppState fields
 * it sets, so no test sees another test's bookings or tasks. Assertions read views straight from
 * fragment fields such as adapter, rootView and appointmentsList. Where a screen cannot show an
 * effect, the test asks the service directly through Screens.get, Screens.firstFree or a raw POST.
 */
package app.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ellavia.R;
import com.ellavia.activities.DrawerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.dashboard.AppointmentDetailsFragment;
import app.dashboard.ListAppointmentsFragment;
import app.dashboard.NewAppointmentFragment;
import app.dashboard.NewCipFragment;
import app.dashboard.OtherAppointmentsFragment;
import app.dashboard.UserSelectionFragment;
import common.AppState;
import standin.StandInServer;

/**
 * The appointment jobs end to end, each opened from the drawer as the user does, against the stand-in.
 * Seed patients: 1000000001 (Ana, centre 1701, a programmed nursing appointment in 3 days, two
 * specialist visits, past visits with an attendance note), 1000000005 (Elena, nothing booked).
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentJobsTest {

    /**
     * CIPA of the seed patient with bookings; AppointmentRulesTest reuses it, and it is also the
     * Cipa and cipa value sent to the task endpoints.
     */
    static final String ANA = "1000000001";

    /**
     * Casts whatever view the id finds to TextView, so an id that points at another widget fails
     * with ClassCastException rather than a wrong value.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void job1_listShowsPendingAppointmentsOrTheEmptyView() throws Exception {
        ListAppointmentsFragment list = Screens.list(Screens.drawer(ANA));
        // Counts only the first group's rows; for this seed patient that group holds exactly one
        // pending appointment.
        assertEquals(1, list.adapter.getChildrenCount(0));
        // Builds the row through the adapter with no recycled view, so its text can be read
        // without a layout pass of the list.
        View row = list.adapter.getChildView(0, 0, true, null, list.appointmentsList);
        assertEquals("ENFERMERIA", text(row, R.id.apptsChildTitle));
        assertEquals(View.GONE, list.rootView.findViewById(R.id.empty).getVisibility());

        // A patient with nothing booked gives the opposite pairing: the empty view is shown and
        // the list is hidden.
        ListAppointmentsFragment empty = Screens.list(Screens.drawer("1000000005"));
        assertEquals(View.VISIBLE, empty.rootView.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, empty.appointmentsList.getVisibility());

        // the service failing (HTTP 500, twice): its alert, the loading gone, the add buttons back
        DrawerActivity failing = Screens.drawer(ANA);
        // Naming an endpoint in outage makes the server fail it; the finally clears the flag so a
        // failing assertion cannot leave later tests with a broken service.
        StandInServer.shared().outage = "ConsultaCitasPendientes";
        try {
            // Screens.list returns only once addButton is visible again, so this call also checks
            // that the add buttons come back after the failure.
            Screens.list(failing);
        } finally {
            StandInServer.shared().outage = null;
        }
        // awaitAlert polls up to 600 times with a 10 ms sleep, about six seconds, for an alert
        // whose message matches this text exactly.
        Screens.awaitAlert(failing.getString(R.string.conectionAppointmentError));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The user screen opened from that button, the current patient deleted there (as it does), then back. */
    static void patientDeletedFrom(DrawerActivity activity, View userButton) {
        userButton.performClick();
        Screens.idle();
        // Clearing AppState's patient directly takes the place of deleting it through the user
        // screen's own controls.
        AppState.Holder.instance.patient = null;
        // with no patient saved, the user screen opens the new-patient form over itself
        for (int i = 0; i < 3 && (Screens.shown(activity) instanceof UserSelectionFragment || Screens.shown(activity) instanceof NewCipFragment); i++) {
            activity.onBackPressed();
            Screens.idle();
        }
    }

    @Test
    public void job2_detailsShowTheCentreAndOfferCalendarAndMaps() throws Exception {
        DrawerActivity activity = Screens.drawer(ANA);
        ListAppointmentsFragment list = Screens.list(activity);
        // In the expandable list, flat position 1 is the first child under the first group header,
        // which is the pending appointment.
        list.appointmentsList.performItemClick(null, 1, 0);
        Screens.idle();
        AppointmentDetailsFragment details = (AppointmentDetailsFragment) Screens.shown(activity);
        // The centre arrives from a separate request, so its texts are read only once the
        // fragment's center field is set.
        Screens.await(() -> details.center != null);
        assertEquals("Cita programada", text(details.rootView, R.id.appointmentType));
        assertEquals("ENFERMERIA", text(details.rootView, R.id.doctorTypeText));
        assertEquals("CENTRO DE SALUD PARQUESOL", text(details.rootView, R.id.centerNameText));
        assertEquals("Calle Hernando de Acuña 4", text(details.rootView, R.id.centerAddressText));

        details.rootView.findViewById(R.id.addToCalendar).performClick();
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        // The calendar title quotes the professional type and adds the appointment kind in
        // brackets.
        assertTrue(calendar.getStringExtra("title").contains("\"ENFERMERIA\" (PROGRAMADA)"));

        details.rootView.findViewById(R.id.showMapButton).performClick();
        // The map opens only after a confirmation alert; pressing its positive button is what
        // starts the geo intent.
        Screens.press(Screens.awaitAlert(activity.getString(R.string.areYouSureOfOpeningMaps)), AlertDialog.BUTTON_POSITIVE);
        Intent map = shadowOf(activity).getNextStartedActivity();
        // The geo URI uses the 0,0 position with the address, town and province as its query, so
        // the maps app looks up the address.
        assertEquals("geo:0,0?q=Calle Hernando de Acuña 4, Valladolid, Valladolid", map.getData().toString());

        // with no patient left, the details go back to the list, which shows no patient
        patientDeletedFrom(activity, details.rootView.findViewById(R.id.btnUserDetailAppoiments));
        // Returning to the list happens asynchronously, so the test polls until the list fragment
        // is on top.
        Screens.await(() -> Screens.shown(activity) instanceof ListAppointmentsFragment);
        assertEquals(activity.getString(R.string.user_not_connected), text(Screens.shown(activity).getView(), R.id.nameUserListAppoiments));
    }

    @Test
    public void job3_bookingOffersAndHoldsTheFirstFreeSlot() throws Exception {
        DrawerActivity activity = Screens.drawer(ANA);
        NewAppointmentFragment offer = Screens.offer(activity);
        assertEquals("MEDICINA DE FAMILIA", text(offer.rootView, R.id.doctorTypeText));
        assertEquals(offer.appointment.formatTime(), text(offer.rootView, R.id.appointmentHourText));
        // The stored observation is URL-encoded: "CITA PREVIA:" plus the reason becomes
        // CITA%20PREVIA%3A plus the reason, with %20 for each space.
        assertEquals("CITA%20PREVIA%3AConsulta%20por%20enfermedad", AppState.Holder.instance.observations);
        assertEquals("P", AppState.Holder.instance.appointmentTypeCode);
        // held for Ana: the stand-in offers the next one
        String at = new SimpleDateFormat("yyyyMMdd-HHmm").format(offer.appointment.date);
        // Another CIP that asks for the first free slot at that same time must get a different
        // code, which shows the offered slot is held.
        assertTrue(!Screens.firstFree("BBLU750302002", "1701010101", at).equals(offer.appointment.appointmentCode));
    }

    @Test
    public void job4_confirmingBooksAndOpensTheNewAppointment() throws Exception {
        DrawerActivity activity = Screens.drawer(ANA);
        NewAppointmentFragment offer = Screens.offer(activity);
        // The code is saved before confirming so the details that open can be matched to this
        // slot.
        String code = offer.appointment.appointmentCode;
        offer.rootView.findViewById(R.id.confirmButton).performClick();
        Screens.press(Screens.awaitAlert(activity.getString(R.string.confirmVisitQuestion)), AlertDialog.BUTTON_POSITIVE);

        Screens.await(() -> Screens.shown(activity) instanceof AppointmentDetailsFragment);
        AppointmentDetailsFragment details = (AppointmentDetailsFragment) Screens.shown(activity);
        assertEquals(code, details.appointment.appointmentCode);
        // Once confirmed, the booked slot is labelled as an on-demand appointment rather than a
        // programmed one.
        assertEquals("Cita a demanda", text(details.rootView, R.id.appointmentType));
        JSONArray booked = Screens.get("ConsultaCitasPendientes?CIP=BBAN800115001").getJSONArray("Citas");
        // After the confirmation, the service lists two pending appointments for that CIP.
        assertEquals(2, booked.length());
    }

    @Test
    public void job5_administrativeRequestIsStoredAndBackToTheList() throws Exception {
        DrawerActivity activity = Screens.drawer(ANA);
        Screens.open(activity, R.id.nav_cita_area_administrativa);
        AppointmentSelectorPagerFragment pager = (AppointmentSelectorPagerFragment) Screens.shown(activity);
        // The administrative drawer entry opens the shared selector pager on page 1 instead of the
        // booking page.
        assertEquals(1, pager.viewPager.getCurrentItem());
        AdministrativeAppointmentFragment page = Screens.page(pager, AdministrativeAppointmentFragment.class);
        // The categories come from their own request, so the reason row is tapped only after they
        // have loaded.
        Screens.await(() -> page.categories != null);
        page.rootView.findViewById(R.id.reasonConsultingRow).performClick();
        Screens.choose("Cambio de médico");
        page.rootView.findViewById(R.id.searchButton).performClick();

        Screens.press(Screens.awaitAlert(activity.getString(R.string.administrativeAppointmentCorrect)), AlertDialog.BUTTON_POSITIVE);
        assertTrue(Screens.shown(activity) instanceof ListAppointmentsFragment);
        // The request is read back from the service by CIPA, under CitasAdministrativas, with the
        // chosen reason stored as MotivoConsulta.
        JSONArray tasks = Screens.get("ConsultaTareasPendientes?cipa=" + ANA).getJSONArray("CitasAdministrativas");
        assertEquals(1, tasks.length());
        assertEquals("Cambio de médico", tasks.getJSONObject(0).getString("MotivoConsulta"));

        // with no patient left, the selector goes back
        Screens.open(activity, R.id.nav_cita_area_administrativa);
        patientDeletedFrom(activity, Screens.shown(activity).getView().findViewById(R.id.btnUserSolicitudAppoiments));
        // Once the patient is gone, the selector must not stay on top.
        assertTrue(!(Screens.shown(activity) instanceof AppointmentSelectorPagerFragment));
    }

    @Test
    public void job6_otherAppointmentsShowSpecialistVisitsAndTasks() throws Exception {
        DrawerActivity activity = Screens.drawer(ANA);
        // The task is posted straight to InsertarTarea as JSON, so the other-appointments screen
        // has one task to list.
        HttpURLConnection post = (HttpURLConnection) new URL(Screens.BASE + "InsertarTarea").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"Cipa\":\"" + ANA + "\",\"CodigoMotivo\":\"01\",\"TextoMotivo\":\"Tarjeta sanitaria\",\"Telefono\":\"600111222\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // A 200 reply confirms the server took the task before the screen asks for it.
        assertEquals(200, post.getResponseCode());

        Screens.list(activity).rootView.findViewById(R.id.consultar_otras_citas).performClick();
        Screens.idle();
        OtherAppointmentsFragment other = (OtherAppointmentsFragment) Screens.shown(activity);
        // Both groups load asynchronously: the test waits for two specialist visits in group 0 and
        // the single posted task in group 1.
        Screens.await(() -> other.adapter.getChildrenCount(0) == 2 && other.adapter.getChildrenCount(1) == 1);
        View visit = other.adapter.getChildView(0, 0, false, null, other.appointmentsList);
        assertEquals("TRAUMATOLOGÍA", text(visit, R.id.apptsChildTitle));
        // isLastChild is true because the task is the only row in its group, and false for the
        // first of the two visits above.
        View task = other.adapter.getChildView(1, 0, true, null, other.appointmentsList);
        assertEquals("Tarjeta sanitaria", text(task, R.id.apptsChildTitle));

        // with no patient left, the screen shows none
        patientDeletedFrom(activity, other.rootView.findViewById(R.id.btnUserOtherAppoiments));
        OtherAppointmentsFragment none = (OtherAppointmentsFragment) Screens.shown(activity);
        // With no patient, the same fragment stays on screen and shows the not-connected text
        // instead of a name.
        assertEquals(activity.getString(R.string.user_not_connected), text(none.rootView, R.id.nameUserOtherAppoiments));
    }

    @Test
    public void job7_attendanceNoteIsWrittenAndOpenedAsPdf() throws Exception {
        // public folders under the external storage root, as on a device (the provider's external-path)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The Downloads folder is created so that writing the note does not fail for lack of a
        // directory.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // two patients' notes within a minute share a file name: each opened file holds just its own note
        for (String cipa : new String[]{ANA, "1000000002"}) {
            // Each pass calls drawer again, which resets the server and the state before that
            // patient's note is fetched.
            DrawerActivity activity = Screens.drawer(cipa);
            Screens.list(activity).rootView.findViewById(R.id.getjustificaenteMedico).performClick();
            // A one-element array lets the waiting lambda record the intent it finds, since
            // lambdas cannot assign local variables.
            Intent[] open = new Intent[1];
            Screens.await(() -> {
                // the storage permission request starts first
                for (Intent next; open[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; )
                    if (Intent.ACTION_VIEW.equals(next.getAction()))
                        open[0] = next;
                return open[0] != null;
            });
            // The PDF is handed over as a content URI under the app's provider authority, not as a
            // file path.
            assertEquals("application/pdf", open[0].getType());
            assertEquals("com.ellavia.provider", open[0].getData().getAuthority());

            String pdf;
            // The file name is the URI's last path segment, looked up in the same Downloads folder
            // the test created.
            File note = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), open[0].getData().getLastPathSegment());
            try (InputStream in = new FileInputStream(note)) {
                // ISO-8859-1 maps each byte to one char, so the binary PDF survives as a string
                // that can be searched.
                pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            }
            assertTrue(pdf.startsWith("%PDF"));
            assertTrue(pdf.contains("CIPA " + cipa));
            assertEquals(pdf.indexOf("%%EOF"), pdf.lastIndexOf("%%EOF"));
        }
    }
}
