/*
 * Handles the reply to a request that triggers a two-factor challenge. On success with response
 * code "200", it saves the service uuid, scope, transaction and username in manager.instanceState
 * and starts polling that transaction. It then replaces any open enter-code dialog with a new
 * non-cancelable one. When a stored per-user entry holds an otp_uri and codeOnScreen was
 * requested, it also starts the enter-code thread with that uri. Every other outcome dismisses the
 * progress indicator and reports through manager.notifyResponseError under the action name
 * flow_2fa_validate_trigger_challenge.
 */
package auro;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.elmelia.AuroOtpCallback;

import app.network.GsonHolder;
import app.network.ProgressDialogHelper;

import bits.BitUtils;

import com.google.gson.reflect.TypeToken;

import dialog.EnterCodeDialog;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import java.util.Locale;
import java.util.Map;

import result.ChallengeResult;

import base.ApiTask;

import storage.SecureStorage;

import util.UrlBuilder;

public final class AuroChallengeCallback implements ApiTask.Callback {

    public final AuroManager manager;
    public final String uuid;
    public final String scope;
    public final String username;
    public final boolean codeOnScreen;

    public AuroChallengeCallback(AuroManager manager, String uuid, String scope, String username, boolean codeOnScreen) {
        this.manager = manager;
        this.uuid = uuid;
        this.scope = scope;
        this.username = username;
        this.codeOnScreen = codeOnScreen;
    }

    @Override
    public final void onSuccess(Object response) {
        ChallengeResult result = (ChallengeResult)response;
        ProgressDialogHelper.dismissProgress();
        // Both checks must pass: a reply with success set but any code other than the exact string
        // "200" takes the error branch.
        if (result.success && "200".equals(result.response.getCode())) {
            String channel = result.response.getData().getChannel();
            String transaction = result.response.getData().getTransaction();
            // These saved values let the flow resume with the same transaction and user after the
            // instance state is restored.
            manager.instanceState.putString("service_uuid", uuid);
            manager.instanceState.putString("scope", scope);
            manager.instanceState.putString("transaction", transaction);
            manager.instanceState.putString("username", username);
            manager.startPollTransaction(uuid, scope, transaction, username);
            if (BitUtils.debug) {
                Log.d("AuroManager", "service uuid: " + uuid);
                Log.d("AuroManager", "scope: " + scope);
                Log.d("AuroManager", "channel: " + channel);
                Log.d("AuroManager", "transaction: " + transaction);
                Log.d("AuroManager", "code on screen: " + codeOnScreen);
                Log.d("AuroManager", "username: " + username);
            }
            // Stored per-user data may carry the OTP URI for this user.
            String stored = SecureStorage.Holder.INSTANCE.getString(String.format("auro_user_%1$s", username.trim().toUpperCase(Locale.ROOT)));
            Map<String, String> map;
            String otpUri;
            boolean hasOtpUri;
            // The uri is taken only when the stored string is non-empty, parses as a Map<String,
            // String>, and contains the key "otp_uri".
            if (!UrlBuilder.isEmpty(stored) && (map = GsonHolder.getGson().fromJson(stored, TypeToken.getParameterized(Map.class, String.class, String.class).getType())) != null
                    && map.containsKey("otp_uri")) {
                otpUri = map.get("otp_uri");
                hasOtpUri = true;
            } else {
                hasOtpUri = false;
                otpUri = null;
            }
            if (BitUtils.debug) {
                // Only whether a uri exists is logged, never its value.
                Log.d("AuroManager", "uri: " + (otpUri != null ? "<hidden>" : null));
            }
            // Non-short-circuit & gives the same result here: the code is shown on screen only
            // when a uri exists and the caller asked for it.
            boolean showCode = hasOtpUri & codeOnScreen;
            // Dismissing and clearing the earlier dialog first keeps at most one enter-code dialog
            // tracked by the manager.
            DialogFragment previousDialog = manager.enterCodeFragment;
            if (previousDialog != null) {
                previousDialog.dismiss();
                manager.enterCodeFragment = null;
            }
            AuroOtpCallback otpCallback = new AuroOtpCallback(manager, uuid, scope, transaction, username);
            EnterCodeDialog dialog = new EnterCodeDialog(otpCallback);
            Bundle bundle = new Bundle();
            // The dialog reads this flag from its arguments to decide whether it shows the code.
            bundle.putBoolean("code_on_screen", showCode);
            dialog.setArguments(bundle);
            // Keeping the reference lets the next successful challenge dismiss this dialog.
            manager.enterCodeFragment = dialog;
            // Back presses and outside touches cannot close the dialog, so the user must go
            // through the otp callback.
            dialog.setCancelable(false);
            FragmentManager fragmentManager = manager.getFragmentManager();
            dialog.show(fragmentManager, "enter_code_dialog_fragment");
            // otp_uri is saved in the instance state only in this case, together with starting the
            // thread.
            if (showCode) {
                manager.instanceState.putString("otp_uri", otpUri);
                manager.startEnterCodeThread(otpUri);
            }
        } else {
            // The server's code and message are both logged and forwarded to the manager.
            Log.w("AuroManager", "action: flow_2fa_validate_trigger_challenge, code: " + result.response.getCode() + ", message: " + result.response.getMessage());
            manager.notifyResponseError("flow_2fa_validate_trigger_challenge", result.response.getCode(), result.response.getMessage());
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        // The progress indicator is dismissed here too, and the report carries null for both code
        // and message.
        ProgressDialogHelper.dismissProgress();
        Log.e("AuroManager", throwable.getMessage(), throwable);
        Log.w("AuroManager", "action: flow_2fa_validate_trigger_challenge, code: " + null + ", message: " + throwable.getMessage());
        manager.notifyResponseError("flow_2fa_validate_trigger_challenge", null, null);
    }
}
