package es.fenmerio.mobile.sdk.auro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.auth0.android.jwt.JWT;
import com.google.gson.Gson;
import dialog.EnterCodeDialog;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import storage.SecureStorage;
import totp.TotpGenerator;

@RunWith(RobolectricTestRunner.class)
public class AuroTokenTest extends AuroTestSupport {

    private String ana;

    @Before
    public void user() {
        registerDevice();
        ana = registerUser("BBAN800115001", "19800115");
    }

    /** The code the SDK computes from the otpauth URI it stored at registration. */
    private String sdkCode() throws Exception {
        String stored = SecureStorage.Holder.INSTANCE.getString("auro_user_" + ana);
        String uri = (String) new Gson().fromJson(stored, Map.class).get("otp_uri");
        return new TotpGenerator(Uri.parse(uri)).generate().getCode();
    }

    private void answer(String code, int button) {
        EnterCodeDialog dialog = dialog("enter_code_dialog_fragment");
        dialog.codeEditText.setText(code);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
    }

    @Test
    public void getTokenByChallengeThenFromCacheThenByExchange() throws Exception {
        manager.getToken(SERVICE, "web", "jwt_bearer", true, ana);
        answer(sdkCode(), DialogInterface.BUTTON_POSITIVE);
        String[] token = next("token");
        assertEquals("true", token[1]);
        assertEquals("web", new JWT(token[2]).getClaim("scope").asString());
        assertFalse(AuroManager.isTokenExpired(token[2]));

        int before = activity.events.size();
        manager.getToken(SERVICE, "web", "jwt_bearer", false, ana);
        assertEquals(String.join("|", token), activity.events.get(before));

        manager.getToken(SERVICE, "api", "jwt_bearer", false, ana);
        String[] exchanged = next("token");
        assertNotEquals(token[2], exchanged[2]);
        assertEquals("api", new JWT(exchanged[2]).getClaim("scope").asString());
    }

    @Test
    public void aWrongCodeIsRejectedAndCancellingDenies() throws Exception {
        manager.getToken(SERVICE, "web", "jwt_bearer", false, ana);
        String right = sdkCode();
        answer(right.equals("000000") ? "111111" : "000000", DialogInterface.BUTTON_POSITIVE);
        String[] error = next("error");
        assertEquals("flow_2fa_validate_otp", error[1]);
        assertEquals("401", error[2]);

        manager.getToken(SERVICE, "web", "jwt_bearer", false, ana);
        answer("", DialogInterface.BUTTON_NEGATIVE);
        String[] denied = next("token");
        assertEquals("false", denied[1]);
        assertEquals("null", denied[2]);
    }

    @Test
    public void anExpiredOrEmptyTokenCountsAsNoTokenAndLeadsToAChallenge() {
        assertTrue(AuroManager.isTokenExpired(null));
        assertTrue(AuroManager.isTokenExpired(""));
        assertFalse(AuroManager.isTokenExpired(server.auro.issueToken(ana, SERVICE, "web", 60)));
        String expired = server.auro.issueToken(ana, SERVICE, "web", -60);
        assertTrue(AuroManager.isTokenExpired(expired));

        SecureStorage.Holder.INSTANCE.putString("auro_token_" + ana + "_" + SERVICE + "_web_jwt_bearer", expired);
        // nor is a valid token of another user whose name starts with this one's
        String longer = ana + "9";
        server.auro.registerElsewhere(longer, SecureStorage.Holder.INSTANCE.getString("auro_client_uuid"));
        SecureStorage.Holder.INSTANCE.putString("auro_token_" + longer + "_" + SERVICE + "_web_jwt_bearer", server.auro.issueToken(longer, SERVICE, "web", 60));
        int before = activity.events.size();
        manager.getToken(SERVICE, "web", "jwt_bearer", false, ana);
        dialog("enter_code_dialog_fragment");
        assertEquals(before, activity.events.size());
    }
}
