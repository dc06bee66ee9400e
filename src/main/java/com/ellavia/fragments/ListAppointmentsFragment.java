/*
 * Lists the logged-in patient's appointments, opens the detail screen when a row is tapped, and
 * offers an edit mode where several appointments can be selected and cancelled together. Every
 * onResume calls reloadData, which asks AppointmentHandler for the list. onReceiveAppoinments then
 * stores that list in the CPManager singleton and tells the adapter to refresh from it. CPManager
 * also holds the logged patient and the appointment opened in the detail screen. Cancelling sends
 * one request per selected visit. Each reply, whether onCancelAppointment or a didFail with error
 * 304, goes through updateCancelAppointmentsProcess, which counts the replies down and finishes
 * the batch when the last one arrives.
 */
package com.ellavia.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavia.R;
import com.ellavia.activities.AppointmentDetailsActivity;
import com.ellavia.activities.AppointmentSelectorActivity;
import com.ellavia.activities.DrawerActivity;
import com.ellavia.adapters.AppointmentsAdapter;
import com.ellavia.common.CPManager;
import com.ellavia.common.OnCheckedChangedCallback;
import com.ellavia.common.Utils;
import com.ellavia.datamodel.Patient;
import com.ellavia.datamodel.PatientVisit;
import com.ellavia.handlers.AppointmentHandler;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListAppointmentsFragment extends Fragment implements AppointmentHandler.AppointmentHandlerListener {
    private Context ctx;
    private View mRoot;
    private Button newAppointment;

    /**
     * Counts the cancel replies still expected in the current batch; the batch ends when this
     * reaches zero.
     */
    private int mTotalAppointmentsToCancel = 0;
    /**
     * Counts the selected visits not yet confirmed as cancelled. For example, with 3 selected, 2
     * successes and one 304 failure, the total goes 3 to 0 and this goes 3 to 1, so the failure
     * warning is shown.
     */
    private int mRemainingAppointmentsToCancel = 0;



    private View mAppointmentButtonsContainer = null;

    private Button mAcceptDeleteAppointmentsButton = null;

    private ListView mListView = null;
    private View mEmptyView = null;
    private AppointmentsAdapter mAppointmentsAdapter = null;

    View.OnClickListener cancelEditAppointments = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switchEditionMode();
        }
    };
    /**
     * Makes the first successful load jump to the new-appointment screen when the list is empty;
     * later reloads never do this.
     */
    private boolean mLoadOnCreate = true;
    AdapterView.OnItemClickListener selectItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // In edit mode, tapping a row does not open details, because rows are selected through
            // their checkboxes.
            if (!mAppointmentsAdapter.isEditMode()) {
                // The detail activity reads the chosen visit from the CPManager singleton, not
                // from intent extras.
                CPManager.getInstance().setSelectedAppointment((PatientVisit)mAppointmentsAdapter.getItem(position));

                ctx.startActivity(new Intent(ctx,
                        AppointmentDetailsActivity.class));
            }
        }

    };

    View.OnClickListener deleteSelectedAppointments = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mAppointmentsAdapter != null) {
                final List<PatientVisit> visits = mAppointmentsAdapter.getSelectedRows();
                // An empty selection shows no dialog. The accept button is normally disabled in
                // that case anyway.
                if (visits != null && visits.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                    builder.setTitle(R.string.warning);
                    builder.setMessage(R.string.areYouSureOfDeleting);
                    builder.setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Non action
                                }
                            });
                    builder.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Utils.showLoadingWithMessage(
                                            ctx,  ctx.getString(R.string.deletingAppointmentsMessage));
                                    // Both counters are set before any request is sent, because
                                    // the reply callbacks decrement them.
                                    mTotalAppointmentsToCancel = visits.size();
                                    mRemainingAppointmentsToCancel = mTotalAppointmentsToCancel;
                                    for (PatientVisit visit : visits) {
                                        Patient patient = CPManager.getInstance().getLoggedPatient();
                                        new AppointmentHandler(ctx)
                                                .cancelAppoiment(patient, visit, ListAppointmentsFragment.this);
                                        // One analytics event is logged per cancel request sent,
                                        // tagged with the patient's centre code, whatever the
                                        // request's outcome.
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("Centro_Salud", patient.getCenterCode());
                                        FlurryAgent.logEvent("Anular_Cita", params);
                                    }
                                }
                            });
                    builder.show();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle  bundle) {

        mRoot = inflater.inflate(R.layout.fragment_listappointments_older, container, false);
        ctx = getActivity();

        // The adapter starts empty and is filled only after onReceiveAppoinments stores the list
        // in CPManager.
        mAppointmentsAdapter = new AppointmentsAdapter(ctx, R.layout.row_appointment, new ArrayList<PatientVisit>());
        // Keeps the accept button enabled only while at least one row is checked.
        mAppointmentsAdapter.setCheckedChangedCallback(new OnCheckedChangedCallback() {
            @Override
            public void OnCheckedChanged(CheckBox checkbox, boolean isChecked) {
                if (mAppointmentsAdapter.getSelectedRows().size() > 0) {
                    setAcceptButtonActive();
                } else {
                    setAcceptButtonInactive();
                }

            }
        });
        mListView = (ListView) mRoot.findViewById(R.id.appointments_list);

        mListView.setOnItemClickListener(selectItem);
        // The empty view is kept in a field so that startLoading can detach it while data loads
        // and finishedLoading can reattach it.
        mEmptyView = mRoot.findViewById(android.R.id.empty);
        mListView.setAdapter(mAppointmentsAdapter);



        newAppointment =  (Button) mRoot.findViewById(R.id.add_appointment);
        newAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewAppointment();
            }
        });

        TextView textUsuario = (TextView) mRoot.findViewById(R.id.nameUserListAppoiments);
        ImageButton btnUser = (ImageButton) mRoot.findViewById(R.id.btnUserListAppoiments);

        Patient patient = CPManager.getInstance().getLoggedPatient();
        textUsuario.setText(patient != null ? patient.getFullName() : getString(R.string.user_not_connected));

        btnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user picker is added on top of this fragment's container. When a user is
                // picked, DrawerActivity is relaunched with a "navigate" extra that points back to
                // this list.
                UserSelectionFragment newFragment = new UserSelectionFragment();
                newFragment.setDashboardEventHandler(new DashboardFragment.DashboardEventHandler() {
                    @Override
                    public void onItemClicked(Integer eventId) {
                        Intent intent = new Intent(ctx, DrawerActivity.class);
                        intent.putExtra("navigate", "listAppointmentsFragment");
                        startActivity(intent);
                    }
                });

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // add is used rather than replace, so this fragment stays underneath. The
                // back-stack entry is named after the container's class.
                transaction.add(container.getId(), newFragment).addToBackStack("back" + container.getClass());
                transaction.commit();
            }
        });

        // The edit-mode buttons must exist before switchEditionMode or the checkbox callback can
        // touch them.
        createDeleteAppointmentsButton();
        setHasOptionsMenu(true);


        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means that returning from the detail or new-appointment
        // screens shows the current list.
        reloadData();
    }
    @Override
    public void onStart() {
        super.onStart();
        Patient patient =  CPManager.getInstance().getLoggedPatient();

        // Any value other than "0" shows the error and then leaves to the default screen. With no
        // patient there is no centre to check.
        if (patient != null && patient.getEnabledCenter().compareToIgnoreCase("0") != 0) {

            Utils.showAlert(ctx, R.string.error, R.string.notEnabledError, R.string.accept, new Runnable() {
                @Override
                public void run() {
                    // Finishing the current activity before opening the default screen stops back
                    // navigation from returning to the blocked list.
                    getActivity().finish();
                    Intent intent = new Intent(ctx
                    , DrawerActivity.class);
                    intent.putExtra("navigate", "default");
                    startActivity(intent);
                }
            });
        }
    }
    private boolean applyMenuChoice(final MenuItem item) {
        switch (item.getItemId()) {


            // The delete entry only switches into edit mode; the actual deletion starts from the
            // accept button.
            case R.id.menu_delete_appointments:
                switchEditionMode();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,final MenuInflater inflater) {
        // The menu is rebuilt empty first. In edit mode nothing is inflated, so the delete entry
        // disappears, and the only way out of edit mode is the cancel button.
        menu.clear();

        if (mAppointmentsAdapter != null && !mAppointmentsAdapter.isEditMode()) {

            // Devices below API 11 get a separate compatibility menu resource.
            if(Build.VERSION.SDK_INT < 11) {
                inflater.inflate(R.menu.appointments_comp, menu);
            } else {
                inflater.inflate(R.menu.appointments, menu);
            }

            // The first inflated item is treated as the delete entry. It is removed when the
            // adapter has no rows, so edit mode cannot be entered on an empty list.
            MenuItem deleteMenuItem = menu.getItem(0);
            if (mAppointmentsAdapter.getCount() == 0) {
                menu.removeItem(deleteMenuItem.getItemId());
            }
        }


        super.onCreateOptionsMenu(menu, inflater);
    }



    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The superclass handles the item only when applyMenuChoice returns false for it.
        return applyMenuChoice(item) || super.onOptionsItemSelected(item);
    }



    private void reloadData() {
        // Shows the loading state first. The list is filled later by onReceiveAppoinments or
        // cleared by a failure callback; with no patient nothing is requested.
        startLoading();
        Patient patient = CPManager.getInstance().getLoggedPatient();
        if (patient != null) {
            new AppointmentHandler(ctx).getAppointments(patient, this);
        } else {
            finishedLoading();
        }
        // The name is refreshed on every reload as well as in onCreateView, so a patient change
        // made elsewhere appears on resume.
        TextView textUsuario = (TextView) mRoot.findViewById(R.id.nameUserListAppoiments);

        textUsuario.setText(patient != null ? patient.getFullName() : getString(R.string.user_not_connected));
    }

    private void createDeleteAppointmentsButton() {
        mAppointmentButtonsContainer = mRoot.findViewById(R.id.appointment_accept_cancel_container);
        // The accept and cancel buttons stay hidden until edit mode, and accept stays disabled
        // until a row is checked.
        mAppointmentButtonsContainer.setVisibility(View.GONE);
        mAcceptDeleteAppointmentsButton = (Button) mRoot.findViewById(R.id.accept_delete_appointments_button);
        mAcceptDeleteAppointmentsButton.setEnabled(false);
        mAcceptDeleteAppointmentsButton
                .setOnClickListener(deleteSelectedAppointments);
        Button mCancelDeleteAppointmentsButton = (Button) mRoot.findViewById(R.id.cancel_delete_appointments_button);
        mCancelDeleteAppointmentsButton.setOnClickListener(cancelEditAppointments);
    }
    /**
     * Toggles edit mode and invalidates the options menu, so onCreateOptionsMenu runs again and
     * hides or restores the delete entry.
     */
    private void switchEditionMode() {
        mAppointmentsAdapter.setEditMode(!mAppointmentsAdapter.isEditMode());
        mAppointmentsAdapter.notifyDataSetChanged();
        getActivity().supportInvalidateOptionsMenu();
        if (mAppointmentsAdapter.isEditMode()) {
            mAppointmentButtonsContainer.setVisibility(View.VISIBLE);

        } else {
            mAppointmentButtonsContainer.setVisibility(View.GONE);

        }
    }


    private void setAcceptButtonActive() {
        mAcceptDeleteAppointmentsButton.setEnabled(true);
        // The shadow's vertical offset, -1 here and 0 when inactive, is the only visual difference
        // besides the enabled state.
        mAcceptDeleteAppointmentsButton.setShadowLayer(0.5f, 0f, -1f, Color.parseColor("#303030"));

    }

    private void setAcceptButtonInactive() {
        mAcceptDeleteAppointmentsButton.setEnabled(false);
        mAcceptDeleteAppointmentsButton.setShadowLayer(0.5f, 0f, 0f, Color.parseColor("#303030"));
    }

    private void refreshMenu() {
        getActivity().supportInvalidateOptionsMenu();
    }


    /**
     * Called once for each cancel reply, whether it succeeded or failed with 304.
     */
    private void updateCancelAppointmentsProcess() {
        mTotalAppointmentsToCancel--;
        // Only the last outstanding reply finishes the batch.
        if (mTotalAppointmentsToCancel == 0) {
            Utils.hideLoading();
            // A remaining count above zero means at least one selected visit was not confirmed, so
            // a single warning covers all failures.
            if (mRemainingAppointmentsToCancel > 0) {
                Utils.showAlert(ctx, R.string.warning,
                        R.string.cancelAppointmentErrorMessage, R.string.accept,
                        null);
            }
            mRemainingAppointmentsToCancel = 0;
            // Deletion can only start from the accept button, which is visible only in edit mode,
            // so this toggle always leaves edit mode.
            switchEditionMode();
            reloadData();

        }
    }
    private void showNewAppointment() {
        ctx.startActivity(new Intent(ctx,
                AppointmentSelectorActivity.class));
    }

    /**
     * Hiding the empty view and the new-appointment button stops them from showing while the list
     * is still loading.
     */
    private void startLoading() {
        Utils.showLoading(ctx);
        mListView.setEmptyView(null);
        mEmptyView.setVisibility(View.GONE);
        newAppointment.setVisibility(View.GONE);

    }

    private void finishedLoading() {
        Utils.hideLoading();
        mListView.setEmptyView(mEmptyView);

        // The empty view is shown explicitly when CPManager reports no appointments.
        if (CPManager.getInstance().emptyAppointments()) {
            mEmptyView.setVisibility(View.VISIBLE);

        }

        newAppointment.setVisibility(View.VISIBLE);
    }

    /**
     * Synchronized together with onCancelAppointment because both change the batch counters.
     */
    @Override
    public synchronized void didFail(int error, String message) {
        // "-1" and "-2" also show the connection alert. message must not be null.
        if (message.equalsIgnoreCase("-1")
                || message.equalsIgnoreCase("-2")) {
            Utils.showAlert(ctx, R.string.error, R.string.conectionAppointmentError,
                    R.string.accept, null);
        }
        finishedLoading();
        // Error 304 is counted as a failed cancel reply: it decrements the total but not the
        // remaining count, so it triggers the warning.
        if (error == 304) {
            updateCancelAppointmentsProcess();
        }
    }

    @Override
    public void noInternetConnection() {
        finishedLoading();
        Utils.showNetworkErrorAlert(ctx);
    }

    @Override
    public void onReceiveAppoinments(List<PatientVisit> patientVisits) {
        finishedLoading();
        // A null list leaves the stored appointments and the adapter unchanged.
        if (patientVisits != null) {
            CPManager.getInstance().setAppointments(patientVisits);
            mAppointmentsAdapter.refreshAppointmentsList();
            mAppointmentsAdapter.notifyDataSetChanged();
            // Rebuilding the menu adds or removes the delete entry according to the new row count.
            refreshMenu();
            if (mLoadOnCreate) {
                if (CPManager.getInstance().emptyAppointments()) {
                    this.showNewAppointment();
                }
                mLoadOnCreate = false;
            }
        }
    }

    @Override
    public synchronized void onCancelAppointment() {
        // The remaining count is decremented before the shared update so that this success is not
        // counted as a failure.
        mRemainingAppointmentsToCancel--;
        updateCancelAppointmentsProcess();
    }

    /**
     * AppointmentHandler callbacks this screen does not use are left empty.
     */
    @Override
    public void onGetNearestAppointment(PatientVisit nearestAppointment) {}

    @Override
    public void onFreedAppointment() {}

    @Override
    public void onCallCenterSentData(String to, String body) {}

    @Override
    public void onMadeAppointment() {}

}
