/*
 * Validates a phone number typed into a dialog and, when valid, hands it with the patient and
 * appointment to the call-center request of NewAppointmentActivity, which also receives the reply.
 */
package com.ellavia.activities;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.ellavia.R;
import com.ellavia.common.Utils;

class CustomListener implements View.OnClickListener {
	AlertDialog dialog;
	EditText input;
	NewAppointmentActivity appointmentView;
	public CustomListener(AlertDialog dialog, EditText input, NewAppointmentActivity appointmentView) {
		this.dialog = dialog;
		this.input = input;
		this.appointmentView = appointmentView;
	}
	
	@Override
	public void onClick(View v) {
		String phone = input.getText().toString();
		// && binds tighter than ||, so both branches need exactly nine characters: 612345678
		// passes, 61234567 fails, and the dialog is dismissed only on valid input.
		if(phone.startsWith("6") && phone.length()==9 || phone.startsWith("7") && phone.length()==9){
			appointmentView.setPhoneNumber(phone);
			Utils.showLoading(appointmentView);
			appointmentView.getmHandler().sendAppointmentInfoToCallCenter(appointmentView.getmPatient(), appointmentView.getmAppointment(), phone, appointmentView);
			dialog.dismiss();
		}
		else{
			Utils.showAlert(appointmentView, R.string.error, R.string.sapCallNumberNotValid, R.string.accept, null);
		}
 
	}
}
