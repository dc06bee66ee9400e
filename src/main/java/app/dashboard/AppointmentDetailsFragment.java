/*
 * Shows the details of the appointment held in the shared AppState for the patient held there,
 * then asks CenterHandler for that appointment's health center and fills in the center's address
 * and town when the answer arrives. onCreateView binds every field and starts the request after
 * showing a loading dialog. Each path then hides that dialog: onNoNetwork directly when offline,
 * otherwise onCenterLoaded or onFailure. onCenterLoaded stores the center and attaches the map
 * listener, so the map listener can only run once center is set; failures mark the center fields
 * as not available instead. Back from this screen always opens a new ListAppointmentsFragment
 * through openFragment.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import com.ellavia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import api.CenterHandler;
import common.AppState;
import common.DialogUtils;
import app.health.model.Appointment;
import app.health.model.HealthCenter;
import app.health.model.PatientData;
import app.health.model.Professional;

/**
 * Implements CenterCallback so CenterHandler can report the center lookup back here. The public
 * fields are filled in onCreateView and read later by the click listeners and the center
 * callbacks.
 */
public class AppointmentDetailsFragment extends Fragment implements CenterHandler.CenterCallback {

    public Context context;
    public PatientData user;
    public Appointment appointment;
    /**
     * Set only in onCenterLoaded and read by showMapListener; it stays null while the request is
     * pending or after it fails.
     */
    public HealthCenter center;

    /**
     * Kept as a field because the center callbacks arrive after onCreateView has returned and
     * still need to find views in it.
     */
    public View rootView;

    /**
     * Replaces this fragment with a new one in the given container and adds the transaction to the back stack.
     */

    public static void openFragment(AppointmentDetailsFragment fragment, Fragment newFragment, ViewGroup container) {
        androidx.fragment.app.FragmentManager fm = fragment.getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(container.getId(), newFragment);
        // The entry name is "back" followed by the container's Class text, so it depends only on
        // the container's type and not on which fragment is opened.
        fragmentTransaction.addToBackStack("back" + container.getClass());
        fragmentTransaction.commit();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();

        rootView = inflater.inflate(R.layout.activity_appointmentdetails, container, false);

        // The shared AppState singleton supplies the patient and the appointment; this screen
        // reads no fragment arguments.
        final AppState state = AppState.Holder.instance;
        // Set before anything else. WebViewFragment's back handler reopens whatever state.currentFragment
        // holds, so leaving a web page started from here lands on a fresh
        // ListAppointmentsFragment.
        state.currentFragment = new ListAppointmentsFragment();

        context = getContext();

        // Without a patient or an appointment this screen is popped and shown bare. The pop is
        // queued: a back pressed while the fragment manager runs this transaction throws.
        user = state.patient;
        if (user == null) {
            getParentFragmentManager().popBackStack();
            return rootView;
        }

        // get appointment from state and if it not exists close fragment
        appointment = state.appointment;
        if (appointment == null) {
            getParentFragmentManager().popBackStack();
            return rootView;
        }

        Map<String, String> props = new HashMap<>();
        props.put("Centro_Salud", user.healthCenterCode);

        //go back button
        rootView.findViewById(R.id.appointment_detail_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through the activity so the callback registered at the end of
                // onCreateView handles it, opening ListAppointmentsFragment rather than popping
                // the back stack.
                getActivity().onBackPressed();
            }
        });

        TextView nameUserDetailAppoiments = (TextView) rootView.findViewById(R.id.nameUserDetailAppoiments);

        ImageButton btnUserDetailAppoiments = (ImageButton) rootView.findViewById(R.id.btnUserDetailAppoiments);
        // The user button replaces this fragment with a UserSelectionFragment in the same
        // container, on the back stack.
        btnUserDetailAppoiments.setOnClickListener(new OpenUserSelectionListener(this, container));

        nameUserDetailAppoiments.setText(state.patient != null ?
                state.patient.getFullName() :
                getString(R.string.user_not_connected));

        TextView appointmentType = (TextView) rootView.findViewById(R.id.appointmentType);
        TextView visitTimeText = (TextView) rootView.findViewById(R.id.visitTimeText);
        TextView visitHourText = (TextView) rootView.findViewById(R.id.visitHourText);
        TextView typeVisitText = (TextView) rootView.findViewById(R.id.typeVisitText);
        TextView doctorNameText = (TextView) rootView.findViewById(R.id.doctorNameText);
        TextView doctorTypeText = (TextView) rootView.findViewById(R.id.doctorTypeText);

        Professional prof = appointment.professional;
        String doctorNameStr = prof.getFullName();
        doctorNameText.setText(doctorNameStr);
        visitTimeText.setText(DialogUtils.formatDateText(appointment.formatDate()));
        visitHourText.setText(appointment.formatTime());
        // place must not be null: it is compared to the literal text "null", ignoring case, so
        // "NULL" also hides the visit type row.
        if (appointment.place.equalsIgnoreCase("null")) {
            rootView.findViewById(R.id.typeVisit).setVisibility(View.GONE);
        } else {
            typeVisitText.setText(appointment.place);
        }

        String doctorCategoryStr = prof.category;
        doctorTypeText.setText(doctorCategoryStr);

        // Only "DEMANDA" (any letter case) maps to askedAppointment; every other appointment type
        // shows programedAppointment.
        int appointmentSid = appointment.appointmentType.compareToIgnoreCase("DEMANDA") == 0 ? R.string.askedAppointment : R.string.programedAppointment;
        appointmentType.setText(appointmentSid);

        TextView patientNameText = (TextView) rootView.findViewById(R.id.patientNameText);
        TextView centerNameText = (TextView) rootView.findViewById(R.id.centerNameText);
        TextView roomText = (TextView) rootView.findViewById(R.id.roomText);
        LinearLayout roomLayout = (LinearLayout) rootView.findViewById(R.id.roomLinearLayout);

        patientNameText.setText(user.getFullName());
        // The center name starts as the appointment's location text; showUnavailableInfo
        // overwrites it if the center lookup fails.
        centerNameText.setText(appointment.location);
        roomText.setText(appointment.room);
        Button addCalendarButton = (Button) rootView.findViewById(R.id.addToCalendar);
        addCalendarButton.setOnClickListener(addToCalendarListener);

        // The non-short-circuit | evaluates both comparisons. The room row is hidden for a remote
        // consultation ("CONSULTA NO PRESENCIAL") and for the literal "null" place, and shown
        // otherwise.
        if (appointment.place.equalsIgnoreCase("CONSULTA NO PRESENCIAL") | appointment.place.equalsIgnoreCase("null")) {
            roomLayout.setVisibility(View.GONE);
        } else {
            roomLayout.setVisibility(View.VISIBLE);
        }

        // Get center information

        DialogUtils.showLoading(context);
        CenterHandler handler = new CenterHandler(context);

        final String locationCode = appointment.locationCode;
        // When offline, onNoNetwork runs at once, hiding the loading dialog, showing the
        // no-network notice and marking center info unavailable, and no request is sent.
        if (!handler.isOnline()) {
            onNoNetwork();
        } else {
            handler.listener = this;
            // 401 is also the code onCenterLoaded passes to onFailure when the center comes back
            // null.
            handler.requestCode = 401;
            // String.format inserts locationCode and the fixed community code without encoding;
            // for example, location code 123 gives
            // ...ConsultaInformacionCentro?Cod_Centro=123&Cod_Comunidad=SACYL after the base URL.
            handler.url = String.format(getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultaInformacionCentro?Cod_Centro=%s&Cod_Comunidad=%s", locationCode, "SACYL");
            handler.executeGet(handler.url);
        }

        final ViewGroup container1 = container;

        // Back from this screen does not pop the back stack. It always opens a new
        // ListAppointmentsFragment in the same container.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ListAppointmentsFragment listAppointmentsFragment = new ListAppointmentsFragment();
                openFragment(AppointmentDetailsFragment.this, listAppointmentsFragment, container1);

            }
        };

        // Tying the callback to the view lifecycle owner removes it when this view is destroyed,
        // so callbacks don't pile up each time the view is recreated.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu makes onCreateOptionsMenu run; it clears the menu so this screen shows
        // no activity menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    /**
     * Builds a search address from the center's address, locality and province, joined by ", " and
     * skipping null or empty parts. For example, address "A", locality "B" and an empty province
     * give "A, B". The map opens only after the user confirms the dialog.
     */
    public View.OnClickListener showMapListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Context context = AppointmentDetailsFragment.this.context;
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    String address = "";
                    if (center.address != null) {
                        address += center.address;
                    }
                    if (center.locality != null && center.locality.length() > 0) {
                        if (address.length() > 0)
                            address += ", ";
                        address += center.locality;
                    }
                    if (center.province != null && center.province.length() > 0) {
                        if (address.length() > 0)
                            address += ", ";
                        address += center.province;
                    }
                    // A geo URI with coordinates 0,0 and a q parameter asks the maps app to search
                    // for the address text rather than to show a point.
                    String format = String.format("geo:0,0?q=%s", address);
                    Uri gmmIntentUri = Uri.parse(format);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // setPackage restricts the intent to the Google Maps app package.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    context.startActivity(mapIntent);
                }
            };
            DialogUtils.showConfirm(context, R.string.warning, context.getString(R.string.areYouSureOfOpeningMaps), R.string.yes, runnable, R.string.no, null, 0);
        }
    };

    /**
     * Opens a calendar editor prefilled with a one-hour event starting at the appointment's date.
     * Any exception, such as no activity handling the intent or a null date, shows the
     * addToCalendarError toast instead.
     */
    public View.OnClickListener addToCalendarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Calendar cal = Calendar.getInstance();

                cal.setTime(appointment.date);

                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", cal.getTimeInMillis());
                intent.putExtra("allDay", false);
                // The end time is the start plus 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
                intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);
                // The title takes the form: display name, visitTo text, the quoted professional
                // category, then the appointment type in parentheses.
                intent.putExtra("title", String.format("%s %s \"%s\" (%s)", user.getDisplayName(), getString(R.string.visitTo), appointment.professional.category, appointment.appointmentType));
                startActivity(intent);
            } catch (Exception exp) {
                Toast.makeText(context, R.string.addToCalendarError, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Left empty: this screen acts only on the single-center answer in onCenterLoaded.
     */
    @Override
    public final void onCentersLoaded(ArrayList<HealthCenter> centers) {

    }

    @Override
    public final void onFailure(int code, String errorCode, String message) {
        DialogUtils.hideLoading();

        // errorCode must not be null. Codes -1 and -2 show the connection error dialog. Every
        // other code, including the "-3" sent by onCenterLoaded, sets the center fields to not
        // available and disables the map button.
        if (errorCode.equalsIgnoreCase("-1") || errorCode.equalsIgnoreCase("-2")) {
            DialogUtils.showAlert(context, R.string.error, R.string.conectionAppointmentError, null);
        } else {
            showUnavailableInfo();
        }
    }

    @Override
    public final void onNoNetwork() {
        DialogUtils.hideLoading();
        DialogUtils.showNoNetwork(context);
        showUnavailableInfo();
    }

    @Override
    public final void onCenterLoaded(HealthCenter healthCenter) {
        DialogUtils.hideLoading();
        if (healthCenter != null) {
            center = healthCenter;
            TextView centerAddressText = (TextView) rootView.findViewById(R.id.centerAddressText);
            TextView centerTownText = (TextView) rootView.findViewById(R.id.centerTownText);
            centerAddressText.setText(healthCenter.address);
            centerTownText.setText(healthCenter.locality);
            Button showMapButton = (Button) rootView.findViewById(R.id.showMapButton);
            showMapButton.setOnClickListener(showMapListener);
            showMapButton.setEnabled(true);
        } else {
            // A null center is routed through onFailure with code "-3", so it ends in
            // showUnavailableInfo like any other failure that isn't a connection error.
            onFailure(401, "-3", null);
        }
    }

    /**
     * Overwrites the center name as well, replacing the appointment location set in onCreateView,
     * and disables the map button.
     */
    public final void showUnavailableInfo() {
        TextView centerNameText = (TextView) rootView.findViewById(R.id.centerNameText);
        TextView centerAddressText = (TextView) rootView.findViewById(R.id.centerAddressText);
        TextView centerTownText = (TextView) rootView.findViewById(R.id.centerTownText);
        centerNameText.setText(R.string.notAvailableInfo);
        centerAddressText.setText(R.string.notAvailableInfo);
        centerTownText.setText(R.string.notAvailableInfo);
        Button showMapButton = (Button) rootView.findViewById(R.id.showMapButton);
        showMapButton.setEnabled(false);
    }
}
