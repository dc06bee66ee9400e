/*
 * Approves or denies a transaction for one user without asking for a code, generating it from a
 * TOTP URI kept in secure storage. sendOtp reads the user's stored JSON map, takes its otp_uri
 * entry and generates the current code. It then shows a toast for the chosen action and builds the
 * OTP validation request. The ApiCall is kept on the manager as verifyOtpCall, with an
 * OtpValidatedCallback for the reply.
 */
package app.elmelia;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;
import java.util.Map;

import bits.BitUtils;
import net.ApiCall;
import es.fenmerio.mobile.sdk.auro.AuroManager;
import es.fenmerio.mobile.sdk.auro.R;
import es.fenmerio.mobile.sdk.auro.model.Otp;

import app.network.GsonHolder;
import body.OtpBody;
import request.TransactionRequest;
import storage.SecureStorage;
import app.elmelia.task.ConfirmOtpValidateTask;
import totp.TotpGenerator;
import util.UrlBuilder;

import com.google.gson.reflect.TypeToken;

public final class StoredOtpSender {
    public final AuroManager manager;
    public final String username;

    public StoredOtpSender(AuroManager auroManager, String username) {
        manager = auroManager;
        this.username = username;
    }

    public final void sendOtp(String transaction, boolean approve) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "transaction: " + transaction + ", approve: " + approve);
        }
        if (BitUtils.debug) {
            Log.d("AuroManager", "username: " + this.username);
        }
        // Stays null when nothing is stored, when the map has no otp_uri, or when any step throws.
        // The rest of sendOtp still runs and puts a null code into the request.
        String code = null;
        try {
            // Uses the same normalisation as the token keys, so username " ab12 " reads the entry
            // auro_user_AB12.
            String stored = SecureStorage.Holder.INSTANCE.getString(String.format("auro_user_%1$s", this.username.trim().toUpperCase(Locale.ROOT)));
            if (!UrlBuilder.isEmpty(stored)) {
                // Parsed as a string-to-string map through a parameterized TypeToken; malformed
                // JSON throws and is caught below.
                Map<String, String> map = GsonHolder.getGson().fromJson(stored, TypeToken.getParameterized(Map.class, String.class, String.class).getType());
                if (map != null && map.containsKey("otp_uri")) {
                    String uri = map.get("otp_uri");
                    code = new TotpGenerator(Uri.parse(uri)).generate().getCode();
                }
            }
        } catch (Exception e) {
            Log.e("AuroManager", e.getMessage(), e);
        }
        if (BitUtils.debug) {
            Log.d("AuroManager", "transaction: " + transaction);
            Log.d("AuroManager", "code: " + code);
            Log.d("AuroManager", "approve: " + approve);
            Log.d("AuroManager", "username: " + this.username);
        }
        // Defaults to the approve toast and switches to the deny toast only when approve is false.
        int message = R.string.auro_message_toast_confirm_otp_approve;
        Context currentContext = this.manager.currentContext();
        if (!approve) {
            message = R.string.auro_message_toast_confirm_otp_deny;
        }
        Toast.makeText(currentContext, message, Toast.LENGTH_SHORT).show();
        Otp otp = new Otp();
        otp.setServer(code);
        otp.setClient(code);
        otp.setTransaction(transaction);
        if (approve) {
            otp.setApproved("true");
            otp.setDenied("false");
        } else {
            otp.setApproved("false");
            otp.setDenied("true");
        }
        TransactionRequest transactionRequest = new TransactionRequest();
        transactionRequest.body = new OtpBody(otp);
        this.manager.verifyOtpCall = new ApiCall<>(new ConfirmOtpValidateTask(), transactionRequest, new OtpValidatedCallback(this.manager, transaction, approve));
    }
}
