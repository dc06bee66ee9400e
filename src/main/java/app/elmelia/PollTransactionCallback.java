/*
 * Turns the transaction status returned after an accepted approve or deny into the list shown by
 * the manager's code dialog. Errors and bad responses only show a toast. A good response yields at
 * most one AccessRequest, built when the returned Otp has status "false". That list replaces the
 * adapter items only while showCodeFragment's dialog is showing.
 */
package app.elmelia;

import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import access.AccessRequest;
import adapter.AccessRequestAdapter;
import base.ApiTask;
import es.fenmerio.mobile.sdk.auro.AuroManager;
import es.fenmerio.mobile.sdk.auro.R;
import es.fenmerio.mobile.sdk.auro.model.Otp;

import response.ChallengeResponse;
import result.ChallengeResult;

public final class PollTransactionCallback implements ApiTask.Callback {
    public final AuroManager manager;

    public PollTransactionCallback(AuroManager auroManager) {
        this.manager = auroManager;
    }

    @Override
    public final void onError(Throwable th) {
        Log.e("AuroManager", th.getMessage(), th);
        Log.w("AuroManager", "action: flow_2fa_validate_poll_transaction, code: " + null + ", message: " + th.getMessage());
        Toast.makeText(this.manager.currentContext(), R.string.auro_message_toast_load_access_request_result_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onSuccess(Object result) {
        ChallengeResult challengeResult = (ChallengeResult) result;
        if (!challengeResult.success || !"200".equals(challengeResult.response.getCode())) {
            Log.w("AuroManager", "action: flow_2fa_validate_poll_transaction, code: " + challengeResult.response.getCode() + ", message: " + challengeResult.response.getMessage());
            Toast.makeText(this.manager.currentContext(), R.string.auro_message_toast_load_access_request_result_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Starts empty and stays empty when the response has no data or the status is anything
        // other than "false", such as "true" or null.
        ArrayList<AccessRequest> requests = new ArrayList<>(0);
        ChallengeResponse response = challengeResult.response;
        if (!(response == null || response.getData() == null)) {
            Otp otp = challengeResult.response.getData();
            // The constant comes first, so a null status gives false instead of throwing. The
            // comparison ignores case, so "FALSE" also matches.
            if ("false".equalsIgnoreCase(otp.getStatus())) {
                // The transaction id is passed as both AccessRequest arguments.
                requests.add(new AccessRequest(otp.getTransaction(), otp.getTransaction()));
            }
        }
        // An empty result never clears the adapter, so the previous items stay. The null and
        // isShowing checks skip the update when the dialog was closed or never opened.
        if (!requests.isEmpty() && this.manager.showCodeFragment != null && this.manager.showCodeFragment.getDialog() != null && this.manager.showCodeFragment.getDialog().isShowing()) {
            AccessRequestAdapter adapter = this.manager.showCodeFragment.requestAdapter;
            adapter.items = requests;
            adapter.notifyDataSetChanged();
        }
    }
}
