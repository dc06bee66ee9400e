package donation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.activity.g_2;
import androidx.activity.i_2;
import androidx.fragment.app.n_2;
import androidx.fragment.app.q_2;
import androidx.fragment.app.y_2;

import com.ellavia.R;

import app.health.model.StringPair;

import adapters.AppointmentsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BloodHistoryFragment extends n_2 {

    // UI
    public View root;
    public List<StringPair> items;
    public AppointmentsAdapter adapter;
    public ExpandableListView listView;
    public TextView emptyView;
    public ArrayList groupTitles;
    public HashMap<String, List<?>> childItems;
    public q_2 activity;

    /**
     * Keeps the list reference without copying it. The list must not be null, since Y calls size()
     * on it.
     */
    public BloodHistoryFragment(List<StringPair> history) {
        this.items = history;
    }

    @Override
    public View Y(LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             Bundle bundle) {
        this.root = layoutInflater.inflate(R.layout.fragment_dona_sangre_historico,
                viewGroup, false);
        this.activity = this.E();

        // Listeners
        root.findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                E().onBackPressed();
            }
        });

        // Definir grupos
        groupTitles = new ArrayList<>();
        childItems = new HashMap<String, List<?>>();
        String title = R(R.string.dona_sangre_historico);
        groupTitles.add(title);

        // Asignar objetos
        emptyView = root.findViewById(R.id.empty);
        listView = (ExpandableListView) root.findViewById(R.id.dona_historico_list);

        adapter = new AppointmentsAdapter(activity, groupTitles, childItems);
        // The only group is keyed by the localized title, and its children are the history items.
        childItems.put((String) groupTitles.get(0), items);

        listView.setAdapter(adapter);

        // An empty history shows the empty view instead of the list. Group 0 is expanded only when
        // there are entries.
        if (items.size()>0){
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.expandGroup(0);
        }else{
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        g_2 callback =
                new g_2(true) {
                    @Override
                    public void a() {
                        // A new BloodDonationFragment is built, so its Y queries the service again
                        // rather than reusing the earlier screen.
                        n_2 fragment = new BloodDonationFragment();

                        y_2 fragmentManager = BloodHistoryFragment.this.u;
                        androidx.fragment.app.a_2 transaction = i_2.c(fragmentManager, fragmentManager);
                        transaction.e(viewGroup.getId(), fragment);
                        // The name is "back" followed by the container's class.
                        transaction.c("back" + viewGroup.getClass());
                        transaction.g();
                    }
                };
        this.p0().i.a(this.S(), callback);

        return root;
    }


    @Override
    public void W(Bundle bundle) {
        super.W(bundle);
        v0(true);
    }
}
