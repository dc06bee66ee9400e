/*
 * Hosts the appointment request screen: a tabbed pager whose pages depend on the current patient
 * from the shared AppState, with a header showing the patient's name and a button to switch user.
 * The adapter adds a professional tab when previaCenter is "0" and an administrative tab when
 * admCenter is "S". onStart then stops mutualist, DTC and no-tab patients with an alert whose
 * action restarts DrawerActivity. Back presses replace the screen with the appointment list. As a
 * token callback it opens a web page chosen by pendingNavId, and as a failure callback it turns
 * error and HTTP codes into dialogs, one of which switches to the second tab.
 */
package app.appointment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ellavia.R;
import com.ellavia.activities.DrawerActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import api.PatientTokenHandler;
import common.AppState;
import common.DialogUtils;
import app.dashboard.ListAppointmentsFragment;
import app.dashboard.UserSelectionFragment;
import app.health.model.PatientData;

public class AppointmentSelectorPagerFragment extends Fragment implements ViewPager.OnPageChangeListener, PatientTokenHandler.PatientTokenCallback {
    /**
     * Page selected once the pager is built; set by the constructors, 0 by default.
     */
    public int initialPage;
    public Context context;
    /**
     * Parent container from onCreateView; replaceFragment targets its id, so the user button and
     * the back press swap out this whole screen.
     */
    public ViewGroup container;
    public View rootView;
    /**
     * Kept as a field so TabSwitchRunnable can change the page after a failure notice.
     */
    public ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with onCreateOptionsMenu clearing the menu, this hides the host activity's menu
        // items while the screen is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        rootView = inflater.inflate(R.layout.activity_appointmentselectorpager, container, false);
        this.container = container;

        // The header, the adapter and onStart all read the patient from this shared singleton
        // rather than from fragment arguments.
        AppState appState = AppState.Holder.instance;
        // With no patient this screen is popped and shown bare; the pop is queued, as a back
        // pressed while the fragment manager runs this transaction throws.
        if (appState.patient == null) {
            getParentFragmentManager().popBackStack();
            return rootView;
        }

        TextView userName = (TextView) rootView.findViewById(R.id.nameUserSolicitudAppoiments);
        ImageButton btnUser = (ImageButton) rootView.findViewById(R.id.btnUserSolicitudAppoiments);
        PatientData patient = appState.patient;

        String nombreCompleto = patient != null ? patient.getFullName() : getString(R.string.user_not_connected);
        userName.setText(nombreCompleto);

        btnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSelectionFragment userSelectorFragment = new UserSelectionFragment();
                replaceFragment(userSelectorFragment, AppointmentSelectorPagerFragment.this.container);
            }
        });

        viewPager = (ViewPager) rootView.findViewById(R.id.appoimnetViewPager);
        // The adapter reads the patient in its constructor, so it must be built after the null
        // check above; the child fragment manager keeps the page fragments nested inside this one.
        viewPager.setAdapter(new AppointmentPagerAdapter(getChildFragmentManager()));
        // Register this fragment as a page change listener
        viewPager.addOnPageChangeListener(this);
        // initialPage is a position in the built page list, so 1 is the administrative tab only
        // when both tabs exist.
        viewPager.setCurrentItem(initialPage);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.appoimnetTabLayout);
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        rootView.findViewById(R.id.appointment_selector_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back dispatcher, so the callback below handles it
                // while this view is alive.
                getActivity().onBackPressed();
            }
        });

        // Enabled from the start, so every back press while this view exists opens the appointment
        // list instead of popping the back stack.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ListAppointmentsFragment listAppointmentsFragment = new ListAppointmentsFragment();
                replaceFragment(listAppointmentsFragment, container);
            }
        };

        // Binding the callback to the view lifecycle owner removes it when the view is destroyed,
        // so it stops intercepting back once the screen is replaced.
        requireActivity().getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), callback);

        return rootView;
    }

    /**
     * Swaps the fragment in container for navigateFragment through the parent manager and records
     * the swap on the back stack, named "back" plus the container's class, so popping returns
     * here.
     */
    public final void replaceFragment(Fragment navigateFragment, ViewGroup container) {
        FragmentManager fragmentManager = this.getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(container.getId(), navigateFragment);
        fragmentTransaction.addToBackStack("back" + String.valueOf(container.getClass()));
        fragmentTransaction.commit();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Re-reads the patient on each resume so the header follows a patient chosen on the user
        // selection screen; the fallback string covers a null patient.
        TextView userName = (TextView) rootView.findViewById(R.id.nameUserSolicitudAppoiments);
        AppState appState = AppState.Holder.instance;
        PatientData patient = appState.patient;
        String nombreCompleto = patient != null ? patient.getFullName() : getString(R.string.user_not_connected);
        userName.setText(nombreCompleto);
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onStart() {
        super.onStart();

        AppState appState = AppState.Holder.instance;
        PatientData patient = appState.patient;
        // With no patient the screen is leaving (onCreateView).
        if (patient == null) return;

        // True when the patient fits neither tab: previaCenter not "0" drops the professional tab
        // and admCenter not "S" drops the administrative one, leaving the pager empty.
        boolean pacienteEnUnCMA = patient.previaCenter.compareToIgnoreCase("0") != 0 &&
                                  patient.admCenter.compareToIgnoreCase("S") != 0;

        // The non-short-circuit | evaluates all three tests, so isMutualist and patientType must
        // be non-null even when an earlier test already matched.
        if (patient.isMutualist.compareToIgnoreCase("S") == 0 | pacienteEnUnCMA | patient.patientType.equalsIgnoreCase("DTC")) {
            int errorMensaje; // Referencia a la cadena de error
            Runnable errorAction;
            // The order decides the message when several tests match: mutualist first, then DTC,
            // then the no-tab case, so a mutualist DTC patient gets the mutualist message. All
            // three actions finish the activity and open DrawerActivity with navigate "default".
            if (patient.isMutualist.compareToIgnoreCase("S") == 0) {
                errorMensaje = R.string.mutualistas;
                errorAction = new Runnable() {
                    @Override
                    public void run() {
                        AppointmentSelectorPagerFragment.this.getActivity().finish();
                        Intent intent = new Intent(context, DrawerActivity.class);
                        intent.putExtra("navigate", "default");
                        startActivity(intent);
                    }
                };
            } else if (patient.patientType.equalsIgnoreCase("DTC")) {
                errorMensaje = R.string.pacientesDTC;
                errorAction = new Runnable() {
                    @Override
                    public void run() {
                        AppointmentSelectorPagerFragment.this.getActivity().finish();
                        Intent intent = new Intent(context, DrawerActivity.class);
                        intent.putExtra("navigate", "default");
                        startActivity(intent);
                    }
                };
            } else {
                errorMensaje = R.string.notEnabledError;
                errorAction = new Runnable() {
                    @Override
                    public void run() {
                        AppointmentSelectorPagerFragment.this.getActivity().finish();
                        Intent intent = new Intent(context, DrawerActivity.class);
                        intent.putExtra("navigate", "default");
                        startActivity(intent);
                    }
                };
            }

            DialogUtils.showAlert(context, R.string.error, errorMensaje, errorAction);
        }
    }

    @Override
    public final void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public final void onPageScrollStateChanged(int i) {

    }

    @Override
    public final void onPageSelected(int i) {

    }

    @Override
    public final void onNoNetwork() {
        // Hides any spinner left from the token request before the no-network notice.
        DialogUtils.hideLoading();
        DialogUtils.showNoNetwork(context);
    }

    @Override
    public final void onFailure(int httpError, String errorCode, String errorMessage) {
        DialogUtils.hideLoading();

        // Codes "-1" and "-2" get the generic connection error; any other code is matched first on
        // errorCode and then on httpError. errorCode must be non-null.
        if (!errorCode.equalsIgnoreCase("-1") && !errorCode.equalsIgnoreCase("-2")) {
            if (errorCode.equalsIgnoreCase("7")) {
                // Code 7 shows the server's text and then moves to the second tab through
                // TabSwitchRunnable.
                DialogUtils.showNotice(context, errorMessage, new TabSwitchRunnable(this));
            } else if (errorCode.equalsIgnoreCase("17")) {
                DialogUtils.showMessage(context, R.string.error, errorMessage, null);
            } else if (httpError == 305) {
                DialogUtils.showAlert(context, R.string.error, R.string.bookErrorMessage, null);
            } else if (httpError == 501) {
                // This message appears only for patients with the professional tab, previaCenter
                // "0"; other 501 failures and unmatched codes only hide the spinner, e.g.
                // errorCode "3" with httpError 404 shows no dialog.
                if (AppState.Holder.instance.patient.previaCenter.compareToIgnoreCase("0") == 0)
                    DialogUtils.showAlert(context, R.string.error, R.string.professionalsErrorMessage, null);
            }
        } else {
            DialogUtils.showAlert(context, R.string.error, R.string.conectionAppointmentError, null);
        }
    }

    /**
     * Supplies the pager's pages and, passed as this to each page fragment, acts as their
     * Navigator or Callback.
     */
    public final class AppointmentPagerAdapter extends FragmentPagerAdapter implements AppointmentSelectorFragment.Navigator,
                                                                       AdministrativeAppointmentFragment.Callback {
        /**
         * Pair entries of page fragment and title, in tab order: professional first,
         * administrative second. There can be zero, one or two entries.
         */
        public ArrayList<Pair<Fragment, String>> pages = new ArrayList<>();
        /**
         * Cached from pages at construction; pages added later are not counted.
         */
        public int pageCount;
        public final AppointmentSelectorPagerFragment owner = AppointmentSelectorPagerFragment.this;

        public AppointmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            PatientData patient = AppState.Holder.instance.patient;
            // A patient matching both tests gets two tabs, professional then administrative; the
            // patient must be non-null here.
            if (patient.previaCenter.compareToIgnoreCase("0") == 0)
                pages.add(new Pair<>(new AppointmentSelectorFragment(this), "Profesional Sanitario"));
            if (patient.admCenter.compareToIgnoreCase("S") == 0) {
                pages.add(new Pair<>(new AdministrativeAppointmentFragment(this), AppointmentSelectorPagerFragment.this.getString(R.string.requestAdministrativeAppointment)));
            }

            this.pageCount = pages.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Returns the title at position, or "" when position is outside 0 to pageCount-1.
            for (int i = 0; i < pageCount; i++) {
                if (position == i)
                    return pages.get(i).second;
            }

            return "";
        }

        @Override
        public final int getCount() {
            return pageCount;
        }

        @Override
        public final Fragment getItem(int position) {
            // Unlike getPageTitle, an out-of-range position throws from ArrayList.get.
            return pages.get(position).first;
        }
    }

    @Override
    public final void onTokenLoaded(String token) {
        DialogUtils.hideLoading();

        Uri uri;
        // pendingNavId picks the page: nav_medicacion opens the clinical documents page, any other
        // value the contact data page; the token goes in the t query parameter.
        if (pendingNavId == R.id.nav_medicacion) {
            uri = Uri.parse("https://covidapps.fenmerio.es/COVI/documentacion-clinica?t=" + token);
        } else {
            uri = Uri.parse("https://covidapps.fenmerio.es/COVI/datos-contacto-app?t=" + token);
        }

        // Cleared before leaving so a later token does not reuse the old choice.
        pendingNavId = 0;
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public int pendingNavId;
    public static final int DEFAULT_PAGE = 0;

    /**
     * The system uses this no-arg constructor when it recreates the fragment, so a restored screen
     * starts on page 0.
     */
    public AppointmentSelectorPagerFragment() {
        this.initialPage = DEFAULT_PAGE; // Default
    }

    /**
     * Opens on the given page; onCreateView shows which positions exist.
     */
    public AppointmentSelectorPagerFragment(int initialPage) {
        this.initialPage = initialPage; // Con valor dado
    }
}
