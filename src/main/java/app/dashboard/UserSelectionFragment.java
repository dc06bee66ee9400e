/*
 * Shows the saved patients as swipeable pager pages and handles selecting, modifying, adding and
 * removing them. onCreateView loads the saved list into users and binds the pager. The adapter
 * records the selected page, and the buttons and status callbacks use it as an index into users.
 * Select and page taps ask AuroManager for a status check with action 1, which leads to
 * identifyPatient and then onPatientsLoaded; modify uses action 0, which makes the patient current
 * and requests a token. AppState.Holder.instance carries the current patient, the selected index
 * and any pending fragment between these steps. The fragment registers with AuroManager in
 * onCreateView and onResume and signals onPauseFragment in onPause.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import api.PatientListHandler;
import api.PatientTokenHandler;
import api.VirtualCardBarcodeHandler;
import app.appointment.AppointmentSelectorPagerFragment;
import app.health.model.FormField;
import app.health.model.PatientData;
import donation.BloodDonationFragment;
import donation.DonationFragment;

import com.ellavia.R;
import com.viewpagerindicator.CirclePageIndicator;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.json.JSONException;
import org.json.JSONObject;

import common.AppState;
import common.DialogUtils;
import util.FragmentUtils;
import util.SecurityUtils;

/**
 * Five callback interfaces are implemented: the patient-list and token handlers report back here,
 * and AuroManager reports unregister, status-check and token results.
 */
public class UserSelectionFragment extends Fragment
        implements PatientListHandler.PatientsCallback, PatientTokenHandler.PatientTokenCallback,
        AuroManager.OnUnregisterUserListener, AuroManager.OnCheckUserStatusListener, AuroManager.OnGetTokenListener
{
	/**
	 * Starting page position for the adapter, which is the first page.
	 */
	public static final int NONE = 0;

	/**
	 * Created on the first identifyPatient call and reused after that.
	 */
	public PatientListHandler identifier;
	/**
	 * Created in onCreateView; the modify flow requests its token through it.
	 */
	public PatientTokenHandler presenter;

	/**
	 * Set to R.id.nav_medicacion just before a token request from showSection; onTokenLoaded reads
	 * it to choose the page to open and then resets it to 0.
	 */
	public int pendingNavId;

	public FragmentActivity activity;
	public ViewPager    mPager;
	public PagerAdapter mPagerAdapter;

	/**
	 * Reloaded from saved storage in onCreateView, in the delete menu action and in
	 * onUnregisterUserSuccess, so these indexes always refer to the stored order.
	 */
	public ArrayList<PatientData> users;

	/**
	 * The parent ViewGroup passed to onCreateView; its id is the target of every add and replace
	 * transaction.
	 */
	public ViewGroup container;

	public View rootView;

	public CirclePageIndicator pageIndicator;

	/**
	 * Kept from onCreateOptionsMenu so that onUnregisterUserSuccess can hide item 1, which
	 * requires the menu to have been created first.
	 */
	public Menu menu;

	public TextView button;
	public TextView modifyButton;
	public TextView addButton;

	/**
	 * Set in onCreateView so that the anonymous runnables in onCheckUserStatusSuccess can pass
	 * this fragment as the token callback.
	 */
	public UserSelectionFragment self;

	/**
	 * Shows one UserItemFragment per entry in users. It also serves as the page listener, through
	 * the indicator, and keeps the last selected position.
	 */
	public final class PagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener
	{
		/**
		 * Changed only by onPageSelected; the select and modify buttons and the status callbacks
		 * read it to pick the user.
		 */
		public int  selectedPosition = NONE;
		public TextView button;

		public PagerAdapter(FragmentManager fm, TextView button)
		{
			super(fm);
			this.button = button;
		}

		@Override public Fragment getItem(int i)
		{
			// A new page fragment is built for each request, with the patient set directly and
			// also saved in its arguments.
			UserItemFragment fragment = new UserItemFragment();
			fragment.patient = users.get(i);
			// The arguments keep the patient when the system recreates the page.
			Bundle args = new Bundle();
			args.putString("patient", fragment.patient.toJsonString());
			fragment.setArguments(args);
			return fragment;
		}

		@Override public void onPageScrollStateChanged(int state)
		{

		}

		/**
		 * The value copied into state.selectedIndex is selectedPosition, not the scrolled
		 * position. Example: after page 2 is selected, any scroll stores 2, which the delete
		 * action and onUnregisterUserSuccess later read.
		 */
		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// position is used directly as an index into users, so it must lie within the list.
			final PatientData user = users.get(position);
			AppState state = AppState.Holder.instance;
			state.selectedIndex = mPagerAdapter.selectedPosition;

			// The select button is disabled for the user that is already active
			if(null != user && state.patient != null)
				button.setEnabled( ! user.cipa.equals(state.patient.cipa));
		}

		@Override public void onPageSelected(int position)
		{
			selectedPosition = position;
		}

		/**
		 * Returns 0 while users is still null, before onCreateView loads the list.
		 */
		@Override public int getCount()
		{
			return null != users ? users.size() : 0;
		}

		@Override public CharSequence getPageTitle(int position)
		{
			return "";
		}

		/**
		 * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
		 * removed patient's page does not stay on screen.
		 */
		@Override public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}

		/**
		 * Works through the outer mPagerAdapter, which is this same instance. The indicator is
		 * invalidated so its dots are redrawn for the new count.
		 */
		public void refreshAdapter()
		{
			mPagerAdapter.notifyDataSetChanged();
			pageIndicator.invalidate();
		}
	}

	/**
	 * One pager page. It shows the patient's card image, birth date, name, CIPA and SNS code, and
	 * fetches a code to draw as an image. patient must be set before the view is created; a page
	 * the system recreates reads it from its arguments.
	 */
	public static class UserItemFragment extends Fragment implements VirtualCardBarcodeHandler.BarcodeCallback
	{

		/**
		 * getItem sets this directly. After the system recreates the page it is null until
		 * onCreate restores it.
		 */
		public PatientData patient;

		/**
		 * Kept so that the barcode callbacks can find their views; they assume onCreateView has
		 * already run.
		 */
		public View view;

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// On a JSONException only the stack trace is printed, and patient stays null.
			if (patient == null)
			{
				try
				{
					patient = PatientData.fromJson(new JSONObject(requireArguments().getString("patient")));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			view = inflater.inflate(R.layout.userselection_item, container, false);
			view.findViewById(R.id.patient_item).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The status check runs only when the parent casts to a non-null UserSelectionFragment.
					// Action 1 leads to identifyPatient in onCheckUserStatusSuccess.
					UserSelectionFragment fragment = (UserSelectionFragment) getParentFragment();
					if(null != fragment)
					{
						AuroManager.getInstance().checkUserStatus(1, PatientData.toFieldList(patient), patient.cipa);

					}

				}
			});
			// A tap on any part of the page does the same status check as a tap on the
			// patient_item area.
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					UserSelectionFragment fragment = (UserSelectionFragment) getParentFragment();
					if(null != fragment)
					{
						AuroManager.getInstance().checkUserStatus(1, PatientData.toFieldList(patient), patient.cipa);
					}
				}
			});
			ImageView img = (ImageView) view.findViewById(R.id.imgTarjeta);
			// The DTC check ignores case; every other patientType shows the standard card image.
			img.setImageResource(patient.patientType.equalsIgnoreCase("DTC") ? R.drawable.tarjeta_dtc : R.drawable.tarjeta_sanitaria_sacyl);

			TextView dateText = (TextView) view.findViewById(R.id.cipText);

			// The birth date is stored as yyyyMMdd and shown as dd/MM/yyyy
			String value = patient.birthDate;
			// birthDate must have at least eight characters, or the indexed reads below throw.
			char[] numbers = new char[value.length()];

			for(int i = 0; i < value.length(); i++)
			{
				numbers[i] = value.charAt(i);
			}
			// Example: 19850312 splits into year 1985, month 03 and day 12, and is shown as
			// 12/03/1985.
			String ano = "" + numbers[0] + numbers[1] + numbers[2] + numbers[3];
			String mes = "" + numbers[4] + numbers[5];
			String dia = "" + numbers[6] + numbers[7];

			String fomatFecha = dia + "/" + mes + "/" + ano;

			dateText.setText(fomatFecha);

			TextView nameText = (TextView) view.findViewById(R.id.nameText);
			nameText.setText(patient.getFullName());

			// Request 313 fetches the text to encode for this page's CIPA; the reply comes to
			// onBarcodeLoaded or onFailure on this same page.
			VirtualCardBarcodeHandler handler = new VirtualCardBarcodeHandler(getContext());
			String cipa = patient.cipa;
			handler.listener = this;
			handler.requestCode = 313;
			// The base URL comes from a string resource, and the CIPA fills the single %s.
			String url = String.format(getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ObtenerCodigoBarras?cipa=%s", cipa);
			handler.url = url;
			handler.executeGet(url);

			TextView barCodeText = (TextView) view.findViewById(R.id.cipaBarCode);
			TextView barCodeText2 = (TextView) view.findViewById(R.id.codeSNSBarCode);

			// The SNS code is only shown when the patient has one
			barCodeText.setText(patient.cipa);
			// snsCode must be non-null; an empty value hides both the SNS text and the textVirtual
			// label.
			if (!patient.snsCode.equalsIgnoreCase(""))
			{
				barCodeText2.setVisibility(View.VISIBLE);
				view.findViewById(R.id.textVirtual).setVisibility(View.VISIBLE);
				barCodeText2.setText(patient.snsCode);
			}
			else
			{
				barCodeText2.setVisibility(View.GONE);
				view.findViewById(R.id.textVirtual).setVisibility(View.GONE);
			}
			// Only an isMutualist value of S, in either case, hides the card image.
			if(patient.isMutualist.compareToIgnoreCase("S")==0 )
				view.findViewById(R.id.imgTarjeta).setVisibility(View.GONE);
			else
				view.findViewById(R.id.imgTarjeta).setVisibility(View.VISIBLE);
			return view;

		}

		/**
		 * Handles a missing network for the barcode request only; the page keeps whatever is
		 * already shown.
		 */
		@Override
		public void onNoNetwork()
		{
			DialogUtils.showNoNetwork(getActivity());
		}

		/**
		 * Hides the code image, the textVirtual label and the SNS text; the CIPA text stays
		 * visible.
		 */
		@Override
		public void onFailure(int type, String status, String msg)
		{
			ImageView barCode = (ImageView) view.findViewById(R.id.barCode);
			TextView barCodeText2 = (TextView) view.findViewById(R.id.codeSNSBarCode);
			view.findViewById(R.id.textVirtual).setVisibility(View.GONE);
			barCode.setVisibility(View.GONE);
			barCodeText2.setVisibility(View.GONE);
		}

		/**
		 * Draws the received text as a QR code and shows it, together with the textVirtual label
		 * and the SNS text.
		 */
		@Override
		public void onBarcodeLoaded(String text)
		{
			ImageView mImage = (ImageView) view.findViewById(R.id.barCode);
			TextView barCodeText = (TextView) view.findViewById(R.id.cipaBarCode);
			TextView barCodeText2 = (TextView) view.findViewById(R.id.codeSNSBarCode);
			barCodeText.setText(patient.cipa);
			barCodeText2.setText(patient.snsCode);
			try
			{
				MultiFormatWriter writer = new MultiFormatWriter();
				int WIDTH = 400;
				int HEIGHT = 300;
				// ZXing scales the code into a 400 by 300 matrix; on a WriterException only the
				// stack trace is printed, and the image is left unchanged.
				BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
				// RGB_565 has no alpha channel, which is enough for the two colours painted here.
				Bitmap barCode = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
				int blanco = Color.parseColor("#f2f7fc");

				for(int x = 0; x < WIDTH; x++)
				{
					for(int y = 0; y < HEIGHT; y++)
					{
						// Set modules are painted black, and all other pixels are painted the
						// light background colour.
						int color = bitMatrix.get(x, y) ? Color.BLACK : blanco;
						barCode.setPixel(x, y, color);
					}
				}
				mImage.setImageBitmap(barCode);
				view.findViewById(R.id.textVirtual).setVisibility(View.VISIBLE);
				mImage.setVisibility(View.VISIBLE);
				barCodeText2.setVisibility(View.VISIBLE);
			}
			catch (WriterException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * setHasOptionsMenu is what makes the system call onCreateOptionsMenu for this fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}

	/**
	 * Maps a navigation id to a fragment and puts it in place of this one. Any id not listed goes
	 * to MainDashboardFragment.
	 */
	public void showSection(Integer next)
	{
		PatientData user = AppState.Holder.instance.patient;

		Fragment entry = null;


		switch(next)
		{
			case R.id.nav_usuarios:
				entry = new UserSelectionFragment();
				break;
			case R.id.nav_cita_previa_primaria:
				entry = new ListAppointmentsFragment();
				break;
			case R.id.nav_cita_area_administrativa:
				entry = new AppointmentSelectorPagerFragment(1);
				break;
			case R.id.nav_portal_salud:
				entry = new WebViewFragment(getString(R.string.nav_portal_salud), "https://www.fenmerio.es/sanidad/cm?locale=es_ES");
				break;
			case R.id.nav_centros:
				entry = new WebViewFragment(getString(R.string.nav_centros), "https://buscadorcentros.fenmerio.es/BUCE/busqueda-por-nombre");
				break;
			case R.id.nav_test_codvid19:
				entry = new CovidDashboardFragment();
				break;
			case R.id.nav_dona:
				entry = new DonationFragment();
				break;
			case R.id.nav_dona_sangre:
				entry = new BloodDonationFragment();
				break;
			case R.id.nav_campaña_gripe:
				entry = new DashboardFragment();
				break;
			// The medication entry opens no fragment. It needs a current patient that is
			// registered with AuroManager and a secure device. It then sets pendingNavId and
			// requests a token, and onTokenLoaded opens the page. When there is no current
			// patient, nothing happens.
			case R.id.nav_medicacion:
				if(null != user)
				{
					AuroManager manager = AuroManager.getInstance();
					boolean isUserRegistered = manager.isUserRegistered(user.cipa);
					if(isUserRegistered)
					{
						if(SecurityUtils.isDeviceSecure(activity))
						{
							DialogUtils.showLoading(activity);
							PatientTokenHandler handler = new PatientTokenHandler(activity);
							this.pendingNavId = R.id.nav_medicacion;
							handler.requestToken(UserSelectionFragment.this);
						}
						else
							DialogUtils.showAlert(activity, R.string.warning, R.string.endUserNoSecurity, null);
					}
					else
						DialogUtils.showAlert(activity, R.string.warning, R.string.endUserNoAccess, null);
				}
				break;
			default:
				entry = new MainDashboardFragment();
				break;
		}
		// entry stays null only in the medication case, which finishes through the token callback.
		if( null != entry )
			replaceFragment(entry, container);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The menu is cleared first so that repeated calls do not add the items twice.
		menu.clear();
		inflater.inflate(R.menu.users_comp, menu);

		if(users.isEmpty())
		{
			// The item to remove is chosen by position 1, so the order of items in users_comp
			// decides which item disappears.
			MenuItem delete = menu.getItem(1);
			if(users.isEmpty())
				menu.removeItem(delete.getItemId());
		}
		this.menu = menu;

	}

	/**
	 * Add puts a NewCipFragment on top of this fragment. Delete asks for confirmation and then
	 * runs DeleteUserRunnable for the user at state.selectedIndex.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle presses on the action bar items
		switch(item.getItemId())
		{

			case R.id.menu_add_user:

				FragmentManager fragmentManager = getParentFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// add rather than replace keeps this fragment underneath, and the back stack entry
				// lets Back return to it.
				fragmentTransaction.add(container.getId(), new NewCipFragment());
				fragmentTransaction.addToBackStack("back" + String.valueOf(container.getClass()));
				fragmentTransaction.commit();
				return true;
			case R.id.menu_delete_user:

				// The list is reloaded so that selectedIndex, which onPageScrolled sets, indexes
				// the stored order.
				users = PatientListHandler.getSavedPatients(activity);
				PatientData user = users.get(AppState.Holder.instance.selectedIndex);
				Context context = activity;
				// Only the yes button runs the runnable; the no button has no runnable.
				Runnable runnable = new DeleteUserRunnable(this, user);
				DialogUtils.showConfirm(context, R.string.warning,
						context.getString(R.string.deleteUserQuestion), R.string.yes, runnable, R.string.no,
						null, 0);


				return true;
		}
		return false;
	}

	/**
	 * Wiring comes before loading: the click listeners read users only when clicked, so loading
	 * the list last is enough.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Register the fragment class to receive the unregister callback
		AuroManager.getInstance().onCreateViewFragment(this);

		View v = inflater.inflate(R.layout.fragment_userselection, container, false);
		rootView = v;
		activity = getActivity();
		presenter = new PatientTokenHandler(activity);
		this.container = container;

		button = (TextView) v.findViewById(R.id.select_user_button);
		modifyButton = (TextView) v.findViewById(R.id.modify_user_button);
		addButton = (TextView) v.findViewById(R.id.add_user_button);

		// The child fragment manager is used, so each page's getParentFragment returns this
		// fragment.
		mPagerAdapter = new PagerAdapter(getChildFragmentManager(), button);

		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				PatientData user = users.get(mPagerAdapter.selectedPosition);
				// Action 1 leads to identifyPatient in onCheckUserStatusSuccess.
				AuroManager.getInstance().checkUserStatus(1, PatientData.toFieldList(user), user.cipa);
			}
		});

		self = this;

		modifyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				PatientData user = users.get(mPagerAdapter.selectedPosition);
				// Action 0 makes this patient current and requests a token in
				// onCheckUserStatusSuccess.
				AuroManager.getInstance().checkUserStatus(0, PatientData.toFieldList(user), user.cipa);
			}
		});

		addButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				FragmentManager fragmentManager = getParentFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				// Same transaction as the add menu item.
				fragmentTransaction.add(container.getId(), new NewCipFragment());
				fragmentTransaction.addToBackStack("back" + String.valueOf(container.getClass()));
				fragmentTransaction.commit();
			}
		});

		mPager = (ViewPager) v.findViewById(R.id.user_pager);
		mPager.setAdapter(mPagerAdapter);

		pageIndicator = (CirclePageIndicator) v.findViewById(R.id.user_page_indicator);
		pageIndicator.setViewPager(mPager);
		// The indicator becomes the pager's listener and passes page events on to the adapter, so
		// selectedPosition follows swipes.
		pageIndicator.setOnPageChangeListener(mPagerAdapter);

		// The list is loaded, the add screen is opened if no user exists, and the pages are
		// refreshed, in that order.
		synchronized(this)
		{
			users = PatientListHandler.getSavedPatients(activity);
			if (users.isEmpty() || users.size() == 0)
				showNewCipIfNoUsers();
			mPagerAdapter.refreshAdapter();
		}

		return v;
	}

	// Without saved users, the screen to add a new one is opened
	public final void showNewCipIfNoUsers()
	{
		// The emptiness check is repeated here because this method is public and can be called on
		// its own.
		if (users.isEmpty())
		{
			FragmentManager fragmentManager = getParentFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(container.getId(), new NewCipFragment());
			fragmentTransaction.addToBackStack("back" + String.valueOf(container.getClass()));
			fragmentTransaction.commit();
		}
	}

	/**
	 * With no users, the empty label is shown and the select and modify buttons are hidden; the
	 * add button is always left as it is.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		//Register the fragment class to receive the unregister callback
		AuroManager.getInstance().onResumeFragment(this);

		TextView tv = (TextView) rootView.findViewById(R.id.empty);
		if (users.isEmpty())
		{

			tv.setVisibility(View.VISIBLE);
			modifyButton.setVisibility(View.GONE);
			button.setVisibility(View.GONE);
		}
		else
		{

			tv.setVisibility(View.GONE);
			modifyButton.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with the onResumeFragment registration in onResume.
		AuroManager.getInstance().onPauseFragment();
	}

	/**
	 * Handles the reply to request 201. An empty list becomes a failure with message "-3", which
	 * shows a warning with empty text. Otherwise the first patient is saved under its CIPA, any
	 * entry under antiguoCip is dropped, and the patient becomes the current user. A pending
	 * fragment, if set, is shown instead of the appointment picker.
	 */
	@Override
	public void onPatientsLoaded(ArrayList<PatientData> patients)
	{
		DialogUtils.hideLoading();

		if(patients.isEmpty())
			onFailure(201, "-3", "");
		else
		{
			PatientData patient = patients.get(0);
			// A stored value under the patient's previous CIP is removed before the patient is
			// stored under the current one.
			if (null != FragmentUtils.getSharedValue(activity, patient.antiguoCip))
			{
				FragmentUtils.removeSharedValue(activity, patient.antiguoCip);
			}
			// Store the patient under its CIPA
			SharedPreferences.Editor editor = activity.getSharedPreferences("PatientPrefs", Context.MODE_PRIVATE).edit();
			editor.putString(patient.cipa, patient.toJsonString());
			editor.commit();

			AppState state = AppState.Holder.instance;
			state.patient = patients.get(0);

			MainDashboardFragment picker = new MainDashboardFragment();
			// ShowSectionListener is given this fragment, so dashboard choices come back to
			// showSection.
			picker.listener = new ShowSectionListener(UserSelectionFragment.this);

			Fragment fragment = picker;

			Fragment fr = state.pendingFragment;

			if(fr != null)
			{
				fragment = fr;
				state.pendingFragment = null;
			}

			replaceFragment(fragment, container);
		}
	}

	/**
	 * Replaces whatever is in destView's container with fragment and adds a back stack entry named
	 * after destView's class. commit runs the change later, not at once.
	 */
	public final void replaceFragment(Fragment fragment, ViewGroup destView)
	{
		FragmentManager fragmentManager = getParentFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(destView.getId(), fragment);
		fragmentTransaction.addToBackStack("back" + String.valueOf(destView.getClass()));
		fragmentTransaction.commit();
	}

	/**
	 * Sends the saved form fields as &id=value pairs, each value URL-encoded as UTF-8, with
	 * request code 201. onPatientsLoaded or onFailure handle the reply. Offline, the progress
	 * dialog closes and a network error is shown instead. Example: fields a=1 and b="x y" give
	 * "&a=1&b=x+y".
	 */
	public final void identifyPatient(PatientData user)
	{
		if (null == identifier)
		{
			identifier = new PatientListHandler(activity);
		}

		// Loading is shown before the online check; onNoNetwork hides it again.
		DialogUtils.showLoading(activity);

		ArrayList<FormField> formFields = PatientListHandler.getSavedFields(activity);

		String params = "";

		for (FormField field : formFields)
		{
			try
			{
				// UTF-8 is always supported on the Java platform, so the catch only prints a stack
				// trace.
				params += "&" + field.id + "=" + URLEncoder.encode(user.getFieldValue(field.id), "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		if (!identifier.isOnline())
			onNoNetwork();
		else
		{
			identifier.listener = this;
			identifier.requestCode = 201;

			String serverUrl = getString(R.string.health_service_base_url) + "EllaViaMovil.svc/IdentificacionPaciente?Cod_Comunidad=%s%s";

			// The first %s gets the fixed community code, and the second gets params with its
			// leading &. Example: "&a=1" gives ...Cod_Comunidad=SACYL&a=1.
			String url = String.format(serverUrl, "SACYL", params);

			identifier.url = url;

			identifier.executeGet(url);
		}

	}

	@Override
	public void onNoNetwork()
	{
		DialogUtils.hideLoading(); // Close progress dialog
		DialogUtils.showNoNetwork(activity);
	}

	/**
	 * Messages -1 and -2 show the connection error alert; any other message, including the -3 from
	 * an empty list, shows the error text as a warning.
	 */
	@Override
	public void onFailure(int responseCode, String message, String error)
	{
		DialogUtils.hideLoading();

		if(message.equalsIgnoreCase("-1") || message.equalsIgnoreCase("-2"))
			DialogUtils.showAlert(activity, R.string.error, R.string.conectionAppointmentError, null);
		else
			showWarning(error);
	}

	public final void showWarning(String message)
	{
		DialogUtils.showMessage(activity, R.string.warning, message, null);
	}

	/**
	 * pendingNavId chooses the page to open, and the token goes in its t query parameter. The
	 * reset to 0 means the next token from the modify flow opens the contact page.
	 */
	@Override
	public void onTokenLoaded(String token)
	{
		DialogUtils.hideLoading();

		String url;
		if (this.pendingNavId == R.id.nav_medicacion)
		{
			url = "https://covidapps.fenmerio.es/COVI/documentacion-clinica?t=" + token;
			getString(R.string.nav_medicacion);
		}
		else
		{
			url = "https://apps.healthportal.example/COVI/datos-contacto-app?t=" + token;
		}

		this.pendingNavId = 0;

		// ACTION_VIEW with an https Uri lets the system pick an app, usually a browser, to open
		// the page.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Each named request id shows its errorMessage, or the generic connection error when that is
	 * null; no_network_connection shows the network dialog, and any other id is ignored.
	 */
	@Override
	public void onResponseError(String requestId, String action, String errorMessage)
	{
		if("no_network_connection".equals(requestId))
		{
			DialogUtils.showNoNetwork(activity);
		}
		else if("unregister_user".equals(requestId))
		{
			if(errorMessage != null)
				DialogUtils.showMessage(activity, R.string.warning, errorMessage, null);
			else
				showWarning(getString(R.string.conectionAppointmentError));
		}
		else if("check_user_status".equals(requestId))
		{
			if(errorMessage != null)
				DialogUtils.showMessage(activity, R.string.warning, errorMessage, null);
			else
				showWarning(getString(R.string.conectionAppointmentError));
		}
		else if("flow_2fa_validate_trigger_challenge".equals(requestId))
		{

			if(errorMessage != null)
				DialogUtils.showMessage(activity, R.string.warning, errorMessage, null);
			else
				showWarning(getString(R.string.conectionAppointmentError));
		}
		else if("flow_2fa_validate_otp".equals(requestId))
		{

			if(errorMessage != null)
				DialogUtils.showMessage(activity, R.string.warning, errorMessage, null);
			else
				showWarning(getString(R.string.conectionAppointmentError));
		}
		else if("flow_2fa_validate_check".equals(requestId))
		{

			if(errorMessage != null)
				DialogUtils.showMessage(activity, R.string.warning, errorMessage, null);
			else
				showWarning(getString(R.string.conectionAppointmentError));
		}
	}

	/**
	 * The user removed is found by state.selectedIndex in a freshly loaded list, not by the cipa
	 * argument. Stored values under antiguoCip and cipa are removed, and the current patient is
	 * cleared.
	 */
	@Override
	public void onUnregisterUserSuccess(String cipa)
	{
		// Remove the selected user and its stored values
		AppState state = AppState.Holder.instance;
		PatientData user;
		int index = state.selectedIndex;
		users = PatientListHandler.getSavedPatients(activity);
		user = users.get(index);

		if (null != FragmentUtils.getSharedValue(activity, user.antiguoCip))
		{
			FragmentUtils.removeSharedValue(activity, user.antiguoCip);
		}
		if (null != FragmentUtils.getSharedValue(activity, user.cipa))
		{
			FragmentUtils.removeSharedValue(activity, user.cipa);
		}
		state.patient = null;
		users.remove(index); // Remove the user
		mPagerAdapter.refreshAdapter(); // Update the page adapter

		// Check if the users list is empty
		if(users.size() == 0)
			menu.getItem(1).setVisible(false);

		// A new UserSelectionFragment replaces this one and reloads the list from storage.
		showSection(R.id.nav_usuarios);
	}


	/**
	 * Action 0 comes from the modify button; action 1 comes from select or a page tap. Unless the
	 * check cancels the flow, action 0 makes this patient current and requests a token, and action 1
	 * identifies the patient. A message, if given, is shown first and the step runs from the
	 * dialog's runnable. A cancelled flow gets no further step.
	 */
	@Override
	public void onCheckUserStatusSuccess(int action, String afterRegisterMessage, String username, boolean cancel)
	{
		if(action == 0)
		{
			if(afterRegisterMessage != null)
			{
				DialogUtils.showMessage(activity, R.string.warning, afterRegisterMessage, new Runnable()
				{
					@Override
					public void run()
					{
						if(!cancel)
						{
							// The index is read when the dialog's runnable runs, so it follows the
							// page selected at that moment.
							PatientData user = users.get(mPagerAdapter.selectedPosition);
							// Go to the next screen
							button.setEnabled(false);
							AppState.Holder.instance.patient = user;
							// The stored userCipa value is cleared when a new current patient is
							// set.
							FragmentUtils.removeSharedValue(getActivity(), "userCipa");

							DialogUtils.showLoading(activity);
							presenter.requestToken(self);
						}
					}
				});
			}
			else if(!cancel)
			{
				PatientData user = users.get(mPagerAdapter.selectedPosition);
				// Go to the next screen
				button.setEnabled(false);

				AppState.Holder.instance.patient = user;
				FragmentUtils.removeSharedValue(getActivity(), "userCipa");

				DialogUtils.showLoading(activity);
				presenter.requestToken(self);
			}

		}
		else if(action == 1)
		{
			if(afterRegisterMessage != null)
			{
				DialogUtils.showMessage(activity, R.string.warning, afterRegisterMessage, new Runnable()
				{
					@Override
					public void run()
					{
						if(!cancel)
						{
							PatientData user = users.get(mPagerAdapter.selectedPosition);
							identifyPatient(user);
						}

					}
				});
			}
			else if(!cancel)
			{
				// Same step as the runnable above, run at once because there is no message to
				// show.
				PatientData user = users.get(mPagerAdapter.selectedPosition);
				identifyPatient(user);
			}
		}

	}

	@Override
	public void onGetTokenSuccess(boolean approved, String token, String serviceUUID, String scope, String type, String username)
	{
		String message;
		// Shows "aprobado" or "denegado" according to approved.
		if(approved)
			message = "aprobado";
		else
			message = "denegado";
		// The dialog has no follow-up runnable, so nothing runs after it is dismissed.
		DialogUtils.showMessage(activity, R.string.warning, message, null);
	}


}
