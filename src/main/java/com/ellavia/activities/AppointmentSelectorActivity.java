/*
 * Lets the logged-in patient pick a professional category, a date and an optional time, then asks
 * the appointment handler for the nearest free appointment from that moment. The professional list
 * is fetched in onCreate and comes back through didReceiveProfessionals, with mProfessionalLoading
 * and mProfessionalWaiting deciding whether a row tap opens the list now or once it arrives. Picks
 * live in the m*Selected fields, with -1 meaning unset, and the search button is wired only once a
 * category and a date exist. A returned appointment is checked against the asked day and a 61-day
 * limit, then passed through CPManager to NewAppointmentActivity, whose result code 21 leads to
 * AppointmentDetailsActivity.
 */
package com.ellavia.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import base.BaseActivity;

import com.normeno.chocolib.widget.ExLabel;
import com.ellavia.R;
import com.ellavia.common.CPManager;
import com.ellavia.common.Utils;
import com.ellavia.datamodel.Patient;
import com.ellavia.datamodel.PatientVisit;
import com.ellavia.datamodel.Professional;
import com.ellavia.fragments.DashboardFragment;
import com.ellavia.fragments.UserSelectionFragment;
import com.ellavia.handlers.AppointmentHandler;
import com.ellavia.handlers.ProfessionalHandler;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class AppointmentSelectorActivity  extends BaseActivity implements ProfessionalHandler.ProfessionalHandlerListener, AppointmentHandler.AppointmentHandlerListener {

	Context ctx;

	Patient mPatient;
	
	private ProfessionalHandler mProfessionalHandler;
	private AppointmentHandler mAppointmentHandler;
	
	private Professional mProfessionalSelected = null;
	/**
	 * Each pick field holds -1 until its picker returns; the month is zero-based as Calendar gives
	 * it, and the year alone is tested to tell whether a date was picked, since the date picker
	 * sets all three together.
	 */
	private int mHourSelected = -1, 
				mMinuteSelected = -1, 
				mDaySelected = -1,
				mMonthSelected = -1, 
				mYearSelected = -1;
	
	ArrayList<Professional> mProfessionals;
	
	/**
	 * Loading is true while a professional request is in flight. Waiting is true when the user
	 * tapped the category row before the list came, so the dialog opens once the list arrives.
	 */
	private boolean mProfessionalLoading=false;
	private boolean mProfessionalWaiting=false;
	
	/**
	 * Start of the last searched slot, stored by search just before the request so
	 * onGetNearestAppointment can compare the offered day with the asked day; that method zeroes
	 * its hour and minute in place.
	 */
	private Date selectedDate;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_appointmentselector);
		
		setTitle(R.string.app);
		
		mPatient = CPManager.getInstance().getLoggedPatient();
		// Without a logged patient the activity closes before any handler, view setup or request,
		// and the early return keeps the rest of onCreate from running.
		if (null==mPatient) {
			this.finish();
			return;
		}
		
		ctx = this;
		mProfessionalHandler = new ProfessionalHandler(ctx);
		mAppointmentHandler = new AppointmentHandler(ctx);
		
		mProfessionals = new ArrayList<Professional>();
		
		loadLiterals();
		setButtons();
		
		// Set before the request goes out, so a tap on the category row while it is pending waits
		// for the list instead of sending a second request.
		mProfessionalLoading=true;
		mProfessionalHandler.getProfessionals(mPatient, this);
		
		setUpHomeInCase();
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


	@Override
	protected void onResume() {
		super.onResume();
		
		TextView usernameTextView = (TextView)findViewById(R.id.nameUserSolicitudAppoiments);
		
		// The name is read again on every resume, so it follows whatever patient CPManager holds
		// when the activity returns to the front; with none it shows the not-connected text.
		Patient patient = CPManager.getInstance().getLoggedPatient();
		String name  = "";
		if (patient!=null) {
			name  = patient.getFullName();
		} else {
			name = getString(R.string.user_not_connected);
		}
		
		usernameTextView.setText(name);
				
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 21 from NewAppointmentActivity, started with request code 102, moves the
		// proposed appointment into the selected slot, opens its details and closes this screen;
		// the request code is not checked and any other result leaves the screen as it is.
		if(resultCode == 21){
			PatientVisit selectedVisit = CPManager.getInstance().getProposedAppointment();
			CPManager.getInstance().setSelectedAppointment(selectedVisit);
			
			Intent activity = new Intent(ctx, AppointmentDetailsActivity.class);
			ctx.startActivity(activity);
			this.finish();
		}
	}

	private void setButtons() {
		
		TextView usernameTextView = (TextView)findViewById(R.id.nameUserSolicitudAppoiments);
		ImageButton userSelection = (ImageButton)findViewById(R.id.btnUserSolicitudAppoiments);
		
		
		//user name
		Patient patient = CPManager.getInstance().getLoggedPatient();
		String name;
		if (patient!=null) {
			name  = patient.getFullName();
		} else {
			name = getString(R.string.user_not_connected);
		}
		usernameTextView.setText(name);
		

		userSelection.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UserSelectionFragment selectionFragment = new UserSelectionFragment();
				selectionFragment.setDashboardEventHandler(new DashboardFragment.DashboardEventHandler() {
					@Override
					public void onItemClicked(Integer itemId) {
						// The item id passed back is not used: any pick closes this screen and
						// opens DrawerActivity on its appointments list.
						AppointmentSelectorActivity.this.finish();
						//navigate to new selected user 
						Intent i = new Intent(ctx, DrawerActivity.class);
						i.putExtra("navigate", "listAppointmentsFragment");
						AppointmentSelectorActivity.this.startActivity(i);
						
					}
				});
		
				setTitle(R.string.app);
				changeActivity(selectionFragment, android.R.id.content);
			}
		});
		
		
		// categoria
		LinearLayout mRowLayout = (LinearLayout)this.findViewById(R.id.professionalRow);
		final ExLabel categoryValueLabel = (ExLabel)mRowLayout.findViewById(R.id.InputValue);
		
		
		// Shared by the category row and its label. A loaded list opens at once; while a request
		// is pending only the spinner shows and the waiting flag makes didReceiveProfessionals
		// open the dialog; with an empty list and nothing pending, as after a failure, a new
		// request is sent and the spinner is shown only if the handler reports the network
		// reachable.
		View.OnClickListener l=new View.OnClickListener() {
			public void onClick(View v) {
				if (mProfessionals.size()>0) {
					showProfessionalDialog();					
				} else {
					if (mProfessionalLoading){
						Utils.showLoading(ctx);
						mProfessionalWaiting=true;
					} else {
					
						mProfessionalLoading=true;
						mProfessionalWaiting=true;
						mProfessionalHandler.getProfessionals(mPatient, AppointmentSelectorActivity.this);
						if (mProfessionalHandler.isInternetReachable()) {
							Utils.showLoading(ctx);
						}
					}
				}

			}
		}; 
			
		
		
		mRowLayout.setOnClickListener(l);
		categoryValueLabel.setOnClickListener(l);
	
			
				
		// fecha
		mRowLayout = (LinearLayout)this.findViewById(R.id.dateRow);
		final TextView dateValueLabel = (TextView)mRowLayout.findViewById(R.id.InputValueDate);
		mRowLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
		
		dateValueLabel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				showDateDialog();
			}
		});



		// hora
		mRowLayout = (LinearLayout)this.findViewById(R.id.hourRow);
		final TextView hourValueLabel = (TextView)mRowLayout.findViewById(R.id.InputValueHour);
		mRowLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				showHourDialog();
			}


		});
		
		hourValueLabel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				showHourDialog();
			}
		});
		
	}



	private void enableSearchButton(){
		// Search can run only after this is called, and it is called only when
		// noMissingMandatoryFields is true, so search always finds a date and a professional set.
		// Calling it again just replaces the listener.
		View button = findViewById(R.id.searchButton);
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				search();
			}
		});
		button.setEnabled(true);
	}
	
	

	


	private void loadLiterals() {
		LinearLayout rowLayout = (LinearLayout)this.findViewById(R.id.professionalRow);
		TextView textView = (TextView)rowLayout.findViewById(R.id.InputName);
		textView.setText(R.string.professionalCat);
		
		rowLayout = (LinearLayout)this.findViewById(R.id.dateRow);
		textView = (TextView)rowLayout.findViewById(R.id.InputNameDate);
		textView.setText(R.string.date);
		
		rowLayout = (LinearLayout)this.findViewById(R.id.hourRow);
		textView = (TextView)rowLayout.findViewById(R.id.InputNameHour);
		textView.setText(R.string.hour);
		textView = (TextView)rowLayout.findViewById(R.id.InputValueHour);
		// The hour row is optional: search fills in a start hour when none was picked.
		textView.setHint(R.string.optional);

	}

		
	private void showProfessionalDialog() {
		
		if (null==mProfessionals) {
			return;
		}
		
		// Preselects the entry whose category name matches the current choice ignoring case; -1
		// leaves no item checked, and with repeated names the last match wins.
		int selectedIndexProfessional = -1;
		String[] strings = new String[mProfessionals.size()];
		for (int i = 0; i < mProfessionals.size(); i++){
			strings[i] = mProfessionals.get(i).getCategoryName();
			if (mProfessionalSelected!=null) {
				if (strings[i].equalsIgnoreCase(mProfessionalSelected.getCategoryName())) {
					selectedIndexProfessional = i;
				}
			}
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.professionalCat);
		builder.setSingleChoiceItems(strings, selectedIndexProfessional, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				TextView categoryLabel = (TextView) ((LinearLayout)findViewById(R.id.professionalRow)).findViewById(
						R.id.InputValue);
				categoryLabel.setText(mProfessionals.get(which).getCategoryName());
				mProfessionalSelected = mProfessionals.get(which);
				
				// Checked on each pick because the date may already be set, so either the category
				// or the date picker can be the one that turns search on.
				if (noMissingMandatoryFields()) {
					enableSearchButton();
				}
				
				dialog.dismiss();

				
			}
		});

		builder.show();

	}
	
	
	private void showDateDialog() {
	
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,	int dayOfMonth) {
				mYearSelected = year;
				mMonthSelected= monthOfYear; 
				mDaySelected = dayOfMonth;

				TextView dateLayout = (TextView) ((LinearLayout)findViewById(R.id.dateRow)).findViewById(
						R.id.InputValueDate);

				// monthOfYear is zero-based like Calendar, so month index 2 is shown as 03 in the
				// dd/MM/yyyy text.
				GregorianCalendar calendar = new GregorianCalendar(year,monthOfYear,dayOfMonth);
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES"));
				String dateString = dateFormat.format(calendar.getTime());

				if (noMissingMandatoryFields()) {
					enableSearchButton();
				}
				dateLayout.setText(dateString);
				
			}
		};
		
		
		// Reopens on the last picked date, or on today when none has been chosen yet.
		int y=mYearSelected, m=mMonthSelected, d=mDaySelected;
		
		if (y==-1) {
			Calendar c=Calendar.getInstance();
			d=c.get(Calendar.DAY_OF_MONTH);
			m=c.get(Calendar.MONTH);
			y=c.get(Calendar.YEAR);
		} 
		DatePickerDialog dialog = new DatePickerDialog(ctx, listener,y,m,d);
		dialog.setTitle(R.string.date);
		dialog.show();
	}

	private void showHourDialog() {
		
		
		TimePickerDialog.OnTimeSetListener listener=new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Picking a time only stores and shows it and never enables search, because the
				// hour is not mandatory; today's Date serves just as a carrier to format the hour
				// and minute as HH:mm.
				mHourSelected = hourOfDay;
				mMinuteSelected= minute;
				
				Date date = new Date();
				date.setHours(hourOfDay);
				date.setMinutes(minute);
				
				
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", new Locale("es", "ES"));
				String timeString = dateFormat.format(date);
				
				TextView hourLayout = (TextView) ((LinearLayout)findViewById(R.id.hourRow)).findViewById(
						R.id.InputValueHour);
				hourLayout.setText(timeString);


			}
		};

		
		int h=mHourSelected, m=mMinuteSelected;
		
		if (h==-1) {
			Calendar c=Calendar.getInstance();
			h=c.get(Calendar.HOUR_OF_DAY);
			m=c.get(Calendar.MINUTE);
		} 
	    
	    
		// true selects the 24-hour picker, matching the HH:mm label.
		TimePickerDialog dialog = new TimePickerDialog(ctx, listener, h, m, true);
		
		dialog.setTitle(R.string.hour);
		dialog.show();
	}
	
	private boolean isTodaySelected(int y,int m, int d) {
		// True only when year, zero-based month and day all match the current date.
		Calendar c=Calendar.getInstance();

		boolean compare = (c.get(Calendar.YEAR)==y);
		compare &= (c.get(Calendar.MONTH)==m);
		compare &= (c.get(Calendar.DAY_OF_MONTH)==d);
		
		return compare;
	}
	
	private void search(){
		
	

		int hour = 0, minute = 0, day = 0, month = 0, year = 0;
		Calendar calendar = Calendar.getInstance();
		day = mDaySelected;
		month = mMonthSelected;
		year = mYearSelected;
		hour=mHourSelected;
		

		
		// With no hour picked, a search for today starts one hour from now at the current minute
		// (14:35 gives 15:35), and any other day starts at 00:00. At 23:xx the hour becomes 24,
		// which the lenient GregorianCalendar rolls into 00:xx of the next day.
		if (hour==-1) {
			if (isTodaySelected(mYearSelected,mMonthSelected,mDaySelected)) {
				hour = calendar.get(Calendar.HOUR_OF_DAY)+1;
				minute = calendar.get(Calendar.MINUTE);
			} else {
				hour = 0;
			}
		} else {
			minute = mMinuteSelected;
		}
		
		GregorianCalendar dateSelected = new GregorianCalendar(year,month,day,hour,minute);
		
		
		// The category test runs first and && stops at the first failure, so at most one alert
		// appears; only when both pass is selectedDate stored and the request sent with the
		// spinner showing.
		if (checkProfessionalCategory() && checkDate(dateSelected)) {
			selectedDate = dateSelected.getTime();
			String fechaConsulta = Utils.getStringfromDate(dateSelected.getTime());
			Utils.showLoading(ctx);

			mAppointmentHandler.getNearestAppointment(mPatient, fechaConsulta, mProfessionalSelected, this);
		}
	}
	   
	
	
	private boolean checkProfessionalCategory(){
		
		// Refuses a category the patient already holds a DEMANDA visit with, comparing category
		// codes ignoring case, and names that category in the alert; the first such visit found
		// ends the loop.
		List<PatientVisit> allAppointments =  CPManager.getInstance().getAllAppointments();
		for (PatientVisit patientVisit : allAppointments) {
			if (patientVisit.getTypeOfVisit().equals("DEMANDA") && patientVisit.getDoctor().getCategoryCode().equalsIgnoreCase(mProfessionalSelected.getCategoryCode())){
				String message=String.format(getString(R.string.sameProfessional), patientVisit.getDoctor().getCategoryName());
				Utils.showAlert(ctx, R.string.warning, message, R.string.accept, null);
				return false;	
			}
 		}
		
		return true;
		
	}
	
	// fecha = selected date
	private boolean checkDate (Calendar selectedDate) {
		
		//fecha actual
		Calendar actualDate = Calendar.getInstance();
		
		// A slot passes when it is not before the current hour and less than 61 days ahead; each
		// failing case shows its own alert and returns false.
		if (dateAfterOrEqualToOtherDate(selectedDate, actualDate)) {
			if (date2MonthEarlierOtherDate(selectedDate, actualDate)){
				return true;
			} else {
				Utils.showAlert(ctx, R.string.warning, R.string.dateTooFar, R.string.accept, null);
				return false;
  			}
		}
		else {
			Utils.showAlert(ctx, R.string.warning, R.string.dateBeforeCurrent, R.string.accept, null);
			return false;
		}
	}
	
	
	
	// true si fecha1 >= fecha2
	private boolean dateAfterOrEqualToOtherDate (Calendar date1 , Calendar date2){
		
		// Compares field by field from year down to hour of day and ignores minutes, so any slot
		// in the current hour counts as equal. At 10:50, a slot at 10:00 today passes while 09:00
		// today fails.
		boolean day1_greater_day2 = false;
		
		int day1_year = date1.get(Calendar.YEAR);
		int day2_year = date2.get(Calendar.YEAR);
		int day1_month = date1.get(Calendar.MONTH);
		int day2_month = date2.get(Calendar.MONTH);
		int day1_monthDay= date1.get(Calendar.DAY_OF_MONTH);
		int day2_monthDay =  date2.get(Calendar.DAY_OF_MONTH);
		int day1_hourDay= date1.get(Calendar.HOUR_OF_DAY);
		int day2_hourDay =  date2.get(Calendar.HOUR_OF_DAY);
		
		
		//años mayores
		if (day1_year > day2_year)
			day1_greater_day2=true;
		else if (day1_year < day2_year)
			day1_greater_day2=false;
		
		else { // mismo año
			//comprobamos meses
			if (day1_month > day2_month)
				day1_greater_day2=true;
			else if (day1_month < day2_month)
				day1_greater_day2=false;
			else {  // mismo mes
				
				// comprobamos dia 
				if (day1_monthDay > day2_monthDay)
					day1_greater_day2=true;
				else if (day1_monthDay < day2_monthDay)
					day1_greater_day2=false;
				else { // mismo dia
					
					if (day1_hourDay > day2_hourDay)
						day1_greater_day2=true;
					else if (day1_hourDay < day2_hourDay)
						day1_greater_day2=false;
					else { 
						// Equal hours count as after, so the current hour is still bookable.
						day1_greater_day2=true;
					}
				}
				
			}
		}
		
		return day1_greater_day2;
		
	}
	
	// true si fecha1 < 2 meses mas tarde que fecha2
	private boolean date2MonthEarlierOtherDate (Calendar date1 , Calendar date2){
     	
		boolean in2Month = true;
		
		long date1TimeMilis = date1.getTimeInMillis();
		long date2TimeMilis = date2.getTimeInMillis();
		
		long resta = date1TimeMilis - date2TimeMilis;
		// 61 days in milliseconds is 5,270,400,000, beyond the int range, so the L suffix keeps
		// the product in long arithmetic. The test is strict: exactly 61 days ahead fails.
		long twoMonth = 61L*24*60*60*1000;
		
		if (resta < twoMonth)
			in2Month = true;
		else
			in2Month = false;
		
		return in2Month;

		
	}
	
	// true si fecha1 <= 7 dias mas tarde que fecha2
		private boolean date2MonthEarlierOtherDate7days (Calendar date1 , Calendar date2){
	     	
			boolean in2Month = true;
			
			long date1TimeMilis = date1.getTimeInMillis();
			long date2TimeMilis = date2.getTimeInMillis();
			
			long resta = date1TimeMilis - date2TimeMilis;
			// Seven days is 604,800,000 ms, which still fits in an int; unlike the 61-day test
			// this one is inclusive, so exactly seven days passes, and a negative difference, an
			// offer before the asked day, passes too.
			long twoMonth = 24*60*60*1000 * 7;
			
			if (resta <= twoMonth)
				in2Month = true;
			else
				in2Month = false;
			
			return in2Month;
	}
	
	
	private boolean noMissingMandatoryFields(){
		// Date and professional are required; the hour is not.
		boolean filled = true;
		if(mYearSelected != -1){
			
		}  else{
			filled = false;
		}
		if (mProfessionalSelected != null){
			
		} else {
			filled = false;
		}
		return filled;
	}
	
	
	
	public static Calendar DateToCalendar(final Date date){
	    // Wraps the Date in a new Calendar for the default time zone and locale on each call.
	    final Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    return calendar;
	}
	
	
	//////////////////////
	// HANDLEL APPOIMENTS 
	//////////////////////
	@Override
	public void onReceiveAppoinments(List<PatientVisit> appoinments) {}
	/**
	 * The remaining appointment callbacks are left empty, as this screen only requests the nearest
	 * appointment.
	 */
	@Override
	public void onCallCenterSentData(String data, String text) {}
	@Override
	public void onCancelAppointment() {}
	@Override
	public void onFreedAppointment() {}
	@Override
	public void onMadeAppointment() {}

	@Override
	public void didFail(int httpCode, String jsonCode) {
		
		// Every failure hides the spinner and clears the loading flag, but mProfessionalWaiting
		// stays set, so a later successful professional request still opens the dialog.
		Utils.hideLoading();
		mProfessionalLoading = false;

		// jsonCode -1 and -2 are treated as a timeout and 17 gets the call-center message;
		// otherwise only HTTP 305 or 501 raise an alert and any other code shows nothing.
		if (jsonCode.equalsIgnoreCase("-1")||jsonCode.equalsIgnoreCase("-2")){ 
			// timeout
			Utils.showAlert(ctx, R.string.error, R.string.conectionAppointmentError, R.string.accept, null);
		}
			
		else {
			if (jsonCode.equalsIgnoreCase("17")){
				Utils.showAlert(ctx, R.string.error, R.string.dateAppointmentCallCenter, R.string.accept, null);	
			} else {
				if (httpCode==305)
					Utils.showAlert(ctx, R.string.error, R.string.bookErrorMessage, R.string.accept, null);
				if (httpCode==501) {
					Utils.showAlert(ctx, R.string.error, R.string.professionalsErrorMessage, R.string.accept, null);
				}
			}
		}

	}

	@Override
	public void noInternetConnection() {
		Utils.hideLoading();
		Utils.showNetworkErrorAlert(ctx);
		// Clearing the loading flag lets the next tap on the category row send a fresh request.
		mProfessionalLoading = false;
	}

	@Override
	public void didReceiveProfessionals(List<Professional> professionals) {
		Utils.hideLoading();
		mProfessionalLoading = false;
		// The cast requires the handler to deliver an ArrayList. An empty list leaves the next row
		// tap to request again.
		mProfessionals = (ArrayList<Professional>) professionals;

		// Opens the dialog only if the user tapped the row while this request was pending.
		if (mProfessionalWaiting) {
			mProfessionalWaiting=false;
			showProfessionalDialog();
		}
		
	}

	
	@Override
	public void onGetNearestAppointment(PatientVisit appoinment) {
		Utils.hideLoading();
		boolean error = false;
		
		// selectedDate is set by search before each request. Both dates are moved to hour 0,
		// minute 0, so the offer must fall within seven days of the asked day; otherwise the
		// offered appointment is freed through a separate handler with no listener and the next
		// check is skipped.
		if (selectedDate != null) {
			Date dateAppointment = new Date();
			dateAppointment.setTime(appoinment.getDate().getTime());
			dateAppointment.setHours(0);
			dateAppointment.setMinutes(0);
			dateAppointment.setSeconds(0);

			// This changes the stored selectedDate in place; the next search replaces it.
			selectedDate.setHours(0);
			selectedDate.setMinutes(0);

			if (!date2MonthEarlierOtherDate7days(DateToCalendar(dateAppointment), DateToCalendar(selectedDate))) {					
				Utils.showAlert(ctx, R.string.error, R.string.dateAppointmentCallCenter, R.string.accept, null);	
				new AppointmentHandler(ctx).freeAppointment(mPatient, appoinment, null);
				error = true;
			}
		}
		
		if (!error) {			
			// The offer must also be less than 61 days from now. On success it is parked in
			// CPManager as the proposed appointment and NewAppointmentActivity opens with request
			// code 102, its result coming back to onActivityResult; otherwise it is freed after
			// the alert.
			if (date2MonthEarlierOtherDate(DateToCalendar(appoinment.getDate()),DateToCalendar(new Date()))) {
				//pass the complete appointment 
				CPManager.getInstance().setProposedAppointment(appoinment);
				Intent activity = new Intent(ctx, NewAppointmentActivity.class);
				startActivityForResult(activity, 102);

			} else {
				Utils.showAlert(ctx, R.string.error, R.string.dateAppointmentTooFar, R.string.accept, null);
				// liberar la cita 
				//NOT IS SHOWING LOADING, NO NEED TO ADD LOADING AGAIN
				new AppointmentHandler(ctx).freeAppointment(mPatient, appoinment, null);
			}
		}
		

    }
	

}
