/*
 * Handles the result of an authentication validation for one user, service and scope. A thrown
 * error, or a response that lacks the success flag or code "200", hides the progress dialog and
 * starts a new challenge through requestChallenge with the same arguments and approve flag. A good
 * response stores the returned token under a per-user key and reports it through notifyGetToken.
 */
package app.elmelia;

import android.util.Log;

import base.ApiTask;
import es.fenmerio.mobile.sdk.auro.AuroManager;

import app.network.ProgressDialogHelper;
import result.ValidationResult;
import storage.SecureStorage;

import java.util.Locale;

public final class AuthCallback implements ApiTask.Callback {
    public final boolean approve;
    public final AuroManager manager;
    public final String scope;
    public final String serviceUuid;
    public final String username;

    public AuthCallback(AuroManager auroManager, String username, String serviceUuid, String scope, boolean approve) {
        this.manager = auroManager;
        this.username = username;
        this.serviceUuid = serviceUuid;
        this.scope = scope;
        this.approve = approve;
    }

    @Override
    public final void onError(Throwable th) {
        ProgressDialogHelper.dismissProgress();
        Log.e("AuroManager", th.getMessage(), th);
        Log.w("AuroManager", "action: flow_2fa_validate_auth, code: " + null + ", message: " + th.getMessage());
        this.manager.requestChallenge(this.serviceUuid, this.scope, this.username, this.approve);
    }

    @Override
    public final void onSuccess(Object result) {
        ValidationResult validationResult = (ValidationResult) result;
        ProgressDialogHelper.dismissProgress();
        // Both checks must pass, so a response flagged success but carrying code "401" still falls
        // back to a new challenge.
        if (!validationResult.success || !"200".equals(validationResult.response.getCode())) {
            Log.w("AuroManager", "action: flow_2fa_validate_auth, code: " + validationResult.response.getCode() + ", message: " + validationResult.response.getMessage());
            this.manager.requestChallenge(this.serviceUuid, this.scope, this.username, this.approve);
            return;
        }
        String token = validationResult.response.getData().getToken();
        String type = validationResult.response.getData().getType();
        // The key joins the trimmed, upper-cased username with the service, scope and token type.
        // For example, " ab12 ", "S", "read", "bearer" gives auro_token_AB12_S_read_bearer.
        // Locale.ROOT keeps the upper-casing independent of the device locale.
        SecureStorage.Holder.INSTANCE.putString(String.format("auro_token_%1$s_%2$s_%3$s_%4$s", this.username.trim().toUpperCase(Locale.ROOT), this.serviceUuid, this.scope, type), token);
        this.manager.notifyGetToken(true, token, this.serviceUuid, this.scope, type, this.username);
    }
}
