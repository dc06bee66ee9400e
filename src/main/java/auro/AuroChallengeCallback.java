package auro;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.i_2;
import androidx.fragment.app.m_2;
import androidx.fragment.app.y_2;

import app.elmelia.AuroOtpCallback;

import app.network.GsonHolder;
import app.network.ProgressDialogHelper;

import config.DebugConfig;

import dialog.EnterCodeDialog;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import java.util.Map;

import model.ChallengeResult;

import request.ApiRequest;

import storage.SecureStore;

import util.TextUtil;

/**
 * Handles the result of triggering a 2FA challenge. Success saves the flow values, starts polling
 * and shows the code-entry dialog. Failure reports the code and message.
 */
public final class AuroChallengeCallback implements ApiRequest.Callback {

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
        // Dismissed first on both paths.
        ProgressDialogHelper.dismissProgress();
        // Both the successful flag and a body code of "200" are required.
        if (result.successful && "200".equals(result.body.getCode())) {
            String channel = result.body.getData().getChannel();
            String transaction = result.body.getData().getTransaction();
            // Saved under fixed keys in instanceState before polling starts.
            manager.instanceState.putString("service_uuid", uuid);
            manager.instanceState.putString("scope", scope);
            manager.instanceState.putString("transaction", transaction);
            manager.instanceState.putString("username", username);
            manager.startPollTransaction(uuid, scope, transaction, username);
            if (DebugConfig.enabled) {
                Log.d("AuroManager", "service uuid: " + uuid);
                Log.d("AuroManager", "scope: " + scope);
                Log.d("AuroManager", "channel: " + channel);
                Log.d("AuroManager", "transaction: " + transaction);
                Log.d("AuroManager", "code on screen: " + codeOnScreen);
                Log.d("AuroManager", "username: " + username);
            }
            // Stored per-user data may carry the OTP URI for this user.
            String stored = SecureStore.Holder.INSTANCE.getString(String.format("auro_user_%1$s", username.trim().toUpperCase()));
            Map map;
            String otpUri;
            boolean hasOtpUri;
            // The stored value is parsed as a String-to-String map. Only the presence of the
            // "otp_uri" key is checked.
            if (!TextUtil.isEmpty(stored) && (map = (Map) GsonHolder.get().e(stored, y5.a_2.a(Map.class, String.class, String.class).b)) != null
                    && map.containsKey("otp_uri")) {
                otpUri = (String) map.get("otp_uri");
                hasOtpUri = true;
            } else {
                hasOtpUri = false;
                otpUri = null;
            }
            if (DebugConfig.enabled) {
                // Only whether a URI exists is logged, never the URI itself.
                Log.d("AuroManager", "uri: " + (otpUri != null ? "<hidden>" : null));
            }
            // The code is shown on screen only when a stored URI exists and the caller asked for
            // it.
            boolean showCode = hasOtpUri & codeOnScreen;
            m_2 previousDialog = manager.enterCodeDialog;
            // Any earlier dialog is dismissed and cleared, so only one dialog is ever tracked.
            if (previousDialog != null) {
                previousDialog.z0(false, false);
                manager.enterCodeDialog = null;
            }
            AuroOtpCallback otpCallback = new AuroOtpCallback(manager, uuid, scope, transaction, username);
            EnterCodeDialog dialog = new EnterCodeDialog(otpCallback);
            Bundle bundle = new Bundle();
            bundle.putBoolean("code_on_screen", showCode);
            // Arguments are set before the fragment is added.
            dialog.u0(bundle);
            manager.enterCodeDialog = dialog;
            dialog.c0 = false;
            Dialog shownDialog = dialog.h0;
            // The Dialog exists only once created. Until then only c0 turns off cancelling.
            if (shownDialog != null) {
                shownDialog.setCancelable(false);
            }
            m_2 currentDialog = manager.enterCodeDialog;
            y_2 fragmentManager = manager.getFragmentManager();
            currentDialog.j0 = false;
            currentDialog.k0 = true;
            androidx.fragment.app.a_2 fragmentTransaction = i_2.c(fragmentManager, fragmentManager);
            fragmentTransaction.d(0, currentDialog, "enter_code_dialog_fragment", 1);
            fragmentTransaction.g();
            // The URI is stored and opened only after the dialog transaction is committed.
            if (showCode) {
                manager.instanceState.putString("otp_uri", otpUri);
                manager.openOtpUri(otpUri);
            }
        } else {
            Log.w("AuroManager", "action: flow_2fa_validate_trigger_challenge, code: " + result.body.getCode() + ", message: " + result.body.getMessage());
            manager.notifyError("flow_2fa_validate_trigger_challenge", result.body.getCode(), result.body.getMessage());
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        ProgressDialogHelper.dismissProgress();
        Log.e("AuroManager", throwable.getMessage(), throwable);
        // A thrown error has no response code, so code and message are reported as null.
        Log.w("AuroManager", "action: flow_2fa_validate_trigger_challenge, code: " + null + ", message: " + throwable.getMessage());
        manager.notifyError("flow_2fa_validate_trigger_challenge", null, null);
    }
}
