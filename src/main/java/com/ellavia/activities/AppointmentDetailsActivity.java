/*
 * Shows the details of the appointment that the CPManager singleton marks as selected for the
 * logged-in patient, and closes at once if either is missing. onCreate logs an analytics event,
 * fills the labels from the appointment and patient, and then asks MedicalCenterHandler for the
 * center by the appointment's location code while a loading indicator shows. One of the listener
 * callbacks hides the indicator. It then either fills in the center's address and enables the call
 * and map buttons, or writes not-available text. The phone, map and calendar click listeners read
 * the stored appointment, patient and center fields.
 */
package com.ellavia.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import com.ellavia.R;
import com.ellavia.common.CPManager;
import com.ellavia.common.Utils;
import com.ellavia.datamodel.MedicalCenter;
import com.ellavia.datamodel.Patient;
import com.ellavia.datamodel.PatientVisit;
import com.ellavia.datamodel.Professional;
import com.ellavia.fragments.DashboardFragment;
import com.ellavia.fragments.UserSelectionFragment;
import com.ellavia.handlers.MedicalCenterHandler;
import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentDetailsActivity extends BaseActivity implements MedicalCenterHandler.MedicalCenterHandlerListener {
	
	/**
	 * Calendar event title: the patient's name and surnames, the localized visit-to string, the
	 * doctor's category in quotes, and the visit type in parentheses.
	 */
	private static final String kCalendarFormat = "%s %s \"%s\" (%s)";
	
	/**
	 * Set in onCreate before any other method reads it; the early returns mean later code never
	 * sees it null.
	 */
	private PatientVisit mAppointment;
	/**
	 * This activity, kept so the anonymous listeners and handler callbacks can use it as their
	 * Context.
	 */
	private Context ctx;
	private Patient mPatient;
	/**
	 * Stays null until didReceiveMedicalCenter gets a non-null center.
	 */
	private MedicalCenter mMedicalCenter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointmentdetails);
		
		ctx = this;
		setTitle(R.string.appointmentDetailTitle);
		
		// Both checks return before the layout is filled, so every later method can dereference
		// mPatient and mAppointment without testing them.
		mPatient = CPManager.getInstance().getLoggedPatient();
		if (mPatient == null) {
			finish();
			return;
		}
		
		mAppointment = CPManager.getInstance().getSelectedAppointment();
		if (mAppointment==null) {
			finish();
			return;
		}
		
		// Tags the analytics event with the patient's center code.
		Map<String, String> parameters = new HashMap<String, String> ();
		parameters.put("Centro_Salud", mPatient.getCenterCode());
		FlurryAgent.logEvent("Consulta_Cita", parameters);			
		
		setUpHomeInCase();
		
		// The appointment data is filled first, so it is on screen while the center lookup is
		// still pending.
		configStaticParameters();
		
		loadMedicalCenter();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	private void loadMedicalCenter() {
		// Each of the three callbacks didFail, noInternetConnection and didReceiveMedicalCenter
		// hides this indicator.
		Utils.showLoading(ctx);
		MedicalCenterHandler centerHandler = new MedicalCenterHandler(this.ctx);
		centerHandler.getMedicalCenterInfo(mAppointment.getLocationCode(), this);
	}

	private void configStaticParameters() {
		TextView lblPrincipal = (TextView) AppointmentDetailsActivity.this.findViewById(R.id.nameUserDetailAppoiments);
		final ImageButton btnUser = (ImageButton) findViewById(R.id.btnUserDetailAppoiments);
		
		Patient p = CPManager.getInstance().getLoggedPatient();
		if (p == null) {
			lblPrincipal.setText(getString(R.string.user_not_connected));
		} else {
			lblPrincipal.setText(p.getFullName());
		}
		
		// Covers the whole content area with a user-selection fragment. Picking an entry closes
		// this screen and opens DrawerActivity with a navigate extra pointing at the appointments
		// list.
		btnUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserSelectionFragment selectUser = new UserSelectionFragment();
				selectUser.setDashboardEventHandler(new DashboardFragment.DashboardEventHandler() {
					
					@Override
					public void onItemClicked(Integer position) {
						finish();
						Intent activityIntent = new Intent(ctx, DrawerActivity.class);
						activityIntent.putExtra("navigate", "listAppointmentsFragment");
						startActivity(activityIntent);
					}
				});
				setTitle(R.string.app);
				changeActivity(selectUser, android.R.id.content);
			}
		});
				
		TextView appointmentTypeLabel = (TextView) findViewById(R.id.appointmentType);
		
		TextView lblVisitDate = (TextView) findViewById(R.id.visitTimeText);
		TextView lblVisitHour = (TextView) findViewById(R.id.visitHourText);
		TextView lblDoctorName = (TextView) findViewById(R.id.doctorNameText);
		TextView lblDoctorType = (TextView) findViewById(R.id.doctorTypeText);
		Professional doctor = mAppointment.getDoctor();
		lblDoctorName.setText(doctor.getFullName());
		lblVisitDate.setText(Utils.uppercaseFirst(mAppointment.getFormattedDate()));
		lblVisitHour.setText(mAppointment.getFormattedHour());
		lblDoctorType.setText(doctor.getCategoryName());
		appointmentTypeLabel.setText(mAppointment.getAppointmentType());
		
		TextView lblPatientName = (TextView) findViewById(R.id.patientNameText);
		TextView lblCenterName = (TextView) findViewById(R.id.centerNameText);
		TextView lblRoom = (TextView) findViewById(R.id.roomText);
		lblPatientName.setText(mPatient.getFullName());
		// The center name comes from the appointment, not the lookup; setMedicalcenterErrors
		// overwrites it if the lookup fails.
		lblCenterName.setText(mAppointment.getLocation());
		lblRoom.setText(mAppointment.getRoom());
		
		Button addToCalendarButton = (Button) findViewById(R.id.addToCalendar);
		addToCalendarButton.setOnClickListener(addToCalendar);
	}
	
	/* (non-Javadoc)
	 * @see com.ellavia.activities.BaseActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Called only with a non-null mMedicalCenter. Because the phone and map listeners are attached
	 * only here, their handlers always find the center set.
	 */
	private void configMedicalCenterParameters() {
		TextView lblCenterAddress = (TextView) findViewById(R.id.centerAddressText);
		TextView lblCenterTown = (TextView) findViewById(R.id.centerTownText);
		lblCenterAddress.setText(mMedicalCenter.getAddress());
		lblCenterTown.setText(mMedicalCenter.getTown());
		
		Button btnPhone = (Button) findViewById(R.id.phoneCallButton);
		btnPhone.setText(mMedicalCenter.getPhoneNumber());
		btnPhone.setOnClickListener(callPhone);
		btnPhone.setEnabled(true);
		
		Button btnMap = (Button) findViewById(R.id.showMapButton);
		btnMap.setOnClickListener(showMap);
		btnMap.setEnabled(true);
	}
	
	/**
	 * Failure path: the phone button is removed from the layout, and the map button stays visible
	 * but disabled with no listener.
	 */
	private void setMedicalcenterErrors() {
		TextView lblCenterName = (TextView) findViewById(R.id.centerNameText);
		TextView lblCenterAddress = (TextView) findViewById(R.id.centerAddressText);
		TextView lblCenterTown = (TextView) findViewById(R.id.centerTownText);
		lblCenterName.setText(R.string.notAvailableInfo);
		lblCenterAddress.setText(R.string.notAvailableInfo);
		lblCenterTown.setText(R.string.notAvailableInfo);
		
		Button btnPhone = (Button) findViewById(R.id.phoneCallButton);
		btnPhone.setVisibility(View.GONE);
		
		Button btnMap = (Button) findViewById(R.id.showMapButton);
		btnMap.setEnabled(false);
	}
	
	private int codeWSCount = 0;
	
	// MARK: MedicalCenterHandlerListener methods
	@Override
	public void didReceiveMedicalCenters(List<MedicalCenter> _centersReceived) {
		// Not interested
	}

	@Override
	public void didFail(int requestCode, String errorMessage) {
		Utils.hideLoading();
		// Messages "-1" and "-2" only raise an alert and leave the center fields as they are. Any
		// other message, such as the "-3" sent for a null center, replaces them with not-available
		// text.
		if (errorMessage.equalsIgnoreCase("-1") || errorMessage.equalsIgnoreCase("-2")) {
			Utils.showAlert(this.ctx, R.string.error, R.string.conectionAppointmentError, R.string.accept, null);
		} else {
			setMedicalcenterErrors();
		}
	}

	@Override
	public void noInternetConnection() {
		Utils.hideLoading();
		Utils.showNetworkErrorAlert(this.ctx);
		// Unlike didFail, this path shows the network alert and also writes the not-available
		// text.
		setMedicalcenterErrors();
	}
	
	@Override
	public void didReceiveMedicalCenter(MedicalCenter medicalCenter) {
		Utils.hideLoading();
		if (medicalCenter!=null) {
			mMedicalCenter = medicalCenter;
			configMedicalCenterParameters();
		} else {
			// A null center goes through didFail with "-3". That is neither "-1" nor "-2", so it
			// reaches setMedicalcenterErrors, and hideLoading runs a second time.
			didFail(401, "-3");
		}
	}
	
	View.OnClickListener callPhone = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks for confirmation before placing the call; the No button's handler does nothing,
			// so the dialog just closes.
			AlertDialog.Builder alert = new AlertDialog.Builder(AppointmentDetailsActivity.this.ctx);
			alert.setTitle(R.string.warning);
			alert.setMessage(R.string.areYouSureOfCalling);
			
			alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// ACTION_CALL places the call directly rather than opening the dialer. Any
						// exception while starting it is shown as a long toast instead of ending
						// the activity.
						Intent callIntent = new Intent(Intent.ACTION_CALL);
			            callIntent.setData(Uri.parse("tel:" + mMedicalCenter.getPhoneNumber()));
			            startActivity(callIntent);
			        } catch (Exception e) {
			        	Toast.makeText(AppointmentDetailsActivity.this.ctx, R.string.callError, Toast.LENGTH_LONG).show();
			        }
				}
			});

			alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			
			alert.show();
		}
	};
	
	View.OnClickListener showMap = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The map opens only if the user picks Yes; No passes a null action.
			Utils.showYesNoAlert(ctx, R.string.warning, R.string.areYouSureOfOpeningMaps, R.string.yes, new Runnable() {
				
				@Override
				public void run() {
					Utils.showAddressOnMap(ctx, mMedicalCenter.getFullAddress());
				}
			}, R.string.no, null);
		}
	};
	
	View.OnClickListener addToCalendar = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(mAppointment.getDate());
				Intent intent = new Intent(Intent.ACTION_EDIT);
				// Asks a calendar app to open its event editor pre-filled with these extras;
				// nothing is stored until the user saves there.
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("beginTime", cal.getTimeInMillis());
				intent.putExtra("allDay", false);
				// The end time is the start plus 60*60*1000 = 3,600,000 ms, so every event lasts
				// one hour; for example, a visit at 10:00 gets an event from 10:00 to 11:00.
				intent.putExtra("endTime", cal.getTimeInMillis()+60*60*1000);
				intent.putExtra("title", String.format(kCalendarFormat, mPatient.getNameAndSurnames(), getString(R.string.visitTo),
						mAppointment.getDoctor().getCategoryName(), mAppointment.getTypeOfVisit()));
				
				startActivity(intent);
			} catch (Exception e) {
				// Any failure, such as no app handling the intent, is reported as a toast.
				Toast.makeText(AppointmentDetailsActivity.this.ctx, R.string.addToCalendarError, Toast.LENGTH_LONG).show();
			}

			
		}
	};
	
}
