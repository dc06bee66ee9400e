/*
 * Builds the campaigns grid in two phases. onCreateView adds the fixed tile and starts an alerts
 * request and an apps request; onApps later appends tiles for matching services and only then
 * attaches the adapter and click listener. DashboardItemClickListener stores the tapped position
 * in selectedIndex and, for any tile but the first, asks requestTask for a token. onTokenLoaded
 * then uses selectedIndex to pick the matching service from tileEntries and opens its address with
 * the token appended. The first alert's text fills the message view, and back navigation replaces
 * this screen with the home fragment.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

import api.AlertsRequest;
import api.AppsRequest;
import api.AutoAppointmentTokenHandler;
import common.AppState;
import common.DialogUtils;
import app.health.model.ServiceEntry;
import app.health.model.ServiceMessage;

/**
 * Campaigns dashboard. It shows one fixed tile first, then one tile per active app whose code
 * is 01/1, 01/2 or 01/3. The tiles are added when the apps list arrives.
 */
public class DashboardFragment extends Fragment implements AutoAppointmentTokenHandler.AutoTokenCallback, AppsRequest.AppsListener, AlertsRequest.AlertsListener {

    public static final int defaultIndex = 0;
    public FragmentActivity activity;
    /**
     * DashboardItem tiles in grid order. Index 0 is the fixed appointment tile added in
     * onCreateView; onApps only appends after it.
     */
    public ArrayList menuItems;
    public View rootView;
    /**
     * entries keeps the last apps list received. tileEntries keeps the active entries that got a
     * tile, in the order they arrive. onTokenLoaded reads entry selectedIndex - 1, because grid
     * position 0 is the fixed tile and has no entry here.
     */
    public List<ServiceEntry> entries = new ArrayList<>();
    public ArrayList tileEntries = new ArrayList<>();
    public TextView message;
    /**
     * Shared token handler. DashboardItemClickListener reconfigures and runs it on each tap, and
     * its answer comes back to onTokenLoaded.
     */
    public AutoAppointmentTokenHandler requestTask;
    public ViewGroup container;
    /**
     * Grid position of the last tapped tile, written by the click listener before the token
     * request starts. 0 is the fixed tile.
     */
    public int selectedIndex;

    /**
     * A tile has no id of its own, so tiles are told apart only by their grid position.
     */
    public final class DashboardItem{
        public String label;
        public Integer iconRes;

        public DashboardItem(String label, Integer iconRes){
            this.label = label;
            this.iconRes = iconRes;
        }
    }

    /**
     * Positions map directly to menuItems indices and every item reports id 0.
     */
    public final class DashboardAdapter extends BaseAdapter{

        public List<DashboardItem> items;

        public DashboardAdapter(ArrayList items) {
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

            DashboardItem item = items.get(index );

            if(item != null){
                TextView label = view.findViewById(R.id.dashboard_item_label);
                ImageView icon = view.findViewById(R.id.dasboard_item_icon);

                label.setText(item.label);
                // iconRes is unboxed to int, so it must not be null.
                icon.setImageResource(item.iconRes);
            }
            return view;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.campanas_dashboard, container, false);

        AppState.Holder.instance.currentFragment = this;

        activity = getActivity();
        this.container = container;

        // Created here, before the grid can be tapped, because the click listener is attached only
        // in onApps.
        requestTask = new AutoAppointmentTokenHandler(activity);

        message = rootView.findViewById(R.id.message);

        // Offline, onNoNetwork is called right away and hides this dialog without sending the
        // request.
        DialogUtils.showLoading(requireContext());
        AlertsRequest aRequest = new AlertsRequest(requireContext());
        if(aRequest.isOnline()){
            aRequest.listener = this;
            // The two requests use request codes 307 (alerts) and 312 (apps). The failure
            // callbacks here ignore the code and only hide the dialog.
            aRequest.requestCode = 307;
            String _url = getString(R.string.health_service_base_url) + "WSAlertasConnecta/GetMensajes?tipoMensaje=CV";
            aRequest.url = _url;
            aRequest.executeGet(_url);
        } else {
            onNoNetwork();
        }

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // A new list is made on each view creation, so the fixed tile is at index 0 and app tiles
        // start at 1. The selectedIndex - 1 lookup in onTokenLoaded relies on this.
        menuItems = new ArrayList();
        menuItems.add(new DashboardItem("CITA PREVIA COVID/GRIPE", R.drawable.ic_primary_appointment));

        DialogUtils.showLoading(activity);
        AppsRequest request = new AppsRequest(activity);
        if(request.isOnline()){
            request.listener = this;
            request.requestCode = 312;

            String url = String.format(getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultaApps");
            request.url = url;
            request.executeGet(url);
        } else {
            onNoNetwork();
        }

        final View backBtn = rootView.findViewById(R.id.back_img);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Enabled from the start and tied to the view lifecycle, so while this view exists back
        // always shows the home fragment.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                showFragment(AppState.Holder.instance.homeFragment, container);
            }
        };
        this.requireActivity()
                .getOnBackPressedDispatcher()
                .addCallback(this.getViewLifecycleOwner(), callback);
        return rootView;
    }

    /**
     * The replace is not added to the back stack, so popping the stack does not bring this screen
     * back.
     */
    public final void showFragment(Fragment fragment, ViewGroup container){
        FragmentManager fm = this.getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(container.getId(), fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options callbacks are turned on only so that onCreateOptionsMenu can clear the menu.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public void onTokenLoaded(String token) {
        DialogUtils.hideLoading();

        if(((ServiceEntry) tileEntries.get(selectedIndex -1)).url != null && !((ServiceEntry) tileEntries.get(selectedIndex -1)).url.isEmpty()) {
            showFragment(new WebViewFragment(((ServiceEntry) tileEntries.get(selectedIndex - 1)).name, ((ServiceEntry) tileEntries.get(selectedIndex - 1)).url + token), container);
        }
        AppState.Holder.instance.selectedType = "";
    }

    @Override
    public void onApps(ArrayList apps) {
        DialogUtils.hideLoading();

        // tileEntries and menuItems are not cleared here, so a second delivery would add
        // duplicate tiles.
        entries = apps;

        // Example: active codes 01/2, 01/9 and 01/1 plus an inactive 01/3 give tiles [fixed, 01/2,
        // 01/1] and tileEntries [01/2, 01/1]; 01/9 is added and then removed. Every code must be
        // non-null for startsWith.
        for(int i = 0; i < apps.size(); i++){
            // Only active entries with a "01" prefix count. Codes 01/1, 01/2 and 01/3 each get
            // their own icon; other "01" codes get no tile.
            if(entries.get(i).code.startsWith("01") && entries.get(i).active){
                tileEntries.add(entries.get(i));
                switch (entries.get(i).code){
                    case "01/1":
                        menuItems.add(new DashboardItem(entries.get(i).name, R.drawable.ic_autocita_24dp));
                        break;
                    case "01/2":
                        menuItems.add(new DashboardItem(entries.get(i).name, R.drawable.ic_gripe_69_24dp));
                        break;
                    case "01/3":
                        menuItems.add(new DashboardItem(entries.get(i).name, R.drawable.ic_gripe_70_24dp));
                        break;
                    default:
                        // No tile for other codes, so no entry either: entries match tiles 1, 2, ...
                        tileEntries.remove(tileEntries.size() - 1);
                }
            }
        }

        // A new adapter is set on each call. Until the first call the grid has no adapter or
        // listener, so it shows nothing and cannot be tapped.
        GridView gridView = rootView.findViewById(R.id.gridview);
        gridView.setAdapter(new DashboardAdapter(menuItems));
        gridView.setOnItemClickListener(new DashboardItemClickListener(this));
    }

    /**
     * Failures of either request only hide the loading dialog. No message is shown and the grid
     * keeps its state.
     */
    @Override
    public void onFailure(int requestCode, String errorCode, String error) {
        DialogUtils.hideLoading();
    }

    @Override
    public void onNoNetwork() {
        DialogUtils.hideLoading();
    }


    @Override
    public void onAlerts(ArrayList alertas) {
        DialogUtils.hideLoading();
        // Only the first alert message is shown; with none the message is left as it is.
        if (alertas.isEmpty())
            return;
        // Assumes the list holds ServiceMessage objects; only the text is used.
        ServiceMessage msg = (ServiceMessage) alertas.get(0);
        message.setText(msg.text);
    }
}
