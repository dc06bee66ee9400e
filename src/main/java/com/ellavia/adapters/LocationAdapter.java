/*
 * Shows medical centers as list rows with a name and an "address - town" line, reusing row views
 * through a holder stored in each view's tag. setCenters replaces the contents of the same list
 * the adapter was built with.
 */
package com.ellavia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ellavia.R;
import com.ellavia.datamodel.MedicalCenter;

import java.util.List;

public class LocationAdapter extends ArrayAdapter<MedicalCenter> {

	public static final String TAG = "LocationAdapter" ;
	
	private LayoutInflater mInflater = null;
	
	List<MedicalCenter> mCenters ;
	Context ctx ;
	int mResource ;

	
	public LocationAdapter(Context context, int resource,List<MedicalCenter> centers) {
		
		super(context, resource, centers);
		
		ctx = context ;
		mResource = resource ;
		mCenters = centers ;
		mInflater = (LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	
	/**
	 * Copies in place. Passing the adapter's own list would clear it before the copy and leave it
	 * empty.
	 */
	public void setCenters (List<MedicalCenter> centers) {
		mCenters.clear();
		mCenters.addAll(centers);
	}

	public static class ViewHolderLocation {
		
		public TextView name ;
		public TextView address;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		      View v = convertView;
		      ViewHolderLocation holder;
		
			try{
				if(v==null)
				{					
					v=mInflater.inflate(mResource, null);
					
					TextView name = (TextView)v.findViewById(R.id.centerName);
					TextView address = (TextView)v.findViewById(R.id.centerAddress);
					
					holder = new ViewHolderLocation();
					holder.name = name ;
					holder.address = address ;
								
					v.setTag(holder);
				}
				else
				{
					holder = (ViewHolderLocation)v.getTag();
				}
				
				MedicalCenter center = mCenters.get(position);
				
				holder.name.setText(center.getName());
								
				// A null address or town appears in the row as the text "null".
				holder.address.setText(center.getAddress() + " - " + center.getTown()) ;
				
				 
			}catch (Exception e) {}

		    return v;
	}
}
