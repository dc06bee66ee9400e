/*
 * Lists two groups of other pending items, specialist appointments and administrative tasks, in
 * one expandable list. onResume sends request 311 through SpecialtyAppointmentHandler and request
 * 310 through TaskRequest. Each answer replaces its own list, and updateLists then puts both lists
 * into childrenMap, expands the groups that have items and switches between the list and the empty
 * view. The back image goes through the activity's back dispatch, so it and system back both open
 * a new ListAppointmentsFragment.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ellavia.R;

import api.SpecialtyAppointmentHandler;
import api.TaskRequest;
import app.adapter.AppointmentsAdapter;
import app.health.model.AppointmentSlot;
import app.health.model.PatientData;
import app.health.model.PatientQuery;
import common.AppState;
import common.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtherAppointmentsFragment extends Fragment implements TaskRequest.TaskListener, SpecialtyAppointmentHandler.SpecialtyAppointmentsCallback {

    public ExpandableListView appointmentsList;
    public AppointmentsAdapter adapter;
    public View rootView;
    public FragmentActivity activity;
    /**
     * Both lists start empty so updateLists works whichever answer arrives first.
     */
    public List<PatientQuery> administrativeTasks = new ArrayList<>();
    public List<AppointmentSlot> specialistAppointments = new ArrayList<>();

    /**
     * Index 0 is the specialist header and index 1 the tasks header. updateLists relies on that
     * order.
     */
    public ArrayList<String> headers;
    public HashMap<String, List<?>> childrenMap;
    public ViewGroup container;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_other_apoiment, container, false);


        final AppState state = AppState.Holder.instance;
        state.currentFragment = this;

        activity = getActivity();
        this.container = container;

        headers = new ArrayList<String>();
        childrenMap = new HashMap<String, List<?>>();

        headers.add(getString(R.string.headerListES));
        headers.add(getString(R.string.headerListCA));

        appointmentsList = (ExpandableListView) rootView.findViewById(R.id.other_appointments_list);
        adapter = new AppointmentsAdapter(activity, this.headers, this.childrenMap);
        appointmentsList.setAdapter(adapter);

        TextView textView = (TextView) rootView.findViewById(R.id.nameUserOtherAppoiments);
        ImageButton btnUser = (ImageButton) rootView.findViewById(R.id.btnUserOtherAppoiments);
        PatientData patient = state.patient;
        textView.setText(patient != null ? patient.getFullName() : getString(R.string.user_not_connected));
        btnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(OtherAppointmentsFragment.this, new UserSelectionFragment(), OtherAppointmentsFragment.this.container);
            }
        });

        this.setHasOptionsMenu(false);

        rootView.findViewById(R.id.other_appointment_selector_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going through the activity's back dispatch means the callback registered below
                // handles this tap too.
                getActivity().onBackPressed();
            }
        });

        final ViewGroup parent = container;
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back opens a fresh list screen and pushes it onto the back stack instead of
                // popping.
                replaceFragment(OtherAppointmentsFragment.this, new ListAppointmentsFragment(), parent);
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);


        return rootView;
    }

    @Override
    public void onResume() {
        // Both requests are sent every time this runs, unless there is no patient: then loading
        // is hidden and the name keeps the not-connected text. When offline, onNoNetwork runs once
        // per request, so the no-network dialog can appear twice. Loading is shown once and hidden
        // by onTasks or a failure, not by onAppointmentsLoaded.
        super.onResume();

        DialogUtils.showLoading(activity);
        PatientData patient = AppState.Holder.instance.patient;
        if (patient == null) {
            DialogUtils.hideLoading();
            return;
        }

        SpecialtyAppointmentHandler handler = new SpecialtyAppointmentHandler(activity);
        if (!handler.isOnline()) {
            onNoNetwork();
        } else {
            handler.listener = this;
            handler.requestCode = 311;
            // The answer arrives at onAppointmentsLoaded or onFailure, both of which use request
            // code 311.
            handler.executeGet(handler.url = String.format(getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultasPendientesEspecializada?cipa=%s&Cod_Comunidad=%s",
                    patient.cipa, "SACYL"));
        }


        TaskRequest request = new TaskRequest(activity);
        if (!request.isOnline()) {
            onNoNetwork();
        } else {
            request.listener = this;
            request.requestCode = 310;
            // The answer arrives at onTasks or onFailure. Both requests can be in flight together.
            request.executeGet(request.url = String.format(getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultaTareasPendientes?cipa=%s&Cod_Centro=%s&Cod_Comunidad=%s",
                    patient.cipa, patient.healthCenterCode, "SACYL"));
        }

        TextView textView = (TextView) rootView.findViewById(R.id.nameUserOtherAppoiments);
        textView.setText(patient != null ? patient.getFullName() : getString(R.string.user_not_connected));
    }

    @Override
    public void onNoNetwork() {
        DialogUtils.hideLoading();
        DialogUtils.showNoNetwork(activity);
    }

    /**
     * "-1" and "-2" hide loading and show a connection alert; "111" keeps loading visible. Every
     * other code hides it. Request codes 310 and 311 are handled alike.
     */
    @Override
    public void onFailure(int requestCode, String code, String message) {
        if (code.equalsIgnoreCase("-1") || code.equalsIgnoreCase("-2")) {
            DialogUtils.hideLoading();
            DialogUtils.showAlert(activity, R.string.error, R.string.conectionAppointmentError, null);
        } else {
            if (!code.equalsIgnoreCase("111")) {
                DialogUtils.hideLoading();
            }
        }
    }

    @Override
    public void onSuccess() {
    }

    /**
     * Callers must call notifyDataSetChanged afterwards. For example, 2 specialist items and 0
     * tasks give total 2: group 0 is expanded, group 1 is left as it was and the list is shown.
     * Zero in both shows the empty view. Groups are never collapsed here.
     */
    public void updateLists() {
        childrenMap.put(headers.get(0), specialistAppointments);
        childrenMap.put(headers.get(1), administrativeTasks);
        int total = 0;
        if (specialistAppointments.size() > 0) {
            total += specialistAppointments.size();
            appointmentsList.expandGroup(0);
        }
        if (administrativeTasks.size() > 0) {
            total += administrativeTasks.size();
            appointmentsList.expandGroup(1);
        }

        if (total > 0) {
            appointmentsList.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.empty).setVisibility(View.GONE);
        } else {
            appointmentsList.setVisibility(View.GONE);
            rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTasks(ArrayList tasks) {
        // Only this callback hides loading, so if the tasks answer comes first, the specialist
        // answer later updates the list without touching loading.
        DialogUtils.hideLoading();
        administrativeTasks = (List<PatientQuery>) tasks;
        updateLists();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAppointmentsLoaded(ArrayList appointments) {
        // The list is replaced without hiding loading. That is left to onTasks or onFailure.
        specialistAppointments = (List<AppointmentSlot>) appointments;
        updateLists();
        adapter.notifyDataSetChanged();
    }

    /**
     * Static, with the source fragment passed in, so the anonymous listeners can call it. It uses
     * the source's parent fragment manager and pushes the change onto the back stack.
     */
    public static void replaceFragment(OtherAppointmentsFragment source, Fragment fragment, ViewGroup container) {

        androidx.fragment.app.FragmentManager fragmentManager = source.getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(container.getId(), fragment);
        fragmentTransaction.addToBackStack("back" + container.getClass());
        fragmentTransaction.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu stops items that other screens added from showing here.
        menu.clear();
    }
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
