/*
 * Shows a proposed appointment for the logged patient and lets the user confirm it, release it and
 * go back, or phone the call center. The patient and the proposal are read once from CPManager in
 * onCreate, and the screen closes at once if either is missing. Confirming goes through
 * AppointmentHandler, which reports back through the listener methods at the end, where the
 * loading indicator is hidden and an alert or a result code follows. Leaving with the back key or
 * the repeat button releases the proposed appointment first.
 */
package com.ellavia.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.ellavia.R;
import com.ellavia.common.CPManager;
import com.ellavia.common.Utils;
import com.ellavia.datamodel.Patient;
import com.ellavia.datamodel.PatientVisit;
import com.ellavia.fragments.DashboardFragment;
import com.ellavia.fragments.UserSelectionFragment;
import com.ellavia.handlers.AppointmentHandler;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewAppointmentActivity extends BaseActivity implements AppointmentHandler.AppointmentHandlerListener{
	
	/* -- ATTRIBUTES -- */
	
	Patient mPatient;
	PatientVisit mAppointment;
	Context ctx;
	AppointmentHandler mHandler;
	
	/* -- ACTIVITY LIFECYCLE METHODS -- */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newappointment);
		
		ctx = this;
		setTitle(R.string.newAppointmentTitle);
		
		mPatient = CPManager.getInstance().getLoggedPatient();
		mAppointment = CPManager.getInstance().getProposedAppointment();
		
		// The return stops setup here, since fillAppointmentData would otherwise dereference a
		// null appointment.
		if (mPatient == null || mAppointment == null) {
			finish();
			return;
		}
		
		mHandler = new AppointmentHandler(ctx);
		
		fillAppointmentData();
		setupButtons();
		setUpHomeInCase();
		

	}	

	protected void onStart() {
	    super.onStart();
	    // Paired with onEndSession in onStop, so each visible period of the screen is one
	    // analytics session.
	    FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
	}
	
	
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    
		switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Returning true consumes the key, so the default back handling never runs and
					// the appointment is always released before closing.
					goBackAndFreeAppointment();
				return true;
				
			default:
				return super.onKeyDown(keyCode, event);
		}
		
	}
	
	/* -- UI -- */
	
	private void goBackAndFreeAppointment() {
		
		// A null listener means no freed-appointment callback is expected; result code 20 is set
		// right away without waiting for the request.
		mHandler.freeAppointment(mPatient, mAppointment, null);
		setResult(20);
		this.finish();
		
	}

	private void fillAppointmentData() {
		
		TextView userNameNewAppointmentsTv = (TextView)findViewById(R.id.nameUserNewAppoiments);
		ImageButton userNewAppSelector = (ImageButton)findViewById(R.id.btnUserNewAppoiments);
		// Re-reads the logged patient instead of using mPatient, and falls back to a "not
		// connected" label when it is null.
		Patient patient=CPManager.getInstance().getLoggedPatient();
		String userName = (patient!=null) ? patient.getFullName() : getString(R.string.user_not_connected);
		userNameNewAppointmentsTv.setText(userName);
        userNewAppSelector.setOnClickListener(new View.OnClickListener() {
			public void onClick(View clickedView) {
				
				UserSelectionFragment userSelectionFr = new UserSelectionFragment();
				// Picking an item in the selection fragment closes this screen and opens
				// DrawerActivity, telling it through the "navigate" extra to show the appointments
				// list.
				userSelectionFr.setDashboardEventHandler(new DashboardFragment.DashboardEventHandler() {

					
					public void onItemClicked(Integer itemId) {
						NewAppointmentActivity.this.finish();
						Intent i = new Intent(ctx,DrawerActivity.class);
						i.putExtra("navigate", "listAppointmentsFragment");
						NewAppointmentActivity.this.startActivity(i);
					}
				});
				
				setTitle(R.string.app);
				// Puts the fragment over the whole content view of this activity instead of
				// starting a new screen.
				changeActivity(userSelectionFr,android.R.id.content);	
			}
		});
		
		((ImageView)findViewById(R.id.doctorTypeImage)).setImageResource(mAppointment.getDoctor().imageResourceForCategory(Boolean.FALSE));
		((TextView)findViewById(R.id.doctorTypeText)).setText(mAppointment.getDoctor().getCategoryName());
		
		((TextView)findViewById(R.id.doctorNameText)).setText(mAppointment.getDoctor().getFullName());
		
		
		((TextView)findViewById(R.id.appointmentTimeText)).setText(mAppointment.getFormattedDate());
		((TextView)findViewById(R.id.appointmentHourText)).setText(mAppointment.getFormattedHour());
		
	}
	
	private void setupButtons() {
		
		findViewById(R.id.repeatButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				goBackAndFreeAppointment();
				
			}
		});
		
		findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showConfirmationAlert();
				
			}
		});
		
		findViewById(R.id.callButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPromptPhoneAndCallCenter();
			}
		});
		
	}
	
	 /**
	  * Both fields are kept on the activity; phoneNumberSaved is only written, through
	  * setPhoneNumber.
	  */
	 private int codeWSCount=0;
	private String phoneNumberSaved="";
	private void showPromptPhoneAndCallCenter() {
		
		
		    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		    builder.setTitle(R.string.sapCallAlertTitle);
		    builder.setMessage(R.string.sapCallAlertMsg);
		    final EditText input = new EditText(ctx);
		    input.setInputType(InputType.TYPE_CLASS_PHONE);
		    builder.setView(input);
		    
		    
		    // The positive button gets no listener here because one is attached after show();
		    // getButton returns the button only once the dialog is shown, and a listener set
		    // directly on it stops the dialog from closing automatically on click.
		    builder.setPositiveButton(R.string.call, null);
		    
		    // The empty listener still lets the dialog close itself on cancel.
		    builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		           
		        }
		    });
		    final AlertDialog alertDialog = builder.show();
		    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		    b.setOnClickListener(new CustomListener(alertDialog, input, this));
		    
	}


	 private void showConfirmationAlert() {
			
		 	Utils.showYesNoAlert(ctx,R.string.select,R.string.confirmVisitQuestion,R.string.yes,
		 				
		 			new Runnable() {
						
						public void run() {

							confirmVisit();
						
						}
					},
					
					
					R.string.no,null);
			
		}

		private void confirmVisit() {
			
			// The loading indicator stays up until didFail, noInternetConnection or
			// onMadeAppointment hides it.
			Utils.showLoading(ctx);
			mHandler.makeAppointment(mPatient, mAppointment, this);
			
			
		}

		private void callPhone(String string) {
			try {
		        // ACTION_CALL dials at once without showing the dialer, and any exception while
		        // starting it shows a toast instead of crashing.
		        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
		        phoneIntent.setData(Uri.parse("tel:"+string));
		        startActivity(phoneIntent);
		    } catch (Exception e) {
		        Toast.makeText(ctx, R.string.callError, Toast.LENGTH_LONG).show();
		    }
		}

		public Patient getmPatient() {
			return mPatient;
		}

		public PatientVisit getmAppointment() {
			return mAppointment;
		}

		public AppointmentHandler getmHandler() {
			return mHandler;
		}

		public void setPhoneNumber(String telephone) {
			phoneNumberSaved=telephone;
		}

		public void onCallCenterSentData(String status, String error) {
			Utils.hideLoading();
			// The status string is used as the number to dial only when error is exactly "N"; any
			// other value shows the out-of-schedule alert.
			if (error.equals("N")) {
				callPhone(status);
			}
			else
			{
				Utils.showAlert(ctx, R.string.warning, R.string.sapCallOutOfScheduleMsg, R.string.accept,null);
			}
		}
		
		/* -- HANDLER LISTENERS -- */

	
		public void didFail(int statusCode, String error) {
			Utils.hideLoading();
			// Error codes "-1" and "-2" take priority over the status code; other status codes
			// than 306 and 303 hide the loading indicator and show nothing.
			if (error.equalsIgnoreCase("-1") || error.equalsIgnoreCase("-2")){
				Utils.showAlert(ctx, R.string.error, R.string.conectionAppointmentError, R.string.accept,null);
			}
			else
			{
				if (statusCode == 306)//call center out of schedule
				{
					Utils.showAlert(ctx, R.string.warning, R.string.sapCallOutOfScheduleMsg, R.string.accept,null);
				}
				else{
					if (statusCode == 303){// no se pudo confirmar la visita
						Utils.showAlert(ctx, R.string.warning, R.string.confirmVisitError, R.string.accept,null);
					}
				}
				
			}
			
		}
		
		/** Reporting back that the network connection is down. */
		public void noInternetConnection() {
			
			Utils.hideLoading();
			Utils.showNetworkErrorAlert(ctx);
			
		}

		
		/** Invoked by AppointmentHandler upon conclusion of an "Make appointment" request. */
		public void onMadeAppointment() {
			
			Utils.hideLoading();
			// Result code 21 tells the caller the visit was booked, and the analytics event
			// carries the patient's center code.
			setResult(21);
			Map<String, String> params = new HashMap<String, String>();
			params.put("Centro_Salud", mPatient.getCenterCode());
			FlurryAgent.logEvent("Nueva_Cita", params);
			finish();
		}

		
		
		/** Invoked by AppointmentHandler upon conclusion of an "Get appointments" call. */
		public void onReceiveAppoinments(List<PatientVisit> appointments) {}	
		

		/** Invoked by AppointmentHandler upon conclusion of an "Free appointment" request. */
		public void onFreedAppointment() {}

		/** Invoked upon receiving a response from nearest appointment call. */
		public void onGetNearestAppointment(PatientVisit appointment) {
		}

		/**
		 * These callbacks come with the listener interface and do nothing on this screen.
		 */
		public void onCancelAppointment() {
			
		}
		
	
	
}
