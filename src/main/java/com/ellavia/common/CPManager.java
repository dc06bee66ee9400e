/*
 * Holds session state shared between screens: the logged-in patient, the full appointment list,
 * and the currently proposed appointment, selected appointment and selected medical center. Each
 * value is a plain field that is set and read through the single instance, with no
 * synchronization.
 */
package com.ellavia.common;

import com.ellavia.datamodel.MedicalCenter;
import com.ellavia.datamodel.Patient;
import com.ellavia.datamodel.PatientVisit;

import java.util.List;

/**
 * Clase general gestora de datos entre ventanas
 *
 */

public class CPManager {
	
	private Patient mCurrentLoggedPatient;	
	private List <PatientVisit> mAllAppointments ;
	private PatientVisit mProposedAppointment ;
	private PatientVisit mSelectedAppointment ;
	private MedicalCenter mSelectedMedicalCenter ;


	// Singleton.
	private CPManager(){};
	
	/*
	 * Getters & Setters
	 */
	
	private static class CPManagerHolder { 
        /**
         * Created on the first getInstance call, because the holder class is only initialized at
         * that point.
         */
        public static final CPManager instance = new CPManager();
	}

	public static CPManager getInstance() {
		return CPManagerHolder.instance;
	}
	
	public void setLoggedPatient (Patient patient) {
		mCurrentLoggedPatient = patient;
	}
	
	public Patient getLoggedPatient () {
		return mCurrentLoggedPatient;
	}
	
	public PatientVisit getProposedAppointment () {
		return mProposedAppointment ;
	}
	
	public void setProposedAppointment (PatientVisit proposedAppointment) {
		this.mProposedAppointment = proposedAppointment ;
	}
	
	public PatientVisit getSelectedAppointment () {
		return mSelectedAppointment ;
	}
	
	public void setSelectedAppointment (PatientVisit mSelectedAppointment) {
		this.mSelectedAppointment = mSelectedAppointment ;
	}

	public MedicalCenter getSelectedMedicalCenter() {
		return mSelectedMedicalCenter;
	}

	public void setSelectedMedicalCenter(MedicalCenter selectedCenter) {
		this.mSelectedMedicalCenter = selectedCenter;
	}
		
	/**
	 * Returns the stored list itself, which is null until setAppointments is called.
	 */
	public List<PatientVisit> getAllAppointments () {
		return mAllAppointments ;
	}
	
	/**
	 * True both when no list has been set and when the list is empty.
	 */
	public boolean emptyAppointments () {
		if (mAllAppointments == null)
			return true ;
		
		return mAllAppointments.isEmpty();
	}
	
	public void setAppointments (List<PatientVisit> appointments) {
		mAllAppointments = appointments ;		
	}

}
