package dialog;

import android.app.Service;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    // Properties
    public final ShowCodeDialog owner;

    public DismissClickListener(ShowCodeDialog owner) {
        this.owner = owner;
    }

    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked (e.g.
     *               {@link DialogInterface#BUTTON1}) or the position
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The keyboard is hidden only when both the view and the input method service are
        // available.
        View v = this.owner.getView();
        if(v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        // Dismissing reports a null code with true, unlike the enter-code cancel, which reports
        // false.
        if (this.owner.listener != null) {
            this.owner.listener.onCodeResult(null, true);
        }
    }

}
