/*
 * Receives the result of the OTP validation sent after the user handled a code. The progress
 * dialog is hidden first on every path. Failures end the flow with notifyResponseError under
 * action flow_2fa_validate_otp. A good result either completes the transaction, when the user
 * approved, or reports a refused token through notifyGetToken(false, ...), when the user denied.
 */
package app.elmelia;

import android.util.Log;

import base.ApiTask;
import es.fenmerio.mobile.sdk.auro.AuroManager;

import app.network.ProgressDialogHelper;
import result.TaskResult;

public final class OtpValidateCallback implements ApiTask.Callback {
    /**
     * The user's choice; after a good response it decides between completing the transaction and
     * reporting a denial.
     */
    public final boolean approve;
    public final AuroManager manager;
    public final String scope;
    public final String serviceUuid;
    public final String transaction;
    public final String username;

    public OtpValidateCallback(AuroManager auroManager, String serviceUuid, String scope, String transaction, String username, boolean approve) {
        this.manager = auroManager;
        this.approve = approve;
        this.serviceUuid = serviceUuid;
        this.scope = scope;
        this.transaction = transaction;
        this.username = username;
    }

    @Override
    public final void onError(Throwable th) {
        ProgressDialogHelper.dismissProgress();
        Log.e("AuroManager", th.getMessage(), th);
        Log.w("AuroManager", "action: flow_2fa_validate_otp, code: " + null + ", message: " + th.getMessage());
        // A thrown error has no server code or message, so both are passed as null.
        this.manager.notifyResponseError("flow_2fa_validate_otp", null, null);
    }

    @Override
    public final void onSuccess(Object result) {
        TaskResult taskResult = (TaskResult) result;
        ProgressDialogHelper.dismissProgress();
        // A failed flag or a code other than "200" is reported through notifyResponseError with the
        // server's code and message.
        if (!taskResult.success || !"200".equals(taskResult.response.getCode())) {
            Log.w("AuroManager", "action: flow_2fa_validate_otp, code: " + taskResult.response.getCode() + ", message: " + taskResult.response.getMessage());
            this.manager.notifyResponseError("flow_2fa_validate_otp", taskResult.response.getCode(), taskResult.response.getMessage());
        } else if (this.approve) {
            AuroManager.completeTransaction(this.manager, this.serviceUuid, this.scope, this.transaction, this.username, false);
        } else {
            // A denial the server accepted is still logged as a warning and reported as a failed
            // token request with no token or type.
            Log.w("AuroManager", "action: flow_2fa_validate_otp, code: " + taskResult.response.getCode() + ", message: " + taskResult.response.getMessage());
            this.manager.notifyGetToken(false, null, this.serviceUuid, this.scope, null, this.username);
        }
    }
}
