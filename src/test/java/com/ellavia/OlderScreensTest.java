/*
 * Robolectric tests that start each older screen directly, either an activity from an intent or a
 * fragment added to a bare FragmentActivity, against StandInServer reached over HTTP at the app's
 * health service base URL. Shared state lives in the CPManager singleton and in the
 * PatientsHandler patient cache, so setUp resets the server and clears every CPManager selection
 * before each test. Replies arrive from background threads, so tests poll with await and reach
 * alerts through shownDialog and press. offerSlot and get call the server directly, either to hold
 * a slot or to read pending appointments, so the server's state can be checked apart from the
 * screens.
 */
package com.ellavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ellavia.activities.AppointmentDetailsActivity;
import com.ellavia.activities.AppointmentSelectorActivity;
import com.ellavia.activities.LocationDetailActivity;
import com.ellavia.activities.NewAppointmentActivity;
import com.ellavia.activities.NewCIPActivity;
import com.ellavia.common.CPManager;
import com.ellavia.common.Utils;
import com.ellavia.datamodel.Patient;
import com.ellavia.datamodel.PatientIdField;
import com.ellavia.datamodel.PatientVisit;
import com.ellavia.fragments.ListAppointmentsFragment;
import com.ellavia.fragments.LocationSearchFragment;
import com.ellavia.fragments.UserSelectionFragment;
import com.ellavia.handlers.PatientsHandler;
import com.normeno.chocolib.widget.InverseSquareView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The older screens, each started directly (an activity by an intent, a fragment in a FragmentActivity),
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /** A seed patient of centre 1701 with one appointment (nurse, in three days). */
    private static final String ANA = "{\"CIP\":\"BBAN800115001\",\"CIPA\":\"1000000001\",\"Nombre\":\"Ana\","
            + "\"Apellido1\":\"García\",\"Apellido2\":\"López\",\"FechaNacimiento\":\"19800115\","
            + "\"CodigoCentro\":\"1701\",\"Centro_Cita_Previa\":\"0\"}";
    /**
     * A second seed patient, of another centre, used so the patient list has two cards.
     */
    private static final String LUIS = "{\"CIP\":\"BBLU750302002\",\"CIPA\":\"1000000002\",\"Nombre\":\"Luis\","
            + "\"Apellido1\":\"Martín\",\"Apellido2\":\"Sanz\",\"FechaNacimiento\":\"19750302\","
            + "\"CodigoCentro\":\"1702\",\"Centro_Cita_Previa\":\"0\"}";
    /**
     * Sent as CIAS in offerSlot's request, together with category 06 and centre 1701.
     */
    private static final String NURSE_CIAS = "1701060101";

    private Context context;
    /**
     * Health service base URL read from resources; get prefixes every request path with it.
     */
    private String base;
    /**
     * The first seed patient, parsed anew for each test and used as the logged or cached patient.
     */
    private Patient ana;

    @Before
    public void setUp() throws Exception {
        // The server instance is shared by all tests, so it is reset before each one.
        StandInServer.shared().reset();
        context = RuntimeEnvironment.getApplication();
        base = context.getString(R.string.health_service_base_url);
        ana = Patient.patientFromJsonObject(new JSONObject(ANA));
        // Clears any loading indicator left over from an earlier test.
        Utils.hideLoading();
        // CPManager is a process-wide singleton. Each selection is set to null so that no test
        // starts with an earlier test's patient, appointments or choices.
        CPManager.getInstance().setLoggedPatient(null);
        CPManager.getInstance().setAppointments(null);
        CPManager.getInstance().setProposedAppointment(null);
        CPManager.getInstance().setSelectedAppointment(null);
        CPManager.getInstance().setSelectedMedicalCenter(null);
    }

    @Test
    public void newCipFormIdentifiesThePatientAndSavesIt() {
        NewCIPActivity activity = Robolectric.buildActivity(NewCIPActivity.class).setup().get();
        LinearLayout inputs = activity.findViewById(R.id.NewCipInputsContainer);
        // The identification fields are fetched in the background. The form holds two inputs once
        // they arrive, filled here as CIPA and then birth date.
        await(() -> inputs.getChildCount() == 2);
        ((EditText) inputs.getChildAt(0).findViewById(R.id.InputValue)).setText("1000000001");
        ((EditText) inputs.getChildAt(1).findViewById(R.id.InputValue)).setText("15/01/1980");

        activity.findViewById(R.id.loginButton).performClick();
        press(shownDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(activity.isFinishing());
        // Result code 11 is the form's success result. The found patient becomes the logged one
        // and is the only cached entry.
        assertEquals(11, shadowOf(activity).getResultCode());
        assertEquals("BBAN800115001", CPManager.getInstance().getLoggedPatient().getCip());
        assertEquals(1, PatientsHandler.cachedPatientsLength(context));
    }

    @Test
    public void newCipFormWarnsWhenNoPatientMatches() {
        NewCIPActivity activity = Robolectric.buildActivity(NewCIPActivity.class).setup().get();
        LinearLayout inputs = activity.findViewById(R.id.NewCipInputsContainer);
        await(() -> inputs.getChildCount() == 2);
        ((EditText) inputs.getChildAt(0).findViewById(R.id.InputValue)).setText("1000000001");
        ((EditText) inputs.getChildAt(1).findViewById(R.id.InputValue)).setText("01/01/1990");

        activity.findViewById(R.id.loginButton).performClick();

        // A birth date that does not match gives no patient, so the wrong-credentials alert shows,
        // the form stays open and nothing is cached.
        assertEquals(activity.getString(R.string.wrongCredentialsError),
                shadowOf(shownDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertEquals(0, PatientsHandler.cachedPatientsLength(context));
    }

    @Test
    public void newCipFormWithoutItsFieldsClosesOnLogin() throws Exception {
        // When the fields request fails, an error alert shows at start. After it is dismissed,
        // login with no inputs shows another alert, and confirming that alert closes the activity.
        StandInServer.shared().outage = "ConsultaCamposIdentificacionPaciente";
        NewCIPActivity activity = Robolectric.buildActivity(NewCIPActivity.class).setup().get();
        press(shownDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        activity.findViewById(R.id.loginButton).performClick();
        press(shownDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(activity.isFinishing());
    }

    @Test
    public void patientListShowsTheSavedPatientsAndIdentifiesTheTappedOne() throws Exception {
        // Two patients and two identification fields are put into the cache that
        // UserSelectionFragment reads.
        PatientsHandler.savePatientIntoCache(context, ana);
        PatientsHandler.savePatientIntoCache(context, Patient.patientFromJsonObject(new JSONObject(LUIS)));
        PatientsHandler.saveFieldsIntoCache(context, Arrays.asList(
                PatientIdField.patientIdFieldFromJsonObject(new JSONObject("{\"Id_campo\":\"CIPA\",\"Nombre_campo\":\"CIPA\"}")),
                PatientIdField.patientIdFieldFromJsonObject(new JSONObject("{\"Id_campo\":\"FechaNacimiento\",\"Nombre_campo\":\"Fecha\"}"))));
        UserSelectionFragment fragment = new UserSelectionFragment();
        AtomicInteger shown = new AtomicInteger();
        // The dashboard handler records the int it is called with; the await below waits for it to
        // be 1.
        fragment.setDashboardEventHandler(shown::set);
        host(fragment);

        ViewPager pager = fragment.getView().findViewById(R.id.user_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The child fragment at the pager's current position is the card on screen. Its name is
        // read before the click, so the test does not depend on which patient comes first.
        Fragment card = fragment.getChildFragmentManager().getFragments().get(pager.getCurrentItem());
        String name = ((TextView) card.getView().findViewById(R.id.nameText)).getText().toString();
        card.getView().performClick();
        await(() -> shown.get() == 1);

        // Tapping a card must make that same patient the logged one.
        assertEquals(name, CPManager.getInstance().getLoggedPatient().getFullName());
    }

    @Test
    public void patientListKeepsItsCardsWhenRecreated() {
        PatientsHandler.savePatientIntoCache(context, ana);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment at once, and idling lets its child cards attach before the
        // activity is recreated.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserSelectionFragment()).commitNow();
        ShadowLooper.idleMainLooper();

        controller.recreate();
        ShadowLooper.idleMainLooper();

        // After recreate, the fragment and its child card are restored by the fragment managers,
        // and the card must still show the cached patient's name.
        Fragment restored = controller.get().getSupportFragmentManager().getFragments().get(0);
        Fragment card = restored.getChildFragmentManager().getFragments().get(0);
        assertEquals(ana.getFullName(), ((TextView) card.getView().findViewById(R.id.nameText)).getText().toString());
    }

    @Test
    public void centreSearchListsTheMatchesAndOpensTheDetailWithTheEmergencyNumber() {
        LocationSearchFragment fragment = new LocationSearchFragment();
        FragmentActivity host = host(fragment);
        View root = fragment.getView();
        ((EditText) root.findViewById(R.id.searchEditText)).setText("parquesol");
        // The search text goes to the server, which returns exactly one centre.
        root.findViewById(R.id.searchButton).performClick();
        ListView list = root.findViewById(R.id.centres_list);
        await(() -> list.getAdapter().getCount() == 1);
        // One more idle so the ListView lays out its row before getChildAt reads it.
        ShadowLooper.idleMainLooper();
        assertEquals("CENTRO DE SALUD PARQUESOL", ((TextView) list.getChildAt(0).findViewById(R.id.centerName)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The row click starts LocationDetailActivity. The recorded intent is reused to build the
        // detail screen so it gets the same extras.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(LocationDetailActivity.class.getName(), opened.getComponent().getClassName());
        LocationDetailActivity detail = Robolectric.buildActivity(LocationDetailActivity.class, opened).setup().get();

        assertEquals("Calle Hernando de Acuña 4 - Valladolid", ((TextView) detail.findViewById(R.id.centerAddress)).getText().toString());
        Button emergency = detail.findViewById(R.id.emergencyCallButton);
        // The centre's emergency number becomes the button's text, and the button is enabled.
        assertEquals("983000112", emergency.getText().toString());
        assertTrue(emergency.isEnabled());
    }

    @Test
    public void appointmentListShowsTheAppointmentsAndCancelsTheSelectedOne() {
        CPManager.getInstance().setLoggedPatient(ana);
        ListAppointmentsFragment fragment = new ListAppointmentsFragment();
        host(fragment);
        View root = fragment.getView();
        ListView list = root.findViewById(R.id.appointments_list);
        await(() -> list.getAdapter().getCount() == 1);
        ShadowLooper.idleMainLooper();
        // The seed patient's single appointment row shows the professional's name as surname, then
        // given name.
        assertEquals("Ortega, Pablo", ((TextView) list.getChildAt(0).findViewById(R.id.doctorNameText)).getText().toString());

        // Entering delete mode shows a checkbox on each row; idling lets the rows redraw before
        // the checkbox is clicked.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_appointments));
        ShadowLooper.idleMainLooper();
        ((CheckBox) list.getChildAt(0).findViewById(R.id.appointmentDeleteCheckbox)).performClick();
        root.findViewById(R.id.accept_delete_appointments_button).performClick();
        press(shownDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // Cancelling goes through the server, so the test waits until both the CPManager list and
        // the adapter are empty; the list's empty view then shows.
        await(() -> CPManager.getInstance().emptyAppointments() && list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, root.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void appointmentListShowsItsButtonsWhenTheLoadFails() throws Exception {
        CPManager.getInstance().setLoggedPatient(ana);
        // The outage makes the pending-appointments request fail. After its error alert is
        // dismissed, the add button must still be visible.
        StandInServer.shared().outage = "ConsultaCitasPendientes";
        ListAppointmentsFragment fragment = new ListAppointmentsFragment();
        host(fragment);
        press(shownDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.add_appointment).getVisibility());
    }

    @Test
    public void appointmentListWithNoPatientOpensABookingThatCloses() {
        ListAppointmentsFragment fragment = new ListAppointmentsFragment();
        FragmentActivity host = host(fragment);
        View root = fragment.getView();
        // With no logged patient, the name header shows the not-connected text.
        assertEquals(context.getString(R.string.user_not_connected),
                ((TextView) root.findViewById(R.id.nameUserListAppoiments)).getText().toString());

        root.findViewById(R.id.add_appointment).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();

        // The booking screen, started without a patient, finishes during its own setup.
        assertTrue(Robolectric.buildActivity(AppointmentSelectorActivity.class, opened).setup().get().isFinishing());
    }

    @Test
    public void appointmentDetailsShowTheVisitAndItsCentre() throws Exception {
        CPManager.getInstance().setLoggedPatient(ana);
        // offerSlot holds a real slot on the server, so the details screen has a visit to show.
        CPManager.getInstance().setSelectedAppointment(offerSlot());
        AppointmentDetailsActivity activity = Robolectric.buildActivity(AppointmentDetailsActivity.class).setup().get();

        assertEquals("Ortega, Pablo", ((TextView) activity.findViewById(R.id.doctorNameText)).getText().toString());
        assertEquals("CONSULTA 7", ((TextView) activity.findViewById(R.id.roomText)).getText().toString());
        Button phone = activity.findViewById(R.id.phoneCallButton);
        // The phone number comes from a later request for the centre, so the test waits for it
        // instead of reading it at once.
        await(() -> "983000101".equals(phone.getText().toString()));
        assertEquals("Calle Hernando de Acuña 4", ((TextView) activity.findViewById(R.id.centerAddressText)).getText().toString());
    }

    @Test
    public void bookingFindsTheNearestSlotForTheChosenProfessionalAndDay() {
        CPManager.getInstance().setLoggedPatient(ana);
        // An empty, non-null appointment list is set before the booking screen starts.
        CPManager.getInstance().setAppointments(new ArrayList<PatientVisit>());
        AppointmentSelectorActivity activity = Robolectric.buildActivity(AppointmentSelectorActivity.class).setup().get();

        activity.findViewById(R.id.professionalRow).performClick();
        AlertDialog professionals = shownDialog();
        // Finds the position of the nurse entry by its label; nurse stays -1 if the label is not
        // listed.
        int nurse = -1;
        for (int i = 0; i < professionals.getListView().getCount(); i++) {
            if ("ENFERMERIA".equals(professionals.getListView().getItemAtPosition(i))) {
                nurse = i;
            }
        }
        shadowOf(professionals).clickOnItem(nurse);
        activity.findViewById(R.id.dateRow).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The date row opens a DatePickerDialog, which is set to tomorrow and then confirmed.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        press(date.getButton(DialogInterface.BUTTON_POSITIVE));
        activity.findViewById(R.id.searchButton).performClick();

        // The search stores its result as the proposed appointment. That visit must be for
        // category 06, fall no earlier than the start of the chosen day, and open
        // NewAppointmentActivity.
        await(() -> CPManager.getInstance().getProposedAppointment() != null);
        PatientVisit offered = CPManager.getInstance().getProposedAppointment();
        assertEquals("06", offered.getDoctor().getCategoryCode());
        assertFalse(offered.getDate().before(tomorrowAtMidnight(tomorrow)));
        assertEquals(NewAppointmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bookingListsTheProfessionalsOnATapAfterTheirRequestFailed() throws Exception {
        CPManager.getInstance().setLoggedPatient(ana);
        CPManager.getInstance().setAppointments(new ArrayList<PatientVisit>());
        // The professionals request fails during start. Once the outage is cleared, tapping the
        // row must request the list again and show it.
        StandInServer.shared().outage = "ConsultaProfesionales";
        AppointmentSelectorActivity activity = Robolectric.buildActivity(AppointmentSelectorActivity.class).setup().get();
        press(shownDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        StandInServer.shared().outage = null;

        activity.findViewById(R.id.professionalRow).performClick();

        assertTrue(shownDialog().getListView().getCount() > 0);
    }

    @Test
    public void inverseSquareViewTakesTheGreaterSide() {
        InverseSquareView view = new InverseSquareView(context);
        view.addView(new View(context), new RelativeLayout.LayoutParams(200, 200));

        // The child asks for 200 by 200 while the width spec is exactly 100 and the height is at
        // most 300. The view still measures 200 by 200, the child's larger side, instead of the
        // exact width of 100.
        view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));

        assertEquals(200, view.getMeasuredWidth());
        assertEquals(200, view.getMeasuredHeight());
    }

    @Test
    public void newAppointmentConfirmsTheProposedSlot() throws Exception {
        PatientVisit offered = offerSlot();
        CPManager.getInstance().setLoggedPatient(ana);
        CPManager.getInstance().setProposedAppointment(offered);
        NewAppointmentActivity activity = Robolectric.buildActivity(NewAppointmentActivity.class).setup().get();
        assertEquals("Ortega, Pablo", ((TextView) activity.findViewById(R.id.doctorNameText)).getText().toString());

        activity.findViewById(R.id.confirmButton).performClick();
        press(shownDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming books the slot in the background; the activity then finishes with result 21.
        await(activity::isFinishing);

        assertEquals(21, shadowOf(activity).getResultCode());
        // The server's pending appointments for the seed patient must now include the confirmed
        // slot's code.
        assertTrue(get("EllaViaMovil.svc/ConsultaCitasPendientes?CIP=BBAN800115001&Cod_Centro=1701&Cod_Comunidad=SACYL")
                .contains(offered.getCode()));
    }

    @Test
    public void newAppointmentReleasesTheProposedSlot() throws Exception {
        PatientVisit offered = offerSlot();
        CPManager.getInstance().setLoggedPatient(ana);
        CPManager.getInstance().setProposedAppointment(offered);
        NewAppointmentActivity activity = Robolectric.buildActivity(NewAppointmentActivity.class).setup().get();

        // Repeat releases the held slot and finishes at once with result 20.
        activity.findViewById(R.id.repeatButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(20, shadowOf(activity).getResultCode());
        // once released, the same slot is offered again
        await(() -> offered.getCode().equals(offerSlotQuietly().getCode()));
    }

    // ---- helpers ----

    private FragmentActivity host(Fragment fragment) {
        // Adds the fragment to a bare FragmentActivity's content view at once, then idles so that
        // posted work runs before the test reads any views.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A dialog's button: its click reaches the listener through the main looper. */
    private static void press(Button button) {
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The alert that is showing (not the loading dialog). */
    private static AlertDialog shownDialog() {
        // Polls until the newest dialog is a showing AlertDialog. ProgressDialog extends
        // AlertDialog, so it has to be excluded by name.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
        });
        // Read again after await, since await only shows that the latest dialog had the right
        // kind.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The stand-in's first free slot of the nurse of centre 1701 from tomorrow on, held for Ana. */
    private PatientVisit offerSlot() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The start of the search is tomorrow as eight digits (yyyyMMdd) followed by -0000.
        String from = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(tomorrow.getTime()) + "-0000";
        // Asking for the first available slot holds it on the server; the reply's Cita object
        // becomes the visit.
        JSONObject reply = new JSONObject(get("EllaViaMovil.svc/ConsultaPrimeraCitaDisponible?CIP=BBAN800115001&Cod_Categoria=06&CIAS="
                + NURSE_CIAS + "&TipoCita=R&Fecha_Hora=" + from + "&Cod_Centro=1701&Cod_Comunidad=SACYL&Observaciones=&Actividad="));
        return PatientVisit.patientVisitFromJsonObject(reply.getJSONObject("Cita"));
    }

    private PatientVisit offerSlotQuietly() {
        try {
            return offerSlot();
        } catch (Exception e) {
            // Wraps the checked exception so that offerSlot can be called inside a
            // BooleanSupplier.
            throw new AssertionError(e);
        }
    }

    private String get(String path) throws Exception {
        try (InputStream in = new URL(base + path).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes Scanner return the whole body as one token. An empty body has
            // no token, so next throws.
            return s.useDelimiter("\\A").next();
        }
    }

    private static java.util.Date tomorrowAtMidnight(Calendar tomorrow) {
        // Cloned so the caller's Calendar keeps its time of day.
        Calendar c = (Calendar) tomorrow.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Runs the main looper until done holds (replies arrive from the background threads). */
    private static void await(BooleanSupplier done) {
        // At most 500 rounds with a 10 ms sleep each, so about five seconds plus idling time
        // before the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling before each check runs the callbacks that background replies posted to the
            // main looper.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
