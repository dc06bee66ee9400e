package app.network;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import bits.BitUtils;

import es.fenmerio.mobile.sdk.auro.R;

public final class ProgressDialogHelper {
	public static ProgressDialog dialog;

	public static void showProgress(Context context) {
		try {
			// Keeps at most one dialog; calls made while one exists do nothing.
			if (dialog == null) {
				dialog = ProgressDialog.show(context, "", context.getString(R.string.auro_message_dialog_progress));
			}
		} catch (Exception e) {
			if (BitUtils.debug) {
				Log.v("ProgressDialogHelper", e.getMessage(), e);
			}
		}
	}

	public static void dismissProgress() {
		try {
			Dialog showing = dialog;
			// Clearing the field lets the next showProgress create a new dialog, even when the
			// cancel below throws. Errors are swallowed.
			if (showing != null) {
				dialog = null;
				showing.cancel();
			}
		} catch (Exception e) {
			if (BitUtils.debug) {
				Log.v("ProgressDialogHelper", e.getMessage(), e);
			}
		}
	}
}
