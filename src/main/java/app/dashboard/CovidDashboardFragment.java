/*
 * Shows a grid of COVID-related tiles and routes each tap either to an in-app web page or to a
 * token request whose answer decides where the user goes next. Before a request starts, the click
 * handler records the waiting action in pendingAction, and onTokenLoaded reads that field to
 * choose the destination. The token, failure and no-network callbacks below all hide the loading
 * dialog that was shown before the request. Back navigation, from the system button or the
 * on-screen arrow, replaces this screen with the home fragment kept in the shared app state.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ellavia.R;

import java.util.ArrayList;
import java.util.List;

import api.AutoAppointmentTokenHandler;
import api.PatientTokenHandler;
import common.AppState;
import common.DialogUtils;

public class CovidDashboardFragment extends Fragment implements AutoAppointmentTokenHandler.AutoTokenCallback, PatientTokenHandler.PatientTokenCallback {
    public static final int defaultIndex = 0;
    public AutoAppointmentTokenHandler requestTask;
    public PatientTokenHandler certificateRequest;
    /**
     * Holds the id of the tile whose token request is in flight. onTokenLoaded branches on it, so
     * it must be set before the request starts.
     */
    public int pendingAction;
    public View rootView;
    /**
     * The parent view group given to onCreateView. Its id is the slot that showFragment replaces.
     */
    public ViewGroup container;
    public FragmentActivity activity;

    /**
     * One grid tile. id is the value the click handler switches on, label is the shown text and
     * iconRes is a drawable resource id.
     */
    public final class CovidItem{
        public String label;
        public Integer id;
        public Integer iconRes;

        public CovidItem(Integer id, String label, Integer iconRes){
            this.id = id;
            this.label = label;
            this.iconRes = iconRes;
        }
    }

    /**
     * Grid positions map directly to list indices and every item reports id 0, so clicks are
     * resolved through the list at the tapped position.
     */
    public final class CovidItemAdapter extends BaseAdapter {

        public List<CovidItem> items;

        public CovidItemAdapter(ArrayList items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            if (view == null)     // if it's not recycled, inflate a new item view
                view = LayoutInflater.from(requireContext()).inflate(R.layout.dashboard_item, null);

            CovidItem item = items.get(index );

            if(item != null){
                TextView label = view.findViewById(R.id.dashboard_item_label);
                ImageView icon = view.findViewById(R.id.dasboard_item_icon);

                label.setText(item.label);
                // iconRes is unboxed to int here, so every tile needs a non-null icon.
                icon.setImageResource(item.iconRes);
            }
            return view;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.covid_dashboard, container, false);

        // Records this fragment as the current one in the process-wide AppState instance.
        AppState.Holder.instance.currentFragment = this;

        activity = getActivity();
        this.container = container;

        // Both handlers are created once per view and reused for every tap. The click handler
        // reassigns their listener and request fields each time.
        requestTask = new AutoAppointmentTokenHandler(activity);
        certificateRequest = new PatientTokenHandler(activity);

        // Hides the soft keyboard if a view of the host activity still holds focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The switch below reads each tile's id rather than its position, so tiles can be
        // reordered here without touching the handler.
        ArrayList menuItems = new ArrayList();
        menuItems.add(new CovidItem(1, this.getString(R.string.nav_covid_calendar), R.drawable.ic_calendario_vacunacion_24dp));
        menuItems.add(new CovidItem(2, this.getString(R.string.nav_test_codvid19), R.drawable.ic_coronavirus_24dp));
        menuItems.add(new CovidItem(6, this.getString(R.string.nav_covid_ue), R.drawable.ic_certificado_covid));

        GridView gridView = rootView.findViewById(R.id.gridview);
        gridView.setAdapter(new CovidItemAdapter(menuItems));
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Example: tapping position 2 reads the item with id 6 and starts the certificate
                // token request.
                switch (((CovidItem) menuItems.get(position)).id){
                    case 1:
                        showFragment(new WebViewFragment(getString(R.string.nav_covid_calendar), "https://www.fenmerio.es/es/covid-19-poblacion/vacunacion-covid"), container);
                        break;
                    case 2:
                        showFragment(new WebViewFragment(getString(R.string.nav_test_codvid19), "https://www.fenmerio.es/es/test-covid-19"), container);
                        break;
                    case 3:
                        showFragment(new WebViewFragment(getString(R.string.nav_covid_info), "https://www.fenmerio.es/es/covid-19-poblacion/informacion-complementaria"), container);
                        break;
                    case 4:
                        showFragment(new AutoTestFragment(), CovidDashboardFragment.this.container);
                        break;
                    case 5:
                        DialogUtils.showLoading(activity);

                        pendingAction = 5;
                        AppState.Holder.instance.selectedType = "";

                        requestTask.listener = CovidDashboardFragment.this;
                        requestTask.requestCode = 701;
                        String url = getString(R.string.health_service_base_url) + "autocita/sacylconecta/ticket";
                        requestTask.url = url;
                        requestTask.executeGet(url);
                        break;
                    case 6:
                        // The loading dialog stays up until one of the callbacks below hides it.
                        DialogUtils.showLoading(activity);
                        // Set before requestToken so that onTokenLoaded opens the certificate page
                        // once the token arrives.
                        pendingAction = 6;
                        certificateRequest.requestToken(CovidDashboardFragment.this);
                        break;
                }

            }
        });

        final View backBtn = rootView.findViewById(R.id.back_img);
        // The arrow calls the activity's back handling, which reaches the dispatcher callback
        // registered below, so both paths lead home.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Enabled from the start, so while this view exists a back press never pops the stack
        // here; it always swaps in the home fragment.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                showFragment(AppState.Holder.instance.homeFragment, container);
            }
        };

        // Registering with the view lifecycle owner removes the callback when this view is
        // destroyed.
        this.requireActivity()
                .getOnBackPressedDispatcher()
                .addCallback(this.getViewLifecycleOwner(), callback);

        return rootView;
    }

    /**
     * Replaces the fragment in the given container and adds the change to the back stack under a
     * name built from the container's class. Uses the parent fragment manager, so this fragment
     * must be attached when it runs.
     */
    public final void showFragment(Fragment fragment, ViewGroup container){
        FragmentManager fm = this.getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        fragmentTransaction.replace(container.getId(), fragment);
        fragmentTransaction.addToBackStack("back"+container.getClass());
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options menu callbacks are turned on only so that onCreateOptionsMenu can clear the menu
        // while this screen shows.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    /**
     * With 5 the token is appended to the appointment address and opened in a web view. With 6 it
     * is appended as the t parameter and the page is handed to an external browser through
     * ACTION_VIEW. Any other value only hides the dialog.
     */
    @Override
    public void onTokenLoaded(String token) {
        DialogUtils.hideLoading();
        if(pendingAction == 5) {
            showFragment(new WebViewFragment("AUTOCITA", "https://autocita.fenmerio.es/autocita/sacylconecta/auth?token=" + token), container);
        }else if(pendingAction == 6){
            Uri uri = Uri.parse("https://covidapps.fenmerio.es/COVI/certificado-digital-covid-ue?t="+token);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(browserIntent);
        }
    }

    @Override
    public void onFailure(int requestCode, String errorCode, String error) {
        DialogUtils.hideLoading();
        DialogUtils.showMessage(activity, R.string.error, error, null);
    }

    @Override
    public void onNoNetwork() {
        DialogUtils.hideLoading();
        DialogUtils.showNoNetwork(activity);
    }


}
