package dialog;

import android.view.View;

import es.fenmerio.mobile.sdk.auro.R;

import access.AccessRequest;

/**
 * Handles the result of clicks on the access request items.
 */
public final class AccessRequestClickHandler {

    public final ShowCodeDialog owner;

    public AccessRequestClickHandler(ShowCodeDialog owner) {
        this.owner = owner;
    }

    /**
     * Handles the button clicks.
     *
     * @param v Clicked view.
     * @param position Index of the item in the adapter dataset.
     */
    public void onRequestButtonClick(final View v, int position) {
        // Retrieve the access request
        AccessRequest request = owner.requestAdapter.items.get(position);
        // position must be a valid index into the adapter items. With no callback, clicks do
        // nothing, and clicks on other views are ignored.
        if(owner.callback != null) {
            // We have a callback
            if (v.getId() == R.id.item_access_request_button_deny) {
                // Deny permission
                owner.callback.sendOtp(request.username, false);
            } else if (v.getId() == R.id.item_access_request_button_approve) {
                // Accept permission
                owner.callback.sendOtp(request.username, true);
            }
        }
    }

}
