/*
 * Runs the administrative-appointment screen. The fragment asks ReasonHandler for reason
 * categories, and the user picks one through ReasonCategoryClickListener and
 * CategorySelectListener. SearchClickListener then sends the request through TaskRequest. Those
 * listeners read and write this fragment's public fields directly. onCreateView must run before
 * the reasons arrive, because onReasonsLoaded and onFailure use rootView, and onStart must fill
 * patient before a search. Results come back through the TaskListener methods: onSuccess swaps in
 * the appointments list, and onFailure picks a dialog from the error code or the HTTP status.
 */
package app.appointment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.normeno.chocolib.widget.ExLabel;
import com.ellavia.R;

import java.util.ArrayList;
import java.util.List;

import api.ReasonHandler;
import api.TaskRequest;
import app.dashboard.ListAppointmentsFragment;
import app.health.model.PatientData;
import app.health.model.TextPair;
import common.AppState;
import common.DialogUtils;

public class AdministrativeAppointmentFragment extends Fragment implements ReasonHandler.ReasonsCallback, TaskRequest.TaskListener {

    public Context context;
    public List<TextPair> categories;
    /**
     * Passed to requestReasons as the ReasonsCallback, so reason results arrive in
     * onReasonsLoaded.
     */
    public AdministrativeAppointmentFragment self = this;
    public Callback callback;
    /**
     * reasonCode and reasonText stay null until a category is picked or a single one is
     * auto-selected, and SearchClickListener refuses to send while reasonCode is null.
     */
    public String reasonCode;
    public String reasonText;
    public PatientData patient;
    public View rootView;

    /**
     * Carries no methods; onSuccess casts it to AppointmentPagerAdapter to reach the owning
     * fragment.
     */
    public interface Callback {
    }

    /**
     * The system recreates fragments through this public no-argument constructor; callback stays
     * null on that path until onSuccess takes the pager's adapter.
     */
    public AdministrativeAppointmentFragment() {

    }

    @SuppressLint("ValidFragment")
    public AdministrativeAppointmentFragment(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onReasonsLoaded(ArrayList<TextPair> reasons) {
        // An empty answer gets one fallback entry with code "06", and the free-text row is cleared
        // and hidden. The list then has size 1, so the block below selects that entry at once.
        if(reasons.isEmpty())
        {
            TextPair tp = new TextPair();
            tp.first = "Cosulta area administrativa";
            tp.second = "06";
            reasons.add(tp);
            final LinearLayout s = rootView.findViewById(R.id.reasonConsultingother);
            final TextView valueInput1 = s.findViewById(R.id.InputValue);
            valueInput1.setText("");
            rootView.findViewById(R.id.reasonConsultingother).setVisibility(View.GONE);
        }
        // categories becomes the same list object the handler passed in, not a copy.
        categories = reasons;

        // With exactly one category there is nothing to choose, so it is filled in and search is
        // enabled. With two or more, the user must open the picker.
        if(categories.size() == 1)
        {
            final LinearLayout r = rootView.findViewById(R.id.reasonConsultingRow);
            final TextView valueInput = r.findViewById(R.id.InputValue);
            valueInput.setText(categories.get(0).first.toUpperCase());
            reasonText = categories.get(0).first;
            reasonCode = categories.get(0).second;
            //INICIO ENABLE SEARCH BUTTON
            if(reasonText != null) {
                rootView.findViewById(R.id.searchButton).setEnabled(true);
            }
            //FIN ENABLE SEARCH BUTTON
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        rootView = inflater.inflate(R.layout.activity_administrativeappointmentselector, container, false);
        final LinearLayout r = rootView.findViewById(R.id.reasonConsultingRow);
        final TextView inputName = r.findViewById(R.id.InputName);
        inputName.setText(R.string.administrativeReasonConsultingRowCat);

        ReasonHandler reasonHandler = new ReasonHandler(context);
        // The answer arrives later through onReasonsLoaded, so categories is null until then.
        reasonHandler.requestReasons(self,"69","U");

        final LinearLayout r1 = rootView.findViewById(R.id.reasonConsultingRow);
        final ExLabel inputValue = r1.findViewById(R.id.InputValue);
        // One listener is set on both the row and its value label, so a tap on either opens the
        // same picker.
        final ReasonCategoryClickListener reasonCategoryClickListener = new ReasonCategoryClickListener(this);
        r1.setOnClickListener(reasonCategoryClickListener);
        inputValue.setOnClickListener(reasonCategoryClickListener);

        final Button searchButton = rootView.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new SearchClickListener(this,searchButton));

        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        patient = AppState.Holder.instance.patient;
        // With no patient the pager is leaving (AppointmentSelectorPagerFragment.onCreateView).
        if(patient == null) return;
        // Any admCenter other than "S", compared case-insensitively, shows the not-available panel
        // and hides the request panel.
        if(patient.admCenter.compareToIgnoreCase("S")!=0)
        {
            rootView.findViewById(R.id.solicitarCitaAdminNoDisponible).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.solicitarCitaAdmin).setVisibility(View.GONE);
        }
    }

    public final void showMessage(String msg) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        // The dialog can't be cancelled, so only the accept button closes it.
        alertBuilder.setCancelable(false).setTitle(R.string.requestAdministrativeAppointment).setMessage(msg).setPositiveButton("Aceptar", new DismissListener());
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    @Override
    public final void onNoNetwork() {
        DialogUtils.hideLoading();
        DialogUtils.showNoNetwork(context);
    }

    @Override
    public final void onTasks(ArrayList tasks) {

    }

    @Override
    public final void onFailure(int httpCode, String errorCode, String errorMessage) {
        DialogUtils.hideLoading();
        // Error codes are checked before HTTP codes, so errorCode "-1" with HTTP 305 shows the
        // connection error. Code "7" shows a notice and then switches the pager to page 1. HTTP
        // 501 alerts only when previaCenter is "0". Unmatched codes show nothing, though loading
        // is already hidden.
        if (errorCode.equalsIgnoreCase("-1") || errorCode.equalsIgnoreCase("-2"))
            DialogUtils.showAlert(context,R.string.error,R.string.conectionAppointmentError,null);
        else if (errorCode.equalsIgnoreCase("7"))
            DialogUtils.showNotice(context,errorMessage,new ShowBookingTabRunnable(this));
        else if (errorCode.equalsIgnoreCase("17"))
            DialogUtils.showMessage(context,R.string.error, errorMessage,null);
        else if (httpCode == 305)
            DialogUtils.showAlert(context,R.string.error,R.string.bookErrorMessage,null);
        else if (httpCode == 501) {
            if(AppState.Holder.instance.patient.previaCenter.compareToIgnoreCase("0")==0)
                DialogUtils.showAlert(context,R.string.error,R.string.professionalsErrorMessage,null);
        }
        else if (errorCode.equals("111")) {
            // Adds the same fallback entry that onReasonsLoaded adds for an empty list.
            TextPair tp = new TextPair();
            tp.first = "Cosulta area administrativa";
            tp.second = "06";
            categories.add(tp);
            final LinearLayout s = rootView.findViewById(R.id.reasonConsultingother);
            final TextView valueInput1 = s.findViewById(R.id.InputValue);
            valueInput1.setText("");
            rootView.findViewById(R.id.reasonConsultingother).setVisibility(View.GONE);
        } else if(errorCode.equals("-3")) {
            DialogUtils.showAlert(context,R.string.error,R.string.professionalsErrorMessage,null);
        } else if(errorCode.equals("99")){
            DialogUtils.showMessage(context,R.string.error,errorMessage,null);
        }
    }

    @Override
    public final void onSuccess() {
        DialogUtils.hideLoading();
        showMessage(getString(R.string.administrativeAppointmentCorrect));
        final Button searchButton = rootView.findViewById(R.id.searchButton);
        // Re-enables the button that SearchClickListener disabled when the request was sent.
        searchButton.setEnabled(true);
        // callback must be the pager's adapter. ListAppointmentsFragment replaces this screen after
        // the success message.
        if (callback == null) callback = (Callback) ((AppointmentSelectorPagerFragment) getParentFragment()).viewPager.getAdapter();
        AppointmentSelectorPagerFragment.AppointmentPagerAdapter holder = (AppointmentSelectorPagerFragment.AppointmentPagerAdapter) callback;
        // Replace list fragment
        holder.owner.replaceFragment(new ListAppointmentsFragment(), holder.owner.container);
    }
}
