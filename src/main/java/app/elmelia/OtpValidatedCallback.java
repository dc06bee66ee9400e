/*
 * Handles the server's answer to an OTP approve or deny built by StoredOtpSender, giving feedback
 * through toasts rather than through the manager's notify methods. On an error or a bad response
 * it shows a failure toast whose text depends on whether the user approved or denied. On a good
 * response it shows a loading toast and requests the status of the same transaction.
 * PollTransactionCallback then uses that status to refresh the access-request list.
 */
package app.elmelia;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import bits.BitUtils;
import base.ApiTask;
import net.ApiCall;
import es.fenmerio.mobile.sdk.auro.AuroManager;
import es.fenmerio.mobile.sdk.auro.R;
import es.fenmerio.mobile.sdk.auro.model.Otp;

import body.OtpBody;
import request.TransactionRequest;
import result.TaskResult;
import app.elmelia.task.CreatePoolTransactionValidateTask;

public final class OtpValidatedCallback implements ApiTask.Callback {
    public final boolean approve;
    public final AuroManager manager;
    public final String transaction;

    public OtpValidatedCallback(AuroManager auroManager, String transaction, boolean approve) {
        this.manager = auroManager;
        this.transaction = transaction;
        this.approve = approve;
    }

    @Override
    public final void onError(Throwable th) {
        Log.e("AuroManager", th.getMessage(), th);
        Log.w("AuroManager", "action: flow_2fa_validate_otp, code: " + null + ", message: " + th.getMessage());
        // Defaults to the approve message and switches to the deny message only when approve is
        // false.
        int message = R.string.auro_message_toast_confirm_otp_approve_result_error;
        Context currentContext = this.manager.currentContext();
        if (!this.approve) {
            message = R.string.auro_message_toast_confirm_otp_deny_result_error;
        }
        Toast.makeText(currentContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onSuccess(Object result) {
        TaskResult taskResult = (TaskResult) result;
        // As in the other callbacks, both the success flag and code "200" are required. For
        // example, code "500" shows the failure toast and stops here.
        if (!taskResult.success || !"200".equals(taskResult.response.getCode())) {
            Log.w("AuroManager", "action: flow_2fa_validate_otp, code: " + taskResult.response.getCode() + ", message: " + taskResult.response.getMessage());
            int message = R.string.auro_message_toast_confirm_otp_approve_result_error;
            Context currentContext = this.manager.currentContext();
            if (!this.approve) {
                message = R.string.auro_message_toast_confirm_otp_deny_result_error;
            }
            Toast.makeText(currentContext, message, Toast.LENGTH_SHORT).show();
            return;
        }
        if (BitUtils.debug) {
            Log.d("AuroManager", "transaction: " + transaction);
        }
        Toast.makeText(this.manager.currentContext(), R.string.auro_message_toast_load_access_request, Toast.LENGTH_SHORT).show();
        // Only the transaction is set on this Otp; no code or approval fields are filled for the
        // status request.
        Otp otp = new Otp();
        otp.setTransaction(transaction);
        TransactionRequest transactionRequest = new TransactionRequest();
        transactionRequest.body = new OtpBody(otp);
        // The call is kept on the manager as transactionStatusCall, and its result goes to
        // PollTransactionCallback.
        this.manager.transactionStatusCall = new ApiCall<>(new CreatePoolTransactionValidateTask(), transactionRequest, new PollTransactionCallback(this.manager));
    }
}
