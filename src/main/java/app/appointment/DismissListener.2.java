package app.appointment;

import android.content.DialogInterface;

/**
 * Shared button handler that only closes its dialog.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
	}
}
