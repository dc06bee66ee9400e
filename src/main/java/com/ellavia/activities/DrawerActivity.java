/*
 * Hosts the navigation drawer and one content container, and routes every menu or dashboard
 * selection through navigateTo, which picks a fragment and pushes it onto the back stack. Sections
 * that need a patient are parked in AppState pendingFragment when no patient is loaded, and the
 * user-selection screen is shown instead. The medication entry checks SDK registration and device
 * security, then asks PatientTokenHandler for a token, whose callbacks open a browser or show
 * errors. A result code of 11 or 12 sets needsRefresh, which onPostResume consumes to refresh the
 * header and reopen the appointment list.
 */
package com.ellavia.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import api.PatientTokenHandler;

import app.appointment.AppointmentSelectorPagerFragment;
import base.BaseActivity;
import base.NavigationDrawerToggle;
import app.dashboard.CovidDashboardFragment;
import app.dashboard.DashboardFragment;
import app.dashboard.ListAppointmentsFragment;
import app.dashboard.MainDashboardFragment;
import app.dashboard.UserSelectionFragment;
import app.dashboard.WebViewFragment;
import app.health.model.PatientData;
import common.AppState;
import util.CustomTypefaceSpan;
import common.DialogUtils;
import util.SecurityUtils;
import donation.BloodDonationFragment;
import donation.DonationFragment;

import com.ellavia.R;
import com.google.android.material.navigation.NavigationView;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import java.util.ArrayList;

/**
 * Serves both as the drawer's item listener and as the token callback, so one instance receives
 * menu taps and the asynchronous token result.
 */
public class DrawerActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener, PatientTokenHandler.PatientTokenCallback {

    /**
     * Index of the drawer header view that updateHeader reads the logged-user label from.
     */
    public static final int DEFAULT_POSITION = 0;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public Toolbar toolbar;
    /**
     * Created once in onCreate and reused: replaceFragment places it without a back stack entry,
     * the default branch of navigateTo pushes it again, and onBackPressed asks it whether
     * navigation is at its root.
     */
    public MainDashboardFragment homeFragment;

    /**
     * Self reference set in onCreate, used as the context for dialogs and the device security
     * check.
     */
    public DrawerActivity activity = null;
    public PatientTokenHandler presenter;
    /**
     * Set in onActivityResult and cleared in onPostResume, so the fragment commit inside
     * navigateTo runs once the activity has resumed rather than while it is still delivering a
     * result.
     */
    public boolean needsRefresh = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        AppState.Holder.instance.alertsPending = true;
        activity = this;
        presenter = new PatientTokenHandler(this);
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        homeFragment = new MainDashboardFragment();
        // Dashboard tiles go through the same navigateTo as drawer items, so both share the
        // patient checks and pending-fragment handling.
        homeFragment.listener = entry -> {
            navigateTo(entry);
        };

        setSupportActionBar(toolbar);
        setTitle(R.string.app);

        ActionBarDrawerToggle toggle = new NavigationDrawerToggle(
                this, DrawerActivity.this, drawerLayout, toolbar);

        // Sync the toggle indicator with the current state of the start drawer
        toggle.syncState();

        // The toggle must listen to the drawer to animate its icon as the drawer opens and closes.
        drawerLayout.addDrawerListener(toggle);

        navigationView.setNavigationItemSelectedListener(this);

        // Applies the custom font to every top-level item and to each item one submenu level down;
        // items nested deeper are not visited.
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem sub = menu.getItem(i);
            Menu subMenu = sub.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    applyFont(subMenu.getItem(j));
                }
            }
            applyFont(sub);
        }

        // Filled before the first fragment is shown, so the header reflects the patient already
        // held in AppState.
        updateHeader();

        // Only whether the extra is present matters: with it, the home fragment's alarm check is
        // switched off before the same replacement; without it, the check keeps its default.
        String paramAction = getIntent().getStringExtra("navigate");
        if (paramAction == null) {
            replaceFragment(homeFragment);
        } else {
            homeFragment.pendingAlarmCheck = false;
            replaceFragment(homeFragment);
        }
    }

    /**
     * Maps a drawer menu id to a screen. It refreshes the header, then reads the patient once; a
     * patient-dependent entry with no patient stores its newly built fragment as AppState
     * pendingFragment and pushes the user-selection screen instead. Example: choosing nav_dona
     * with no patient leaves a DonationFragment pending and shows UserSelectionFragment. An id
     * matching no case pushes homeFragment.
     */
    public final void navigateTo(int entry) {
        Fragment f;
        updateHeader();

        PatientData patientData = AppState.Holder.instance.patient;

        // Built on every call but placed only by the nav_usuarios branch.
        UserSelectionFragment userSelectionFragment =
                new UserSelectionFragment();

        switch (entry) {
            case R.id.nav_campaña_gripe:
                f = new DashboardFragment();
                if (patientData != null)
                    pushFragment(f);
                else {
                    AppState.Holder.instance.pendingFragment = f;
                    showDefaultFragment();
                }
                break;
            case R.id.nav_cita_previa_primaria:
                f = new ListAppointmentsFragment();
                if (patientData != null)
                    pushFragment(f);
                else {
                    AppState.Holder.instance.pendingFragment = f;
                    showDefaultFragment();
                }
                break;
            case R.id.nav_cita_area_administrativa:
                f = new AppointmentSelectorPagerFragment(1);
                if (patientData != null)
                    pushFragment(f);
                else {
                    AppState.Holder.instance.pendingFragment = f;
                    showDefaultFragment();
                }
                break;
            case R.id.nav_test_codvid19:
                f = new CovidDashboardFragment();
                if (patientData != null)
                    pushFragment(f);
                else {
                    AppState.Holder.instance.pendingFragment = f;
                    showDefaultFragment();
                }
                break;
            case R.id.nav_dona:
                f = new DonationFragment();
                if (patientData != null)
                    pushFragment(f);
                else {
                    AppState.Holder.instance.pendingFragment = f;
                    showDefaultFragment();
                }
                break;
            case R.id.nav_dona_sangre:
                f = new BloodDonationFragment();
                if (patientData != null)
                    pushFragment(f);
                else {
                    AppState.Holder.instance.pendingFragment = f;
                    showDefaultFragment();
                }
                break;
            // Web pages need no patient, so these entries push directly.
            case R.id.nav_centros:
                f = new WebViewFragment(getString(R.string.nav_centros),
                        "https://buscadorcentros.fenmerio.es/BUCE/busqueda-por-nombre");
                pushFragment(f);
                break;
            case R.id.nav_portal_salud:
                f = new WebViewFragment(getString(R.string.nav_portal_salud),
                        "https://www.fenmerio.es/sanidad/cm?locale=es_ES");
                pushFragment(f);
                break;
            // User selection is always reachable, with or without a patient.
            case R.id.nav_usuarios:
                f = userSelectionFragment;
                pushFragment(f);
                break;
            // Checks run in order: the patient's cipa must be registered with AuroManager, then
            // the device must be secure; the first failure picks the warning text and no token is
            // requested. Only when both pass is the loading dialog shown, and onTokenLoaded,
            // onFailure or onNoNetwork hides it. Without a patient nothing is parked; only the
            // selection screen is shown.
            case R.id.nav_medicacion:
                if (patientData != null) {
                    AuroManager auroManager = AuroManager.getInstance();
                    // Zero means no error, since resource ids are never zero.
                    int errorType = 0;
                    if (!auroManager.isUserRegistered(patientData.cipa)) {
                        errorType = R.string.endUserNoAccess;
                    } else if (!SecurityUtils.isDeviceSecure(activity)) {
                        errorType = R.string.endUserNoSecurity;
                    } else {
                        DialogUtils.showLoading(activity);
                        presenter.requestToken(this);
                    }
                    if (errorType != 0) {
                        DialogUtils.showAlert(activity, R.string.warning, errorType, null);
                    }
                } else {
                    showDefaultFragment();
                }
                break;
            default:
                // Every id not listed above falls back to the home screen on the back stack.
                f = homeFragment;
                pushFragment(f);
                break;
        }
    }

    /**
     * Wraps the whole title, from index 0 to its length, in a span carrying the asset font; the
     * typeface is loaded from assets on each call.
     */
    public final void applyFont(MenuItem item) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ITCErasStd-Medium.otf");
        SpannableString mNewTitle = new SpannableString(item.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan(font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(mNewTitle);
    }


    /**
     * Back first closes an open drawer; otherwise it finishes the activity when homeFragment
     * reports it is at its root, and only then falls through to the default back stack pop.
     */
    @Override
    public final void onBackPressed() {
        boolean isDrawerOpen;
        isDrawerOpen = drawerLayout.isDrawerOpen(GravityCompat.START);

        if (isDrawerOpen) {
            drawerLayout.closeDrawers();
        } else if (homeFragment.isAtRoot()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Swaps content without a back stack entry; used for the first home screen, so Back never pops
     * to an empty container.
     */
    public final void replaceFragment(MainDashboardFragment f) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content_drawer, f);
        transaction.commit();
        drawerLayout.closeDrawer(navigationView);
    }

    /**
     * Replaces the content and records the transaction under a name built from the fragment's
     * class, so Back restores the previous screen; both helpers also close the drawer.
     */
    public final void pushFragment(Fragment f) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content_drawer, f);
        transaction.addToBackStack("back" + f.getClass());
        transaction.commit();
        drawerLayout.closeDrawer(navigationView);
    }

    /**
     * Fallback whenever a patient is missing; each call pushes a fresh selection screen and adds
     * one more back stack entry.
     */
    public final void showDefaultFragment() {
        UserSelectionFragment userSelectionFragment =
                new UserSelectionFragment();
        pushFragment(userSelectionFragment);
    }

    /**
     * Expects a header at index DEFAULT_POSITION (0) holding R.id.logged_user. Runs on create, on
     * every navigateTo and after a refresh, so the name tracks AppState patient.
     */
    public final void updateHeader() {
        View header = navigationView.getHeaderView(DEFAULT_POSITION);
        TextView loggedUserTextView = header.findViewById(R.id.logged_user);

        PatientData patientData =
                AppState.Holder.instance.patient;

        // Starts from the not-connected text and is replaced by the full name only when a patient
        // is loaded.
        String text = getString(R.string.user_not_connected);

        if (patientData != null)
            text = patientData.getFullName();

        loggedUserTextView.setText(text);
        TextView version = navigationView.findViewById(R.id.numVersion);
        version.setText("Version: 1.7.9");
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // Returning true tells NavigationView the selection was handled, so the item is shown as
        // selected.
        navigateTo(item.getItemId());
        return true;
    }

    @Override
    public final void onTokenLoaded(String token) {
        // Hides the loading dialog shown by the medication branch before leaving for the browser.
        DialogUtils.hideLoading();

        // The token goes in as the t query parameter of the page opened in an external browser.
        String uri = "https://covidapps.fenmerio.es/COVI/documentacion-clinica?t=" + token;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(browserIntent);
    }

    @Override
    public final void onFailure(int code, String id, String message) {
        // Only the message reaches the user; code and id are not used here.
        DialogUtils.hideLoading();
        DialogUtils.showMessage(activity, R.string.error, message, null);
    }

    @Override
    public final void onNoNetwork() {
        DialogUtils.hideLoading();
        DialogUtils.showNoNetwork(activity);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either result code requests a refresh, whatever the request code was.
        if (resultCode == 11 || resultCode == 12) {
            needsRefresh = true;
        }

    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        if (needsRefresh) {
            needsRefresh = false;
            updateHeader();
            navigateTo(R.id.nav_cita_previa_primaria);
        }
    }

}
