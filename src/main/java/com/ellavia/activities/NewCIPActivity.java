/*
 * Builds a patient login form from a list of identification fields and looks up the matching
 * patients with what the user types. Fields come from a local cache when present, so the form
 * appears at once, and are always refreshed from the network and saved back to the cache.
 * Submitting joins the encoded values into a query string for PatientsHandler. On a reply the user
 * chooses whether to cache the patients; either way the first one becomes the logged patient and
 * the screen closes with result 11 (saved) or 12 (not saved). Result 10 stays in place if the
 * screen closes any other way.
 */
package com.ellavia.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import com.ellavia.R;
import com.ellavia.common.CPManager;
import com.ellavia.common.Utils;
import com.ellavia.datamodel.Patient;
import com.ellavia.datamodel.PatientIdField;
import com.ellavia.handlers.FieldsHandler;
import com.ellavia.handlers.PatientsHandler;
import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NewCIPActivity extends BaseActivity implements PatientsHandler.PatientsHandlerListener, FieldsHandler.FieldsHandlerListener {


	/* -- ATTRIBUTES -- */
	private PatientsHandler mHandler;		
	private FieldsHandler mFieldsHandler;
	private Context ctx;
	private List<PatientIdField> mIdFields;
	private List<EditText> mInputs;
	private List<Patient> mObtainedPatients;
	private static final boolean mAutoselectFirstField = false;
	/* -- ACTIVITY LIFECYCLE METHODS -- */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcip);
		setResult(10);
		ctx = this;
		mFieldsHandler = new FieldsHandler(ctx);
		mHandler = new PatientsHandler(ctx);
		
		setTitle(R.string.app);
		getFields();
		setButtons();
		setUpHomeInCase();
		
	}
	
	/* -- HANDLER LISTENERS -- */
	public void didFail(int statusCode, String error) {
		
		Utils.hideLoading();
		if (error.equalsIgnoreCase("-1")|| error.equalsIgnoreCase("-2")){
			Utils.showAlert(ctx, R.string.error, R.string.conectionAppointmentError, R.string.accept, null);
		}else{
			switch (statusCode) {
			// 201 means the values were rejected; 101 shows the closing alert only if no form was
			// ever built, since a cached form can still be used.
			case 201:
				showWrongCredentialsAlert();
				break;
			case 101:
				if (mIdFields==null) 
					showWrongFieldsAlert();
				break;
			default:
				break;
			}
		}
		
	}

	/** Reporting back that the network connection is down. */
	public void noInternetConnection() {
		
		Utils.hideLoading();
		Utils.showNetworkErrorAlert(ctx);
		
	}

	/** Invoked by PatientsHandler upon receiving patients. */
	public void didReceivePatients(List<Patient> patients) {
		
		Utils.hideLoading();
		mObtainedPatients = patients;
		
		showSavePatientAlert();
		
	}

	/** Invoked by FieldsHandler upon receiving id fields. */
	public void didReceiveFields(List<PatientIdField> idFields) {
		
		Utils.hideLoading();
		PatientsHandler.saveFieldsIntoCache(ctx, idFields);
		// Fields are always cached, but the form is built only once: loadFields appends views, so
		// a refresh after a cached build would duplicate every input.
		if(mIdFields==null){
			mIdFields = idFields;
			loadFields();
		}
	}	
	
	protected void onStart() {
	    super.onStart();
	    FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
	    FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
	    
	}
	
	
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
	
	/* -- UI -- */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener(){

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the last input carries IME_ACTION_GO, so login starts from the keyboard just
			// there; returning false lets the keyboard's default handling go on.
			if(actionId == EditorInfo.IME_ACTION_GO){
				//lets log in
				doLogin();
			}
			return false;
		}
		
	};
	
	private void getFields() {

		List<PatientIdField> idFields = PatientsHandler.retrieveFieldsFromCache(ctx);
	
		// Expects a non-null list from the cache; when it is empty the loading indicator stays up
		// until the fields arrive or a failure callback hides it.
		if (!idFields.isEmpty()) {
			mIdFields = idFields;
			loadFields();
			mFieldsHandler.getFields(this);
		}else{
			Utils.showLoading(ctx);
			mFieldsHandler.getFields(this);
		}

	}

	@SuppressLint("InflateParams")
	private void loadFields() {
		
		mInputs = new ArrayList<EditText>();
		for (int i = 0; i<mIdFields.size(); i++) {
			
			PatientIdField field = mIdFields.get(i);
			
			LinearLayout ll = (LinearLayout)getLayoutInflater().inflate(R.layout.newcip_input, null);
			
			((TextView)ll.findViewById(R.id.InputName)).setText(field.getFieldName());
			
			EditText et = (EditText)ll.findViewById(R.id.InputValue);
			// The inputs keep the order of mIdFields, so index i in mInputs matches field i when
			// doLogin encodes values.
			et.setTag(i);
			
			if (i < mIdFields.size()-1) et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			else et.setImeOptions(EditorInfo.IME_ACTION_GO);
			et.setOnEditorActionListener(editorActionListener);;
			
			mInputs.add(et);	
			
			LinearLayout inputsContainer = (LinearLayout)findViewById(R.id.NewCipInputsContainer);
			inputsContainer.addView(ll);
			
		}
		// Gives focus to a placeholder view so that no input is focused when the form appears.
		findViewById(R.id.dummyItemToGetFocus).requestFocus();
	}

	private void setButtons() {
		
		((Button)findViewById(R.id.loginButton)).setOnClickListener( new View.OnClickListener() {
															public void onClick(View v) {
		
																doLogin();
																	
										}
		});
		
	}
	
	private void clearFields() {
		for (EditText e: mInputs) {
			e.setText("");
		}
		
	}

	private void doLogin() {
		
		// With no fields the form was never built; as in didFail, the alert closes the screen.
		if (mIdFields==null) {
			showWrongFieldsAlert();
			return;
		}
		//encode values
		String params = "";
		// Every input must be filled: one empty value shows the credentials alert and sends
		// nothing. For fields "a" and "b" holding "12 3" and "x" the result is "&a=12+3&b=x",
		// since URLEncoder turns spaces into "+".
		for (int i = 0; i < mInputs.size(); i++) {
			EditText et = mInputs.get(i);
			
			if (et.getText().length() <= 0){
				showWrongCredentialsAlert();
				return;
			}
			
			PatientIdField field = mIdFields.get(i);
			try {
				params += "&" + field.getFieldId() + "=" + URLEncoder.encode(et.getText().toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Utils.showLoading(ctx);
		//call handler
		mHandler.getPatients(params,this);
		
	}

	private void storePatients() {

		if (mObtainedPatients != null) {

			for (Patient p : mObtainedPatients) {

				PatientsHandler.savePatientIntoCache(ctx, p);

			}

		}

	}

	private void openPatientActivity() {
		
		clearFields();
		// Only the first patient of the reply becomes the logged patient; the method closes this
		// screen and opens no other.
		Patient p = mObtainedPatients.get(0);
		
		CPManager.getInstance().setLoggedPatient(p);
		
		this.finish();
		
	}
	
	/* -- ALERTS -- */
	
	private void showWrongCredentialsAlert() {
		
		Utils.showAlert(ctx, R.string.warning, R.string.wrongCredentialsError, R.string.accept, null);
		
	}
	
	private void showWrongFieldsAlert() {
		// Accepting this alert closes the screen, leaving result 10 set.
		Runnable acceptAction=new Runnable() {
			
			public void run() {
				finish();
			}
		};
		Utils.showAlert(ctx, R.string.warning, R.string.networkErrorMsg, R.string.accept, acceptAction);
		
	}
	
	private void showSavePatientAlert() {
		
		Utils.showYesNoAlert(ctx, R.string.select, R.string.patientSaveQuestion, R.string.yes, 
				
				new Runnable() {
						
					public void run() {
						storePatients();
						// The result code is set before finish so that it reaches the caller.
						setResult(11);
						openPatientActivity();
					}
				},
						
						
				R.string.no, new Runnable() 
				{
					
					public void run() {
						setResult(12);
						openPatientActivity();
					}
				});
		
	}
	
	

}
