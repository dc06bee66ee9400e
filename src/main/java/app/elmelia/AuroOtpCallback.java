/*
 * Handles a code the user entered or confirmed and sends it as an OTP validation request. First it
 * stops the manager's polling thread and code-entry thread and closes the code fragment. The
 * approve flag sets opposite string values for the approved and denied fields. The resulting
 * ApiCall is kept on the manager as verifyOtpCall, with an OtpValidateCallback that carries the
 * same service, scope, transaction, username and flag forward.
 */
package app.elmelia;

import android.util.Log;

import bits.BitUtils;
import net.ApiCall;
import code.CodeCallback;
import es.fenmerio.mobile.sdk.auro.AuroManager;
import es.fenmerio.mobile.sdk.auro.model.Otp;

import app.network.ProgressDialogHelper;
import body.OtpBody;
import request.TransactionRequest;
import app.elmelia.task.ConfirmOtpValidateTask;

public final class AuroOtpCallback implements CodeCallback {
    /**
     * Manager whose threads, fragments and calls this callback reads and replaces.
     */
    public final AuroManager manager;
    public final String serviceUuid;
    public final String scope;
    public final String transaction;
    public final String username;

    public AuroOtpCallback(AuroManager manager, String serviceUuid, String scope, String transaction, String username) {
        this.manager = manager;
        this.serviceUuid = serviceUuid;
        this.scope = scope;
        this.transaction = transaction;
        this.username = username;
    }

    @Override
    public final void onCodeResult(String code, boolean approve) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "code: " + code + ", positive: " + approve);
        }
        // The thread is marked finished before the interrupt, and the field is cleared afterwards
        // so later checks of pollTransactionThread find no poller. The null test lets a repeated
        // result skip this block.
        if (manager.pollTransactionThread != null) {
            manager.pollTransactionThread.finished = true;
            manager.pollTransactionThread.interrupt();
            manager.pollTransactionThread = null;
        }
        manager.stopEnterCodeThread();
        // Dismissed and then set to null, so code that later tests enterCodeFragment sees the
        // dialog as gone.
        if (manager.enterCodeFragment != null) {
            manager.enterCodeFragment.dismiss();
            manager.enterCodeFragment = null;
        }
        if (BitUtils.debug) {
            Log.d("AuroManager", "service uuid: " + serviceUuid);
            Log.d("AuroManager", "scope: " + scope);
            Log.d("AuroManager", "transaction: " + transaction);
            Log.d("AuroManager", "code: " + code);
            Log.d("AuroManager", "approve: " + approve);
            Log.d("AuroManager", "username: " + username);
        }
        ProgressDialogHelper.showProgress(manager.currentContext());
        Otp otp = new Otp();
        // The same entered code goes into both the server and the client field.
        otp.setServer(code);
        otp.setClient(code);
        otp.setTransaction(transaction);
        // With approve true, approved is "true" and denied is "false"; with false it is the
        // reverse, so exactly one of the two is "true".
        if (approve) {
            otp.setApproved("true");
            otp.setDenied("false");
        } else {
            otp.setApproved("false");
            otp.setDenied("true");
        }
        TransactionRequest transactionRequest = new TransactionRequest();
        transactionRequest.body = new OtpBody(otp);
        manager.verifyOtpCall = new ApiCall<>(new ConfirmOtpValidateTask(), transactionRequest,
                new OtpValidateCallback(manager, serviceUuid, scope, transaction, username, approve));
    }
}
