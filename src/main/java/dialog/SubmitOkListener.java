package dialog;

import android.content.DialogInterface;

/**
 * A {@link DialogInterface.OnClickListener} which handles a dialog button click.
 */
public final class SubmitOkListener implements DialogInterface.OnClickListener {

    // Properties
    public final EnterCodeDialog dialog;

    public SubmitOkListener(EnterCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Ignores which button and dialog were passed; always submits through the owning
        // EnterCodeDialog.
        EnterCodeDialog.submitCode(this.dialog);
    }

}
