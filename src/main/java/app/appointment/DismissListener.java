/*
 * Closes the dialog it is attached to; showMessage uses it for the accept button.
 */
package app.appointment;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

    public DismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
