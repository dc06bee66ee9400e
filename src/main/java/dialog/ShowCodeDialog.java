package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import es.fenmerio.mobile.sdk.auro.R;
import es.fenmerio.mobile.sdk.auro.framework.view.widget.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import adapter.AccessRequestAdapter;
import app.elmelia.StoredOtpSender;
import code.CodeCallback;
import code.CodeView;
import access.AccessRequest;
import util.UrlBuilder;

/**
 * A {@link DialogFragment} which handles the view to allow notify the otp code.
 * <p>
 * This dialog is used to inform the users about the code to be connected.
 */
public final class ShowCodeDialog extends DialogFragment implements CodeView {

    // Properties
    public final CodeCallback listener;
    public final StoredOtpSender callback;
    public TextView codeText;
    public TextView secondText;
    public AccessRequestAdapter requestAdapter;

    /**
     * callback may be null; access request buttons then have no effect.
     */
    public ShowCodeDialog(final CodeCallback listener,
                   final StoredOtpSender callback) {
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * Each call rebuilds the layout and a new adapter, replacing the fields setCodes and the click
     * handler use.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retrieve if we should show the OTP code or not
        final boolean showCode = getArguments().getBoolean("code_on_screen", false);
        // Get the custom layout view
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_show_code, null);
        // Get UI elements
        codeText = view.findViewById(R.id.dialog_show_code_text_code);
        secondText = view.findViewById(R.id.dialog_show_code_text_second);
        RelativeLayout relativeCode = view.findViewById(R.id.dialog_show_code_relative_code);
        TextView contentText = view.findViewById(R.id.dialog_show_code_text_content);
        // Retrieve the custom message
        int message;
        // A missing "code_on_screen" flag counts as false, hiding the code block.
        if (showCode) {
            relativeCode.setVisibility(View.VISIBLE);
            message = R.string.auro_message_dialog_show_code_text_content_with_code;
        } else {
            relativeCode.setVisibility(View.GONE);
            message = R.string.auro_message_dialog_show_code_text_content_without_code;
        }
        contentText.setText(message);
        // Create the access requests list
        List<AccessRequest> items = new ArrayList<>(0);
        // The adapter starts with an empty list, so the empty view set below is what appears
        // first.
        requestAdapter = new AccessRequestAdapter(items);
        // The handler reads requestAdapter and callback from this dialog when a button is clicked.
        requestAdapter.clickHandler = new AccessRequestClickHandler(this);
        EmptyRecyclerView recyclerView = view.findViewById(R.id.dialog_show_code_recycler_access_request);
        recyclerView.setAdapter(requestAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // Add the view for the empty list
        View parentEmpty = view.findViewById(R.id.dialog_show_code_text_access_request_empty);
        recyclerView.setEmptyView(parentEmpty);
        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(view);
        // Set the positive action
        builder.setPositiveButton(R.string.auro_button_ok, new DismissClickListener(this));
        // Create the dialog
        return builder.create();
    }

    @Override
    public void setCodes(final String code, final String second) {
        String c = code;
        // Codes of six or more characters split after the third: "123456" becomes "123" and "456".
        // Shorter codes are shown as given.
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
