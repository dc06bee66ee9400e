package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import es.fenmerio.mobile.sdk.auro.R;

import app.elmelia.AuroOtpCallback;
import code.CodeCallback;
import code.CodeView;
import util.UrlBuilder;

/**
 * A {@link DialogFragment} which handles the view to allow insert the OTP code.
 * <p>
 * This dialog is used to allow the use to set the otp code manually
 */
public final class EnterCodeDialog extends DialogFragment implements CodeView {

    // Properties
    public final CodeCallback listener;
    public TextView codeText;
    public TextView secondText;
    public EditText codeEditText;

    public EnterCodeDialog(final AuroOtpCallback listener) {
        this.listener = listener;
    }

    /**
     * Hides the keyboard and sends the inserted OTP code to the listener
     */
    public static void submitCode(final EnterCodeDialog dialog) {
        // The keyboard is hidden first and skipped when there is no view or input method service.
        View v = dialog.getView();
        if(v != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        // codeEditText is only set in onCreateDialog, so this must run after the dialog was built, or it fails
        // with a NullPointerException.
        if (dialog.listener != null) {
            String code = dialog.codeEditText.getText().toString();
            dialog.listener.onCodeResult(code, true);
        }
    }

    /**
     * Each call inflates a fresh layout and replaces the view fields, so setCodes updates only the
     * latest views.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Check if we show the code or not
        final boolean showCode = getArguments().getBoolean("code_on_screen", false);
        // Get the custom layout view
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_enter_code, null);
        // Get UI elements
        codeText = view.findViewById(R.id.dialog_enter_code_text_code);
        secondText = view.findViewById(R.id.dialog_enter_code_text_second);
        // The Go option set below must stay in step with the action SubmitOnEnterListener checks,
        // or Enter will not submit.
        codeEditText = view.findViewById(R.id.dialog_enter_code_edit_box);
        // Custom keyboard commit actions
        codeEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
        codeEditText.setOnEditorActionListener(new SubmitOnEnterListener(this));
        RelativeLayout relativeCode = view.findViewById(R.id.dialog_enter_code_relative_code);
        TextView contentText = view.findViewById(R.id.dialog_enter_code_text_content);
        // Retrieve the custom message
        int message;
        // A missing "code_on_screen" flag counts as false, hiding the code block.
        if (showCode) {
            relativeCode.setVisibility(View.VISIBLE);
            message = R.string.auro_message_dialog_enter_code_text_content_with_code;
        } else {
            relativeCode.setVisibility(View.GONE);
            message = R.string.auro_message_dialog_enter_code_text_content_without_code;
        }
        contentText.setText(message);
        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(view);
        // Handles the clicks
        builder.setPositiveButton(R.string.auro_button_ok, new SubmitOkListener(this));
        builder.setNegativeButton(R.string.auro_button_cancel, new CancelClickListener(this));
        // Create the dialog
        return builder.create();
    }

    @Override
    public void setCodes(final String code, final String second) {
        String c = code;
        // Codes of six or more characters split after the third: "123456" becomes "123" and "456",
        // while "1234567" keeps "4567". Shorter codes are shown as given.
        if(!UrlBuilder.isEmpty(code) && (code.length() >= 6)) {
            final String first3 = code.substring(0, 3);
            final String second3 = code.substring(3);
            c = requireContext().getResources().getString(R.string.auro_message_dialog_enter_code_text_code, first3, second3);
        }
        // codeText and secondText are set in onCreateDialog, so this must not run before it.
        codeText.setText(c);
        secondText.setText(second);
    }

}
