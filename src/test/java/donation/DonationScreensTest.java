package donation;

import static com.ellavia.activities.Shell.await;
import static com.ellavia.activities.Shell.awaitAlert;
import static com.ellavia.activities.Shell.drawer;
import static com.ellavia.activities.Shell.idle;
import static com.ellavia.activities.Shell.open;
import static com.ellavia.activities.Shell.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ellavia.R;
import com.ellavia.activities.DrawerActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import app.dashboard.MainDashboardFragment;
import app.dashboard.WebViewFragment;
import app.health.model.DonationRecord;
import app.health.model.DonationStatus;

/**
 * The organ and blood donation screens through the drawer against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DonationScreensTest {

    /**
     * Assumes the id names a TextView inside root and returns its current text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * True only when the image is visible and its drawable, taken to be a BitmapDrawable, holds a
     * bitmap.
     */
    private static boolean card(ImageView image) {
        return image.getVisibility() == View.VISIBLE && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    @Test
    public void aDonorSeesTheCardAndBackGoesHome() throws Exception {
        // Seed patient 1000000001 is handled as a donor with a card here.
        DrawerActivity activity = drawer("1000000001");
        open(activity, R.id.nav_dona);
        DonationFragment donation = (DonationFragment) shown(activity);
        await(() -> donation.cardImage.getVisibility() == View.VISIBLE);
        assertTrue(card(donation.cardImage));
        assertEquals(View.GONE, donation.messageLayout.getVisibility());

        // Back from the donation screen returns to the home dashboard.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof MainDashboardFragment);
    }

    @Test
    public void aNonDonorGetsTheMessagePageAndTheLeafletOpensWhenItsDownloadCompletes() throws Exception {
        // one shared-storage root holding the public folders, as on a device; FileProvider keeps the roots
        // it read for the process, and each test has its own storage folder
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // The cache is a private static field, so it is reached by reflection. Clearing it makes
        // the content URI checked below come from this test's roots.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Seed patient 1000000003 is handled as a non-donor, who gets the message page instead of
        // the card.
        DrawerActivity activity = drawer("1000000003");
        open(activity, R.id.nav_dona);
        DonationFragment donation = (DonationFragment) shown(activity);
        await(() -> donation.messageLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, donation.cardImage.getVisibility());
        // For a non-donor, the web view is loaded with the information page even before any button
        // is pressed.
        assertEquals("https://www.health-portal.example/es/donaciones-trasplantes/hazte-donante-organos", shadowOf(donation.webView).getLastLoadedUrl());
        // The first button only reveals the already loaded web view.
        donation.root.findViewById(R.id.mensajeDonaButton).performClick();
        assertEquals(View.VISIBLE, donation.webView.getVisibility());

        // The second button queues the leaflet download.
        donation.root.findViewById(R.id.mensajeDonaButton2).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        await(() -> downloads.getRequestCount() == 1);
        long id = 0;
        while (downloads.getRequest(id) == null) id++;
        // The screen reacts only to the download-complete broadcast for its own id, so the status
        // is set first and then the broadcast is sent.
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer gets a content URI from the app's provider that ends in the leaflet's file
        // name and is typed as a PDF.
        assertTrue(viewer.getDataString(), viewer.getDataString().startsWith("content://com.ellavia.provider/"));
        assertTrue(viewer.getDataString().endsWith("hazteDonante.pdf"));

        // a download that fails: its notice, and no viewer
        donation.root.findViewById(R.id.mensajeDonaButton2).performClick();
        await(() -> downloads.getRequestCount() == 2);
        // The second request's id is searched for upward from just after the first one.
        long failed = id + 1;
        while (downloads.getRequest(failed) == null) failed++;
        // A failed status must lead to a notice instead of a viewer.
        shadowOf(downloads.getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, failed));
        idle();
        // getNextStartedActivity consumes each intent it returns, so null here means nothing has
        // started since the first viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Se ha encontrado un problema en la descarga del documento. Inténtelo de nuevo más tarde.", awaitAlert());
    }

    @Test
    public void bloodDonationShowsTheCardEligibilityHistoryAndPages() throws Exception {
        DrawerActivity activity = drawer("1000000001");
        open(activity, R.id.nav_dona_sangre);
        BloodDonationFragment blood = (BloodDonationFragment) shown(activity);
        await(() -> blood.cardImage.getVisibility() == View.VISIBLE);
        assertTrue(card(blood.cardImage));
        // last donation 30 days ago: blood again after 60 days, plasma after 14, platelets after 28
        assertEquals(activity.getString(R.string.dona_sangre_ko), text(blood.root, R.id.dona_sangre_text));
        // Worked example: a donation 30 days ago plus the 60-day wait gives today plus 30, and
        // that date is expected in the Spanish long form.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 30);
        assertEquals(new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", new Locale("es", "ES")).format(day.getTime()), text(blood.root, R.id.dona_sangre_date));
        // Both shorter waits, 14 and 28 days, have passed, so plasma and platelets show as
        // allowed.
        assertEquals(activity.getString(R.string.dona_sangre_ok), text(blood.root, R.id.dona_sangre_plasma_text));
        assertEquals(activity.getString(R.string.dona_sangre_ok), text(blood.root, R.id.dona_sangre_plaquetas_text));

        // The history screen shows group 0 expanded with three records, the first of them whole
        // blood.
        blood.historyButton.performClick();
        idle();
        BloodHistoryFragment history = (BloodHistoryFragment) shown(activity);
        assertEquals(3, history.adapter.getChildrenCount(0));
        assertEquals("SANGRE TOTAL", ((DonationRecord) history.adapter.getChild(0, 0)).type);
        assertTrue(history.listView.isGroupExpanded(0));
        // Going back rebuilds the blood screen, so the test waits on a new instance instead of
        // reusing the old references.
        activity.onBackPressed();
        idle();
        BloodDonationFragment again = (BloodDonationFragment) shown(activity);
        await(() -> again.cardImage.getVisibility() == View.VISIBLE);

        // Each link button replaces the screen with a WebViewFragment set to its URL, and back
        // brings a fresh blood screen each time.
        again.pointsButton.performClick();
        idle();
        assertEquals("https://www.blood-centre.example/puntos-de-donacion/", ((WebViewFragment) shown(activity)).url);
        activity.onBackPressed();
        idle();
        BloodDonationFragment third = (BloodDonationFragment) shown(activity);
        await(() -> third.cardImage.getVisibility() == View.VISIBLE);
        third.appointmentButton.performClick();
        idle();
        assertEquals("https://donantes.blood-centre.example/cita-previa", ((WebViewFragment) shown(activity)).url);
    }

    @Test
    public void aDonorNotAptAndANonDonorSeeTheirTexts() throws Exception {
        // Seed patient 1000000002 is a donor but not eligible, so the screen hides the donation
        // points button and keeps the history button.
        DrawerActivity activity = drawer("1000000002");
        open(activity, R.id.nav_dona_sangre);
        BloodDonationFragment blood = (BloodDonationFragment) shown(activity);
        await(() -> blood.cardImage.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.dona_sangre_donante_no_apto), text(blood.root, R.id.dona_sangre_text));
        assertEquals(View.GONE, blood.pointsButton.getVisibility());
        assertEquals(View.VISIBLE, blood.historyButton.getVisibility());

        activity = drawer("1000000003");
        open(activity, R.id.nav_dona_sangre);
        BloodDonationFragment none = (BloodDonationFragment) shown(activity);
        // For a non-donor the no-donor layout shows, the card and history are hidden, and the
        // appointment button is still offered.
        await(() -> none.noDonorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.cardImage.getVisibility());
        assertEquals(View.GONE, none.historyButton.getVisibility());
        assertEquals(View.VISIBLE, none.appointmentButton.getVisibility());

        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof MainDashboardFragment);
    }

    @Test
    public void eachKindIsAllowedFromItsDateOnAndShowsTheDateBefore() throws Exception {
        // Loading the real screen first gives the fragment its views before the hand-built status
        // replaces the data.
        DrawerActivity activity = drawer("1000000001");
        open(activity, R.id.nav_dona_sangre);
        BloodDonationFragment blood = (BloodDonationFragment) shown(activity);
        await(() -> blood.cardImage.getVisibility() == View.VISIBLE);
        // The status dates use this day/month/year format, while the screen shows the Spanish long
        // form.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Calendar day = Calendar.getInstance();
        DonationStatus status = new DonationStatus();
        status.donorFlag = "S";
        status.eligibility = "S";
        status.donorCard = "";
        // Worked dates: blood is eligible from yesterday, plasma from today and platelets from
        // tomorrow.
        day.add(Calendar.DAY_OF_MONTH, -1);
        status.bloodEligibleDate = format.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 1);
        status.plasmaEligibleDate = format.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 1);
        status.plateletsEligibleDate = format.format(day.getTime());
        DonationStatus.donationHistory = new ArrayList();
        blood.onVirtualCardLoaded(status);

        // Yesterday and today both count as allowed, and the plasma date is left empty. Tomorrow
        // is not yet allowed, so the platelets row shows tomorrow's date.
        assertEquals(activity.getString(R.string.dona_sangre_ok), text(blood.root, R.id.dona_sangre_text));
        assertEquals(activity.getString(R.string.dona_sangre_ok), text(blood.root, R.id.dona_sangre_plasma_text));
        assertEquals("", text(blood.root, R.id.dona_sangre_plasma_date));
        assertEquals(activity.getString(R.string.dona_sangre_ko), text(blood.root, R.id.dona_sangre_plaquetas_text));
        assertEquals(new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", new Locale("es", "ES")).format(day.getTime()), text(blood.root, R.id.dona_sangre_plaquetas_date));
    }
}
