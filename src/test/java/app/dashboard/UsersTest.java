/*
 * Tests the patient screens DrawerActivity hosts: the list of saved patients with its pager of
 * cards (UserSelectionFragment), the add form (NewCipFragment), and the select, modify and delete
 * actions, against StandInServer's health service and the AuroManager SDK. Saved patients are JSON
 * strings in the "PatientPrefs" preferences keyed by CIPA; save() writes them from the server's
 * seed, so the screens read what the app itself would store. start() resets the server, AppState
 * and the SDK's listeners and registers the device before building the activity, and stop() clears
 * the singletons so nothing leaks into the next test. Every wait goes through await, which idles
 * the main looper until the condition holds.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.health.model.PatientData;
import app.network.ProgressDialogHelper;
import com.ellavia.R;
import com.ellavia.activities.DrawerActivity;
import com.google.gson.JsonElement;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import common.AppState;
import common.DialogUtils;
import donation.DonationFragment;
import es.fenmerio.mobile.sdk.auro.AuroManager;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;
import storage.SecureStorage;

/** The patients screens as DrawerActivity hosts them, against the stand-in (health service and SDK). */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /**
     * CIPA values of seed patients; each must exist in the seed's patients array or seedPatient
     * fails.
     */
    static final String ANA = "1000000001";      // SNS card, has a phone
    static final String CARMEN = "1000000003";   // mutualist, no SNS code
    static final String JORGE = "1000000004";    // DTC card

    StandInServer server;
    AuroManager manager;
    /**
     * Kept besides the activity so a test can recreate it and take the new instance.
     */
    ActivityController<DrawerActivity> controller;
    DrawerActivity activity;

    @Before
    public void start() throws Exception {
        server = StandInServer.shared();
        // The server is reset before the device registers, so the registration lands in the fresh
        // state.
        server.reset();
        AppState state = AppState.Holder.instance;
        state.patient = null;
        state.pendingFragment = null;
        state.selectedIndex = 0;
        manager = AuroManager.getInstance();
        // Listeners left by an earlier test's fragments are dropped so SDK replies reach only this
        // test's screens.
        manager.fragmentListeners.clear();
        manager.activityListeners.clear();
        // the splash screen registers the device with the SDK's server before the drawer opens
        manager.registerDevice(new HashMap<>());
        // The device uuid is written to SecureStorage only when the SDK's reply is handled;
        // deviceUuid and the registration helper read it later.
        await(() -> SecureStorage.Holder.INSTANCE.getString("auro_device_uuid") != null);
        controller = Robolectric.buildActivity(DrawerActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        // The AppState, progress dialog and SDK singletons would otherwise keep this test's
        // patient, pending screen and dialogs for the next one.
        AppState.Holder.instance.patient = null;
        AppState.Holder.instance.pendingFragment = null;
        DialogUtils.hideLoading();
        ProgressDialogHelper.dialog = null;
        manager.fragmentListeners.clear();
        SecureStorage.Holder.INSTANCE.preferences = null;
    }

    @Test
    public void savedPatientsShowOneCardEachAndNoneOpensTheAddForm() throws Exception {
        save(ANA);
        save(JORGE);
        UserSelectionFragment users = openUsers();
        // Two saved patients give two cards, the empty view is gone and the select button shows.
        assertEquals(2, users.mPager.getAdapter().getCount());
        assertEquals(View.GONE, users.rootView.findViewById(R.id.empty).getVisibility());
        assertEquals(View.VISIBLE, users.button.getVisibility());

        // With every patient removed, navigating to the list moves on to the add form; the list
        // found by lastUsers has no cards, shows its empty view and hides both buttons.
        prefs().edit().clear().commit();
        activity.navigateTo(R.id.nav_usuarios);
        await(() -> shown() instanceof NewCipFragment);
        UserSelectionFragment empty = lastUsers();
        assertEquals(0, empty.mPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.rootView.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, empty.button.getVisibility());
        assertEquals(View.GONE, empty.modifyButton.getVisibility());
    }

    @Test
    public void cardShowsThePatientAndTheQrOfTheServicesCode() throws Exception {
        save(ANA);
        View page = page(openUsers(), ANA);
        ImageView qr = page.findViewById(R.id.barCode);
        await(() -> qr.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Decodes the card's QR image with ZXing from its ARGB pixels; the content joins the CIPA,
        // the SNS code and the birth date, and the image is 400 pixels wide.
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("CIPA:1000000001;SNS:BBBBBBBBQR648597;FN:19800115", code);
        assertEquals(400, bitmap.getWidth());
        // The view with id cipText shows the birth date 19800115 as 15/01/1980.
        assertEquals("15/01/1980", text(page, R.id.cipText));
        assertTrue(text(page, R.id.nameText).contains("Ana"));
        assertEquals(ANA, text(page, R.id.cipaBarCode));
        assertEquals("BBBBBBBBQR648597", text(page, R.id.codeSNSBarCode));
        assertEquals(View.VISIBLE, page.findViewById(R.id.textVirtual).getVisibility());
        assertEquals(R.drawable.tarjeta_sanitaria_sacyl, cardImage(page));
    }

    @Test
    public void theCardsShowingWhenTheSystemRecreatesTheDrawerComeBackToHome() throws Exception {
        save(ANA);
        page(openUsers(), ANA);
        // Recreating the drawer while a card is showing must bring the home screen back, not the
        // list.
        controller.recreate();
        activity = controller.get();
        await(() -> shown() instanceof MainDashboardFragment);
    }

    @Test
    public void cardImageFollowsThePatientTypeAndAFailedCodeHidesTheQrRows() throws Exception {
        save(JORGE);
        save(CARMEN);
        JSONObject unknown = seedPatient(ANA);
        // A copy of ANA with identifiers the service does not know, stored under its own key so it
        // gets a card of its own.
        unknown.put("CIP", "BBXX000000999").put("CIPA", "1999999999").put("AntiguoCIP", "XX0000000999");
        prefs().edit().putString("1999999999", PatientData.fromJson(unknown).toJsonString()).commit();
        UserSelectionFragment users = openUsers();

        View dtc = page(users, JORGE);
        // The card image comes from the patient type: a DTC card shows its own drawable, and a
        // mutualist has none, so the image is hidden.
        assertEquals(R.drawable.tarjeta_dtc, cardImage(dtc));
        assertEquals(View.VISIBLE, dtc.findViewById(R.id.imgTarjeta).getVisibility());

        View mutualist = page(users, CARMEN);
        assertEquals(View.GONE, mutualist.findViewById(R.id.imgTarjeta).getVisibility());

        // the service knows no such patient: after its retry the QR, the SNS code and its label hide
        View failed = page(users, "1999999999");
        await(() -> failed.findViewById(R.id.barCode).getVisibility() == View.GONE);
        assertEquals(View.GONE, failed.findViewById(R.id.codeSNSBarCode).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.textVirtual).getVisibility());
    }

    @Test
    public void selectIdentifiesThePatientAndOpensThePendingScreen() throws Exception {
        save(ANA);
        // The cached form supplies the field ids that identification sends.
        cacheForm();
        activity.navigateTo(R.id.nav_dona);   // needs a patient: the list opens, donation waits
        UserSelectionFragment users = awaitUsers();
        // The donation screen needs a patient, so it waits in pendingFragment while the list is
        // shown.
        assertTrue(AppState.Holder.instance.pendingFragment instanceof DonationFragment);

        users.button.performClick();
        await(() -> shown() instanceof DonationFragment);
        PatientData current = AppState.Holder.instance.patient;
        assertEquals(ANA, current.cipa);
        assertEquals("Valladolid", current.locality);
        // Selecting identifies the patient through the service, makes them current and keeps their
        // saved entry.
        assertNotNull(prefs().getString(ANA, null));
        // gated entries now open directly, and the drawer's header names the patient
        activity.navigateTo(R.id.nav_dona_sangre);
        await(() -> shown() instanceof donation.BloodDonationFragment);
        TextView header = activity.navigationView.getHeaderView(0).findViewById(R.id.logged_user);
        assertEquals(current.getFullName(), header.getText().toString());
        // the waiting screen was served once: choosing a patient again opens home
        openUsers().button.performClick();
        await(() -> shown() instanceof MainDashboardFragment);
    }

    @Test
    public void identificationSendsTheFieldIdsTheServiceKnows() throws Exception {
        save(ANA);
        cacheForm();
        UserSelectionFragment users = openUsers();
        // Same patient but one day off in the birth date, so the search finds no one and no
        // patient becomes current.
        PatientData other = PatientData.fromJson(seedPatient(ANA).put("FechaNacimiento", "19800116"));
        users.identifyPatient(other);
        // labels as parameter names give "Indique los datos..."; the ids reach the patient search
        dialog("No se ha encontrado ningún paciente con los datos indicados");
        assertNull(AppState.Holder.instance.patient);
    }

    @Test
    public void modifyOpensTheContactPageWithThePatientsToken() throws Exception {
        save(ANA);
        UserSelectionFragment users = openUsers();
        users.modifyButton.performClick();
        Intent[] started = new Intent[1];
        // The modify button opens a browser view only after the token reply; the one-slot array
        // lets the lambda hand the intent out.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertTrue(started[0].getData().getPath().endsWith("/COVI/datos-contacto-app"));
        // The t parameter is a token the server issued for ANA, and ANA is made the current
        // patient.
        assertEquals(ANA, server.health.tokenOwner(started[0].getData().getQueryParameter("t")));
        assertEquals(ANA, AppState.Holder.instance.patient.cipa);
    }

    @Test
    public void addByCardIdRegistersWithTheSentCodeAndOpensHome() throws Exception {
        activity.navigateTo(R.id.nav_usuarios);
        await(() -> shown() instanceof NewCipFragment);
        NewCipFragment add = (NewCipFragment) shown();
        // The form holds three inputs: index 0 is the code, shown only after the first step; 1 and
        // 2 are the card and the birth date.
        await(() -> add.inputFields != null && add.inputFields.size() == 3);
        Button next = add.rootView.findViewById(R.id.loginButton);

        next.performClick();
        // Pressing next with empty fields shows the wrong-credentials alert.
        dialog(activity.getString(R.string.wrongCredentialsError));

        add.inputFields.get(1).setText("bban800115001");
        add.inputFields.get(2).setText("19800115");
        next.performClick();
        EditText code = add.inputFields.get(0);
        await(() -> ((View) code.getParent()).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.finalize), next.getText().toString());
        // Once the code row appears the button reads "finalize" and the card field is locked.
        assertFalse(add.inputFields.get(1).isEnabled());

        code.setText("abc");
        next.performClick();
        dialog("El código introducido no es correcto.");

        // The server's registration code for ANA finishes the form: home opens, ANA is current,
        // saved and registered with the SDK.
        code.setText(server.auro.registrationCode(ANA));
        next.performClick();
        await(() -> shown() instanceof MainDashboardFragment);
        assertEquals(ANA, AppState.Holder.instance.patient.cipa);
        assertEquals("Ana", PatientData.fromJson(new JSONObject(prefs().getString(ANA, null))).name);
        assertTrue(manager.isUserRegistered(ANA));
    }

    @Test
    public void aConfirmWithNoFieldsBeforeAnyPatientOpensHomeWithNone() throws Exception {
        activity.navigateTo(R.id.nav_usuarios);
        await(() -> shown() instanceof NewCipFragment);
        NewCipFragment add = (NewCipFragment) shown();
        await(() -> add.inputFields != null);
        // Confirming with no fields and an empty code while no patient exists still goes home and
        // leaves no patient set.
        add.onConfirmRegisterUserSuccess(new java.util.ArrayList<>(), "");
        await(() -> shown() instanceof MainDashboardFragment);
        assertNull(AppState.Holder.instance.patient);
    }

    @Test
    public void deleteRegisteredPatientFromThisDeviceOnly() throws Exception {
        save(ANA);
        UserSelectionFragment users = openUsers();
        String elsewhere = registerHereAndElsewhere(ANA);

        delete();
        // Registration makes the second question appear; the negative answer removes the patient
        // from this device only.
        dialog(activity.getString(R.string.deleteUserAllQuestion)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> shown() instanceof NewCipFragment);   // the list is rebuilt, empty
        assertNull(prefs().getString(ANA, null));
        assertNull(AppState.Holder.instance.patient);
        // The server still holds the other device's registration, but no longer this one.
        assertFalse(server.auro.isRegistered(ANA, deviceUuid()));
        assertTrue(server.auro.isRegistered(ANA, elsewhere));
    }

    @Test
    public void deleteForAllDevicesAndAnUnregisteredPatientAtOnce() throws Exception {
        save(ANA);
        save(JORGE);
        UserSelectionFragment users = openUsers();
        String elsewhere = registerHereAndElsewhere(ANA);
        // The swipe changes selectedIndex, which delete acts on, so the test waits for it before
        // deleting.
        users.mPager.setCurrentItem(users.users.indexOf(find(users, ANA)), false);   // a swipe to her card
        await(() -> AppState.Holder.instance.selectedIndex == users.users.indexOf(find(users, ANA)));

        delete();
        // The positive answer removes the patient's registration on every device.
        dialog(activity.getString(R.string.deleteUserAllQuestion)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> prefs().getString(ANA, null) == null);
        assertFalse(server.auro.isRegistered(ANA, elsewhere));

        // not registered: no second question, the SDK's delete goes out for this device
        UserSelectionFragment rest = awaitUsers();
        await(() -> rest.users != null && rest.users.size() == 1);
        // JORGE was never registered, so delete asks only the first question and removes him right
        // away, leaving the list empty.
        delete();
        await(() -> prefs().getString(JORGE, null) == null);
        await(() -> shown() instanceof NewCipFragment);
    }

    // ---- helpers ----

    SharedPreferences prefs() {
        // The preferences file name must match the one the app stores patients in.
        return activity.getSharedPreferences("PatientPrefs", Context.MODE_PRIVATE);
    }

    static JSONObject seedPatient(String cipa) throws Exception {
        // Returns a new JSONObject parsed from the seed entry, so callers may change it without
        // touching the seed; an unknown CIPA fails with AssertionError.
        for (JsonElement p : StandInServer.seed().getAsJsonArray("patients")) {
            if (cipa.equals(p.getAsJsonObject().get("CIPA").getAsString())) {
                return new JSONObject(p.toString());
            }
        }
        throw new AssertionError(cipa);
    }

    /** Stores a seed patient as the app stores one it identified. */
    void save(String cipa) throws Exception {
        // Stored under the CIPA as key, in the same JSON form PatientData writes.
        prefs().edit().putString(cipa, PatientData.fromJson(seedPatient(cipa)).toJsonString()).commit();
    }

    /** The SDK's form as NewCipFragment caches it: ids differ from the labels. */
    void cacheForm() {
        // The ids ("CIP", "FechaNacimiento") differ from the labels, so sending labels instead of
        // ids would fail the identification test.
        activity.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit().putString("Campos",
                "{\"Campos\":[{\"Id_campo\":\"CIP\",\"Nombre_campo\":\"Código de la tarjeta sanitaria (CIP)\",\"Tipo_campo\":\"Texto\"},"
                        + "{\"Id_campo\":\"FechaNacimiento\",\"Nombre_campo\":\"Fecha de nacimiento (AAAAMMDD)\",\"Tipo_campo\":\"Fecha\"}]}").commit();
    }

    Fragment shown() {
        // The fragment currently in the drawer's content container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_drawer);
    }

    UserSelectionFragment lastUsers() {
        // The last resumed UserSelectionFragment in the manager's list, or null when none is
        // resumed.
        UserSelectionFragment last = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserSelectionFragment && f.isResumed()) {
                last = (UserSelectionFragment) f;
            }
        }
        return last;
    }

    UserSelectionFragment awaitUsers() {
        await(() -> lastUsers() != null);
        return lastUsers();
    }

    UserSelectionFragment openUsers() {
        activity.navigateTo(R.id.nav_usuarios);
        return awaitUsers();
    }

    static PatientData find(UserSelectionFragment users, String cipa) {
        for (PatientData p : users.users) {
            if (p.cipa.equals(cipa)) {
                return p;
            }
        }
        throw new AssertionError(cipa);
    }

    /** The card page of a patient, brought to the front of the pager. */
    View page(UserSelectionFragment users, String cipa) {
        // Jumps to the card without smooth scrolling, then waits until the child UserItemFragment
        // for this CIPA has a view, matching by CIPA because the pager may keep neighbouring cards
        // too.
        users.mPager.setCurrentItem(users.users.indexOf(find(users, cipa)), false);
        View[] view = new View[1];
        await(() -> {
            for (Fragment f : users.getChildFragmentManager().getFragments()) {
                if (f instanceof UserSelectionFragment.UserItemFragment && cipa.equals(((UserSelectionFragment.UserItemFragment) f).patient.cipa)) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    static int cardImage(View page) {
        // getCreatedFromResId gives the resource the card's drawable was loaded from.
        return shadowOf(((ImageView) page.findViewById(R.id.imgTarjeta)).getDrawable()).getCreatedFromResId();
    }

    String deviceUuid() {
        return SecureStorage.Holder.INSTANCE.getString("auro_device_uuid");
    }

    /** Registers the patient's user on this device (the SDK's two steps) and on another device of the client. */
    String registerHereAndElsewhere(String cipa) throws Exception {
        // Registration takes two SDK calls in order: request, which makes the server issue a code,
        // then confirm with that code; the server then registers the same patient on another
        // device of this client and returns that device's uuid.
        java.util.List<es.fenmerio.mobile.sdk.auro.model.Field> form = new java.util.ArrayList<>();
        JSONObject p = seedPatient(cipa);
        form.add(new es.fenmerio.mobile.sdk.auro.model.Field("CIP", "CIP", "Texto", p.getString("CIP")));
        form.add(new es.fenmerio.mobile.sdk.auro.model.Field("FechaNacimiento", "FechaNacimiento", "Texto", p.getString("FechaNacimiento")));
        manager.requestRegisterUser(form);
        await(() -> server.auro.registrationCode(cipa) != null);
        manager.confirmRegisterUser(form, cipa, server.auro.registrationCode(cipa));
        await(() -> manager.isUserRegistered(cipa));
        return server.auro.registerElsewhere(cipa, SecureStorage.Holder.INSTANCE.getString("auro_client_uuid"));
    }

    /** The menu's delete item, then yes to the question. */
    void delete() {
        // Opens the menu's delete item and answers yes to the first question; any second question
        // is left to the caller.
        shadowOf(activity).clickMenuItem(R.id.menu_delete_user);
        dialog(activity.getString(R.string.deleteUserQuestion)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The showing alert with this message, once it is there. */
    AlertDialog dialog(String message) {
        // Looks through every dialog shown for a showing AlertDialog whose message equals the
        // text; if several match, the last one is returned.
        AlertDialog[] found = new AlertDialog[1];
        await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (replies arrive there), for at most 15 s. */
    static void await(BooleanSupplier condition) {
        // Fails after 15 seconds; each round advances the looper's clock by 20 ms to run due
        // tasks, then sleeps 20 ms so work on other threads can post its reply.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
