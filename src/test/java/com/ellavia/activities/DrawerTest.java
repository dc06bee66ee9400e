/*
 * Drives DrawerActivity through Shell's helpers. drawer builds the activity with or without a
 * patient given by CIPA, open selects a menu entry, shown gives the visible fragment, and idle and
 * await run the main looper. patientEntries lists each entry that needs a patient, and each is
 * checked both ways. Without a patient it opens user selection and leaves the target in AppState's
 * pendingFragment; with one it opens the screen directly, as the matching home tiles do. Back
 * handling and the three medication outcomes are also covered; those outcomes depend on the SDK
 * user stored in SecureStorage and on the keyguard.
 */
package com.ellavia.activities;

import static com.ellavia.activities.Shell.await;
import static com.ellavia.activities.Shell.awaitAlert;
import static com.ellavia.activities.Shell.drawer;
import static com.ellavia.activities.Shell.idle;
import static com.ellavia.activities.Shell.open;
import static com.ellavia.activities.Shell.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.ellavia.R;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.appointment.AppointmentSelectorPagerFragment;
import app.dashboard.CovidDashboardFragment;
import app.dashboard.DashboardFragment;
import app.dashboard.ListAppointmentsFragment;
import app.dashboard.MainDashboardFragment;
import app.dashboard.UserSelectionFragment;
import app.dashboard.WebViewFragment;
import common.AppState;
import donation.BloodDonationFragment;
import donation.DonationFragment;
import standin.StandInServer;
import storage.SecureStorage;
import util.CustomTypefaceSpan;

/**
 * The drawer: its entries and the home tiles through navigateTo, with and without a patient,
 * back handling and the medication entry's three outcomes.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** The entries that need a patient and the screen each opens. */
    private static Map<Integer, Class<?>> patientEntries() {
        // LinkedHashMap keeps a fixed order, and the map is rebuilt on each call. A lookup by tile
        // id gives null for tiles that need no patient.
        Map<Integer, Class<?>> map = new LinkedHashMap<>();
        map.put(R.id.nav_campaña_gripe, DashboardFragment.class);
        map.put(R.id.nav_cita_previa_primaria, ListAppointmentsFragment.class);
        map.put(R.id.nav_cita_area_administrativa, AppointmentSelectorPagerFragment.class);
        map.put(R.id.nav_test_codvid19, CovidDashboardFragment.class);
        map.put(R.id.nav_dona, DonationFragment.class);
        map.put(R.id.nav_dona_sangre, BloodDonationFragment.class);
        return map;
    }

    private static String header(DrawerActivity activity) {
        // The header's logged_user text holds either the patient's full name or the not-connected
        // text.
        return ((TextView) activity.navigationView.getHeaderView(0).findViewById(R.id.logged_user)).getText().toString();
    }

    /** User selection shows (with no saved patient it adds the new-patient form over itself). */
    private static boolean userSelection(DrawerActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Any visible UserSelectionFragment counts, including one beneath the new-patient
            // form.
            if (f instanceof UserSelectionFragment && f.isVisible()) return true;
        }
        return false;
    }

    /** Waits until the screen's own requests have answered (no loading dialog left). */
    private static void settle() throws InterruptedException {
        // Passes once the latest dialog is not a loading dialog or is no longer showing, so a
        // screen's requests finish before the next screen opens.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAPatientTheEntriesThatNeedOneOpenUserSelectionAndKeepTheTarget() throws Exception {
        DrawerActivity activity = drawer(null);
        assertEquals(activity.getString(R.string.user_not_connected), header(activity));
        CharSequence title = activity.navigationView.getMenu().findItem(R.id.nav_dona).getTitle();
        // The entry title carries exactly one custom typeface span.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), CustomTypefaceSpan.class).length);
        assertTrue(shown(activity) instanceof MainDashboardFragment);
        for (Map.Entry<Integer, Class<?>> entry : patientEntries().entrySet()) {
            open(activity, entry.getKey());
            assertTrue(userSelection(activity));
            // Each entry stores an instance of its target screen as pendingFragment, so that
            // screen can be opened after a patient is chosen.
            assertSame(entry.getValue(), AppState.Holder.instance.pendingFragment.getClass());
        }
        // Cleared first, so the next asserts show that medication opens user selection but stores
        // no pending screen.
        AppState.Holder.instance.pendingFragment = null;
        open(activity, R.id.nav_medicacion);
        assertTrue(userSelection(activity));
        assertNull(AppState.Holder.instance.pendingFragment);

        open(activity, R.id.nav_centros);
        // Web entries open in WebViewFragment, with the page URL or the entry's title.
        assertEquals("https://buscadorcentros.fenmerio.es/BUCE/busqueda-por-nombre", ((WebViewFragment) shown(activity)).webView.getUrl());
        open(activity, R.id.nav_portal_salud);
        assertEquals(activity.getString(R.string.nav_portal_salud), ((WebViewFragment) shown(activity)).title);
        open(activity, R.id.nav_usuarios);
        assertTrue(userSelection(activity));
    }

    @Test
    public void aWebPageShowingWhenTheSystemRecreatesTheDrawerComesBackToHome() throws Exception {
        Shell.reset();
        // Started with an empty navigate extra. After recreate the web page is not restored and
        // home shows, yet the web entry still opens afterwards.
        org.robolectric.android.controller.ActivityController<DrawerActivity> controller =
                org.robolectric.Robolectric.buildActivity(DrawerActivity.class, new Intent().putExtra("navigate", "")).setup();
        open(controller.get(), R.id.nav_centros);
        assertTrue(shown(controller.get()) instanceof WebViewFragment);
        controller.recreate();
        idle();
        assertTrue(shown(controller.get()) instanceof MainDashboardFragment);
        open(controller.get(), R.id.nav_portal_salud);
        assertEquals(controller.get().getString(R.string.nav_portal_salud), ((WebViewFragment) shown(controller.get())).title);
    }

    @Test
    public void withAPatientEachEntryAndEachHomeTileOpensItsScreen() throws Exception {
        DrawerActivity activity = drawer("1000000001");
        assertEquals(AppState.Holder.instance.patient.getFullName(), header(activity));
        for (Map.Entry<Integer, Class<?>> entry : patientEntries().entrySet()) {
            open(activity, entry.getKey());
            assertSame(entry.getValue(), shown(activity).getClass());
            // Opening any entry also closes the drawer.
            assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
            settle();
        }

        // Pops the whole back stack to get back to the home dashboard.
        activity.getSupportFragmentManager().popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        idle();
        MainDashboardFragment home = (MainDashboardFragment) shown(activity);
        GridView tiles = home.rootView.findViewById(R.id.gridview);
        // Home has ten tiles. Only tiles whose id is in patientEntries are clicked, and each click
        // is followed by a pop back to home.
        assertEquals(10, tiles.getAdapter().getCount());
        for (int i = 0; i < home.entries.length; i++) {
            Class<?> expected = patientEntries().get(home.entries[i].id);
            if (expected == null) continue;
            tiles.performItemClick(null, i, 0);
            idle();
            assertSame(expected, shown(activity).getClass());
            settle();
            activity.getSupportFragmentManager().popBackStackImmediate();
            idle();
        }
    }

    @Test
    public void backClosesTheDrawerThenLeavesScreensThenFinishesAtHome() throws Exception {
        DrawerActivity activity = drawer("1000000001");
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // the drawer slides closed over the next frames
        Bitmap frame = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        // Drawing a frame after each 20 ms step, 40 times for 800 ms in all, lets the drawer's
        // close animation play through.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        open(activity, R.id.nav_portal_salud);
        // Back from a screen returns home without finishing; back at home finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof MainDashboardFragment);
        assertFalse(activity.isFinishing());

        open(activity, R.id.nav_dona);
        settle();
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof MainDashboardFragment);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void medicationNeedsARegisteredUserAndASecureDeviceThenOpensTheDocumentsWithTheToken() throws Exception {
        DrawerActivity activity = drawer("1000000001");
        open(activity, R.id.nav_medicacion);
        // With no user registered on the device, the entry shows the no-access alert.
        assertEquals(activity.getString(R.string.endUserNoAccess), awaitAlert());

        // as the SDK stores a user registered on this device
        SecureStorage.Holder.INSTANCE.putString("auro_user_1000000001", "{\"username\":\"1000000001\"}");
        open(activity, R.id.nav_medicacion);
        // A registered user on a device with no secure lock screen gets the no-security alert.
        assertEquals(activity.getString(R.string.endUserNoSecurity), awaitAlert());

        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        open(activity, R.id.nav_medicacion);
        // With a secure keyguard the entry opens a VIEW intent, and its t parameter is a token the
        // server links to the patient's CIPA.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        assertTrue(url, url.startsWith("https://covidapps.fenmerio.es/COVI/documentacion-clinica?t="));
        // indexOf("t=") + 2 takes everything after the first "t=", which here is the token at the
        // end of the URL.
        assertEquals("1000000001", StandInServer.shared().health.tokenOwner(url.substring(url.indexOf("t=") + 2)));
    }
}
