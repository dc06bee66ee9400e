/*
 * Builds the home screen: a greeting with the signed-in patient's name, a fixed grid of ten tiles
 * and two footer links that open web pages in the browser. It registers itself in the shared app
 * state as both the current and the home fragment, which the other dashboards use for back
 * navigation. A tile tap does not navigate here; it passes the tile's id to the
 * EntrySelectedListener set from outside, if any. When the app state flags pending alerts, one
 * alerts request is sent at view creation, and each returned message is shown in its own
 * non-cancelable dialog.
 */
package app.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ellavia.R;

import java.util.ArrayList;

import api.AlertsRequest;
import common.AppState;
import common.DialogUtils;
import app.health.model.ServiceMessage;

public class MainDashboardFragment extends Fragment implements AlertsRequest.AlertsListener {

    /**
     * Read from the app state once, when this instance is constructed. onCreateView clears it, so
     * a later view of the same instance does not request alerts again.
     */
    public boolean pendingAlarmCheck = AppState.Holder.instance.alertsPending;
    public FragmentActivity activity;
    public View rootView;
    /**
     * Array order is grid order; the click handler indexes it by position.
     */
    public DashboardEntry[] entries;
    /**
     * Set from outside. While it is null, taps on tiles do nothing.
     */
    public EntrySelectedListener listener;

    /**
     * id holds a resource id that is passed unchanged to the listener when the tile is tapped.
     */
    public final class DashboardEntry{
        public String label;
        public Integer iconRes;
        public Integer id;

        public DashboardEntry(Integer id, String label, Integer iconRes){
            this.id = id;
            this.label = label;
            this.iconRes = iconRes;
        }
    }

    public interface EntrySelectedListener {
        void onEntrySelected(Integer id);
    }

    /**
     * Positions map directly to array indices and every item reports id 0.
     */
    public final class DashboardEntryAdapter extends BaseAdapter {

        public DashboardEntry[] entries;

        public DashboardEntryAdapter(DashboardEntry[] entries) {
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.length;
        }

        @Override
        public Object getItem(int position) {
            return entries[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            if (view == null)     // if it's not recycled, inflate a new item view
                view = LayoutInflater.from(requireContext()).inflate(R.layout.dashboard_item, null);

            DashboardEntry item = entries[index];

            if(item != null){
                TextView label = (TextView) view.findViewById(R.id.dashboard_item_label);
                ImageView icon = (ImageView) view.findViewById(R.id.dasboard_item_icon);

                label.setText(item.label);
                // iconRes is unboxed to int, so every entry needs a non-null icon.
                icon.setImageResource(item.iconRes);
            }
            return view;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        AppState appState = AppState.Holder.instance;
        appState.currentFragment = this;
        // Storing this as homeFragment is what lets the other dashboards' back handling return
        // here.
        appState.homeFragment = this;
        activity = getActivity();

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        AlertsRequest aRequest = new AlertsRequest(activity);
        // Offline, onNoNetwork hides the loading dialog and shows the no-network notice instead of
        // sending the request.
        if(pendingAlarmCheck) {
            if (!aRequest.isOnline()) {
                onNoNetwork();
            } else {
                aRequest.listener = this;
                aRequest.requestCode = 307;
                String _url = getString(R.string.health_service_base_url) + "WSAlertasConnecta/GetCitasAlarma";
                aRequest.url = _url;
                aRequest.executeGet(_url);
            }
            appState.alertsPending = false;
        }

        // The flag is cleared whether or not the request was sent, so an offline start does not
        // check again on the next view.
        appState.alertsPending = false;
        pendingAlarmCheck = false;

        //Establecemos el texto de presentación con los nombres del usuario que se ha identificado
        TextView tv = (TextView) rootView.findViewById(R.id.logged_user_dashboard);

        // Falls back to the not-connected text when the app state has no patient.
        tv.setText(appState.patient != null ? appState.patient.getFullName() : this.getString(R.string.user_not_connected_dashboard));

        entries = new DashboardEntry[]{
                new DashboardEntry(R.id.nav_portal_salud, this.getString(R.string.nav_portal_salud), R.drawable.ic_portal_salud),
                new DashboardEntry(R.id.nav_cita_previa_primaria,this.getString(R.string.nav_cita_previa_primaria), R.drawable.ic_primary_appointment),
                new DashboardEntry(R.id.nav_cita_area_administrativa, this.getString(R.string.nav_cita_area_administrativa), R.drawable.ic_admin_area),
                new DashboardEntry(R.id.nav_medicacion, this.getString(R.string.nav_medicacion), R.drawable.ic_doc_clinica_24dp),
                new DashboardEntry(R.id.nav_campaña_gripe, this.getString(R.string.nav_campañas), R.drawable.ic_campanas_24dp),
                new DashboardEntry(R.id.nav_usuarios, this.getString(R.string.nav_usuarios), R.drawable.ic_admin_users),
                new DashboardEntry(R.id.nav_dona, this.getString(R.string.nav_dona), R.drawable.dona_app),
                new DashboardEntry(R.id.nav_dona_sangre, this.getString(R.string.nav_dona_sangre), R.drawable.ic_dona_sangre),
                new DashboardEntry(R.id.nav_test_codvid19, this.getString(R.string.nav_menu_codvid19), R.drawable.ic_coronavirus_24dp),
                new DashboardEntry(R.id.nav_centros, this.getString(R.string.nav_centros), R.drawable.ic_buscar_centros_24dp)
        };

        GridView gridView = (GridView) rootView.findViewById(R.id.gridview);
        gridView.setAdapter(new DashboardEntryAdapter(entries));
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // entries[i] is safe because the adapter exposes exactly the entries array, so i
                // is always a valid index.
                if(listener != null)
                    listener.onEntrySelected(entries[i].id);
            }
        });

        View.OnClickListener accessibilityLnkClk = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.fenmerio.es/es/accesibilidad/");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        };

        View.OnClickListener legalWarningLnkClk = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.fenmerio.es/es/aviso-legal");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        };

        // The row and its text share one handler, so a tap on either opens the same page in an
        // external browser.
        LinearLayout lyLnk = (LinearLayout) rootView.findViewById(R.id.accessibilityStatementLink);
        lyLnk.setOnClickListener(accessibilityLnkClk);
        TextView tv1 = (TextView) rootView.findViewById(R.id.textAccessibilityStatementLink);
        tv1.setOnClickListener(accessibilityLnkClk);

        lyLnk = (LinearLayout) rootView.findViewById(R.id.legalWarningLink);
        lyLnk.setOnClickListener(legalWarningLnkClk);
        tv1 = (TextView) rootView.findViewById(R.id.textLegalWarningLink);
        tv1.setOnClickListener(legalWarningLnkClk);
        
        return rootView;
    }

    /**
     * True while this home screen is what the container shows.
     */
    public boolean isAtRoot() {
        // isVisible is true only while the fragment is added, not hidden and its view is attached
        // and visible.
        return isVisible();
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
    public void onFailure(int requestCode, String errorCode, String error) {
        DialogUtils.hideLoading();
    }

    @Override
    public void onNoNetwork() {
        DialogUtils.hideLoading();
        DialogUtils.showNoNetwork(activity);
    }

    @Override
    public void onAlerts(ArrayList msgs) {
        for(ServiceMessage msg: (ArrayList<ServiceMessage>)msgs){
            String msgText = msg.text;
            SpannableString s = new SpannableString(msgText);
            Linkify.addLinks(s, Linkify.ALL);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Not cancelable, so back presses and outside taps leave it open; only the accept
            // button, through DialogDismissListener, closes it.
            builder.setTitle(Html.fromHtml("<font color='#FF0000'>AVISO</font>"))
                    .setCancelable(false)
                    .setMessage(s)
                    .setPositiveButton("Aceptar", new DialogDismissListener());
            AlertDialog dialog = builder.create();
            dialog.show();

            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
