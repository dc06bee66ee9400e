package com.ellavia.activities;

import static com.ellavia.activities.Shell.alert;
import static com.ellavia.activities.Shell.await;
import static com.ellavia.activities.Shell.awaitAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.ellavia.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The start path: splash, device registration against the stand-in, legal warning, drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Shell.reset();
    }

    /** Runs the splash until it starts the next screen, and returns that screen's intent. */
    private Intent splash() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        await(() -> splash.isFinishing() || alert() != null);
        if (!splash.isFinishing()) {
            // A null result means the splash is still open behind an alert.
            return null;
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunReachesTheLegalWarningAndAfterAcceptingTheSplashGoesToTheDrawer() throws Exception {
        // Nothing is stored in LegalWarningPrefs yet, so the splash routes to the legal warning.
        Intent next = splash();
        assertEquals(LegalWarningActivity.class.getName(), next.getComponent().getClassName());

        LegalWarningActivity legal = Robolectric.buildActivity(LegalWarningActivity.class, next).setup().get();
        CheckBox terms = legal.findViewById(R.id.legal_warning_check_1);
        CheckBox privacy = legal.findViewById(R.id.legal_warning_check_2);
        Button enter = legal.findViewById(R.id.btnEntrar);
        // The enter button is enabled only while both boxes are checked, and unchecking either box
        // disables it again.
        assertFalse(enter.isEnabled());
        terms.setChecked(true);
        assertFalse(enter.isEnabled());
        privacy.setChecked(true);
        assertTrue(enter.isEnabled());
        terms.setChecked(false);
        assertFalse(enter.isEnabled());
        terms.setChecked(true);
        enter.performClick();
        assertTrue(legal.getSharedPreferences("LegalWarningPrefs", Context.MODE_PRIVATE).getBoolean("legalWarning", false));
        assertEquals(DrawerActivity.class.getName(), shadowOf(legal).getNextStartedActivity().getComponent().getClassName());

        // A second splash in the same test reads the stored acceptance and routes to the drawer
        // instead.
        assertEquals(DrawerActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void aSplashPausedBeforeItsDelayRegistersTheDeviceOnlyOnceItResumes() throws Exception {
        org.robolectric.android.controller.ActivityController<SplashScreenActivity> controller =
                Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // setup() has already resumed the splash, so the pause lands before its delay fires.
        controller.pause();
        // Fifty rounds of 100 ms of looper time, which is 5 s, more than twice the splash delay,
        // with a short real sleep each round so that any background reply could arrive.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // With no device uuid in secure storage and the splash still open, registration has not
        // run while paused.
        assertNull(storage.SecureStorage.Holder.INSTANCE.getString("auro_device_uuid"));
        assertFalse(controller.get().isFinishing());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        await(() -> controller.get().isFinishing());
    }

    @Test
    public void aRegistrationErrorShowsItsMessageAndRoutesOn() throws Exception {
        server.auro.setOutage(true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("Servicio no disponible.", awaitAlert());
        // Confirming the alert lets the splash finish. With no acceptance stored, it still routes
        // to the legal warning.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shell.idle();
        assertTrue(splash.isFinishing());
        assertEquals(LegalWarningActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
