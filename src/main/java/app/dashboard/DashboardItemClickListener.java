/*
 * Handles taps on the campaigns grid by writing state into the DashboardFragment it was given. It
 * stores the tapped position, sets the appointment type in the shared app state for some
 * positions, and for every tile but the first starts the token request whose answer reaches
 * DashboardFragment.onTokenLoaded.
 */
package app.dashboard;

import android.view.View;
import android.widget.AdapterView;

import com.ellavia.R;

import app.appointment.AppointmentSelectorPagerFragment;
import common.AppState;
import common.DialogUtils;

/**
 * Escucha los eventos de selección de una entrada del grid del dashboard
 *
 */
public final class DashboardItemClickListener implements AdapterView.OnItemClickListener {

    public final DashboardFragment dashboard;

    public DashboardItemClickListener(DashboardFragment dashboard){
        this.dashboard = dashboard;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        DialogUtils.showLoading(dashboard.activity);

        // Set before the request so that onTokenLoaded maps the answer to the right service.
        dashboard.selectedIndex = position;

        // The fixed tile opens the appointment selector directly and needs no token.
        if(position == 0) {
            dashboard.showFragment(new AppointmentSelectorPagerFragment(), dashboard.container);

        }else if(position == 1){
            // Positions 1, 3 and 4 set selectedType to empty, GR or CO; any other position leaves
            // it unchanged.
            AppState.Holder.instance.selectedType = "";
        }else if(position == 3){
            AppState.Holder.instance.selectedType = "GR";
        }else if(position == 4){
            AppState.Holder.instance.selectedType = "CO";
        }

        if(dashboard.selectedIndex != 0) {
            dashboard.requestTask.listener = dashboard;
            dashboard.requestTask.requestCode = 701;
            String url = dashboard.getString(R.string.health_service_base_url) + "autocita/sacylconecta/ticket";
            dashboard.requestTask.url = url;
            dashboard.requestTask.executeGet(url);
        }
    }
}
