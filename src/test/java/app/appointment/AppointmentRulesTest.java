/*
 * Tests the checks and error paths around booking with the same Screens helpers as
 * AppointmentJobsTest. Each test begins with Screens.drawer, fills the selector through its
 * dialogs and waits for a named alert or screen. Where only the server can show whether a slot is
 * held or released, the free helper asks for the first free slot under a different CIP and
 * compares codes. Server failures are forced through StandInServer's outage flag, which is always
 * cleared in a finally.
 */
package app.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ellavia.R;
import com.ellavia.activities.DrawerActivity;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dashboard.AppointmentDetailsFragment;
import app.dashboard.ListAppointmentsFragment;
import app.dashboard.NewAppointmentFragment;
import common.AppState;
import standin.StandInServer;

/**
 * The booking rules the jobs rest on: who may book, the date limits, reason 06, the same-professional
 * warning, the release of an offer, and the service's error codes turned into messages.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentRulesTest {

    @Test
    public void refusedPatientsGetTheirMessageAndGoBackHome() throws Exception {
        // Each entry pairs a seed CIPA with the name of its refusal string resource; the name is
        // resolved at run time rather than through an R id.
        String[][] refused = {{"1000000003", "mutualistas"}, {"1000000004", "pacientesDTC"}, {"1000000006", "notEnabledError"}};
        for (String[] patient : refused) {
            DrawerActivity activity = Screens.drawer(patient[0]);
            Screens.open(activity, R.id.nav_cita_previa_primaria);
            // A misspelt name makes getIdentifier return 0, and getString then throws, which fails
            // the test.
            int message = activity.getResources().getIdentifier(patient[1], "string", activity.getPackageName());
            Screens.press(Screens.awaitAlert(activity.getString(message)), AlertDialog.BUTTON_POSITIVE);
            // Pressing the alert's button finishes this activity and starts DrawerActivity again
            // with navigate set to "default".
            assertTrue(activity.isFinishing());
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(DrawerActivity.class.getName(), home.getComponent().getClassName());
            assertEquals("default", home.getStringExtra("navigate"));
        }
    }

    @Test
    public void searchDateMustBeFromNowToSixtyOneDaysOn() throws Exception {
        DrawerActivity activity = Screens.drawer(AppointmentJobsTest.ANA);
        AppointmentSelectorFragment page = Screens.booking(activity);
        Screens.fill(page, "ENFERMERIA", null, "Cura");
        // The day before today is tried first and must be refused with dateBeforeCurrent.
        Screens.searchFrom(page, -1);
        Screens.press(Screens.awaitAlert(activity.getString(R.string.dateBeforeCurrent)), AlertDialog.BUTTON_POSITIVE);
        // 62 days ahead must be refused with dateTooFar, and neither search leaves the selector.
        Screens.searchFrom(page, 62);
        Screens.awaitAlert(activity.getString(R.string.dateTooFar));
        assertTrue(Screens.shown(activity) instanceof AppointmentSelectorPagerFragment);
    }

    @Test
    public void reason06AsksForTextSentAsObservations() throws Exception {
        DrawerActivity activity = Screens.drawer(AppointmentJobsTest.ANA);
        AppointmentSelectorFragment page = Screens.booking(activity);
        Screens.fill(page, "MEDICINA DE FAMILIA", "No presencial (telefónica)", "Otros motivos");
        View other = page.rootView.findViewById(R.id.reasonConsultingother);
        // Choosing the other-reasons entry reveals the free-text input row.
        assertEquals(View.VISIBLE, other.getVisibility());
        ((TextView) other.findViewById(R.id.InputValue)).setText("Revisión tras bajar un 10% de peso");
        Screens.searchFrom(page, 1);
        Screens.await(() -> Screens.shown(activity) instanceof NewAppointmentFragment);
        // The text is URL-encoded as UTF-8 after the OTROS: prefix: the colon becomes %3A, ó
        // becomes %C3%B3, % becomes %25 and each space %20.
        assertEquals("OTROS%3ARevisi%C3%B3n%20tras%20bajar%20un%2010%25%20de%20peso", AppState.Holder.instance.observations);

        // a non-presential visit asks its own question, and is booked with the text
        Screens.shown(activity).getView().findViewById(R.id.confirmButton).performClick();
        // A non-presential visit asks confirmVisitNoPresentialQuestion in place of the in-person
        // question.
        Screens.press(Screens.awaitAlert(activity.getString(R.string.confirmVisitNoPresentialQuestion)), AlertDialog.BUTTON_POSITIVE);
        Screens.await(() -> Screens.shown(activity) instanceof AppointmentDetailsFragment);
    }

    @Test
    public void sameProfessionalOnDemandIsWarnedAndNotSearched() throws Exception {
        DrawerActivity activity = Screens.drawer("1000000002");
        AppointmentSelectorFragment page = Screens.booking(activity);
        Screens.fill(page, "MEDICINA DE FAMILIA", "Presencial en el centro", "Consulta por enfermedad");
        Screens.searchFrom(page, 1);
        // The expected text is the sameProfessional resource formatted with the professional's
        // name.
        Screens.awaitAlert(String.format(activity.getString(R.string.sameProfessional), "MEDICINA DE FAMILIA"));
        assertTrue(Screens.shown(activity) instanceof AppointmentSelectorPagerFragment);
    }

    @Test
    public void repeatAndAFarOfferReleaseTheSlot() throws Exception {
        DrawerActivity activity = Screens.drawer(AppointmentJobsTest.ANA);
        NewAppointmentFragment offer = Screens.offer(activity);
        String code = offer.appointment.appointmentCode;
        // The code and time are saved before repeating so that the slot's release can be checked
        // afterwards.
        String at = new SimpleDateFormat("yyyyMMdd-HHmm").format(offer.appointment.date);
        offer.rootView.findViewById(R.id.repeatButton).performClick();
        Screens.idle();
        assertTrue(Screens.shown(activity) instanceof AppointmentSelectorPagerFragment);
        // The wait ends once another CIP asking from that time gets the same code, which means the
        // repeat released the slot.
        Screens.await(() -> code.equals(free("1701010101", at)));
        // the released offer is no booked appointment: the list shows the list, not its details
        Screens.list(activity);
        assertTrue(Screens.shown(activity) instanceof ListAppointmentsFragment);

        // the midwife's first slot is 63 days on: offered, refused with a message, released
        activity = Screens.drawer(AppointmentJobsTest.ANA);
        // firstFree holds the slot it returns, so the code is read and then released at once,
        // leaving that same slot first for the app's search.
        String far = Screens.firstFree("BBLU750302002", "1701090101", "");
        Screens.get("LiberaCita?CIP=BBLU750302002&Cod_Cita=" + far);
        AppointmentSelectorFragment page = Screens.booking(activity);
        Screens.fill(page, "MATRONA", null, "Control de embarazo");
        Screens.searchFrom(page, 1);
        Screens.awaitAlert(activity.getString(R.string.dateAppointmentTooFar));
        // After the too-far message, the wait ends when that slot is first free again, which means
        // the app released its offer.
        Screens.await(() -> far.equals(free("1701090101", "")));
    }

    @Test
    public void serviceErrorCodesBecomeMessages() throws Exception {
        // "7", no free slot: the service's text, then the administrative tab
        DrawerActivity activity = Screens.drawer(AppointmentJobsTest.ANA);
        AppointmentSelectorFragment page = Screens.booking(activity);
        // With no type and no reason given, fill only waits for the reasons to load and picks
        // none.
        Screens.fill(page, "PEDIATRIA", null, null);
        Screens.searchFrom(page, 1);
        AlertDialog none = Screens.awaitAlert("No hay citas libres con este profesional a partir de la fecha indicada."
                + " Puede solicitar cita a través del área administrativa.");
        Screens.press(none, AlertDialog.BUTTON_POSITIVE);
        // The positive button of the no-slot alert switches the pager to page 1.
        assertEquals(1, ((AppointmentSelectorPagerFragment) Screens.shown(activity)).viewPager.getCurrentItem());

        // an administrative request without a phone is not sent
        activity = Screens.drawer("1000000005");
        Screens.open(activity, R.id.nav_cita_area_administrativa);
        AdministrativeAppointmentFragment admin = Screens.page((AppointmentSelectorPagerFragment) Screens.shown(activity),
                AdministrativeAppointmentFragment.class);
        Screens.await(() -> admin.categories != null);
        // Search is tapped with no reason chosen; for this patient the phone alert appears and the
        // request is not sent.
        admin.rootView.findViewById(R.id.searchButton).performClick();
        Screens.awaitAlert(activity.getString(R.string.administrativeAppointmentNoTelefone));

        // the professionals failing (HTTP 500, twice): the alert, and the professional row asks again
        activity = Screens.drawer(AppointmentJobsTest.ANA);
        // The outage covers only the professionals request made while the booking page opens.
        StandInServer.shared().outage = "ConsultaProfesionales";
        try {
            page = Screens.booking(activity);
        } finally {
            StandInServer.shared().outage = null;
        }
        Screens.awaitAlert(activity.getString(R.string.conectionAppointmentError));
        page.rootView.findViewById(R.id.professionalRow).performClick();
        // page is reassigned above, so a final copy is needed for the lambda; tapping the row asks
        // again once the outage is cleared.
        AppointmentSelectorFragment asked = page;
        Screens.await(() -> asked.professionals.size() > 0);
    }

    /** The first free slot of that professional for another patient, Luis (each call holds it for him). */
    static String free(String cias, String at) {
        try {
            return Screens.firstFree("BBLU750302002", cias, at);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
