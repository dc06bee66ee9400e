/*
 * Searches medical centers by a typed term and lists the matches; tapping a row marks that center
 * as selected and opens the detail screen. onCreateView builds the adapter and a
 * MedicalCenterHandler, and wires both the search button and the keyboard's search action to
 * doSearch. doSearch rejects short terms with a toast; otherwise it hides the keyboard, shows a
 * loading indicator and starts the search with this fragment as listener. Results arrive in
 * didReceiveMedicalCenters, which keeps them in mMedicalCenters for row clicks and pushes them
 * into the adapter; the failure callbacks hide the loading indicator, and only the offline one
 * also shows an alert.
 */
package com.ellavia.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavia.R;
import com.ellavia.activities.LocationDetailActivity;
import com.ellavia.adapters.LocationAdapter;
import com.ellavia.common.CPManager;
import com.ellavia.common.Utils;
import com.ellavia.datamodel.MedicalCenter;
import com.ellavia.handlers.MedicalCenterHandler;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchFragment extends Fragment implements MedicalCenterHandler.MedicalCenterHandlerListener {

	/*************/
	/* CONSTANTS */
	/*************/

	public static final int kMinimumCharactersToSearch = 3;

	/*************/
	/* VARIABLES */
	/*************/

	private Context ctx;

	private EditText searchEditText;
	/**
	 * The ListView shows this view whenever the adapter is empty; its text becomes the no-centers
	 * message only after a search returns nothing, and before that it keeps the layout's text.
	 */
	private TextView mEmptyView;

	private LocationAdapter mLocationAdapter;
	/**
	 * Holds the latest result list and is null until the first result arrives. The row click
	 * listener indexes it by row position, so it must stay the same list the adapter displays.
	 */
	private List<MedicalCenter> mMedicalCenters;

	private MedicalCenterHandler mHandler;

	/*************/
	/* OVERRIDES */
	/*************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mRoot = inflater.inflate(R.layout.fragment_location_search, container, false);

		Button searchButton = (Button)mRoot.findViewById(R.id.searchButton);
		ListView resultsList = (ListView)mRoot.findViewById(R.id.centres_list);

		ctx = getActivity();
		searchEditText = (EditText)mRoot.findViewById(R.id.searchEditText);
		mEmptyView = (TextView)mRoot.findViewById(android.R.id.empty);

		// Starts with an empty list, so the empty view is what the user sees until a search
		// completes.
		mLocationAdapter = new LocationAdapter(ctx, R.layout.location_row, new ArrayList<MedicalCenter>());
		mHandler = new MedicalCenterHandler(ctx);

		//EVENTS

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doSearch(searchEditText.getText().toString());
			}
		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search; returning false for any other
				// action leaves it to default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch(searchEditText.getText().toString());
					return true;
				}
				return false;
			}
		});

		resultsList.setOnItemClickListener(itemSelectedClickListener);

		resultsList.setEmptyView(mEmptyView);

		resultsList.setAdapter(mLocationAdapter);

		return mRoot;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items already placed in the shared menu and inflates none, so no options items
		// appear on this screen.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void didFail(int errCode, String error) {
		Utils.hideLoading();
	}

	@Override
	public void noInternetConnection() {
		Utils.hideLoading();
		Utils.showNetworkErrorAlert(ctx);
	}

	@Override
	public void didReceiveMedicalCenters(List<MedicalCenter> medicalCenters) {
		Utils.hideLoading();

		mMedicalCenters = medicalCenters;

		if (mMedicalCenters.isEmpty()) {
			mEmptyView.setText(R.string.noCentersFound);
		}

		// Hands the adapter the same list object stored in mMedicalCenters, so a clicked row
		// position maps to the same center.
		mLocationAdapter.setCenters(medicalCenters);
		mLocationAdapter.notifyDataSetChanged();
	}

	@Override
	public void didReceiveMedicalCenter(MedicalCenter mc) {

	}

	/******************/
	/* EVENT HANDLERS */
	/******************/

	private AdapterView.OnItemClickListener itemSelectedClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The chosen center travels through the CPManager singleton, so the detail activity is
			// started with no extras.
			CPManager.getInstance().setSelectedMedicalCenter(mMedicalCenters.get(position));
			ctx.startActivity(new Intent(ctx, LocationDetailActivity.class));
		}
	};

	/**************/
	/* PRIVATE */
	/**************/

	private void doSearch(String whatToSearch) {
		// The length check is inclusive: with a minimum of 3, "ab" shows the toast while "abc"
		// starts a search.
		if(whatToSearch.length() >= kMinimumCharactersToSearch) {
			
			// Focus is cleared and the soft keyboard hidden before the loading indicator appears.
			searchEditText.clearFocus();
			InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			
			Utils.showLoading(ctx);
			mHandler.searchMedicalCenters(whatToSearch, LocationSearchFragment.this);
			
		} else {
			// The minimum length is formatted into the localized message, so it always matches the
			// check above.
			String toastMsg = String.format(getString(R.string.minimumCharactersMsg), kMinimumCharactersToSearch);
			Toast toast = Toast.makeText(ctx, toastMsg, Toast.LENGTH_SHORT);
			// The toast is anchored to the top with a 300-pixel vertical offset.
			toast.setGravity(Gravity.TOP, 0, 300);
			toast.show();
		}
	}
}
