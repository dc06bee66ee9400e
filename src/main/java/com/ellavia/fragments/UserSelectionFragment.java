/*
 * Shows the cached patients as swipeable cards in a ViewPager with a circle indicator, and lets
 * the user select, modify, add or delete them. loadPatients fills mPatients from the cache, and
 * the pager adapter, the buttons and the options menu all index that list by the adapter's current
 * page. An empty list sends the user straight to NewCIPActivity. Select marks the patient as
 * logged in CPManager and asks the dashboard handler to open item 1. Tapping a card fetches the
 * patient through PatientsHandler instead, and Modify requests a token that didReceiveToken opens
 * in the browser. Each change to mPatients is followed by mAdapter.refresh, which rebuilds every
 * page.
 */
package com.ellavia.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavia.R;
import com.ellavia.activities.NewCIPActivity;
import com.ellavia.common.CPManager;
import com.ellavia.common.StorageUtils;
import com.ellavia.common.Utils;
import com.ellavia.datamodel.Patient;
import com.ellavia.handlers.PatientsHandler;
import com.ellavia.handlers.TokenPatientHandler;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSelectionFragment extends Fragment implements PatientsHandler.PatientsHandlerListener, TokenPatientHandler.TokenPatientHandlerListener {

    private Context ctx;
    /**
     * Kept from onCreateOptionsMenu so deletePatient can hide the item at index 1; it is null
     * until the menu has been created.
     */
    private Menu menu;

    private ViewPager mPager;
    private PageIndicator mIndicator;
    private UserSelectionFragmentAdapter mAdapter;
    /**
     * Backs the pager, the buttons and the menu. loadPatients and deleteAllUsers replace it, and
     * deletePatient shrinks it in place.
     */
    private List<Patient> mPatients;
    private View mRoot;
    private TextView modifyButton, addButton, selectButton;

    /* Handlers */
    private PatientsHandler mHandler;
    private TokenPatientHandler mTokenPatientHandler;

    /**
     * May stay null; in that case Select only sets the logged patient and nothing else happens.
     */
    private DashboardFragment.DashboardEventHandler dashboardEventHandler;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_userselection, container, false);

        ctx = getActivity();
        mTokenPatientHandler = new TokenPatientHandler(ctx);

        selectButton = (TextView)mRoot.findViewById(R.id.select_user_button);
        modifyButton = (TextView)mRoot.findViewById(R.id.modify_user_button);
        addButton = (TextView)mRoot.findViewById(R.id.add_user_button);

        // The Select button is passed in so the adapter can enable or disable it while the user
        // pages.
        mAdapter = new UserSelectionFragmentAdapter(getChildFragmentManager(), selectButton);

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSelectedPage returns the last position reported through onPageSelected,
                // starting at 0.
                Patient p = mPatients.get(mAdapter.getSelectedPage());
                showPatient(p);
            }
        });

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
           		Patient selectedPatient = mPatients.get(mAdapter.getSelectedPage());
       		 	// The patient becoming logged has Select disabled, the same rule onPageScrolled
       		 	// applies when its card is scrolled to.
       		 	disableSelectButton();
                CPManager.getInstance().setLoggedPatient(selectedPatient);
                // Stores the patient's getCip value in the patient preferences under the key
                // "userCipa".
                StorageUtils.saveToPatientsPrefs(getActivity(), "userCipa", mPatients.get(mAdapter.getSelectedPage()).getCip());
           		Utils.showLoading(ctx);
           		// didFail and noInternetConnection serve both listener interfaces, so a token
           		// failure also ends there and hides the loading indicator.
           		mTokenPatientHandler.getToken(UserSelectionFragment.this);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewCIP();
            }
        });

        mPager = (ViewPager)mRoot.findViewById(R.id.user_pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator)mRoot.findViewById(R.id.user_page_indicator);
        mIndicator.setViewPager(mPager);
        // Page changes reach the adapter through the indicator, which setViewPager attached to the
        // pager. The adapter uses them to update mCurrentPage and the Select state.
        mIndicator.setOnPageChangeListener(mAdapter);

        // Runs after the adapter and indicator exist, because refresh notifies both of them.
        loadPatients();

        return mRoot;
    }

    void disableSelectButton(){
    	selectButton.setEnabled(false);
    }

    void enableSelectButton(){
    	selectButton.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume toggles the empty message, Modify and Select from the current mPatients, so
        // none of these buttons shows when there is no patient to act on.
        TextView mEmptyView = (TextView)mRoot.findViewById(R.id.empty);

        if(mPatients.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            modifyButton.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            modifyButton.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
        }
    }

    private synchronized void loadPatients() {
        // The cache is read fresh on each call, replacing any list the pager was showing.
        mPatients = PatientsHandler.retrievePatientsFromCache(ctx);

        // With no cached patients the add screen opens at once, using request code 100.
        if(mPatients.isEmpty()) showNewCIP();

        mAdapter.refresh();
    }

    public void selectedPatient(Patient mPatient) {
        obtainPatient(mPatient);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.users_comp, menu);

        // With no patients, the item at index 1 is removed from the inflated menu; deletePatient
        // hides the same index once the last patient is deleted.
        if(mPatients.isEmpty()) {
            MenuItem mi = menu.getItem(1);
            if(mPatients.isEmpty()) menu.removeItem(mi.getItemId());
        }

        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.menu_add_user:
                showNewCIP();
                return true;
            case R.id.menu_delete_user:
                Patient selectedPatient = mPatients.get(mAdapter.getSelectedPage());
                showDeletePatientAlert();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showDeletePatientAlert() {
        Utils.showYesNoAlert(ctx, R.string.warning, R.string.deleteUserQuestion, R.string.yes, new Runnable() {
            @Override
            public void run() {
                // Deletes the card currently shown; if it was the last patient, the add screen
                // opens.
                deletePatient(mAdapter.getSelectedPage());
                if(mPatients.size() == 0) showNewCIP();
            }
        }, R.string.no, null);
    }

    private void showDeleteAllAlert() {
        Utils.showYesNoAlert(ctx, R.string.warning, R.string.deleteAllUsersQuestion, R.string.yes, new Runnable() {
            @Override
            public void run() {
                deleteAllUsers();
                showNewCIP();
            }
        }, R.string.no, null);
    }

    private void showObtainPatientErrorAlert() {
        Utils.showAlert(ctx, R.string.warning, R.string.genericServiceError, R.string.accept, null);
    }

    private void deleteAllUsers() {
        PatientsHandler.removeAllPatientsFromCache(ctx);
        mPatients = new ArrayList<Patient>();
        mAdapter.refresh();
    }

    private void deletePatient(int position) {
        Patient patient = mPatients.get(position);
        PatientsHandler.removePatientFromCache(ctx, patient);
        // The logged patient is cleared on every deletion, even when the deleted patient was not
        // the logged one.
        CPManager.getInstance().setLoggedPatient(null);

        // The list entry is removed after the cache removal has used the object, then refresh
        // rebuilds the pages from the shortened list.
        mPatients.remove(position);
        mAdapter.refresh();

        if(mPatients.size() == 0) {
            MenuItem mi = menu.getItem(1);
            mi.setVisible(false);
        }
    }

    private void showNewCIP() {
        // Request code 100 with FLAG_ACTIVITY_CLEAR_TOP when the list is empty, and 101 without
        // flags otherwise.
        if(mPatients.isEmpty()) startActivityForResult(new Intent(ctx, NewCIPActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 100);
        else startActivityForResult(new Intent(ctx, NewCIPActivity.class), 101);
    }

    private void obtainPatient(Patient mPatient) {
        // Created on the first card tap and reused afterwards.
        if(mHandler == null) mHandler = new PatientsHandler(ctx);

        Utils.showLoading(ctx);
        mHandler.getPatients(ctx, mPatient, this);
    }


    public void setDashboardEventHandler(DashboardFragment.DashboardEventHandler handler) {
        this.dashboardEventHandler = handler;
    }

    private void showPatient(Patient mPatient) {
        CPManager.getInstance().setLoggedPatient(mPatient);

        if(dashboardEventHandler != null) dashboardEventHandler.onItemClicked(1);
    }

    /*************/
    /* OVERRIDES */
    /*************/

    @Override
    public void didFail(int errCode, String error) {
        Utils.hideLoading();
        // The error texts "-1" and "-2" get the connection error alert, and any other text gets
        // the generic service error. An empty patient result is reported below as "-3", so it
        // takes the generic branch.
        if (error.equalsIgnoreCase("-1")||error.equalsIgnoreCase("-2")){
            //Sin conexión
        	//Error de conexión, intentelo más tarde
            Utils.showAlert(ctx, R.string.error, R.string.conectionAppointmentError, R.string.accept, null);
        }else{
        	showObtainPatientErrorAlert();
        }
    }

    @Override
    public void noInternetConnection() {
        Utils.hideLoading();
        Utils.showNetworkErrorAlert(ctx);
    }

    @Override
    public void didReceivePatients(List<Patient> patients) {
        Utils.hideLoading();

        if(patients.isEmpty()) {
            didFail(201, "-3");
        } else {
            // Only the first patient returned is shown, even when the result holds several.
            showPatient(patients.get(0));
        }
    }

	@Override
	public void didReceiveToken(String token) {
		Utils.hideLoading();		

		// Opens the contact data form in the browser
		Uri uri = Uri.parse("https://covidapps.fenmerio.es/COVI/datos-contacto-app?t="+token);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(launchBrowser);
	}

    /***********/
    /* ADAPTER */
    /***********/

    private class UserSelectionFragmentAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Changed only by onPageSelected; it starts at 0 to match the pager's first page.
         */
        private int mCurrentPage = 0;
        private TextView selectButton;

        public UserSelectionFragmentAdapter(FragmentManager fm, TextView selectButton) {
            super(fm);
            this.selectButton = selectButton;
        }

        @Override
        public Fragment getItem(int i) {
            UserFragment fragment = new UserFragment();
            fragment.mPatient = mPatients.get(i);
            // Also in the arguments, so a card restored after recreation gets its patient back.
            Bundle arguments = new Bundle();
            arguments.putString("patient", mPatients.get(i).getJsonString());
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            // setAdapter runs before loadPatients assigns mPatients, so the pager sees 0 pages
            // until the first refresh.
            return (mPatients == null) ? 0 : mPatients.size();
        }

        public int getSelectedPage() {
            return mCurrentPage;
        }

        /**
         * Both must be notified: the pager rebuilds its pages and the indicator redraws its dots
         * to match the new count.
         */
        public void refresh() {
            notifyDataSetChanged();
            mIndicator.notifyDataSetChanged();
        }

        /**
         * POSITION_NONE makes the pager destroy and recreate every page on each notify. For
         * example, after the middle of three patients is deleted, the card at position 1 is
         * rebuilt with what was patient 2.
         */
        @Override
        public int getItemPosition(Object object) {
            //Need to refresh all the list in each notification
            return POSITION_NONE;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // The position given here is the leftmost page being scrolled. Select is disabled when
            // that patient's getCip equals the logged patient's, and left untouched while no
            // patient is logged.
            Patient patient = mPatients.get(position);
            if (patient != null) {
                if(CPManager.getInstance().getLoggedPatient() != null){
                    String loggedCip = CPManager.getInstance().getLoggedPatient().getCip();

                    if (patient.getCip().equals(loggedCip)) {
                        selectButton.setEnabled(false);
                    } else selectButton.setEnabled(true);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPage = position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An empty title, so the indicator draws only circles.
            return "";
        }
    }

    /************/
    /* FRAGMENT */
    /************/

    public static class UserFragment extends Fragment {

        View mRoot;
        /**
         * Set directly by getItem when the card is first built; after recreation it starts null
         * and is read back from the "patient" argument.
         */
        public Patient mPatient;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRoot = inflater.inflate(R.layout.userselection_item, container, false);
            if (mPatient == null) {
                try {
                    mPatient = Patient.patientFromJsonObject(new JSONObject(getArguments().getString("patient")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            mRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Card taps go to the parent's selectedPatient, which fetches the patient
                    // through obtainPatient; nothing happens if the card has no parent fragment.
                    if(getParentFragment() != null) ((UserSelectionFragment)getParentFragment()).selectedPatient(mPatient);
                }
            });

            // Placeholder texts for the health card drawing
            TextView cip = (TextView) mRoot.findViewById(R.id.cipCard);
            cip.setText("CYLXXXXXXXXX");
            TextView name = (TextView) mRoot.findViewById(R.id.nameCard);
            name.setText(mPatient.getFullName());
            TextView stale = (TextView) mRoot.findViewById(R.id.staleCard);
            stale.setText("XXXXXXXXX   XX/XXXXXX/XX");
            TextView randomNumberCard = (TextView) mRoot.findViewById(R.id.randomNumberCard);
            randomNumberCard.setText("XX\nXXXXXX\t XXXXXXXXXXXXXXXX");
            TextView cifCard = (TextView) mRoot.findViewById(R.id.cifCard);
            cifCard.setText("XXXXXXXXXXXXXXXX    XXXXXXXXXXX");

            // The font is loaded from assets each time a card view is created, then applied to the
            // five card text fields.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTStd-Cn.otf");
            cip.setTypeface(tf);
            name.setTypeface(tf);
            stale.setTypeface(tf);
            randomNumberCard.setTypeface(tf);
            cifCard.setTypeface(tf);

            TextView cipData = (TextView) mRoot.findViewById(R.id.cipText);
            // The view with id cipText shows the patient's birth date as formatted by
            // Utils.dateFormat.
            cipData.setText(Utils.dateFormat(mPatient.getBirthDate()));
            TextView nameData = (TextView) mRoot.findViewById(R.id.nameText);
            nameData.setText(mPatient.getFullName());

            return mRoot;
        }
    }

}
