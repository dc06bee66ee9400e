/*
 * Shows patient visits as list rows with the appointment type, doctor, date and hour, and has an
 * edit mode in which each row shows a checkbox. Entering edit mode allocates a flag array parallel
 * to the visit list. Each checkbox listener writes into that array by row position, and
 * getSelectedRows reads it back. refreshAppointmentsList reloads the list in place from the shared
 * CPManager store and leaves edit mode.
 */
package com.ellavia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavia.R;
import com.ellavia.common.CPManager;
import com.ellavia.common.OnCheckedChangedCallback;
import com.ellavia.common.Utils;
import com.ellavia.datamodel.PatientVisit;
import com.ellavia.datamodel.Professional;

import java.util.ArrayList;
import java.util.List;

public class AppointmentsAdapter extends ArrayAdapter<PatientVisit> {
	
	Context ctx;
	int resource ;
	LayoutInflater inflater;
	List<PatientVisit> visits;
	private boolean editMode;
	/**
	 * Holds one flag per visit and is allocated by setEditMode(true) at the list's size at that
	 * moment. The list must not change size while edit mode is on, or the flags no longer line up
	 * with the rows.
	 */
	Boolean [] selected;
	OnCheckedChangedCallback checkedChangedCallback;
		
	public AppointmentsAdapter(Context context, int resource,
			List<PatientVisit> visits) {
		
		super(context, resource, visits);
		
		setEditMode(false);
		
		this.resource = resource ;
		this.visits = visits ;
		this.ctx = context ;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Edit mode is switched off before the list is replaced, so the old flag array is not read
	 * against the new rows. CPManager's appointment list must already be set, because addAll
	 * throws NullPointerException on null.
	 */
	public void refreshAppointmentsList () {
		setEditMode(false);
		visits.clear();
		visits.addAll(CPManager.getInstance().getAllAppointments());

		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setCheckedChangedCallback (OnCheckedChangedCallback cb) {
		checkedChangedCallback = cb ;
	}
		
	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Switching edit mode on always starts with every row unchecked. Switching it off keeps the
	 * old array, which is not read again until edit mode is next switched on.
	 */
	public void setEditMode(boolean mode) {
		
		this.editMode = mode;
		
		if (editMode) {
			selected = new Boolean [visits.size()];
			for (int i = 0 ; i < visits.size() ; i++)
				selected[i] = false ;
		}
	}
	
	/**
	 * Returns null outside edit mode, and otherwise the checked visits in list order. For three
	 * rows flagged false, true, true, the result holds visits 1 and 2.
	 */
	public List <PatientVisit> getSelectedRows () {
		if (!isEditMode()) return null ;
		
		List <PatientVisit> result = new ArrayList <PatientVisit> ();
		
		for (int i = 0 ; i < getCount() ; i++)
			if (selected[i])
				result.add(visits.get(i));
		
		return result ;
	}
		
	public static class ViewHolderAppointment {		
		public int position ;
		public LinearLayout extraLayer ;
		public TextView appointmentType;
		public TextView dateText ;
		public TextView hourText ;
		public TextView doctorName ;
		public TextView doctorTypeText ;
		public CheckBox checkBox ;
		public ImageView doctorType ;		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		ViewHolderAppointment holder;
		
		// A new row has its child views looked up once and kept in the holder stored as the view's
		// tag. A recycled row takes its holder back from that tag.
		if (convertView == null) {
			holder = new ViewHolderAppointment ();
			
			v = inflater.inflate(resource, null);
			
			holder.appointmentType = (TextView) v.findViewById(R.id.appointmentType);
			
			holder.doctorName = (TextView) v.findViewById(R.id.doctorNameText); 
			holder.doctorType = (ImageView) v.findViewById(R.id.doctorTypeImage);
			holder.dateText= (TextView) v.findViewById(R.id.visitTimeText) ;
			holder.hourText = (TextView) v.findViewById(R.id.visitHourText) ;
			
			holder.doctorTypeText = (TextView) v.findViewById(R.id.doctorTypeText);
			holder.checkBox = (CheckBox) v.findViewById(R.id.appointmentDeleteCheckbox);

			v.setTag(holder);
		}
		else {
			holder = (ViewHolderAppointment)convertView.getTag();
		}
		
		PatientVisit v2 = visits.get(position);
		Professional doctor = v2.getDoctor();
		
		holder.appointmentType.setText(v2.getAppointmentType());
		
		holder.doctorType.setImageResource(doctor.imageResourceForCategory());
		holder.doctorName.setText(doctor.getFullName());
		holder.dateText.setText(Utils.uppercaseFirst(v2.getFormattedDate()));
		holder.hourText.setText(Utils.uppercaseFirst(v2.getFormattedHour()));
		holder.doctorTypeText.setText(doctor.getCategoryName());
		// Set before setChecked, so a listener left on a recycled checkbox resolves to this row
		// and writes back the value the row already holds. That listener may still call the
		// callback during rebinding.
		holder.position = position ;
		
		if (isEditMode()) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(selected[position]);
			holder.checkBox.setTag(holder);
			
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					
					ViewHolderAppointment holder2 = (ViewHolderAppointment)buttonView.getTag();
					
					int pos = holder2.position ;
									
					selected[pos] = Boolean.valueOf(isChecked);
					
					if (checkedChangedCallback != null)
						checkedChangedCallback.OnCheckedChanged((CheckBox)buttonView, isChecked);
				}
			});
		}
		else
			holder.checkBox.setVisibility(View.INVISIBLE);		
		
		return v;
	}		
	
	
	
}
