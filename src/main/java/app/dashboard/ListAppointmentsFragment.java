/*
 * Shows the current patient's pending appointments in a one-group expandable list and links to the
 * other appointment screens. onResume calls loadAppointments, which hides the add buttons and,
 * when a patient is set and the device is online, sends request 301. The AppointmentListener
 * callbacks then hide loading, restore the buttons and put the results into childrenMap under the
 * single header. AppState.Holder.instance is the shared state: patient is read at each step,
 * pendingAppointment hands in a just-confirmed appointment, and appointment is set before the
 * details screen opens. A second flow asks for an attendance note as request 315, and
 * onDocumentsLoaded writes it to Downloads and opens it.
 */
package app.dashboard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ellavia.R;
import com.ellavia.activities.DrawerActivity;

import api.AppointmentRequest;
import api.AttendanceDocumentHandler;
import api.PatientTokenHandler;
import app.adapter.AppointmentsAdapter;
import app.appointment.AppointmentSelectorPagerFragment;
import app.health.model.Appointment;
import app.health.model.PatientData;
import app.health.model.ValueHolder;
import common.AppState;
import common.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implementing all three listener interfaces lets this fragment be the listener for both list
 * requests and note requests. onFailure tells them apart by request code.
 */
public class ListAppointmentsFragment extends Fragment implements AppointmentRequest.AppointmentListener, PatientTokenHandler.PatientTokenCallback, AttendanceDocumentHandler.DocumentsCallback {

    public static final int ZERO = 0;
    public Button addButton;
    public Button addAdminButton;
    /**
     * Base64 text of the most recent note, taken from the first item passed to onDocumentsLoaded.
     */
    public String pdfData;
    public ExpandableListView appointmentsList;
    public AppointmentsAdapter adapter;
    public View rootView;
    public FragmentActivity activity;
    public ViewGroup container;
    /**
     * Holds this fragment for the anonymous listeners below, where a bare this would mean the
     * listener object.
     */
    public ListAppointmentsFragment self;
    /**
     * Starts empty and is replaced by each onAppointments result.
     */
    public List<Appointment> appointments = new ArrayList();
    public ArrayList<String> headers;
    /**
     * Keyed by header text and shared with the adapter. Putting a list under headers.get(0) and
     * then calling notifyDataSetChanged is how the screen refreshes.
     */
    public HashMap<String, List<?>> childrenMap;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_listappointments, container, false);

        AppState state = AppState.Holder.instance;
        // Records this screen as the current one in the shared state, which other screens can
        // read.
        state.currentFragment = this;

        activity = getActivity();
        this.container = container;
        this.self = this;

        final PatientData patient = state.patient;
        Appointment pendingAppointment = state.pendingAppointment;
        // A pending appointment handed over from another screen, such as
        // NewAppointmentFragment.onSuccess, is used only once. It becomes the selected
        // appointment and is cleared so it cannot redirect again. The details screen then replaces
        // this one at once, while the rest of this setup still runs on the view being returned.
        if (pendingAppointment != null) {
            state.appointment = pendingAppointment;
            state.pendingAppointment = null;

            replaceFragment(new AppointmentDetailsFragment(), this.container);
        }


        // Both add buttons open the selector pager, passing 0 for this button and 1 for the
        // admin-area one. A tap does nothing when isMutualist equals "S" in any case, which
        // matches the alert that onStart shows for such patients.
        addButton = (Button) rootView.findViewById(R.id.add_appointment);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppState.Holder.instance.patient.isMutualist.compareToIgnoreCase("S") != 0) {
                    replaceFragment(new AppointmentSelectorPagerFragment(0), self.container);
                }
            }
        });

        addAdminButton = (Button) rootView.findViewById(R.id.add_appointment_admin_area);
        addAdminButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppState.Holder.instance.patient.isMutualist.compareToIgnoreCase("S") != 0) {
                    replaceFragment(new AppointmentSelectorPagerFragment(1), self.container);
                }
            }
        });


        Button btnOtherAppointments = rootView.findViewById(R.id.consultar_otras_citas);
        btnOtherAppointments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(new OtherAppointmentsFragment(), ListAppointmentsFragment.this.container);
            }
        });
        Button myButton = (Button) rootView.findViewById(R.id.getjustificaenteMedico);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no patient there is no note to ask for.
                if (patient == null) return;

                DialogUtils.checkPermission(activity, getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);


                // Loading stays up until onDocumentsLoaded or onFailure runs for request 315.
                // onFailure keeps it up if the code is "111". The patient's cipa is the only query
                // value.
                DialogUtils.showLoading(getContext());
                AttendanceDocumentHandler handler = new AttendanceDocumentHandler(getContext());
                String cipa = patient.cipa;
                handler.listener = self;
                // 315 is the code that onFailure checks before it shows the server's message.
                handler.requestCode = 315;
                handler.executeGet(handler.url = String.format(getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ObtenerJustificanteMedico?cipa=%s",
                        cipa));
            }
        });


        TextView textView = (TextView) rootView.findViewById(R.id.nameUserListAppoiments);
        ImageButton btnUser = (ImageButton) rootView.findViewById(R.id.btnUserListAppoiments);

        headers = new ArrayList<>();
        childrenMap = new HashMap<>();

        // Only one header is added, so the list has exactly one group, index 0. onAppointments
        // stores its items under it, and the child click handler checks for it.
        headers.add(getString(R.string.headerListAT));

        appointmentsList = rootView.findViewById(R.id.appointments_list);
        adapter = new AppointmentsAdapter(activity, this.headers, this.childrenMap, this);
        appointmentsList.setAdapter(adapter);
        appointmentsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View child, int group, int position, long id) {
                // The tapped appointment is stored as AppState.appointment before
                // AppointmentDetailsFragment is created, so the details screen can read it.
                // Returning true marks the click as handled.
                if (group == 0) {
                    AppState.Holder.instance.appointment = (Appointment) adapter.getChild(group, position);
                    replaceFragment(new AppointmentDetailsFragment(), self.container);
                }
                return true;
            }
        });

        textView.setText(patient != null ? patient.getFullName() : getString(R.string.user_not_connected));
        btnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(new UserSelectionFragment(), self.container);
            }
        });

        // No menu items are wanted here, and onCreateOptionsMenu also clears the menu.
        this.setHasOptionsMenu(false);

        final ViewGroup parent = container;
        // Back navigation is intercepted and replaces this screen with the fragment stored in
        // AppState.homeFragment.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                replaceFragment(AppState.Holder.instance.homeFragment, parent);
            }
        };
        // Registering with the view lifecycle owner removes this callback when the view is
        // destroyed, so back is intercepted only while this list is on screen.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreateView refreshes the list every time the screen
        // returns, for example after the details screen or after a cancellation.
        loadAppointments();
    }

    //=======================//
    // AppointmentListener
    //=======================//
    @Override
    public void onAppointments(ArrayList items) {
        // The received list replaces the old one and is also published as AppState.appointments.
        // For example, three items expand group 0, show the list and hide the empty view. Zero
        // items hide the list and show the empty view.
        DialogUtils.hideLoading();

        addButton.setVisibility(View.VISIBLE);
        addAdminButton.setVisibility(View.VISIBLE);

        appointments = (List<Appointment>) items;

        // put replaces the earlier value for the same header, so repeated reloads do not pile up
        // groups or children.
        childrenMap.put(headers.get(0), appointments);

        if (this.appointments.size() == 0) {
            appointmentsList.setVisibility(View.GONE);
            rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        } else {
            appointmentsList.expandGroup(0);
            appointmentsList.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.empty).setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
        AppState.Holder.instance.appointments = items;
    }


    /**
     * The remaining appointment callbacks take no action on this screen.
     */
    @Override
    public void onAppointment(Appointment appointment) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onOutOfHours(String phoneNumber, String canCall) {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onNoNetwork() {
        DialogUtils.hideLoading();
        addButton.setVisibility(View.VISIBLE);
        addAdminButton.setVisibility(View.VISIBLE);
        DialogUtils.showNoNetwork(activity);
    }

    /**
     * Codes "-1" and "-2" hide loading, show the add buttons again and a connection alert. Code
     * "111" leaves loading and the buttons in place. A failure of request 304 hides loading, warns
     * that the cancellation failed and reloads the list.
     */
    @Override
    public synchronized void onFailure(int requestCode, String code, String message) {
        if (code.equalsIgnoreCase("-1") || code.equalsIgnoreCase("-2")) {
            DialogUtils.hideLoading();
            addButton.setVisibility(View.VISIBLE);
            addAdminButton.setVisibility(View.VISIBLE);
            DialogUtils.showAlert(activity, R.string.error, R.string.conectionAppointmentError, null);
        } else {

            if (!code.equalsIgnoreCase("111")) {
                DialogUtils.hideLoading();
                addButton.setVisibility(View.VISIBLE);
                addAdminButton.setVisibility(View.VISIBLE);
            }

            // Request 304 is reloaded after its warning, so the list shows the server's current
            // state instead of the item the user tried to cancel.
            if (requestCode == 304) {
                DialogUtils.hideLoading();
                DialogUtils.showAlert(activity, R.string.warning, R.string.cancelAppointmentErrorMessage, null);
                loadAppointments();
            }
            // For request 315 with a code other than "-1" or "-2", the server's message is shown
            // as it is. For example, code "5" with message "x" hides loading, shows the buttons
            // and then shows "x". A null message shows nothing more.
            if (requestCode == 315 && message != null)
                DialogUtils.showMessage(activity, R.string.error, message, null);

        }
    }

    @Override
    public synchronized void onNoAction() {
        // The reload shows loading again at once, and the list callbacks then settle the buttons.
        DialogUtils.hideLoading();
        loadAppointments();
    }

    @Override
    public void onTokenLoaded(String token) {
        DialogUtils.hideLoading();
        // The token is appended as the t query parameter exactly as received and opened in
        // whatever app handles ACTION_VIEW for that link.
        Uri myWebLink = Uri.parse("https://contact-forms.example/COVI/datos-contacto-app?t=" + token);
        Intent goToWebPage = new Intent(Intent.ACTION_VIEW, myWebLink);
        startActivity(goToWebPage);
    }

    /**
     * Shows loading and hides both add buttons until onAppointments or onNoNetwork restores them.
     * When offline, onNoNetwork is called directly instead of sending request 301. With no patient
     * nothing is sent: loading is hidden and the add buttons stay hidden. CIAS, category and date
     * are sent as empty strings. The name label is refreshed in every case.
     */
    public void loadAppointments() {
        DialogUtils.showLoading(activity);
        addButton.setVisibility(View.GONE);
        addAdminButton.setVisibility(View.GONE);

        PatientData patient = AppState.Holder.instance.patient;

        // The request object is created before the patient check because its isOnline test decides
        // between sending request 301 and calling onNoNetwork directly.
        AppointmentRequest request = new AppointmentRequest(activity);
        if (patient == null) {
            DialogUtils.hideLoading();
        } else if (!request.isOnline()) {
            onNoNetwork();
        } else {
            request.listener = this;
            request.requestCode = 301;
            // The community parameter is a fixed value. Answers come back to onAppointments,
            // onNoNetwork, onFailure or onNoAction.
            request.executeGet(request.url = String.format(getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultaCitasPendientes?CIP=%s&CIAS=%s&Cod_Categoria=%s&Fecha=%s&Cod_Centro=%s&Cod_Comunidad=%s",
                    patient.cip, "", "", "", patient.healthCenterCode, "SACYL"));
        }

        TextView textView = (TextView) rootView.findViewById(R.id.nameUserListAppoiments);
        textView.setText(patient != null ? patient.getFullName() : getString(R.string.user_not_connected));
    }

    @Override
    public void onStart() {
        super.onStart();
        PatientData patient = AppState.Holder.instance.patient;
        // With no patient there is nothing to refuse; the list shows the not-connected text.
        if (patient == null) return;

        // True when previaCenter is anything other than "0" and admCenter is anything other than
        // "S". For example, previaCenter "1" with admCenter "N" gives true, and previaCenter "0"
        // gives false whatever admCenter holds.
        boolean altaCovidCentro = (patient.previaCenter.compareToIgnoreCase("0") != 0 && patient.admCenter.compareToIgnoreCase("S") != 0);

        // The non-short-circuit | evaluates all three tests. Any one of them triggers an alert,
        // and the branches below choose which one: mutualist first, then patient type "DTC", then
        // the general not-enabled message. For example, a mutualist of type "DTC" sees only the
        // mutualist alert.
        if (patient.isMutualist.compareToIgnoreCase("S") == 0 | altaCovidCentro | patient.patientType.equalsIgnoreCase("DTC")) {


            if (patient.isMutualist.compareToIgnoreCase("S") == 0) {


                DialogUtils.showAlert(activity, R.string.error, R.string.mutualistas, new Runnable() {
                    @Override
                    public void run() {
                        // Every alert action finishes the current activity and starts
                        // DrawerActivity with navigate set to "default".
                        ListAppointmentsFragment.this.getActivity().finish();

                        Intent intent = new Intent(activity, DrawerActivity.class);
                        intent.putExtra("navigate", "default");
                        startActivity(intent);
                    }
                });


            } else {

                    if (patient.patientType.equalsIgnoreCase("DTC")) {

                        DialogUtils.showAlert(activity, R.string.error, R.string.pacientesDTC, new Runnable() {
                            @Override
                            public void run() {
                                ListAppointmentsFragment.this.getActivity().finish();

                                Intent intent = new Intent(activity, DrawerActivity.class);
                                intent.putExtra("navigate", "default");
                                startActivity(intent);
                            }
                        });


                    } else {

                        DialogUtils.showAlert(activity, R.string.error, R.string.notEnabledError, new Runnable() {
                            @Override
                            public void run() {
                                ListAppointmentsFragment.this.getActivity().finish();

                                Intent intent = new Intent(activity, DrawerActivity.class);
                                intent.putExtra("navigate", "default");
                                startActivity(intent);
                            }
                        });


                    }

            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Puts the given fragment into the container's view id and adds the transaction to the back
     * stack under a name built from the container's class. commit is asynchronous, so the swap
     * happens after this method returns.
     */
    public void replaceFragment(Fragment fragment, ViewGroup container) {

        androidx.fragment.app.FragmentManager fragmentManager = getParentFragmentManager();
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

    /**
     * The first item holds the document as Base64 text, which is decoded into the public Downloads
     * folder. The name uses month, day and a 12-hour clock without an AM/PM marker, so 02:45 and
     * 14:45 on the same day both end in "-0245.pdf". The stream overwrites any existing file of
     * that name, so the file holds just this note. openPdf runs in finally, even if writing failed.
     */
    @Override
    public void onDocumentsLoaded(ArrayList items) {
        DialogUtils.hideLoading();
        pdfData = ((ValueHolder) items.get(0)).value;
        File rutaFichero;
        File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd-hhmm");
        String date = dateFormat.format(new Date());
        rutaFichero = new File(downloadsFolder, "JustificanteVisitaMedica " + date + ".pdf");
        try {
            rutaFichero.createNewFile();
            // Base64.DEFAULT decoding matches the text form the service sends in the first
            // ValueHolder.
            byte[] pdfAsBytes = Base64.decode(pdfData, Base64.DEFAULT);
            try (FileOutputStream os = new FileOutputStream(rutaFichero)) {
                os.write(pdfAsBytes);
                os.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openPdf(rutaFichero);
        }

    }

    /**
     * The FileProvider authority is the package name plus ".provider", so it must match a provider
     * the app declares. The read grant lets the chosen viewer open the file. When no app handles
     * PDFs, a toast is shown instead.
     */
    public void openPdf(File file) {
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri =  FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
        pdfIntent.setDataAndType(uri, "application/pdf");
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try{
            activity.startActivity(pdfIntent);
        }catch(ActivityNotFoundException e){
            Toast.makeText(activity,"No existe una aplicación para abrir el PDF", Toast.LENGTH_SHORT).show();
        }
    }

}
