/*
 * Shows a grid of six navigation tiles and passes the resource id of the tapped tile to whichever
 * DashboardEventHandler was registered through setOnItemClick. When the view is first created it
 * also shows a warning dialog that cannot be cancelled, and the AlertMessageHandler callbacks show
 * one such dialog per alert message received. The navItems array is shared by the adapter, which
 * draws the tiles, and the click listener, which looks up the tapped tile by position. Callers
 * should register the handler before the user can tap, because taps with no handler are ignored.
 */
package com.ellavia.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavia.R;
import com.ellavia.common.Utils;
import com.ellavia.datamodel.AlertMessage;
import com.ellavia.handlers.AlertMessageHandler;

import java.util.List;

public class DashboardFragment extends Fragment implements AlertMessageHandler.AlertMessageHandlerListener {


    /**
     * Receives the R.id value of the tapped tile, taken from that tile's NavItem.
     */
    public interface DashboardEventHandler {
        void onItemClicked(Integer itemId);
    }

    private Context ctx;
    private View mRoot;
    private DashboardEventHandler eventHandler;
    AlertMessageHandler mAlertMessageHandler;
    /**
     * The startup warning is shown only while this is true. onCreateView clears it after the first
     * view creation, so rebuilding the view on the same fragment instance does not show the
     * warning again unless setMostrar(true) is called first.
     */
    boolean mostrar = true;

    /**
     * The array order sets the grid order and is also the index the click listener uses, so the
     * adapter and the listener must keep sharing this same array.
     */
    private NavItem[] navItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle  bundle) {

        mRoot = inflater.inflate(R.layout.fragment_dashboard, container, false);
        ctx = getActivity();
        // The handler is given the activity context.
        mAlertMessageHandler = new AlertMessageHandler(ctx);

        if (mostrar){
            showAlertDialog(ctx.getString(R.string.dashboard_alert));
        }
        mostrar = false;

        // Each tile holds an id (what the handler receives), a localized title and a drawable; the
        // position in this array is where the tile appears in the grid.
        navItems = new NavItem[] {
                new NavItem(R.id.nav_cita_previa_primaria, getString(R.string.nav_cita_previa_primaria), R.drawable.ic_primary_appointment),
                new NavItem(R.id.nav_test_codvid19, getString(R.string.nav_test_codvid19), R.drawable.ic_coronavirus_24dp),
                new NavItem(R.id.nav_centros, getString(R.string.nav_centros), R.drawable.ic_hospital),
                new NavItem(R.id.nav_medicacion, getString(R.string.nav_medicacion), R.drawable.ic_pastillas_24dp),
                new NavItem(R.id.nav_pediatria, getString(R.string.nav_pediatria), R.drawable.ic_pediatrics),
                new NavItem(R.id.nav_usuarios, getString(R.string.nav_usuarios), R.drawable.ic_admin_users)
        };

        GridView gridview = (GridView) mRoot.findViewById(R.id.gridview);
        gridview.setAdapter(new NavAdapter(ctx, navItems));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap before setOnItemClick has been called is dropped without effect.
                if (eventHandler != null) {
                    eventHandler.onItemClicked(navItems[position].getId());
                }
            }
        });

        return mRoot;
    }

    class NavAdapter extends BaseAdapter {
        private Context mContext;
        private NavItem[] navItems;

        public NavAdapter(Context c, NavItem[] navItems) {
            mContext = c;
            this.navItems = navItems;
        }

        public int getCount() {
            return navItems.length;
        }

        public NavItem getItem(int position) {
            return navItems[position];
        }

        /**
         * Every tile reports id 0, so the click listener identifies tiles by position instead.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A view passed in by the GridView for recycling is reused; a new one is inflated only
            // when there is none.
            if (convertView == null) {
                // getContext() here resolves to the enclosing fragment's context, not mContext.
                LayoutInflater inflater = LayoutInflater.from(getContext());

                // inflate the layout
                convertView = inflater.inflate(R.layout.dashboard_item, null);
            }

            NavItem navItem =  getItem(position);
            if (navItem != null) {
                TextView label = (TextView) convertView.findViewById(R.id.dashboard_item_label);
                ImageView icon = (ImageView) convertView.findViewById(R.id.dasboard_item_icon);

                label.setText(navItem.getTitle());
                icon.setImageResource(navItem.getIcon());
            }

            return convertView;

        }
    }

    /**
     * Pairs a navigation id with its display title and icon resource for one tile.
     */
    class NavItem {
        private Integer id;
        private String title;
        private Integer icon;

        NavItem(Integer id, String title, Integer icon) {
            this.id = id;
            this.title = title;
            this.icon = icon;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Integer getIcon() {
            return icon;
        }

        public void setIcon(Integer icon) {
            this.icon = icon;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu would not run, and the activity's menu items would
        // stay visible over the dashboard.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Clean up not necessary menu icon
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /***
     * Registra el manejador que recibe el id del elemento pulsado
     */
    public void setOnItemClick(DashboardEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }


    @Override
    public void onReceiveMessages(List<AlertMessage> messages) {
        // Each message opens its own dialog, so several messages produce stacked dialogs that the
        // user must dismiss one by one.
        for(AlertMessage message: messages) {
            showAlertDialog(message.getMessage());
        }
    }


    @Override
    public void didFail(final int error,final String message) {

        // A failure only removes the loading indicator; the user is not told about the error.
        Utils.hideLoading();
    }

    @Override
    public void noInternetConnection() {
        Utils.hideLoading();
        Utils.showNetworkErrorAlert(ctx);
    }


    public void showAlertDialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // The title is rendered red through HTML markup. Because the dialog is not cancelable,
        // back presses and outside taps do not close it, and only the button dismisses it.
        builder.setTitle(Html.fromHtml("<font color='#FF0000'>AVISO</font>"))
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }});
        AlertDialog alert = builder.create();
        alert.show();
    }

    public boolean isMostrar() {
        return mostrar;
    }

    public void setMostrar(boolean mostrar) {
        this.mostrar = mostrar;
    }
}
