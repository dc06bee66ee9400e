package es.fenmerio.mobile.sdk.auro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.network.ProgressDialogHelper;
import es.fenmerio.mobile.sdk.auro.model.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import standin.StandInServer;
import storage.SecureStorage;

/** Shared setup of the SDK tests: a fresh stand-in, a fresh SDK state and a resumed listening activity. */
public abstract class AuroTestSupport {

    protected StandInServer server;
    protected AuroManager manager;
    protected ActivityController<AuroTestActivity> controller;
    protected AuroTestActivity activity;

    @Before
    public void setUpSdk() throws Exception {
        server = StandInServer.shared();
        server.reset();
        manager = AuroManager.getInstance();
        manager.activityListeners.clear();
        manager.fragmentListeners.clear();
        manager.enterCodeFragment = null;
        manager.showCodeFragment = null;
        controller = Robolectric.buildActivity(AuroTestActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDownSdk() {
        controller.pause();
        manager.activityListeners.clear();
        // The singleton outlives each test's application: forget this one's progress dialog.
        ProgressDialogHelper.dialog = null;
    }

    /** Runs the main looper until the condition holds (the SDK answers there), for at most 15 s. */
    protected void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out; events: " + activity.events);
    }

    /** Waits for the next recorded event starting with the prefix and returns it split on '|'. */
    protected String[] next(String prefix) {
        int from = activity.events.size();
        await(() -> activity.events.size() > from);
        String event = activity.events.get(activity.events.size() - 1);
        assertTrue(event, event.startsWith(prefix));
        return event.split("\\|", -1);
    }

    /** A service of the stand-in's client. */
    protected static final String SERVICE = "8a4b1c2d-0000-4000-8000-000000000001";

    /** The showing dialog fragment with the tag, once it is there. */
    protected <T extends androidx.fragment.app.DialogFragment> T dialog(String tag) {
        await(() -> {
            androidx.fragment.app.DialogFragment f = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected String deviceUuid() {
        return SecureStorage.Holder.INSTANCE.getString("auro_device_uuid");
    }

    protected void registerDevice() {
        manager.registerDevice(new HashMap<>());
        next("device");
    }

    protected static List<Field> fields(String... idValue) {
        List<Field> list = new ArrayList<>();
        for (int i = 0; i < idValue.length; i += 2) {
            list.add(new Field(idValue[i], idValue[i], "Texto", idValue[i + 1]));
        }
        return list;
    }

    /** Registers a seed patient's user on this device in the SDK's two steps and returns the username. */
    protected String registerUser(String cip, String birthDate) {
        List<Field> form = fields("CIP", cip, "FechaNacimiento", birthDate);
        manager.requestRegisterUser(form);
        String username = next("request")[1];
        manager.confirmRegisterUser(form, username, server.auro.registrationCode(username));
        next("confirm");
        return username;
    }
}
