package dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * A {@link TextView.OnEditorActionListener} which handles the soft keyboard Enter button.
 */
public final class SubmitOnEnterListener implements TextView.OnEditorActionListener {

    // Properties
    public final EnterCodeDialog dialog;

    public SubmitOnEnterListener(EnterCodeDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * This is called when an IME action is performed. Submits the code
     * on the Go action and always returns <code>false</code>.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Go action submits, matching the IME option set on the edit box. Returning false
        // leaves the action unconsumed, so default editor handling still runs.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            EnterCodeDialog.submitCode(dialog);
        }
        return false;
    }

}
