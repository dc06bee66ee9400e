package app.appointment;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ellavia.R;
import com.ellavia.activities.DrawerActivity;
import com.google.android.material.navigation.NavigationView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.dashboard.ListAppointmentsFragment;
import app.dashboard.NewAppointmentFragment;
import app.health.model.PatientData;
import common.AppState;
import common.DialogUtils;
import standin.StandInServer;

/**
 * What the appointment tests share: a seed patient chosen in DrawerActivity, the drawer's entries,
 * waiting for the stand-in's replies, and the dialogs the screens open.
 */
final class Screens {

    static final String BASE = "http://localhost:" + StandInServer.DEFAULT_PORT + "/EllaViaMovil.svc/";

    /** A fresh stand-in and state, the seed patient of that CIPA as the current one, the drawer open on home. */
    static DrawerActivity drawer(String cipa) throws Exception {
        StandInServer.shared().reset();
        DialogUtils.hideLoading();
        AppState state = AppState.Holder.instance;
        state.patient = patient(cipa);
        state.appointment = null;
        state.pendingAppointment = null;
        state.appointments = null;
        state.observations = null;
        state.appointmentTypeCode = "";
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        idle();
        return activity;
    }

    static PatientData patient(String cipa) throws Exception {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/seed.json");
        JSONArray patients = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("patients");
        for (int i = 0; i < patients.length(); i++) {
            if (patients.getJSONObject(i).getString("CIPA").equals(cipa))
                return PatientData.fromJson(patients.getJSONObject(i));
        }
        throw new IllegalArgumentException(cipa);
    }

    /** Picks the drawer entry as the user does. */
    static void open(DrawerActivity activity, int navId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(navId));
        idle();
    }

    static Fragment shown(DrawerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_drawer);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads). */
    static void await(BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 600 && !met; i++) {
            idle();
            Thread.sleep(10);
            met = done.getAsBoolean();
        }
        idle();
        assertTrue(met);
    }

    /** The latest alert (no loading dialog) on screen that passes the test, or null. */
    static AlertDialog showing(Predicate<AlertDialog> test) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                    && test.test((AlertDialog) dialog))
                return (AlertDialog) dialog;
        }
        return null;
    }

    /** The alert showing that text, once it shows. */
    static AlertDialog awaitAlert(String message) throws InterruptedException {
        await(() -> showing(d -> message.equals(message(d))) != null);
        return showing(d -> message.equals(message(d)));
    }

    static String message(AlertDialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** In the latest single-choice dialog, taps the item with that label (ignoring case). */
    static void choose(String label) {
        AlertDialog dialog = showing(d -> d.getListView() != null);
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equalsIgnoreCase(label)) {
                dialog.getListView().performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** Sets the date picker the date row opened to today plus that many days and accepts it. */
    static void pickDate(int daysAhead) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Drawer -> list, waiting for the list's request. */
    static ListAppointmentsFragment list(DrawerActivity activity) throws Exception {
        open(activity, R.id.nav_cita_previa_primaria);
        ListAppointmentsFragment list = (ListAppointmentsFragment) shown(activity);
        await(() -> list.addButton.getVisibility() == View.VISIBLE);
        return list;
    }

    /** Drawer -> list -> "add": the booking page of the selector, with its professionals loaded. */
    static AppointmentSelectorFragment booking(DrawerActivity activity) throws Exception {
        list(activity).addButton.performClick();
        idle();
        AppointmentSelectorPagerFragment pager = (AppointmentSelectorPagerFragment) shown(activity);
        AppointmentSelectorFragment page = page(pager, AppointmentSelectorFragment.class);
        await(() -> !page.loading);
        return page;
    }

    /** The selector's page of that class. */
    static <T extends Fragment> T page(AppointmentSelectorPagerFragment pager, Class<T> type) {
        for (Fragment page : pager.getChildFragmentManager().getFragments())
            if (type.isInstance(page))
                return type.cast(page);
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Picks professional, type (null: none asked) and reason (null: the one reason is taken) in their dialogs. */
    static void fill(AppointmentSelectorFragment page, String professional, String type, String reason) throws Exception {
        page.rootView.findViewById(R.id.professionalRow).performClick();
        choose(professional);
        if (type != null) {
            page.rootView.findViewById(R.id.tipoCitaRow).performClick();
            choose(type);
        }
        await(() -> page.reasons != null);
        if (reason != null) {
            page.rootView.findViewById(R.id.reasonConsultingRow).performClick();
            choose(reason);
        }
    }

    /** Picks the date that many days on and taps search. */
    static void searchFrom(AppointmentSelectorFragment page, int daysAhead) {
        page.rootView.findViewById(R.id.dateRow).performClick();
        pickDate(daysAhead);
        page.rootView.findViewById(R.id.searchButton).performClick();
        idle();
    }

    /** Ana's first offer with the family doctor, in person, from tomorrow. */
    static NewAppointmentFragment offer(DrawerActivity activity) throws Exception {
        AppointmentSelectorFragment page = booking(activity);
        fill(page, "MEDICINA DE FAMILIA", "Presencial en el centro", "Consulta por enfermedad");
        searchFrom(page, 1);
        await(() -> shown(activity) instanceof NewAppointmentFragment);
        return (NewAppointmentFragment) shown(activity);
    }

    /** The code of the first free slot the stand-in offers (and holds) at or after that time ("" = now). */
    static String firstFree(String cip, String cias, String at) throws Exception {
        return get("ConsultaPrimeraCitaDisponible?CIP=" + cip + "&CIAS=" + cias + "&Fecha_Hora=" + at)
                .getJSONObject("Cita").getString("Cod_Cita");
    }

    /** The test's own call to the stand-in (a GET on the service), its reply as JSON. */
    static JSONObject get(String pathAndQuery) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + pathAndQuery).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
