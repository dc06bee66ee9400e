package es.fenmerio.mobile.sdk.auro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import es.fenmerio.mobile.sdk.auro.model.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import storage.SecureStorage;

@RunWith(RobolectricTestRunner.class)
public class AuroUserTest extends AuroTestSupport {

    @Before
    public void device() {
        registerDevice();
    }

    @Test
    public void loadFormUserGivesTheServersFields() {
        manager.loadFormUser();
        next("form");
        assertEquals("CIP", activity.fields.get(0).getId());
        assertEquals("FechaNacimiento", activity.fields.get(1).getId());
    }

    @Test
    public void registrationWithTheSentCodeStoresTheUser() {
        assertEquals("1000000001", registerUser("BBAN800115001", "19800115"));
        assertTrue(manager.isUserRegistered(" 1000000001 "));
        assertTrue(server.auro.isRegistered("1000000001", deviceUuid()));
        boolean named = false;
        for (Field f : activity.fields) {
            named |= "Nombre".equals(f.getId()) && "Ana".equals(f.getValue());
        }
        assertTrue(named);
        assertTrue(SecureStorage.Holder.INSTANCE.getString("auro_user_1000000001").contains("otpauth://totp/"));
    }

    @Test
    public void checkUserStatusFollowsItsDecisionTable() {
        String ana = registerUser("BBAN800115001", "19800115");
        // registered here and on the server, same phone: go on
        manager.checkUserStatus(1, fields("CIPA", ana, "Telefono", "600111222"), ana);
        assertArrayEquals(new String[]{"status", "1", "null", ana, "false"}, next("status"));
        // registered, but the phone changed since: the server's message, cancelled
        manager.checkUserStatus(1, fields("CIPA", ana, "Telefono", "699000000"), ana);
        String[] changed = next("status");
        assertTrue(changed[2].contains("teléfono") && "true".equals(changed[4]));
        // registered here, gone from the server (unregistered from another device): message, cancelled
        SecureStorage.Holder.INSTANCE.putString("auro_user_1000000002", "{\"otp_uri\":\"otpauth://totp/x?secret=AAAA\"}");
        manager.checkUserStatus(0, fields("CIPA", "1000000002"), "1000000002");
        String[] gone = next("status");
        assertTrue(gone[2].contains("ya no está registrado") && "true".equals(gone[4]));
        // not registered here, has a phone: go on to register
        manager.checkUserStatus(0, fields("CIPA", "1000000004"), "1000000004");
        assertArrayEquals(new String[]{"status", "0", "null", "1000000004", "false"}, next("status"));
        // not registered here, no phone: the server's message, not cancelled
        manager.checkUserStatus(0, fields("CIPA", "1000000005"), "1000000005");
        String[] noPhone = next("status");
        assertTrue(noPhone[2].contains("no tiene un teléfono") && "false".equals(noPhone[4]));
    }

    @Test
    public void unregisterUserFromThisDeviceOrFromAll() {
        String ana = registerUser("BBAN800115001", "19800115");
        String other = server.auro.registerElsewhere(ana, SecureStorage.Holder.INSTANCE.getString("auro_client_uuid"));
        // its token goes; a user whose name starts with this one's keeps its secret and token
        String token = "auro_token_" + ana + "_" + SERVICE + "_web_jwt_bearer", longer = ana + "9";
        SecureStorage.Holder.INSTANCE.putString(token, "t");
        SecureStorage.Holder.INSTANCE.putString("auro_user_" + longer, "{\"otp_uri\":\"otpauth://totp/x?secret=AAAA\"}");
        SecureStorage.Holder.INSTANCE.putString("auro_token_" + longer + "_" + SERVICE + "_web_jwt_bearer", "t");
        manager.unregisterUser(ana, true);
        assertEquals("unregister|" + ana, String.join("|", next("unregister")));
        assertFalse(manager.isUserRegistered(ana));
        assertNull(SecureStorage.Holder.INSTANCE.getString(token));
        assertTrue(manager.isUserRegistered(longer));
        assertEquals("t", SecureStorage.Holder.INSTANCE.getString("auro_token_" + longer + "_" + SERVICE + "_web_jwt_bearer"));
        assertFalse(server.auro.isRegistered(ana, deviceUuid()));
        assertTrue(server.auro.isRegistered(ana, other));

        registerUser("BBAN800115001", "19800115");
        manager.unregisterUser(ana, false);
        next("unregister");
        assertFalse(manager.isUserRegistered(ana));
        assertFalse(server.auro.isRegistered(ana, other));
    }
}
