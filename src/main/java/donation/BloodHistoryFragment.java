/*
 * Lists a patient's past blood donations in an expandable list with a single group, and shows an
 * empty message instead when there are none. The list is the one handed in by
 * BloodDonationFragment and is not copied. Back press replaces this screen with a fresh
 * BloodDonationFragment in the same container and records the step on the back stack.
 */
package donation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ellavia.R;

import app.health.model.DonationRecord;

import app.adapter.AppointmentsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BloodHistoryFragment extends Fragment {

    // UI
    public View root;
    public List<DonationRecord> items;
    public AppointmentsAdapter adapter;
    public ExpandableListView listView;
    public TextView emptyView;
    public ArrayList groupTitles;
    /**
     * Maps each group title to the rows under it. With one group, the single key is the history
     * title string.
     */
    public HashMap<String, List<?>> childItems;
    public FragmentActivity activity;

    /**
     * Keeps the list reference without copying it. The list must not be null, since onCreateView calls size()
     * on it.
     */
    public BloodHistoryFragment(List<DonationRecord> history) {
        this.items = history;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup viewGroup,
                             Bundle bundle) {
        this.root = layoutInflater.inflate(R.layout.fragment_dona_sangre_historico,
                viewGroup, false);
        this.activity = this.getActivity();

        // Listeners
        root.findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Definir grupos
        groupTitles = new ArrayList<>();
        childItems = new HashMap<String, List<?>>();
        // The localized title is both the one group header and the map key for its rows.
        String title = getString(R.string.dona_sangre_historico);
        groupTitles.add(title);

        // Asignar objetos
        emptyView = root.findViewById(R.id.empty);
        listView = root.findViewById(R.id.dona_historico_list);

        adapter = new AppointmentsAdapter(activity, groupTitles, childItems);
        // The key must equal groupTitles.get(0) for the history rows to be found under the group.
        childItems.put((String) groupTitles.get(0), items);

        listView.setAdapter(adapter);

        // With one or more records the list is shown and the group starts expanded. With zero,
        // only the empty view is visible.
        if (items.size()>0){
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Group 0 is the only group, so the records show without a tap.
            listView.expandGroup(0);
        }else{
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        OnBackPressedCallback callback =
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // A new BloodDonationFragment is built, so its onCreateView queries the service again
                        // rather than reusing the earlier screen.
                        Fragment fragment = new BloodDonationFragment();

                        FragmentManager fragmentManager = BloodHistoryFragment.this.getParentFragmentManager();
                        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(viewGroup.getId(), fragment);
                        // Unlike BloodDonationFragment.navigateTo, this transaction is added to
                        // the back stack under a name built from the container's class.
                        transaction.addToBackStack("back" + viewGroup.getClass());
                        transaction.commit();
                    }
                };
        this.requireActivity().getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), callback);

        return root;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }
}
