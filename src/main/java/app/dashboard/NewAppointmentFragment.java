/*
 * Shows an appointment held in AppState.pendingAppointment so the user can confirm or release it.
 * onCreateView reads the patient and the pending appointment, fills in the professional, date and
 * time, and wires the confirm, repeat, back-image and system-back controls. Repeat, back image and
 * system back all call releaseAppointment, which cancels the hold, clears pendingAppointment and
 * returns to the selector. Server answers come through the AppointmentListener methods. onSuccess
 * logs an analytics event, puts the appointment back into pendingAppointment and shows
 * ListAppointmentsFragment, which then opens its details.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.ellavia.R;

import api.AppointmentRequest;
import app.analytics.AnalyticsTracker;
import app.appointment.AppointmentSelectorPagerFragment;
import app.health.model.Appointment;
import app.health.model.PatientData;
import common.AppState;
import common.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment itself is the listener for its AppointmentRequest, so the outcomes of confirmation
 * and out-of-hours handling come back here.
 */
public class NewAppointmentFragment extends Fragment implements AppointmentRequest.AppointmentListener {

    public View rootView;
    public Context context;
    public PatientData patient;
    public Appointment appointment;
    public ViewGroup container;
    /**
     * Created in onCreateView only after the patient and appointment check. releaseAppointment
     * reads it together with patient, appointment and container.
     */
    public AppointmentRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        //Inflate the view associated to the fragment
        rootView = inflater.inflate(R.layout.activity_newappointment, container, false);

        AppState state = AppState.Holder.instance;
        state.currentFragment = this;
        // Kept for replaceFragment calls made later from click listeners and request callbacks.
        this.container = container;

        patient = state.patient;
        appointment = state.pendingAppointment;

        // Without both a patient and a pending appointment, this screen is popped and the bare
        // inflated view is returned with no listeners attached. The pop is queued: a back pressed
        // while the fragment manager runs this transaction throws.
        if (patient == null || appointment == null) {
            getParentFragmentManager().popBackStack();
            return rootView;
        }

        request = new AppointmentRequest(context);

        ImageView doctorTypeImage = (ImageView) rootView.findViewById(R.id.doctorTypeImage);
        // Icon, category and full name come from appointment.professional. Date and time are
        // formatted by Appointment itself.
        doctorTypeImage.setImageResource(appointment.professional.getIconRes());

        TextView doctorTypeText = (TextView) rootView.findViewById(R.id.doctorTypeText);
        doctorTypeText.setText(appointment.professional.category);

        TextView doctorNameText = (TextView) rootView.findViewById(R.id.doctorNameText);
        doctorNameText.setText(appointment.professional.getFullName());

        TextView appointmentTimeText = (TextView) rootView.findViewById(R.id.appointmentTimeText);
        appointmentTimeText.setText(appointment.formatDate());

        TextView appointmentHourText = (TextView) rootView.findViewById(R.id.appointmentHourText);
        appointmentHourText.setText(appointment.formatTime());

        // All three listeners keep a reference to this fragment. Repeat and the back image both
        // call releaseAppointment.
        rootView.findViewById(R.id.repeatButton).setOnClickListener(new RepeatClickListener(this));
        rootView.findViewById(R.id.confirmButton).setOnClickListener(new ConfirmAppointmentListener(this));
        rootView.findViewById(R.id.new_appointment_back_img).setOnClickListener(new BackClickListener(this));

        final NewAppointmentFragment self = this;
        // System back releases the hold as well, instead of just popping the screen.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                releaseAppointment(self);
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turning the options menu on is what makes onCreateOptionsMenu run and clear the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //=======================//
    // AppointmentListener
    //=======================//
    @Override
    public void onAppointments(ArrayList appointments) {

    }

    @Override
    public void onAppointment(Appointment appointment) {

    }

    @Override
    public void onNoNetwork() {
        DialogUtils.hideLoading();
        DialogUtils.showNoNetwork(context);
    }

    @Override
    public void onSuccess() {
        DialogUtils.hideLoading();

        // Generate analytics event
        HashMap params = new HashMap();
        params.put("Centro_Salud", patient.healthCenterCode);
        if (AnalyticsTracker.instance == null) {
            AnalyticsTracker.instance = new AnalyticsTracker();
        }
        // The tracker is created on first use if the static instance is still null, and the event
        // carries the patient's health center code.
        AnalyticsTracker.instance.trackEvent("Nueva_Cita", 2, params);

        // pendingAppointment must be set before the list screen is created, because its
        // onCreateView reads and clears it to jump straight to the details.
        AppState.Holder.instance.pendingAppointment = appointment;
        replaceFragment(new ListAppointmentsFragment(), container);
    }

    @Override
    public void onFailure(int requestCode, String code, String message) {
        DialogUtils.hideLoading();

        // Connection codes are checked before request codes. For example, request 306 failing with
        // "-1" shows the connection alert, not the schedule message. Failures of other requests
        // with other codes only hide loading.
        if (code.equalsIgnoreCase("-1") || code.equalsIgnoreCase("-2")) {
            DialogUtils.showAlert(context, R.string.error, R.string.conectionAppointmentError, null);
        } else if (requestCode == 303) {
            DialogUtils.showAlert(context, R.string.warning, R.string.confirmVisitError, null);
        } else if (requestCode == 306) {
            DialogUtils.showAlert(context, R.string.warning, R.string.sapCallOutOfScheduleMsg, null);
        }
    }

    @Override
    public void onNoAction() {
    }

    @Override
    public void onOutOfHours(String phoneNumber, String canCall) {
        DialogUtils.hideLoading();

        // The match is case-sensitive. "N" tries a direct call, and only if CALL_PHONE is granted.
        // Any other value, including "n", shows the out-of-schedule warning. Any exception while
        // calling shows the callError toast.
        if (canCall.equals("N")) {
            try {
                if (DialogUtils.checkPermission(context, getActivity(), android.Manifest.permission.CALL_PHONE)) {
                    //Creating intent to make a user interface call to the number.
                    String uri = "tel:" + phoneNumber;

                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse(uri));
                    startActivity(callIntent);
                }
            } catch (Exception e) {
                Toast.makeText(context, R.string.callError, Toast.LENGTH_LONG).show();
            }
        } else {
            DialogUtils.showAlert(context, R.string.warning, R.string.sapCallOutOfScheduleMsg, null);
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    public void replaceFragment(Fragment fragment, ViewGroup container) {

        // Same replace-and-push transaction as the list screen, using this fragment's parent
        // manager.
        androidx.fragment.app.FragmentManager fragmentManager = getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(container.getId(), fragment);
        fragmentTransaction.addToBackStack("back" + container.getClass());
        fragmentTransaction.commit();
    }

    /**
     * Static so the separate click listener classes can call it. Clearing pendingAppointment stops
     * ListAppointmentsFragment from redirecting to an appointment that was released.
     */
    public static void releaseAppointment(NewAppointmentFragment fragment) {
        fragment.request.cancel(fragment.patient, fragment.appointment);
        AppState.Holder.instance.pendingAppointment = null;
        fragment.replaceFragment(new AppointmentSelectorPagerFragment(), fragment.container);
    }
}
