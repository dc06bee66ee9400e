/*
 * Applies the choice made in the single-choice dialog that ReasonCategoryClickListener builds.
 * That dialog lists fragment.categories in order, so which indexes the list directly. The
 * upper-cased label goes into the reason row, and the text and code go into the fragment fields
 * that SearchClickListener reads.
 */
package app.appointment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavia.R;
import com.google.android.material.textfield.TextInputLayout;

public final class CategorySelectListener implements DialogInterface.OnClickListener {

    public final AdministrativeAppointmentFragment fragment;

    public CategorySelectListener(AdministrativeAppointmentFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final LinearLayout r = fragment.rootView.findViewById(R.id.reasonConsultingRow);
        final TextView valueInput = r.findViewById(R.id.InputValue);
        valueInput.setText(fragment.categories.get(which).first.toUpperCase());
        fragment.reasonText = fragment.categories.get(which).first;
        fragment.reasonCode = fragment.categories.get(which).second;

        // Code "06" reveals the free-text row with its hint. Any other code clears that row and
        // hides it, so old text can't be appended to the reason later.
        if(fragment.categories.get(which).second.equalsIgnoreCase("06"))
        {
            fragment.rootView.findViewById(R.id.reasonConsultingother).setVisibility(View.VISIBLE);
            final LinearLayout s = fragment.rootView.findViewById(R.id.reasonConsultingother);
            final TextInputLayout hintValue = s.findViewById(R.id.hintValue);
            hintValue.setHint(fragment.getString(R.string.hintValueAdministrative));

        }
        else
        {
            final LinearLayout s = fragment.rootView.findViewById(R.id.reasonConsultingother);
            final TextView valueInput1 = s.findViewById(R.id.InputValue);
            valueInput1.setText("");
            fragment.rootView.findViewById(R.id.reasonConsultingother).setVisibility(View.GONE);
        }
        // The dialog has no buttons, so it is closed here right after a pick.
        dialog.dismiss();
    }
}
