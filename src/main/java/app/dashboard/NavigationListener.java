/*
 * Turns a dashboard menu selection into navigation inside NewCipFragment's container. Each menu id
 * maps to a new fragment, which showFragment swaps into the container and records on the back
 * stack. The medication entry instead checks the current patient's registration and device
 * security, then asks PatientTokenHandler for a token, leaving NewCipFragment.onTokenLoaded to
 * open the page; it shows no fragment itself. State is shared through AppState.Holder.instance and
 * the fragment's pendingNavId.
 */
package app.dashboard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ellavia.R;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import api.PatientTokenHandler;
import app.appointment.AppointmentSelectorPagerFragment;
import app.health.model.PatientData;
import donation.BloodDonationFragment;
import donation.DonationFragment;
import common.AppState;
import common.DialogUtils;
import util.SecurityUtils;

public final class NavigationListener implements MainDashboardFragment.EntrySelectedListener {

   public final NewCipFragment fragment;

   public NavigationListener(NewCipFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onEntrySelected(Integer id) {

      // The current patient comes from the shared AppState and may be null; only the medication
      // branch reads it and checks for null.
      PatientData patient = AppState.Holder.instance.patient;

      Fragment f;
      //decision structure to determine navigation
      switch (id) {

         // Web entries build a WebViewFragment from the entry's title resource and a fixed page
         // address.
         case R.id.nav_centros:
            int titleRes = R.string.nav_centros;
            String url = "https://buscadorcentros.fenmerio.es/BUCE/busqueda-por-nombre";

            f = new WebViewFragment(fragment.getString(titleRes), url);
            break;

         case R.id.nav_cita_area_administrativa:
            f = new AppointmentSelectorPagerFragment(1);
            break;

         case R.id.nav_cita_previa_primaria:
            f = new ListAppointmentsFragment();
            break;

         case R.id.nav_dona:
            f = new DonationFragment();
            break;

         case R.id.nav_dona_sangre:
            f = new BloodDonationFragment();
            break;

         case R.id.nav_medicacion:
            //needs a registered user on a secured device, then opens the page for a fresh token
            if (patient != null) {
               FragmentActivity context;
               int message;
               if (AuroManager.getInstance().isUserRegistered(patient.cipa)) {
                  if (SecurityUtils.isDeviceSecure(fragment.activity)) {
                     DialogUtils.showLoading(fragment.activity);
                     PatientTokenHandler tokenHandler = new PatientTokenHandler(fragment.activity);
                     // pendingNavId is set before the token request so that onTokenLoaded, called
                     // back on the fragment, knows to open the medication page rather than the
                     // contact page.
                     fragment.pendingNavId = R.id.nav_medicacion;
                     tokenHandler.requestToken(fragment);
                     // Returns before the switch ends, because the page is opened by onTokenLoaded
                     // and no fragment is shown here.
                     return;
                  }

                  context = fragment.activity;
                  message = R.string.endUserNoSecurity;
               } else {
                  context = fragment.activity;
                  message = R.string.endUserNoAccess;
               }

               // Shows endUserNoSecurity when the user is registered but the device is not
               // secured, and endUserNoAccess when the patient's cipa is not registered.
               DialogUtils.showAlert(context, R.string.warning, message, null);
            }
            // The medication entry always returns here; with no current patient it does nothing at
            // all.
            return;

         case R.id.nav_campaña_gripe:
            f = new DashboardFragment();
            break;

         case R.id.nav_portal_salud:
            int portalTitleRes = R.string.nav_portal_salud;
            String portalUrl = "https://www.fenmerio.es/sanidad/cm?locale=es_ES";
            f = new WebViewFragment(fragment.getString(portalTitleRes), portalUrl);
            break;

         case R.id.nav_test_codvid19:
            f = new CovidDashboardFragment();
            break;

         case R.id.nav_usuarios:
            f = new UserSelectionFragment();
            break;

         // Any id without its own case falls back to the main dashboard.
         default:
            f = new MainDashboardFragment();
            break;
      }

      // Replaces the fragment's container content with the chosen fragment and adds the change to
      // the back stack, so Back returns to the dashboard.
      fragment.showFragment(f, fragment.container);
   }
}
