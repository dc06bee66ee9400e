package com.ellavia.activities;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ellavia.R;
import com.google.android.material.navigation.NavigationView;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.health.model.PatientData;
import common.AppState;
import common.DialogUtils;
import es.fenmerio.mobile.sdk.auro.AuroManager;
import standin.StandInServer;

/**
 * What the start, drawer and home-screen tests share: a fresh stand-in and app state, the drawer,
 * its entries, waiting for the stand-in's replies and the dialogs the screens show.
 */
public final class Shell {

    /** A fresh stand-in, no current patient and no pending screen. */
    public static StandInServer reset() throws Exception {
        StandInServer server = StandInServer.shared();
        server.reset();
        DialogUtils.hideLoading();
        AuroManager.getInstance().activityListeners.clear();
        AuroManager.getInstance().fragmentListeners.clear();
        AppState state = AppState.Holder.instance;
        state.patient = null;
        state.pendingFragment = null;
        state.currentFragment = null;
        state.homeFragment = null;
        state.alertsPending = false;
        state.selectedType = "";
        return server;
    }

    /** The drawer as the legal warning or the splash opens it, with that seed patient (null: none) current. */
    public static DrawerActivity drawer(String cipa) throws Exception {
        reset();
        AppState.Holder.instance.patient = cipa == null ? null : patient(cipa);
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, new Intent().putExtra("navigate", "")).setup().get();
        idle();
        return activity;
    }

    public static PatientData patient(String cipa) throws Exception {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/seed.json");
        JSONArray patients = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("patients");
        for (int i = 0; i < patients.length(); i++) {
            if (patients.getJSONObject(i).getString("CIPA").equals(cipa))
                return PatientData.fromJson(patients.getJSONObject(i));
        }
        throw new IllegalArgumentException(cipa);
    }

    /** Picks the drawer entry as the user does. */
    public static void open(DrawerActivity activity, int navId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(navId));
        idle();
    }

    public static Fragment shown(DrawerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_drawer);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue(done.getAsBoolean());
    }

    /** The message of the latest alert (not the loading dialog) that is showing, or null. */
    public static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
                return (AlertDialog) dialog;
        }
        return null;
    }

    public static String title(AlertDialog dialog) {
        return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getTitle());
    }

    public static String text(AlertDialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The message of the showing alert, once one shows. */
    public static String awaitAlert() throws InterruptedException {
        await(() -> alert() != null);
        return String.valueOf(text(alert(), android.R.id.message));
    }
}
