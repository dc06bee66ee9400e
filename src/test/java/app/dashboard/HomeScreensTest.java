/*
 * Drives DrawerActivity under Robolectric through the home alarm alerts, the covid tile grid, the
 * covid self-test report and the campaign tile grid, checking the results against what the shared
 * StandInServer recorded (tasks sent, token owners). Tests start the drawer either through
 * Shell.drawer with a patient identifier or by building the activity directly, then move between
 * screens with open, pushFragment and back presses. Replies arrive on the main looper, so every
 * step is followed by idle or an await on the condition it should produce. The current patient
 * lives in the AppState.Holder singleton, and tests change it mid-test (a new cip, another
 * patient) so that later calls fail or skip the server.
 */
package app.dashboard;

import static com.ellavia.activities.Shell.alert;
import static com.ellavia.activities.Shell.await;
import static com.ellavia.activities.Shell.awaitAlert;
import static com.ellavia.activities.Shell.drawer;
import static com.ellavia.activities.Shell.idle;
import static com.ellavia.activities.Shell.open;
import static com.ellavia.activities.Shell.shown;
import static com.ellavia.activities.Shell.text;
import static com.ellavia.activities.Shell.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.GridView;
import android.widget.TextView;

import com.ellavia.R;
import com.ellavia.activities.DrawerActivity;
import com.ellavia.activities.Shell;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.appointment.AppointmentSelectorPagerFragment;
import app.dialog.AutoTestDialog;
import app.health.model.ServiceEntry;
import common.AppState;
import standin.StandInServer;

/**
 * The home alerts, covid screen, covid self-test report and campaign screen, through the drawer
 * against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Builds the item view from the adapter with a null convertView instead of reading the grid's
     * children, then fires the grid's item click with that view and id 0; idle runs the posted
     * work so the screen the tile opens is in place before the caller asserts.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        idle();
    }

    /**
     * Keeps everything after the last '=', so a URL ending in "?t=TK-1" gives "TK-1"; the token
     * must therefore be the final query value, and a URL with no '=' comes back whole because
     * lastIndexOf returns -1.
     */
    private static String tokenOf(String url) {
        return url.substring(url.lastIndexOf('=') + 1);
    }

    @Test
    public void theDrawerStartedWithoutNavigateShowsTheAlarmAlertsOnceWithTheirLinks() throws Exception {
        // The activity is built directly rather than through drawer(), so it starts with no
        // navigation target and the first alert shown must be the alarm text.
        Shell.reset();
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        assertTrue(awaitAlert().startsWith("Si no puede acudir a su cita"));
        TextView message = alert().findViewById(android.R.id.message);
        // Reads the links the alert's message actually carries; links[0] throws if none were made,
        // so the next assertion also proves the text was linked.
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals("https://www.health-portal.example/cita-previa", links[0].getURL());
        // The pending flag is already cleared while the alert is still on screen, which is what
        // the later dialog count relies on.
        assertFalse(AppState.Holder.instance.alertsPending);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Counts every dialog shown so far; going home again with navigateTo(0) must add none,
        // proving the alerts appear only once.
        int dialogs = ShadowDialog.getShownDialogs().size();
        open(activity, R.id.nav_portal_salud);
        activity.navigateTo(0);
        idle();
        assertTrue(shown(activity) instanceof MainDashboardFragment);
        // The sleep followed by idle gives any delayed alert request time to post to the main
        // looper before the count is compared.
        Thread.sleep(300);
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // Starts another drawer with a null patient identifier; alert() staying null shows the
        // alerts do not come back in a new activity either.
        drawer(null);
        Thread.sleep(300);
        idle();
        assertNull(alert());
    }

    @Test
    public void covidTilesOpenTheirPagesAndTheCertificateWithThePatientToken() throws Exception {
        DrawerActivity activity = drawer("1000000001");
        open(activity, R.id.nav_test_codvid19);
        CovidDashboardFragment covid = (CovidDashboardFragment) shown(activity);
        GridView tiles = covid.rootView.findViewById(R.id.gridview);
        // Three tiles: the two information pages and the certificate.
        assertEquals(3, tiles.getAdapter().getCount());

        tap(tiles, 0);
        assertEquals("https://www.fenmerio.es/es/covid-19-poblacion/vacunacion-covid", ((WebViewFragment) shown(activity)).url);
        activity.onBackPressed();
        idle();
        // Back returns to the same fragment instance; the grid is looked up again from rootView so
        // the tap goes to the view currently attached.
        assertSame(covid, shown(activity));
        tiles = covid.rootView.findViewById(R.id.gridview);
        tap(tiles, 1);
        assertEquals("https://www.fenmerio.es/es/test-covid-19", ((WebViewFragment) shown(activity)).url);
        activity.onBackPressed();
        idle();
        tiles = covid.rootView.findViewById(R.id.gridview);

        tap(tiles, 2);
        // The certificate opens only after the token reply, so the wait peeks without consuming;
        // getNextStartedActivity then removes the intent, so the later assertNull sees only starts
        // made after it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertTrue(browser.getDataString().startsWith("https://covidapps.fenmerio.es/COVI/certificado-digital-covid-ue?t="));
        // tokenOwner maps the token in the URL back to the patient the server issued it for.
        assertEquals("1000000001", StandInServer.shared().health.tokenOwner(tokenOf(browser.getDataString())));

        // a patient the token service does not know: the failure shows its dialog
        AppState.Holder.instance.patient.cip = "BBXX000000000";
        // With this cip the token request fails: an alert titled with R.string.error appears and
        // no browser intent is started.
        tap(tiles, 2);
        await(() -> alert() != null);
        assertEquals(activity.getString(R.string.error), title(alert()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        idle();
        // Back from the covid screen lands on the drawer's home fragment.
        assertTrue(shown(activity) instanceof MainDashboardFragment);
    }

    /** Opens the self-test screen directly in the drawer and confirms through both dialogs. */
    private static void report(DrawerActivity activity) {
        // Pushes the screen directly instead of through the menu; each idle lets the next dialog
        // appear before it is looked up, and the second dialog is taken as the latest shown, so
        // nothing else may open a dialog in between.
        activity.pushFragment(new AutoTestFragment());
        idle();
        AutoTestFragment test = (AutoTestFragment) shown(activity);
        test.rootView.findViewById(R.id.confirmButton).performClick();
        idle();
        AlertDialog confirm = alert();
        assertTrue(text(confirm, android.R.id.message).contains(AppState.Holder.instance.patient.getFullName()));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AutoTestDialog second = (AutoTestDialog) ShadowDialog.getLatestDialog();
        second.findViewById(R.id.autoTestAlertYes).performClick();
        idle();
    }

    @Test
    public void theSelfTestReportSendsTheTaskAndShowsEachAnswer() throws Exception {
        DrawerActivity activity = drawer("1000000001");
        report(activity);
        // Success is recognised only by the alert titled "AUTOTEST COVID", since other alerts may
        // be showing meanwhile.
        await(() -> alert() != null && "AUTOTEST COVID".equals(title(alert())));
        // tasks returns the bodies the server received for this patient; exactly one arrived,
        // carrying the reason code and the patient's phone.
        List<JsonObject> tasks = StandInServer.shared().health.tasks("1000000001");
        assertEquals(1, tasks.size());
        assertEquals("08", tasks.get(0).get("CodigoMotivo").getAsString());
        assertEquals("600111222", tasks.get(0).get("Telefono").getAsString());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Dismissing the success alert leaves the self-test screen for the covid screen.
        assertTrue(shown(activity) instanceof CovidDashboardFragment);

        // the same report again: "24", its error and the notice that leaves the screen
        report(activity);
        await(() -> alert() != null && "Aviso".equals(title(alert())));
        assertEquals("Ya consta una solicitud pendiente con el mismo motivo", text(alert(), android.R.id.message));
        // The server turned the repeat away, so its task list still holds one entry.
        assertEquals(1, StandInServer.shared().health.tasks("1000000001").size());

        // no phone: its explanation, nothing sent
        AppState.Holder.instance.patient = Shell.patient("1000000005");
        report(activity);
        assertEquals(activity.getString(R.string.administrativeAppointmentNoTelefone), awaitAlert());
        assertTrue(StandInServer.shared().health.tasks("1000000005").isEmpty());
    }

    @Test
    public void campaignsShowTheFirstMessageAndTheActiveAppTilesWhichOpenWithTheirTicket() throws Exception {
        DrawerActivity activity = drawer("1000000001");
        open(activity, R.id.nav_campaña_gripe);
        DashboardFragment campaigns = (DashboardFragment) shown(activity);
        GridView tiles = campaigns.rootView.findViewById(R.id.gridview);
        // The adapter is set only when the apps reply arrives, so the grid stays empty until then.
        await(() -> tiles.getAdapter() != null);
        // The message shows the first campaign alert, and the seed apps give three tiles.
        assertTrue(campaigns.message.getText().toString().startsWith("La campaña de vacunación"));
        assertEquals(3, tiles.getAdapter().getCount());
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof MainDashboardFragment);

        open(activity, R.id.nav_campaña_gripe);
        GridView reopened = ((DashboardFragment) shown(activity)).rootView.findViewById(R.id.gridview);
        await(() -> reopened.getAdapter() != null);
        // Tile 1 asks for a ticket and only then pushes the web page, hence the wait on the shown
        // fragment.
        tap(reopened, 1);
        await(() -> shown(activity) instanceof WebViewFragment);
        WebViewFragment page = (WebViewFragment) shown(activity);
        assertEquals("AUTOCITA PRUEBA COVID", page.title);
        // The ticket is appended to the page URL after "token=", and the server resolves it to the
        // current patient.
        assertTrue(page.url.startsWith("https://autocita.health-portal.example/auth?token=TK-"));
        assertEquals("1000000001", StandInServer.shared().health.tokenOwner(tokenOf(page.url)));

        open(activity, R.id.nav_campaña_gripe);
        DashboardFragment again = (DashboardFragment) shown(activity);
        await(() -> again.rootView.findViewById(R.id.gridview) != null && ((GridView) again.rootView.findViewById(R.id.gridview)).getAdapter() != null);
        // Tile 0 opens the appointment pager with no server round trip, so no wait is needed after
        // the tap.
        tap(again.rootView.findViewById(R.id.gridview), 0);
        assertTrue(shown(activity) instanceof AppointmentSelectorPagerFragment);

        // a patient the ticket service does not know: the failure hides the loading; no current
        // alerts leave the message as it was
        AppState.Holder.instance.patient.cip = "BBXX000000000";
        open(activity, R.id.nav_campaña_gripe);
        DashboardFragment failing = (DashboardFragment) shown(activity);
        GridView grid = failing.rootView.findViewById(R.id.gridview);
        await(() -> grid.getAdapter() != null);
        tap(grid, 1);
        // When the ticket request fails the progress dialog is hidden and the campaign screen
        // stays in front.
        await(() -> !loading());
        assertSame(failing, shown(activity));
        // An empty alert list leaves the earlier message in place instead of clearing it.
        failing.onAlerts(new ArrayList());
        assertTrue(failing.message.getText().toString().startsWith("La campaña de vacunación"));
    }

    /** The campaign screen with its apps loaded, then the extra apps delivered after them. */
    private static GridView campaigns(DrawerActivity activity, ArrayList<ServiceEntry> extra) throws Exception {
        // Opens the campaign screen, waits for the seed apps, then delivers the extra entries
        // through onApps; the grid is read afterwards so its count includes what onApps added.
        open(activity, R.id.nav_campaña_gripe);
        DashboardFragment campaigns = (DashboardFragment) shown(activity);
        await(() -> ((GridView) campaigns.rootView.findViewById(R.id.gridview)).getAdapter() != null);
        campaigns.onApps(extra);
        return campaigns.rootView.findViewById(R.id.gridview);
    }

    @Test
    public void campaignTilesAreTheActive01AppsAndPositionsThreeAndFourAskWithTheirIllnessCode() throws Exception {
        DrawerActivity activity = drawer("1000000001");
        // after the seed's two active 01 apps: an inactive one, one of another family, two more active
        ArrayList<ServiceEntry> more = new ArrayList<>();
        more.add(entry("01/2", false, "https://x.example/off?t="));
        more.add(entry("02/1", true, "https://x.example/carpeta?t="));
        more.add(entry("01/3", true, "https://x.example/gripe?t="));
        more.add(entry("01/1", true, "https://x.example/covid?t="));
        GridView grid = campaigns(activity, more);
        // Five tiles: the three seed tiles plus the active 01/3 and 01/1; the inactive 01/2 and
        // the 02 family entry add none, so positions 3 and 4 are the two new ones.
        assertEquals(5, grid.getAdapter().getCount());

        tap(grid, 3);
        await(() -> shown(activity) instanceof WebViewFragment);
        assertTrue(((WebViewFragment) shown(activity)).url.startsWith("https://x.example/gripe?t=TK-GR-"));
        // Opening a URL tile leaves AppState's selectedType empty.
        assertEquals("", AppState.Holder.instance.selectedType);

        // The screen is opened again because the first tap moved on to a web page.
        tap(campaigns(activity, more), 4);
        await(() -> shown(activity) instanceof WebViewFragment);
        assertTrue(((WebViewFragment) shown(activity)).url.startsWith("https://x.example/covid?t=TK-CO-"));

        // an active 01 code with no tile of its own takes no place: the next tile opens its entry
        ArrayList<ServiceEntry> unknown = new ArrayList<>();
        unknown.add(entry("01/9", true, "https://x.example/otra?t="));
        unknown.add(entry("01/3", true, "https://x.example/gripe?t="));
        GridView fewer = campaigns(activity, unknown);
        // Four tiles: the three seed tiles plus 01/3, since 01/9 has no tile of its own, so
        // position 3 opens the gripe URL.
        assertEquals(4, fewer.getAdapter().getCount());
        tap(fewer, 3);
        await(() -> shown(activity) instanceof WebViewFragment);
        assertTrue(((WebViewFragment) shown(activity)).url.startsWith("https://x.example/gripe?t=TK-GR-"));
    }

    @Test
    public void aSelfTestThatFailsCanBeConfirmedAgainAndOfflineTheCampaignsDoNotStayLoading() throws Exception {
        DrawerActivity activity = drawer("1000000001");
        // a patient the service does not know: its error, and the button works again
        AppState.Holder.instance.patient.cip = "BBXX000000000";
        report(activity);
        await(() -> alert() != null && activity.getString(R.string.error).equals(title(alert())));
        // After the error the confirm button is enabled again, so the report can be retried.
        assertTrue(((AutoTestFragment) shown(activity)).rootView.findViewById(R.id.confirmButton).isEnabled());

        // Clearing the active network makes the app treat the device as offline: the report shows
        // the network error and the button is enabled again.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppState.Holder.instance.patient = Shell.patient("1000000001");
        report(activity);
        assertEquals(activity.getString(R.string.networkErrorMsg), awaitAlert());
        assertTrue(((AutoTestFragment) shown(activity)).rootView.findViewById(R.id.confirmButton).isEnabled());

        open(activity, R.id.nav_campaña_gripe);
        assertTrue(shown(activity) instanceof DashboardFragment);
        // Opening the campaigns offline must not leave a progress dialog showing.
        assertFalse(loading());
    }

    private static boolean loading() {
        // Scans every dialog shown during the test and reports true only when a ProgressDialog is
        // still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing())
                return true;
        }
        return false;
    }

    /**
     * Builds a ServiceEntry with the given code, active flag and URL; the name is the code itself
     * so each tile has a label.
     */
    private static ServiceEntry entry(String code, boolean active, String url) {
        ServiceEntry entry = new ServiceEntry();
        entry.code = code;
        entry.active = active;
        entry.url = url;
        entry.name = code;
        return entry;
    }
}
