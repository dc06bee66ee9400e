/*
 * Removes one patient's registration through the AuroManager singleton. When the patient's CIPA is
 * registered, it asks first with a three-button confirm dialog on the owner's activity; otherwise
 * it calls unregisterUser with true at once.
 */
package app.dashboard;

import android.content.Context;

import com.ellavia.R;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import app.health.model.PatientData;
import common.DialogUtils;

public final class DeleteUserRunnable implements Runnable
{
	public final PatientData patient;
	public final UserSelectionFragment owner;
	public DeleteUserRunnable(UserSelectionFragment owner, PatientData patient)
	{
		this.owner = owner;
		this.patient = patient;
	}
	@Override
	public void run()
	{
		final AuroManager manager = AuroManager.getInstance();
		boolean isUserRegistered = manager.isUserRegistered(patient.cipa);

		//If the user is registered we must ask if he wants to disassociate from all devices or just the current one
		if(isUserRegistered)
		{
			// owner.activity is assigned in the owner's onCreateView, so this runnable must run
			// after that.
			Context context = owner.activity;
			Runnable runnable1 = new Runnable()
			{
				@Override
				public void run()
				{
					AuroManager.getInstance().unregisterUser(patient.cipa, false);
				}
			};
			Runnable runnable2 = new Runnable()
			{
				@Override
				public void run()
				{
					AuroManager.getInstance().unregisterUser(patient.cipa, true);
				}
			};
			// The R.string.all button runs runnable1, which passes false; the R.string.current
			// button runs runnable2, which passes true; the cancel button has no runnable.
			DialogUtils.showConfirm(context, R.string.warning,
					context.getString(R.string.deleteUserAllQuestion), R.string.all, runnable1, R.string.current, runnable2,
					R.string.cancel);
		}
		else
		{
			manager.unregisterUser(patient.cipa, true);
		}
	}
}
