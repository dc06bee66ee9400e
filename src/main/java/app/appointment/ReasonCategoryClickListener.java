/*
 * Opens the reason dialog when the reason row or its value is tapped, handing picks to
 * CategorySelectListener. While categories is still null, before reasons load, a tap does nothing.
 */
package app.appointment;

import android.app.AlertDialog;
import android.view.View;

import com.ellavia.R;

public final class ReasonCategoryClickListener implements View.OnClickListener {

    public final AdministrativeAppointmentFragment fragment;

    public ReasonCategoryClickListener(AdministrativeAppointmentFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if(fragment.categories != null) {
            final String[] pairs = new String[fragment.categories.size()];
            // sel stays -1, meaning no preselected item, when reasonText is null or matches no
            // label. For example, labels ["A","B"] with reasonText "b" match case-insensitively
            // and give sel = 1.
            int sel = -1;
            for (int i = 0; i < fragment.categories.size(); i++) {
                pairs[i] = fragment.categories.get(i).first.toUpperCase();
                if(fragment.reasonText != null && fragment.categories.get(i).first.equalsIgnoreCase(fragment.reasonText))
                    sel = i;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
            builder.setTitle(R.string.reasonConsultingRowCat);
            builder.setSingleChoiceItems(pairs, sel, new CategorySelectListener(fragment));
            builder.show();
        }
    }
}
