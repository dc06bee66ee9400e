/*
 * Handles a tap in the reason list. The chosen (name, code) pair from the fragment's reasons
 * becomes the current reason and its name is shown in upper case. The search button is set up
 * again when the form is complete.
 */
package app.appointment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavia.R;

public final class ReasonSelectListener implements DialogInterface.OnClickListener {
    public final AppointmentSelectorFragment fragment;

    public ReasonSelectListener(AppointmentSelectorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        View motivoRow = ((LinearLayout) fragment.rootView.findViewById(R.id.reasonConsultingRow));
        ((TextView) motivoRow.findViewById(R.id.InputValue)).setText(fragment.reasons.get(which).first.toUpperCase());
        fragment.reasonName = fragment.reasons.get(which).first;
        fragment.reasonCode = fragment.reasons.get(which).second;

        if (fragment.isFormComplete()) fragment.setupSearchButton();
        int visible = View.GONE;
        // The other-reason field shows only for code "06" when the list has more than one entry.
        // Otherwise its text is cleared, because a search with code "06" reads that field even
        // while it is hidden.
        if (fragment.reasons.get(which).second.equalsIgnoreCase("06") && fragment.reasons.size() > 1) {
            visible = View.VISIBLE;
        } else {
            TextView t = (TextView) ((LinearLayout) fragment.rootView.findViewById(R.id.reasonConsultingother)).findViewById(R.id.InputValue);
            t.setText("");
        }
        fragment.rootView.findViewById(R.id.reasonConsultingother).setVisibility(visible);

        dialog.dismiss();

    }
}
