/*
 * Dismisses the dialog whose button was clicked, whichever button it was.
 */
package app.dashboard;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
