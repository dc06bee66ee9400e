/*
 * Handles a click by opening a confirmation dialog built from the fragment's context and the
 * shared AppState. The appointment is created only if the user answers yes.
 */
package app.dashboard;

import android.content.Context;
import android.view.View;

import com.ellavia.R;

import common.AppState;
import common.DialogUtils;

public final class ConfirmAppointmentListener implements View.OnClickListener {

    public final NewAppointmentFragment fragment;

    public ConfirmAppointmentListener(NewAppointmentFragment fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View view) {
        Context context = fragment.context;
        // appointmentTypeCode must already be set, since equalsIgnoreCase is called on it.
        AppState state = AppState.Holder.instance;
        // Visit type "CNP" (case-insensitive) selects the non-presential wording of the question.
        // Only "yes" carries an action, CreateAppointmentTask; "no" passes null.
        int confirmText =
            state.appointmentTypeCode.equalsIgnoreCase("CNP") ?
                R.string.confirmVisitNoPresentialQuestion :
                R.string.confirmVisitQuestion;
        // The question goes in as a resolved string, while the title and button labels go in as
        // resource ids.
        DialogUtils.showConfirm(context,
            R.string.select,
            context.getString(confirmText),
            R.string.yes,
            new CreateAppointmentTask(fragment),
            R.string.no,
            null,
            0);
    }
}
