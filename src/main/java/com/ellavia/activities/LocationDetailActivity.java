/*
 * Shows the medical center CPManager holds as selected, with its name, its address and town, a map
 * button and two call buttons. configureData wires the buttons once in onCreate; each call button
 * gets its number as text and a click listener only when correctPhone accepts it, otherwise it
 * shows the unavailable text. Opening the map and placing a call both go through a yes/no
 * confirmation first.
 */
package com.ellavia.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import com.ellavia.R;
import com.ellavia.common.CPManager;
import com.ellavia.common.Utils;
import com.ellavia.datamodel.MedicalCenter;
import com.flurry.android.FlurryAgent;

public class LocationDetailActivity extends BaseActivity {
	Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_locationdetail);

		ctx = this;

		setTitle(R.string.app);
		configureData();
		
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

	private void configureData(){
		//medical center
		final MedicalCenter center = CPManager.getInstance().getSelectedMedicalCenter();
		
		// The selected center has to be set in CPManager before this activity starts, as its
		// fields are read directly.
		TextView centerTextView = (TextView) findViewById(R.id.centerName);
		TextView centerAddress = (TextView) findViewById(R.id.centerAddress);
		
		Button showMapButton = (Button) findViewById(R.id.showMapButton);
		Button phoneCallButton = (Button) findViewById(R.id.phoneCallButton);
		Button emergencyCallButton = (Button) findViewById(R.id.emergencyCallButton);
		
		centerTextView.setText(center.getName());
		centerAddress.setText(center.getAddress() + " - " + center.getTown());
		
		showMapButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showMap(center.getFullAddress());
				
			}
			
		});
		
		if(correctPhone(center.getPhoneNumber())){
			phoneCallButton.setText(center.getPhoneNumber());
			phoneCallButton.setEnabled(true);
			phoneCallButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					callPhone(center.getPhoneNumber());
				}
				
			});
		}else{
			phoneCallButton.setText(R.string.unAvailable);
		}
		
		if(correctPhone(center.getEmergencyNumber())){
			emergencyCallButton.setText(center.getEmergencyNumber());
			emergencyCallButton.setEnabled(true);
			emergencyCallButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					callPhone(center.getEmergencyNumber());
				}
				
			});
		}else{
			emergencyCallButton.setText(R.string.unAvailable);
		}
		
		
	}
	
	private void showMap(final String address){
		Utils.showYesNoAlert(ctx, R.string.warning, R.string.areYouSureOfOpeningMaps, R.string.yes,
				new Runnable() {
					
					@Override
					public void run() {
						
						Utils.showAddressOnMap(ctx,address);
				
				}}, R.string.no, null );
	
		
	}
	
	private void callPhone(final String call){
		Utils.showYesNoAlert(ctx, R.string.warning, R.string.areYouSureOfCalling, R.string.yes,
				new Runnable() {
					
					@Override
					public void run() {
						// ACTION_CALL places the call directly rather than opening the dialer, so
						// the yes/no alert is the only step before it; Android requires the
						// CALL_PHONE permission for it.
						Intent phoneIntent = new Intent(Intent.ACTION_CALL);
						phoneIntent.setData(Uri.parse("tel:"+call));
						startActivity(phoneIntent);
				
				}}, R.string.no, null );
	}
	
	private boolean correctPhone(String number){
		// Accepts a number only if the whole string parses as a positive int: 123456789 passes,
		// while spaces, letters, null, 0 and values above 2147483647 all give false, since the
		// parse exception is caught.
		try{
			int phone = Integer.parseInt(number);
			if(phone > 0){
				return true;
			}
		} catch (Exception e) {
			
		}
		return false;
	}
}
