package es.fenmerio.mobile.sdk.auro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellavia.R;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import storage.SecureStorage;

@RunWith(RobolectricTestRunner.class)
public class AuroDeviceTest extends AuroTestSupport {

    @Test
    public void applicationStartInitsTheSdkFromConfigAndResources() {
        // The API address and timeout come from the config values read at start, with the port
        // stored as a string and the timeout compared with the integer resource.
        assertEquals("http", manager.config.values.get("url_api_scheme"));
        assertEquals("localhost", manager.config.values.get("url_api_hostname"));
        assertEquals("18080", manager.config.values.get("url_api_port"));
        assertEquals(activity.getResources().getInteger(R.integer.auro_sdk_connect_timeout), manager.config.values.get("connect_timeout"));
        assertEquals("/auro/api/v2/user/%s", manager.config.values.get("rest_api_auro_user_delete"));
        assertEquals(activity.getString(R.string.cliente_sacyl_connecta_uuid), SecureStorage.Holder.INSTANCE.getString("auro_client_uuid"));
    }

    @Test
    public void registerDeviceCreatesThenUpdatesAndLoadsServices() {
        registerDevice();
        assertTrue(manager.isDeviceRegistered());
        String uuid = deviceUuid();
        await(() -> server.auro.deviceVerification(uuid) != null);

        // The second registerDevice call reports "device" as its next event and loads two
        // services, and the uuid is unchanged, so the existing device is updated.
        int before = activity.events.size();
        manager.registerDevice(new java.util.HashMap<>());
        assertEquals("device", activity.events.get(before));
        await(() -> manager.getServices().size() == 2);
        assertEquals(uuid, deviceUuid());
    }

    @Test
    public void verifyDevicePushVerifiesWithTheServersCode() {
        registerDevice();
        String uuid = deviceUuid();
        await(() -> server.auro.deviceVerification(uuid) != null);
        String[] verification = server.auro.deviceVerification(uuid);
        assertFalse(manager.isDeviceVerified());

        manager.processRemoteMessage(Map.of("auro_version", "1", "auro_type", "verify_device", "auro_otp_transaction", verification[0],
                "auro_otp_server", verification[1]), "avisos", android.R.color.black, android.R.drawable.ic_dialog_info);
        await(() -> manager.isDeviceVerified());
        assertTrue(server.auro.isDeviceVerified(uuid));
        await(() -> manager.getService("8a4b1c2d-0000-4000-8000-000000000001") != null);
    }

    @Test
    public void errorsReachTheListenerWithTheirActions() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo connected = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, loadFormUser reports the no_network_connection error at once
        // with a null code and a null message. The network is then restored for the outage part.
        network.setActiveNetworkInfo(null);
        manager.loadFormUser();
        assertEquals("error|no_network_connection|null|null", activity.events.get(activity.events.size() - 1));
        network.setActiveNetworkInfo(connected);

        server.auro.setOutage(true);
        manager.registerDevice(new java.util.HashMap<>());
        // During the outage each call reports an error with its own action name, status 500 and
        // the server's message.
        assertArrayEquals(new String[]{"error", "register_device", "500", "Servicio no disponible."}, next("error"));
        manager.loadFormUser();
        assertArrayEquals(new String[]{"error", "load_form_user", "500", "Servicio no disponible."}, next("error"));
    }
}
