package app.elmelia;

import android.util.Log;

import bits.BitUtils;
import call.RequestCall;
import callback.CodeCallback;
import es.fenmerio.mobile.sdk.auro.AuroManager;
import es.fenmerio.mobile.sdk.auro.model.Otp;

import n2.c_2;
import app.network.ProgressDialogHelper;
import o2.k_2;
import o2.l_2;
import o2.n_2;
import o2.o_2;
import payload.OtpPayload;
import request.TransactionRequest;
import app.elmelia.task.ConfirmOtpValidateTask;

// Also serves as a factory that builds a j2.o_2 from the providers held in its fields.
public final class AuroOtpCallback implements CodeCallback, l2.b_2 {
    public final Object manager;
    public final Object serviceUuid;
    public final Object scope;
    public final Object transaction;
    public final Object username;

    /**
     * Factory form: the fields hold providers, not values, and the service uuid and scope
     * providers are fixed singletons rather than arguments. An instance built this way is only
     * usable through get(), because onOtpResult casts the fields to AuroManager and String.
     */
    public AuroOtpCallback(c_2 transactionProvider, l_2 usernameProvider, o_2 managerProvider) {
        r2.b_2 serviceUuidProvider = r2.b_2.a_2.a;
        r2.c_2 scopeProvider = r2.c_2.a_2.a;
        serviceUuid = serviceUuidProvider;
        scope = scopeProvider;
        transaction = transactionProvider;
        username = usernameProvider;
        manager = managerProvider;
    }

    /**
     * Callback form: the fields hold plain values, so only onOtpResult may be used; get() would
     * fail casting each field to b7.a_2.
     */
    public AuroOtpCallback(AuroManager manager, String serviceUuid, String scope, String transaction, String username) {
        this.manager = manager;
        this.serviceUuid = serviceUuid;
        this.scope = scope;
        this.transaction = transaction;
        this.username = username;
    }

    @Override
    public final void onOtpResult(String code, boolean approve) {
        if (BitUtils.debug) {
            Log.d("AuroManager", "code: " + code + ", positive: " + approve);
        }
        // Polling stops before the code is sent. The thread is marked finished, interrupted and
        // dropped, so a later null check sees no live poll.
        if (((AuroManager) manager).pollTransactionThread != null) {
            ((AuroManager) manager).pollTransactionThread.finished = true;
            ((AuroManager) manager).pollTransactionThread.interrupt();
            ((AuroManager) manager).pollTransactionThread = null;
        }
        ((AuroManager) manager).stopEnterCodeThread();
        // The code-entry fragment is dismissed and its reference cleared, so it is not dismissed
        // twice.
        if (((AuroManager) manager).enterCodeFragment != null) {
            ((AuroManager) manager).enterCodeFragment.z0(false, false);
            ((AuroManager) manager).enterCodeFragment = null;
        }
        AuroManager auroManager = (AuroManager) manager;
        String serviceUuid = (String) this.serviceUuid;
        String scope = (String) this.scope;
        String transaction = (String) this.transaction;
        String username = (String) this.username;
        if (BitUtils.debug) {
            Log.d("AuroManager", "service uuid: " + serviceUuid);
            Log.d("AuroManager", "scope: " + scope);
            Log.d("AuroManager", "transaction: " + transaction);
            Log.d("AuroManager", "code: " + code);
            Log.d("AuroManager", "approve: " + approve);
            Log.d("AuroManager", "username: " + username);
        }
        // OtpValidateCallback dismisses this progress dialog on both result and error.
        ProgressDialogHelper.showProgress(auroManager.currentContext());
        Otp otp = new Otp();
        // The same typed code fills both the server and client fields.
        otp.setServer(code);
        otp.setClient(code);
        otp.setTransaction(transaction);
        // Approved and denied are always sent as opposite "true"/"false" strings.
        if (approve) {
            otp.setApproved("true");
            otp.setDenied("false");
        } else {
            otp.setApproved("false");
            otp.setDenied("true");
        }
        TransactionRequest transactionRequest = new TransactionRequest();
        transactionRequest.body = new OtpPayload(otp);
        // OtpValidateCallback carries all five values because an approval continues into the
        // validate check that needs them.
        auroManager.verifyOtpCall = new RequestCall<>(new ConfirmOtpValidateTask(), transactionRequest,
                new OtpValidateCallback(auroManager, serviceUuid, scope, transaction, username, approve));
    }

    /**
     * Each call reads all five providers again and builds a new j2.o_2.
     */
    @Override
    public final j2.o_2 get() {
        r2.a_2 serviceUuidValue = (r2.a_2) ((b7.a_2) serviceUuid).get();
        r2.a_2 scopeValue = (r2.a_2) ((b7.a_2) scope).get();
        n2.d_2 transactionValue = (n2.d_2) ((b7.a_2) transaction).get();
        k_2 usernameValue = (k_2) ((b7.a_2) username).get();
        n_2 managerValue = (n_2) ((b7.a_2) manager).get();
        return new j2.o_2(serviceUuidValue, scopeValue, transactionValue, usernameValue, managerValue);
    }
}
