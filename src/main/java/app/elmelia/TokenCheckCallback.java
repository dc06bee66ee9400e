/*
 * Handles a validate-check for one user, service and scope, with no retry path. Unlike
 * AuthCallback, a failure never starts a new challenge. The progress dialog is hidden before
 * either branch. On success the token is written to secure storage before notifyGetToken runs, so
 * the stored value already exists when the manager reports it.
 */
package app.elmelia;

import android.util.Log;

import base.ApiTask;
import es.fenmerio.mobile.sdk.auro.AuroManager;

import app.network.ProgressDialogHelper;
import result.ValidationResult;
import storage.SecureStorage;

import java.util.Locale;

/**
 * Handles the validate-check result. Success stores and reports the token, and any failure goes to
 * notifyResponseError.
 */
public final class TokenCheckCallback implements ApiTask.Callback {
    public final AuroManager manager;
    public final String scope;
    public final String serviceUuid;
    public final String username;

    public TokenCheckCallback(AuroManager auroManager, String username, String serviceUuid, String scope) {
        this.manager = auroManager;
        this.username = username;
        this.serviceUuid = serviceUuid;
        this.scope = scope;
    }

    @Override
    public final void onError(Throwable th) {
        ProgressDialogHelper.dismissProgress();
        Log.e("AuroManager", th.getMessage(), th);
        // A thrown error has no server code or message, so null is logged and passed for both.
        Log.w("AuroManager", "action: flow_2fa_validate_check, code: " + null + ", message: " + th.getMessage());
        this.manager.notifyResponseError("flow_2fa_validate_check", null, null);
    }

    @Override
    public final void onSuccess(Object result) {
        ValidationResult validationResult = (ValidationResult) result;
        ProgressDialogHelper.dismissProgress();
        // Both the success flag and code "200" are required. For example, a response flagged
        // success with code "500" is reported as an error carrying that code and its message.
        if (!validationResult.success || !"200".equals(validationResult.response.getCode())) {
            Log.w("AuroManager", "action: flow_2fa_validate_check, code: " + validationResult.response.getCode() + ", message: " + validationResult.response.getMessage());
            this.manager.notifyResponseError("flow_2fa_validate_check", validationResult.response.getCode(), validationResult.response.getMessage());
            return;
        }
        String token = validationResult.response.getData().getToken();
        String type = validationResult.response.getData().getType();
        // The key uses the same format AuthCallback writes: the trimmed, upper-cased username
        // (Locale.ROOT), then service, scope and type. A different type gives a separate entry.
        SecureStorage.Holder.INSTANCE.putString(String.format("auro_token_%1$s_%2$s_%3$s_%4$s", this.username.trim().toUpperCase(Locale.ROOT), this.serviceUuid, this.scope, type), token);
        this.manager.notifyGetToken(true, token, this.serviceUuid, this.scope, type, this.username);
    }
}
