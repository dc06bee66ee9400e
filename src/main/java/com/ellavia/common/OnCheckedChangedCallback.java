/*
 * Listener that AppointmentsAdapter notifies when a row's checkbox changes state.
 */
package com.ellavia.common;

import android.widget.CheckBox;

public interface OnCheckedChangedCallback {
	public void OnCheckedChanged (CheckBox box, boolean value) ;
}
