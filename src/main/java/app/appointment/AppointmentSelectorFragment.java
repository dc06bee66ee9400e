/*
 * Drives the appointment search form. On creation it loads the patient's professionals through
 * ProfessionalHandler. The user then picks a professional, optionally an appointment type, a
 * reason, a date and an optional hour through dialogs and listener classes, all of which write
 * into this fragment's public fields. Each choice that leaves date, professional and reason set
 * calls setupSearchButton again, and its click handler checks the date and sends a
 * first-available-appointment query through AppointmentRequest. The reply reaches onAppointment,
 * which stores it in AppState and moves to the booking screen, or onFailure, which maps error
 * codes to dialogs. Picking a professional clears the type and the reason, so the choices must
 * follow that order.
 */
package app.appointment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.normeno.chocolib.widget.ExLabel;
import com.ellavia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import api.AppointmentRequest;
import api.ProfessionalHandler;
import api.ReasonHandler;
import app.dashboard.AppointmentDetailsFragment;
import app.dashboard.NewAppointmentFragment;
import app.health.model.Appointment;
import app.health.model.PatientData;
import app.health.model.Professional;
import app.health.model.ProfessionalActivity;
import app.health.model.TextPair;
import common.AppState;
import common.DialogUtils;

/**
 * Serves as the callback for its own professional, appointment and reason requests, so all three
 * reply paths land on this instance.
 */
public class AppointmentSelectorFragment extends Fragment implements ProfessionalHandler.ProfessionalsCallback, AppointmentRequest.AppointmentListener, ReasonHandler.ReasonsCallback {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Starts as an empty list in onCreateView and is replaced by the loaded list;
     * showProfessionalDialog indexes into it by the position the user taps.
     */
    public ArrayList<Professional> professionals;
    /**
     * Code and description pairs rebuilt from the chosen professional's activities on every
     * professional pick; TipoCitaSelectListener reads it by the tapped index.
     */
    public ArrayList<Pair<String, String>> appointmentTypes = new ArrayList<>();

    /**
     * Reason entries as (name, code) pairs, set by onReasonsLoaded, which adds a single entry with
     * code "06" when the reply is empty.
     */
    public List<TextPair> reasons;

    public PatientData patient;
    public Professional selectedProfessional = null;
    public View rootView;
    public Navigator listener;

    public ProfessionalHandler professionalLoader;
    public AppointmentRequest appointmentRepository;

    /**
     * -1 means no hour was picked; the hour is optional, and the search fills in a default while
     * it stays -1.
     */
    public int selectedHour = -1;
    public int selectedMinute = -1;

    /**
     * A selectedYear of -1 means no date; the month is zero-based, as the date picker and Calendar
     * give it.
     */
    public int selectedDay = -1;
    public int selectedMonth = -1;
    public int selectedYear = -1;

    /**
     * Set to the searched date and time just before the query is sent.
     */
    public Date selectedDate;
    /**
     * True while the professional list loads; onProfessionalsLoaded, onNoNetwork and any failure
     * with request code 501 clear it.
     */
    public boolean loading = false;

    public String reasonName;
    public String reasonCode;
    public Pair<String, String> selectedType;

    /**
     * When set, onProfessionalsLoaded clears it and opens the professional dialog as soon as the
     * list arrives.
     */
    public boolean pendingProfessionalDialog = false;

    /**
     * The parent view group passed to onCreateView; its id is the target of the replace in
     * onActivityResult.
     */
    public ViewGroup container;

    public AppointmentSelectorFragment() {
    }

    /**
     * Keeps the Navigator that onAppointment casts to the pager adapter; with the empty
     * constructor the field stays null until onAppointment fills it.
     */
    @SuppressLint("ValidFragment")
    public AppointmentSelectorFragment(Navigator listener) {
        this.listener = listener;
    }

    /**
     * Opens a 24-hour time picker seeded with the chosen hour and minute, or with the current time
     * while selectedHour is -1; TimeSetListener writes the result back.
     */
    public static void showTimePicker(AppointmentSelectorFragment fragment) {
        int hour = fragment.selectedHour;
        int minute;
        if (hour == -1) {
            Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        } else {
            minute = fragment.selectedMinute;
        }
        TimePickerDialog dialog = new TimePickerDialog(fragment.context, new TimeSetListener(fragment), hour, minute, true);
        dialog.setTitle(R.string.hour);
        dialog.show();
    }

    /**
     * selectedYear alone decides whether the stored day and month or today's are used, so the
     * three fields must be set together, as DateSetListener does.
     */
    public static void showDatePicker(AppointmentSelectorFragment fragment) {
        int year = fragment.selectedYear;
        int day;
        int month;
        if (year == -1) {
            Calendar c = Calendar.getInstance();
            day = c.get(Calendar.DAY_OF_MONTH);
            month = c.get(Calendar.MONTH);
            year = c.get(Calendar.YEAR);
        } else {
            day = fragment.selectedDay;
            month = fragment.selectedMonth;
        }
        Dialog dialog = new DatePickerDialog(fragment.context, new DateSetListener(fragment), year, month, day);
        dialog.setTitle(R.string.date);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 21 is handled: the pending appointment becomes the current one in
        // AppState before the details screen replaces this one.
        if (resultCode == 21) {
            AppState state = AppState.Holder.instance;
            state.appointment = state.pendingAppointment;
            AppointmentDetailsFragment fr = new AppointmentDetailsFragment();

            // replace this screen with the details, keeping it on the back stack
            View view = container;
            FragmentManager manager = getParentFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(view.getId(), fr);
            transaction.addToBackStack("back" + String.valueOf(view.getClass()));
            transaction.commit();

            getActivity().onBackPressed();
        }
    }

    /**
     * Taken from getContext in onCreateView; every dialog and request on this screen uses it.
     */
    public Context context;
    /**
     * Lets anonymous listeners and the separate listener classes pass this fragment as the reason
     * callback.
     */
    public AppointmentSelectorFragment self = this;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        onCreate(savedInstanceState);
        context = getContext();
        rootView = inflater.inflate(R.layout.activity_appointmentselector, container, false);
        this.container = container;

        patient = AppState.Holder.instance.patient;
        // The pop is queued: a back pressed while the fragment manager runs this transaction throws.
        if (patient == null) {
            getParentFragmentManager().popBackStack();
            return rootView;
        }

        professionalLoader = new ProfessionalHandler(context);

        appointmentRepository = new AppointmentRequest(context);

        professionals = new ArrayList<>();

        ((TextView) ((LinearLayout) rootView.findViewById(R.id.professionalRow)).findViewById(R.id.InputName)).setText(R.string.professionalCat);
        ((TextView) ((LinearLayout) rootView.findViewById(R.id.tipoCitaRow)).findViewById(R.id.InputName)).setText(R.string.tipoCitaCat);
        ((TextView) ((LinearLayout) rootView.findViewById(R.id.reasonConsultingRow)).findViewById(R.id.InputName)).setText(R.string.reasonConsultingRowCat);
        ((TextView) ((LinearLayout) rootView.findViewById(R.id.dateRow)).findViewById(R.id.InputNameDate)).setText(R.string.date);
        LinearLayout hour = (LinearLayout) rootView.findViewById(R.id.hourRow);
        ((TextView) hour.findViewById(R.id.InputNameHour)).setText(R.string.hour);
        ((TextView) hour.findViewById(R.id.InputValueHour)).setHint(R.string.optional);

        // The row and its value label share one listener, so a tap on either opens the same
        // picker.
        View tv = ((LinearLayout) rootView.findViewById(R.id.professionalRow));
        ExLabel professional = (ExLabel) tv.findViewById(R.id.InputValue);
        ProfessionalPickerListener professionalListener = new ProfessionalPickerListener(this);
        tv.setOnClickListener(professionalListener);
        professional.setOnClickListener(professionalListener);

        tv = ((LinearLayout) rootView.findViewById(R.id.tipoCitaRow));

        ExLabel serviceType = (ExLabel) tv.findViewById(R.id.InputValue);
        ServiceTypePickerListener serviceTypeListener = new ServiceTypePickerListener(this);
        tv.setOnClickListener(serviceTypeListener);
        serviceType.setOnClickListener(serviceTypeListener);

        // With presencialCenter "N" the appointment type row is hidden from the start, and the
        // professional dialog keeps it hidden for that patient.
        if (patient.presencialCenter.equalsIgnoreCase("N")) tv.setVisibility(View.GONE);

        tv = ((LinearLayout) rootView.findViewById(R.id.reasonConsultingRow));

        ExLabel reasonText = (ExLabel) tv.findViewById(R.id.InputValue);
        ReasonPickerListener reasonListener = new ReasonPickerListener(this);
        tv.setOnClickListener(reasonListener);
        reasonText.setOnClickListener(reasonListener);

        tv = ((LinearLayout) rootView.findViewById(R.id.dateRow));
        TextView dateTextView = (TextView) tv.findViewById(R.id.InputValueDate);
        tv.setOnClickListener(new DateRowPickerListener(this));
        dateTextView.setOnClickListener(new DatePickerListener(this));

        tv = ((LinearLayout) rootView.findViewById(R.id.hourRow));
        TextView hourTextView = (TextView) tv.findViewById(R.id.InputValueHour);
        tv.setOnClickListener(new HourRowPickerListener(this));
        hourTextView.setOnClickListener(new TimePickerListener(this));

        loading = true;
        // The reply arrives at onProfessionalsLoaded, or at onFailure with request code 501.
        professionalLoader.requestProfessionals(patient, this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Any previaCenter other than "0" swaps the professional section for the not-available
        // notice. With no patient the screen is leaving.
        if (AppState.Holder.instance.patient != null && AppState.Holder.instance.patient.previaCenter.compareToIgnoreCase("0") != 0) {
            rootView.findViewById(R.id.solicitarCitaProfesionalNoDisponible).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.solicitarcitaProfesional).setVisibility(View.GONE);
        }
    }

    @Override
    public void onProfessionalsLoaded(ArrayList<Professional> professionals) {
        DialogUtils.hideLoading();
        loading = false;
        this.professionals = professionals;

        if (pendingProfessionalDialog) {
            pendingProfessionalDialog = false;
            showProfessionalDialog();
        }

    }


    /**
     * Registers a new click handler and enables the button. It is called again after each change
     * that leaves the form complete, and the handler reads the fields at click time.
     */
    public void setupSearchButton() {

        View searchButton = rootView.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar c = Calendar.getInstance();

                int day = selectedDay;
                int month = selectedMonth;
                int year = selectedYear;
                int hour = selectedHour;
                int minute = selectedMinute;

                // With no hour picked, a search for today starts one hour from now, so at 14:20 it
                // uses 15:20; any other day starts at 00:00. At 23:xx the hour becomes 24, which
                // the lenient GregorianCalendar rolls into the next day.
                if (hour == -1) {
                    Calendar now = Calendar.getInstance();

                    boolean isToday = (now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) == day);

                    if (isToday) {
                        hour = c.get(Calendar.HOUR_OF_DAY) + 1;
                        minute = c.get(Calendar.MINUTE);
                    } else {
                        hour = 0;
                        minute = 0;
                    }
                }

                Calendar d = new GregorianCalendar(year, month, day, hour, minute);
                List<Appointment> appointments = AppState.Holder.instance.appointments;

                boolean dontHaveAppointmentCurrently = true;

                // An existing appointment of type "DEMANDA" in the same category as the chosen
                // professional stops the search with a warning naming that category; only the
                // first match is reported.
                if (appointments!=null) for (Appointment app : appointments) {
                            if (app.appointmentType.equals("DEMANDA")) {
                                if (app.professional.categoryCode.equalsIgnoreCase(selectedProfessional.categoryCode)) {
                                    String msg = String.format(getString(R.string.sameProfessional), app.professional.category);
                                    DialogUtils.showMessage(context, R.string.warning, msg, null);

                                    dontHaveAppointmentCurrently = false;
                                    break;
                                }
                            }
                        }

                if (!dontHaveAppointmentCurrently) return;

                Calendar today = Calendar.getInstance();

                // Compares year, month, day and hour in turn and ignores minutes, so any time in
                // the current hour counts as not before now. At 14:50, a search for 14:05 today
                // passes, while one for 13:59 fails.
                boolean isDateAfterCurrent = (d.get(Calendar.YEAR) > today.get(Calendar.YEAR) || (d.get(Calendar.YEAR) >= today.get(Calendar.YEAR) && (d.get(Calendar.MONTH) > today.get(Calendar.MONTH) || (d.get(Calendar.MONTH) >= today.get(Calendar.MONTH) && (d.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH) || (d.get(Calendar.DAY_OF_MONTH) >= today.get(Calendar.DAY_OF_MONTH) && (d.get(Calendar.HOUR_OF_DAY) > today.get(Calendar.HOUR_OF_DAY) || (d.get(Calendar.HOUR_OF_DAY) >= today.get(Calendar.HOUR_OF_DAY)))))))));

                if (!isDateAfterCurrent) {
                    DialogUtils.showAlert(context, R.string.warning, R.string.dateBeforeCurrent, null);
                } else if (d.getTimeInMillis() - today.getTimeInMillis() < 5270400000L) { // 61 days

                    selectedDate = d.getTime();
                    Date date = d.getTime();

                    // Gives the Fecha_Hora query value: year, month and day, a dash, then hour and
                    // minute, so 09:20 ends in -0920.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmm", new Locale("es", "ES"));

                    String dateStr = sdf.format(date);
                    DialogUtils.showLoading(context);

                    String reasons;
                    // Code "06" sends the free text of the other-reason field after an OTROS:
                    // prefix; any other code sends the reason name after a CITA PREVIA: prefix.
                    if (reasonCode.equalsIgnoreCase("06")) {
                        TextView t = (TextView) ((LinearLayout) rootView.findViewById(R.id.reasonConsultingother)).findViewById(R.id.InputValue);
                        reasons = "OTROS:" + t.getText();
                    } else {
                        reasons = "CITA PREVIA:" + reasonName;
                    }

                    // Cut to 50 characters before the text is encoded as a query value, so a
                    // 50-character value with 3 spaces is sent as 56 characters. AppState keeps it
                    // encoded for the booking request.
                    if (reasons.length() > 50) reasons = reasons.substring(0, 50);
                    reasons = Uri.encode(reasons);

                    AppState.Holder.instance.observations = reasons;
                    // AppState and the query both get an empty type code when no appointment type
                    // was chosen.
                    AppState.Holder.instance.appointmentTypeCode = selectedType != null ? selectedType.first : "";

                    String activityCode = selectedType != null ? selectedType.first : "";
                    // When offline, onNoNetwork hides the loading dialog shown above and no
                    // request is made.
                    if (!appointmentRepository.isOnline()) {
                        onNoNetwork();
                    } else {
                        appointmentRepository.listener = AppointmentSelectorFragment.this;
                        // Request code 305 makes onFailure show the booking error for failures
                        // that no error code catches first.
                        appointmentRepository.requestCode = 305;
                        // reasons is already encoded, so it goes into the format string as it is;
                        // the URL is also stored on the repository before executeGet runs.
                        appointmentRepository.executeGet(appointmentRepository.url = String.format(context.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultaPrimeraCitaDisponible?CIP=%s&Cod_Categoria=%s&CIAS=%s&TipoCita=%s&Fecha_Hora=%s&Cod_Centro=%s&Cod_Comunidad=%s&Observaciones=%s&Actividad=%s",
                                patient.cip, selectedProfessional.categoryCode, selectedProfessional.cias, "R", dateStr, patient.healthCenterCode, "SACYL", reasons, activityCode));
                    }

                } else {
                    DialogUtils.showAlert(context, R.string.warning, R.string.dateTooFar, null);
                }
            }
        });

        searchButton.setEnabled(true);
    }

    public interface Navigator {
    }

    /**
     * Date, professional and reason are required; the hour and the appointment type are not
     * checked.
     */
    public boolean isFormComplete() {
        boolean dateOk = selectedYear != -1;
        boolean professionalOk = selectedProfessional != null;
        boolean reasonOk = reasonName != null;
        return dateOk && professionalOk && reasonOk;
    }

    /**
     * Shows msg in a dialog the user can leave only through its Aceptar button.
     */
    public void showMessage(String msg) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("Aceptar", new DismissListener());

        AlertDialog dialogAlert = alertDialog.create();
        dialogAlert.show();
    }

    @Override
    public void onReasonsLoaded(ArrayList<TextPair> reasons) {

        // An empty reply gets one entry named after the selected professional's category with code
        // "06", and the other-reason field is cleared and hidden.
        if (reasons.isEmpty()) {
            TextPair msg = new TextPair();
            msg.first = "Consulta " + selectedProfessional.category;
            msg.second = "06";
            reasons.add(msg);

            TextView t = (TextView) ((LinearLayout) rootView.findViewById(R.id.reasonConsultingother)).findViewById(R.id.InputValue);
            t.setText("");
            rootView.findViewById(R.id.reasonConsultingother).setVisibility(View.GONE);
        }

        this.reasons = reasons;

        // A list of exactly one entry is chosen at once. With the added "06" entry, a later search
        // sends OTROS: followed by the cleared field's empty text.
        if (this.reasons.size() == 1) {
            View motivoRow = ((LinearLayout) rootView.findViewById(R.id.reasonConsultingRow));
            ((TextView) motivoRow.findViewById(R.id.InputValue)).setText(this.reasons.get(0).first.toUpperCase());
            reasonName = this.reasons.get(0).first;
            reasonCode = this.reasons.get(0).second;

            if (isFormComplete()) setupSearchButton();
        }
    }


    /**
     * Lists professionals by category name and preselects the entry whose category matches the
     * current choice, ignoring case, or none (-1) when nothing matches.
     */
    public void showProfessionalDialog() {

        if (professionals == null) return;

        String[] array = new String[professionals.size()];
        int selectedIndex = -1;
        for (int i = 0; i < professionals.size(); i++) {

            String categoryName = professionals.get(i).category;

            array[i] = categoryName;

            if (selectedProfessional != null && categoryName.equalsIgnoreCase(selectedProfessional.category)) {
                selectedIndex = i;
            }
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setTitle(R.string.professionalCat);

        // Picking a professional resets the appointment type and the reason, since both depend on
        // it.
        dialogBuilder.setSingleChoiceItems(array, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View row = ((LinearLayout) rootView.findViewById(R.id.professionalRow));
                ((TextView) row.findViewById(R.id.InputValue)).setText(professionals.get(which).category);
                selectedProfessional = professionals.get(which);
                View tipoCitaRow = ((LinearLayout) rootView.findViewById(R.id.tipoCitaRow));

                appointmentTypes.clear();

                ((TextView) tipoCitaRow.findViewById(R.id.InputValue)).setText("");
                selectedType = null;

                // The type list is rebuilt from the new professional's activities; the row shows
                // only when there is at least one activity and presencialCenter is not "N".
                for (ProfessionalActivity activity : selectedProfessional.activities) {
                    appointmentTypes.add(new Pair<>(activity.code, activity.description));
                }

                if ((selectedProfessional.activities.size() <= 0) | patient.presencialCenter.equalsIgnoreCase("N")) {
                    tipoCitaRow.setVisibility(View.GONE);
                } else {
                    tipoCitaRow.setVisibility(View.VISIBLE);
                }

                dialog.dismiss();

                row = ((LinearLayout) rootView.findViewById(R.id.reasonConsultingRow));

                ((TextView) row.findViewById(R.id.InputValue)).setText("");
                reasonName = null;
                reasonCode = null;

                // Without a type row the reasons are requested at once with type "U"; otherwise
                // TipoCitaSelectListener requests them after a type is picked.
                boolean noActivities = (selectedProfessional.activities.size() == 0);
                if ((patient.presencialCenter.equalsIgnoreCase("N") | noActivities)) {

                    new ReasonHandler(context).requestReasons(self, selectedProfessional.categoryCode, "U");

                    ((TextView) row.findViewById(R.id.InputValue)).setText("");
                    reasonName = null;
                    reasonCode = null;
                }

                // The reason was just cleared, so this usually disables the button;
                // setupSearchButton enables it again once the form is complete.
                if (isFormComplete()) setupSearchButton();
                else rootView.findViewById(R.id.searchButton).setEnabled(false);

            }
        });

        dialogBuilder.show();
    }

    @Override
    public void onAppointment(Appointment appointment) {

        DialogUtils.hideLoading();

        // When a search has set selectedDate, its hours and minutes are cleared here.
        if (selectedDate != null) {
            Date date = new Date();
            date.setTime(appointment.date.getTime());

            date.setHours(0);
            date.setMinutes(0);
            date.setSeconds(0);

            selectedDate.setHours(0);
            selectedDate.setMinutes(0);
        }

        Date date = appointment.date;

        Calendar c = Calendar.getInstance();
        c.setTime(date);

        Date d2 = new Date();
        Calendar d2c = Calendar.getInstance();
        d2c.setTime(d2);

        // An offer inside the search's bound becomes AppState's pending appointment, and the
        // pager's owner switches to NewAppointmentFragment. A later offer is reported and
        // cancelled through a new AppointmentRequest.
        if (c.getTimeInMillis() - d2c.getTimeInMillis() < 5270400000L) // 61 days
            {

            AppState.Holder.instance.pendingAppointment = appointment;
            // The listener must be the pager's adapter. Any other Navigator throws
            // ClassCastException; a page the system recreated with the no-argument constructor
            // takes its pager's adapter.
            if (listener == null) listener = (Navigator) ((AppointmentSelectorPagerFragment) getParentFragment()).viewPager.getAdapter();
            AppointmentSelectorPagerFragment.AppointmentPagerAdapter adapter = (AppointmentSelectorPagerFragment.AppointmentPagerAdapter) listener;
            adapter.owner.replaceFragment(new NewAppointmentFragment(), adapter.owner.container);

        } else {
            DialogUtils.showAlert(context, R.string.error, R.string.dateAppointmentTooFar, null);
            new AppointmentRequest(context).cancel(patient, appointment);
        }
    }

    @Override
    public void onOutOfHours(String appointmentType, String url) {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure(int requestCode, String errorCode, String errorMessage) {

        DialogUtils.hideLoading();
        // A professionals-load failure clears loading whatever its code.
        if (requestCode == 501) loading = false;

        if (errorCode.equalsIgnoreCase("-1") || errorCode.equalsIgnoreCase("-2"))
            DialogUtils.showAlert(context, R.string.error, R.string.conectionAppointmentError, null);
        else if (errorCode.equalsIgnoreCase("7"))
            DialogUtils.showNotice(context, errorMessage, new PagerSwitchRunnable(this));
        else if (errorCode.equalsIgnoreCase("17")) DialogUtils.showMessage(context, R.string.error, errorMessage, null);
        else if (requestCode == 305)
            DialogUtils.showAlert(context, R.string.error, R.string.bookErrorMessage, null);
        else if (requestCode == 501) {
            // It stays silent when previaCenter is not "0", where the not-available notice is
            // already shown.
            if (AppState.Holder.instance.patient.previaCenter.compareToIgnoreCase("0") != 0)
                return;
            DialogUtils.showAlert(context, R.string.error, R.string.professionalsErrorMessage, null);
        } else if (errorCode.equals("111")) {
            TextPair msg = new TextPair();
            msg.first = "Consulta " + selectedProfessional.category;
            msg.second = "06";
            reasons.add(msg);

            TextView t = (TextView) ((LinearLayout) rootView.findViewById(R.id.reasonConsultingother)).findViewById(R.id.InputValue);
            t.setText("");
            rootView.findViewById(R.id.reasonConsultingother).setVisibility(View.GONE);
        }
    }

    @Override
    public void onNoNetwork() {

        DialogUtils.hideLoading();

        DialogUtils.showNoNetwork(context);

        loading = false;
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onNoAction() {

    }

    @Override
    public void onAppointments(ArrayList appointments) {}

}
