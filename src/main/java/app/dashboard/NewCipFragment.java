/*
 * Registers a new CIP user in two server steps through AuroManager, then stores the patient and
 * opens the dashboard. onCreateView builds inputs from a cached field definition if there is one
 * and always asks for the current definition; onLoadFormUserSuccess caches it and builds the
 * inputs if none exist yet. A first submit sends requestRegisterUser; onRequestRegisterUserSuccess
 * reveals the SMS code input, locks the form and switches the button to confirm mode, whose submit
 * sends confirmRegisterUser. onConfirmRegisterUserSuccess maps the returned fields to a
 * PatientData, saves it, resets the form and shows MainDashboardFragment. formFields and
 * inputFields are shared by all steps and must stay index-aligned.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ellavia.R;

import es.fenmerio.mobile.sdk.auro.AuroManager;
import es.fenmerio.mobile.sdk.auro.model.Field;

import api.PatientListHandler;
import api.PatientTokenHandler;
import app.health.model.FormField;
import app.health.model.PatientData;
import common.AppState;
import common.DialogUtils;
import util.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//form that registers a new CIP user through AuroManager
public class NewCipFragment extends Fragment implements AuroManager.OnLoadFormUserListener, AuroManager.OnRegisterUserListener, PatientTokenHandler.PatientTokenCallback {

    //constants
    public static final int DEFAULT_ACTION = 0;
    /**
     * Field definitions from the cache or the server; null until one arrives, and once set, a
     * later server load does not replace it.
     */
    public ArrayList<FormField> formFields;
    /**
     * Index 0 is the hidden SMS code input (tag -1), then one input per form field in order, so
     * formFields.get(i) pairs with inputFields.get(i + 1).
     */
    public ArrayList<EditText> inputFields;
    /**
     * Filled by onConfirmRegisterUserSuccess with a single patient, and stays null until a
     * confirmation returns fields.
     */
    public ArrayList<PatientData> patients;
    /**
     * Navigation id that NavigationListener stores before a token request; onTokenLoaded reads it
     * to choose the page, then resets it to 0.
     */
    public int pendingNavId;
    /**
     * Host activity captured in onCreateView; all dialogs and preference writes go through it.
     */
    public FragmentActivity activity;
    public View rootView;
    /**
     * Parent view group from onCreateView; showFragment replaces content by its id.
     */
    public ViewGroup container;

    //shows the given fragment in the container and records it in the back stack
    public final void showFragment(Fragment fragment, ViewGroup group) {
        // The parent fragment manager is used, so the new fragment takes this fragment's place in
        // the same container.
        FragmentManager manager = getParentFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(group.getId(), fragment);
        // The back stack entry name is derived from the container's class, so every entry added
        // through one container type shares a name.
        transaction.addToBackStack("back" + group.getClass());
        transaction.commit();
    }

    @Override
//open the patient web page for the received token
    public final void onTokenLoaded(String token) {
        // Hides the loading dialog that NavigationListener showed before asking for the token.
        DialogUtils.hideLoading();
        Uri uri;

        // The medication id opens the clinical documentation page; any other value, including the
        // reset 0, opens the contact data page.
        int navId = pendingNavId;
        if (navId == R.id.nav_medicacion) {
            uri = Uri.parse("https://covidapps.fenmerio.es/COVI/documentacion-clinica?t=" + token);
            getString(R.string.nav_medicacion);
        } else {
            uri = Uri.parse("https://covidapps.fenmerio.es/COVI/datos-contacto-app?t=" + token);
        }

        // Reset before leaving, so a later token that arrives without a chosen entry opens the
        // contact page.
        this.pendingNavId = 0;
        // ACTION_VIEW hands the address, with the token as query parameter t, to whatever app
        // handles it on the device.
        this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
//network error handling
    public final void onResponseError(String errorType, String errorCode, String errorMessage) {
        // A missing connection shows the no-network dialog; for the three AuroManager steps a
        // server message is shown as it is, and without one the network error dialog backs out of
        // the screen. Any other errorType is ignored.
        if ("no_network_connection".equals(errorType)) {
            DialogUtils.showNoNetwork(activity);
        } else if ("load_form_user".equals(errorType)) {
            if (errorMessage != null) {
                DialogUtils.showMessage(activity, R.string.warning, errorMessage, null);
                return;
            }

            this.showNetworkError();
        } else if ("register_user_request".equals(errorType)) {
            if (errorMessage != null) {
                DialogUtils.showMessage(activity, R.string.warning, errorMessage, null);
                return;
            }

            this.showNetworkError();
        } else if ("register_user_confirm".equals(errorType)) {
            if (errorMessage != null) {
                DialogUtils.showMessage(activity, R.string.warning, errorMessage, null);
                return;
            }

            this.showNetworkError();
        }
    }

    @Override
    public final void onNoNetwork() {
        // Hides the loading dialog first so it does not stay open behind the no-network dialog.
        DialogUtils.hideLoading();
        DialogUtils.showNoNetwork(activity);
    }

    @Override
//display error dialog
    public final void onFailure(int requestCode, String errorCode, String errorMessage) {
        DialogUtils.hideLoading();
        // Error codes "-1" and "-2" are treated as connection failures; other codes are handled by
        // request code, and codes other than 101 and 201 only hide the loading dialog.
        if (!errorCode.equalsIgnoreCase("-1") && !errorCode.equalsIgnoreCase("-2")) {
            if (requestCode == 101) {
                // A failed form load backs out only when no cached form was built; with a cached
                // form the user can carry on.
                if (formFields == null) {
                    showNetworkError();
                }
            } else if (requestCode == 201) {
                DialogUtils.showMessage(activity, R.string.warning, errorMessage, null);
            }
        } else {
            DialogUtils.showAlert(activity, R.string.error, R.string.conectionAppointmentError, null);
        }
    }

    @Override
    public final void onLoadFormUserSuccess(List<Field> fieldList) {
        DialogUtils.hideLoading();
        // Converts the library's fields to FormField in the same order, which keeps them aligned
        // with the inputs buildInputs will create.
        ArrayList<FormField> loadedFields = new ArrayList<>();

        for (Field field : fieldList) {
            loadedFields.add(new FormField(field.getName(), field.getType(), field.getId()));
        }

        //cache the form definition as JSON
        // The definition is cached as {"Campos":[{"Id_campo","Nombre_campo","Tipo_campo"}]} in
        // "SharedPrefs", so the next visit can build the form before the server answers.
        JSONObject root = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (FormField formField : loadedFields) {
                JSONObject item = new JSONObject();
                String json;
                try {
                    item.put("Id_campo", formField.id);
                    item.put("Nombre_campo", formField.name);
                    item.put("Tipo_campo", formField.type);
                    json = item.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    json = null;
                }
                // Each item is rebuilt from its own string before it goes into the array.
                array.put(new JSONObject(json));
            }
            root.put("Campos", array);
            String json = root.toString();
            SharedPreferences.Editor editor = activity.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).edit();
            editor.putString("Campos", json);
            // commit writes synchronously, so the definition is stored before the inputs are
            // built.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Inputs are built only when no cached definition was used, so the container never gets a
        // second set of inputs; a changed definition is stored but takes effect on the next visit.
        if (this.formFields == null) {
            this.formFields = loadedFields;
            this.buildInputs();
        }
    }

    @Override
    public final void onRequestRegisterUserSuccess(String cip) {
        DialogUtils.hideLoading();
        // From here the button runs the confirmation step (submitForm with isRequest false).
        Button button = (Button) rootView.findViewById(R.id.loginButton);
        button.setText(R.string.finalize);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                NewCipFragment.submitForm(NewCipFragment.this, false);
            }
        });

        // The code input is cleared, its row shown and focused. Every other input at index i maps
        // to formFields.get(i - 1), gets the returned cip if it is the CIP or CIPA field, and is
        // disabled so it cannot change before confirmation.
        for (int i = 0; i < inputFields.size(); ++i) {
            EditText input = inputFields.get(i);
            //tag check
            if (input.getTag() != null && input.getTag().equals(-1)) {
                input.setText("");
                if (input.getParent() instanceof View) {
                    ((View) input.getParent()).setVisibility(View.VISIBLE);
                }
                input.requestFocus();
            } else {
                FormField formField = this.formFields.get(i - 1);
                if ("CIPA".equalsIgnoreCase(formField.id) || "CIP".equalsIgnoreCase(formField.id)) {
                    input.setText(cip);
                }

                input.setEnabled(false);
            }
        }

        DialogUtils.showAlert(activity, R.string.warning, R.string.endUserRegister, null);
    }

    //network error
    public final void showNetworkError() {
        // The Runnable given to the alert goes back through the activity, provided the fragment is
        // still attached.
        DialogUtils.showAlert(activity, R.string.warning, R.string.networkErrorMsg, new Runnable() {
            @Override
            public final void run() {
                if (NewCipFragment.this.getActivity() != null) {
                    NewCipFragment.this.getActivity().onBackPressed();
                }

            }
        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called, where the menu is cleared and this screen shows
        // no menu items.
        this.setHasOptionsMenu(true);
    }

    /**
     * Method to create View
     *
     * @param inflater  inflater
     * @param container container
     * @param bundle    bundle
     * @return view
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreate(bundle);
        // Registers this fragment with AuroManager, which delivers the form, register and error
        // callbacks to it.
        AuroManager.getInstance().onCreateViewFragment(this);
        // Makes this fragment the current one in the shared AppState.
        AppState.Holder.instance.currentFragment = this;
        this.rootView = inflater.inflate(R.layout.activity_newcip, container, false);
        FragmentActivity fragmentActivity = this.getActivity();
        this.activity = fragmentActivity;
        this.container = container;
        // A cached definition builds the form at once; an empty result leaves formFields null
        // until the server load returns.
        ArrayList<FormField> savedFields = PatientListHandler.getSavedFields(fragmentActivity);
        if (!savedFields.isEmpty()) {
            this.formFields = savedFields;
            this.buildInputs();
        }

        // The current definition is always requested; its result arrives in onLoadFormUserSuccess
        // or one of the error callbacks.
        AuroManager.getInstance().loadFormUser();
        Button button = (Button) rootView.findViewById(R.id.loginButton);
        button.setText(R.string.next);
        // The button starts in request mode; onRequestRegisterUserSuccess later rebinds it for
        // confirmation.
        button.setOnClickListener(new SubmitClickListener(this));
        rootView.findViewById(R.id.new_cip_back_img).setOnClickListener(new NewCipBackClickListener(this));

        return rootView;
    }

//overridden onCreateOptionsMenu
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // AuroManager is paused and resumed together with this fragment; onResume passes the
        // fragment again so callbacks still reach it.
        AuroManager.getInstance().onPauseFragment();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AuroManager.getInstance().onResumeFragment(this);
    }

    @Override
    public final void onConfirmRegisterUserSuccess(List<Field> fields, String result) {
        DialogUtils.hideLoading();

        // An empty field list leaves patients as it was, so nothing new is saved below.
        if (!fields.isEmpty()) {
            patients = new ArrayList<>();
            PatientData patientData = new PatientData();

            for (Field field : fields) {
                String name = field.getId();
                // value is reset for each field, so a null CIP-type value stores null rather than
                // an earlier field's value.
                String value = null;

                //map each returned field onto the patient data
                switch (name) {
                    case "Nombre":
                        patientData.name = field.getValue();
                        break;
                    case "Centro_Cita_Previa":
                        patientData.previaCenter = field.getValue();
                        break;
                    case "FechaNacimiento":
                        patientData.birthDate = field.getValue();
                        break;
                    case "Telefono":
                        patientData.phone = field.getValue();
                        break;
                    case "Apellido1":
                        patientData.lastName1 = field.getValue();
                        break;
                    case "Apellido2":
                        patientData.lastName2 = field.getValue();
                        break;
                    case "TipoPaciente":
                        patientData.patientType = field.getValue();
                        break;
                    case "CIP":
                        if (field.getValue() != null) {
                            // CIP, CIPA and AntiguoCIP values are trimmed and upper-cased, e.g. "
                            // ab12 " becomes "AB12"; a null value stays null. A repeated id
                            // overwrites the earlier value.
                            value = field.getValue().trim().toUpperCase();
                        }
                        patientData.cip = value;
                        break;
                    case "Nif":
                        patientData.nif = field.getValue();
                        break;
                    case "CIPA":
                        if (field.getValue() != null) {
                            value = field.getValue().trim().toUpperCase();
                        }
                        patientData.cipa = value;
                        break;
                    case "Nass":
                        patientData.nass = field.getValue();
                        break;
                    case "Sexo":
                        patientData.sex = field.getValue();
                        break;
                    case "CodigoCentro":
                        patientData.healthCenterCode = field.getValue();
                        break;
                    case "Gripe":
                        patientData.flu = field.getValue();
                        break;
                    case "esMutualista":
                        patientData.isMutualist = field.getValue();
                        break;
                    case "CodigoPostal":
                        patientData.postalCode = field.getValue();
                        break;
                    case "Localidad":
                        patientData.locality = field.getValue();
                        break;
                    case "AntiguoCIP":
                        if (field.getValue() != null) {
                            value = field.getValue().trim().toUpperCase();
                        }
                        patientData.antiguoCip = value;
                        break;
                    case "Centro_Mod_Adm":
                        patientData.admCenter = field.getValue();
                        break;
                    case "Centro_Cita_Presencial":
                        patientData.presencialCenter = field.getValue();
                        break;
                    case "CodSNS":
                        patientData.snsCode = field.getValue();
                        break;
                    // Field ids without a case are ignored.
                    default:
                        break;
                }
            }

            patients.add(patientData);
        }

        //store every patient that is not saved yet, dropping the entry under the old CIP
        ArrayList<PatientData> savedPatients = this.patients;
        if (savedPatients != null) {
            for (PatientData data : savedPatients) {
                FragmentActivity context = activity;
                // Any entry stored under the patient's old CIP is removed.
                if (FragmentUtils.getSharedValue(context, data.antiguoCip) != null) {
                    FragmentUtils.removeSharedValue(context, data.antiguoCip);
                }

                // A new entry keyed by cipa is written only when none exists, so an existing entry
                // is never overwritten.
                if (FragmentUtils.getSharedValue(context, data.cipa) == null) {
                    String key = data.cipa;
                    String json = data.toJsonString();
                    SharedPreferences.Editor editor = context.getSharedPreferences("PatientPrefs", Context.MODE_PRIVATE).edit();
                    editor.putString(key, json);
                    editor.commit();
                }
            }
        }

        // Resets the form for another registration: inputs cleared and enabled, and the code row
        // hidden again.
        for (EditText input : inputFields) {
            input.setText("");
            input.setEnabled(true);
            if (input.getTag() != null && input.getTag().equals(-1) && input.getParent() instanceof View) {
                ((View) input.getParent()).setVisibility(View.GONE);
            }
        }

        Button button = (Button) rootView.findViewById(R.id.loginButton);
        button.setText(R.string.next);
        // The button goes back to request mode (FinalizeClickListener submits with isRequest
        // true).
        button.setOnClickListener(new FinalizeClickListener(this));
        // The first confirmed patient becomes the current patient for the dashboard. With none
        // confirmed yet, the current patient stays as it was.
        if (this.patients != null) {
            // When patients is not null it holds at least one entry, since it is only created
            // right before one is added.
            PatientData patient = this.patients.get(0);
            AppState.Holder.instance.patient = patient;
        }
        MainDashboardFragment dashboard = new MainDashboardFragment();
        // The dashboard's NavigationListener points at this fragment, so its entries open in this
        // container and token callbacks come back here.
        dashboard.listener = new NavigationListener(this);
        showFragment(dashboard, this.container);
    }

    public final void buildInputs() {
        // Requires formFields to be set and rootView inflated; inputFields is rebuilt from scratch
        // on every call.
        LayoutInflater inflater = getLayoutInflater();
        //hidden SMS code input first, then one input per form field
        LinearLayout inputsContainer = (LinearLayout) rootView.findViewById(R.id.NewCipInputsContainer);
        inputFields = new ArrayList<>();

        // The code row is added only when there are form fields, keeping index 0 reserved for the
        // code input.
        if (!formFields.isEmpty()) {
            LinearLayout codeRow = (LinearLayout) inflater.inflate(R.layout.newcip_input, null);
            ((TextView) codeRow.findViewById(R.id.InputName)).setText(R.string.smsCode);
            EditText codeInput = (EditText) codeRow.findViewById(R.id.InputValue);
            // Tag -1 marks the SMS code input; onRequestRegisterUserSuccess and
            // onConfirmRegisterUserSuccess find it by this tag.
            codeInput.setTag(-1);
            codeInput.setImeOptions(EditorInfo.IME_ACTION_GO);
            codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        // The GO action on the code input runs the confirmation step.
                        NewCipFragment.submitForm(NewCipFragment.this, false);
                    }

                    return false;
                }
            });
            inputFields.add(codeInput);
            // The code row stays hidden until the registration request succeeds.
            codeRow.setVisibility(View.GONE);
            inputsContainer.addView(codeRow);
        }

        for (int i = 0; i < formFields.size(); ++i) {
            FormField formField = formFields.get(i);
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.newcip_input, null);
            ((TextView) row.findViewById(R.id.InputName)).setText(formField.name);
            EditText input = (EditText) row.findViewById(R.id.InputValue);
            // The tag is the index into formFields.
            input.setTag(i);
            // All inputs but the last move focus on; the last submits, e.g. with three fields,
            // inputs 0 and 1 show NEXT and input 2 shows GO.
            if (i < formFields.size() - 1) {
                input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            } else {
                input.setImeOptions(EditorInfo.IME_ACTION_GO);
            }

            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        // GO on a form field sends a registration request.
                        NewCipFragment.submitForm(NewCipFragment.this, true);
                    }

                    // Returning false lets the default editor action also run, such as moving
                    // focus for NEXT.
                    return false;
                }
            });
            inputFields.add(input);
            inputsContainer.addView(row);
        }

        // Focus goes to a placeholder view so no input starts focused.
        rootView.findViewById(R.id.dummyItemToGetFocus).requestFocus();
    }

    //submit a new form
    public static void submitForm(NewCipFragment fragment, boolean isRequest) {
        // Does nothing when the inputs have not been built yet.
        if (fragment.inputFields != null) {
            ArrayList<Field> fields = new ArrayList<>();
            String id = null;
            boolean cipaFound = false;

            // i runs over formFields indexes and reads inputFields at i + 1, e.g. three fields
            // give four inputs, and i = 0..2 reads inputs 1..3.
            for (int i = 0; i < fragment.inputFields.size() - 1; ++i) {
                int next = i + 1;
                // In confirm mode the code is checked once, on the first pass; an empty code shows
                // a message, focuses the code input and sends nothing.
                if (!isRequest && i == 0) {
                    EditText codeInput = fragment.inputFields.get(i);
                    if (codeInput.getText().toString().trim().length() == 0) {
                        String errorMsg = fragment.getString(R.string.endUserRegister);
                        DialogUtils.showMessage(fragment.activity, R.string.warning, errorMsg, null);
                        codeInput.requestFocus();
                        return;
                    }
                }

                EditText input = fragment.inputFields.get(next);
                //set input to standard text
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                // Any blank field stops the whole submission with wrongCredentialsError, so no
                // partial field list is ever sent.
                if (input.getText().toString().trim().length() <= 0) {
                    String errorMsg = fragment.getString(R.string.wrongCredentialsError);
                    DialogUtils.showMessage(fragment.activity, R.string.warning, errorMsg, null);
                    return;
                }

                // If both exist, CIPA wins in either order: CIP then CIPA overwrites id, while
                // CIPA then CIP skips CIP because cipaFound is set. Without either field, id stays
                // null.
                FormField formField = fragment.formFields.get(i);
                //the CIPA value takes precedence over the CIP value
                if ("CIPA".equalsIgnoreCase(formField.id)) {
                    cipaFound = true;
                    id = input.getText().toString().trim().toUpperCase();
                } else if (!cipaFound && "CIP".equalsIgnoreCase(formField.id)) {
                    id = input.getText().toString().trim().toUpperCase();
                }

                Field field = new Field();
                field.setId(formField.id);
                // Values are sent trimmed and upper-cased.
                field.setValue(input.getText().toString().trim().toUpperCase());
                fields.add(field);
            }

            if (isRequest) {
                AuroManager.getInstance().requestRegisterUser(fields);
            } else {
                EditText codeInput = fragment.inputFields.get(0);
                // Confirmation sends the same fields, the chosen CIPA or CIP value as id, and the
                // code text without trimming.
                AuroManager.getInstance().confirmRegisterUser(fields, id, codeInput.getText().toString());
            }
        }
    }

}
