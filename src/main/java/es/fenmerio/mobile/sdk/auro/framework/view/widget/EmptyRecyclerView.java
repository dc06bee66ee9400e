package es.fenmerio.mobile.sdk.auro.framework.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that swaps visibility with emptyView based on the adapter's item count.
 */
public class EmptyRecyclerView extends RecyclerView {
    public View emptyView;
    // Shows the empty view instead of the list while the adapter has no items
    public final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public final void onChanged() {
            RecyclerView.Adapter adapter = EmptyRecyclerView.this.getAdapter();
            // Does nothing until both an adapter and an empty view are set.
            if (!(adapter == null || EmptyRecyclerView.this.emptyView == null)) {
                if (adapter.getItemCount() == 0) {
                    EmptyRecyclerView.this.emptyView.setVisibility(View.VISIBLE);
                    EmptyRecyclerView.this.setVisibility(View.GONE);
                    return;
                }
                EmptyRecyclerView.this.emptyView.setVisibility(View.GONE);
                EmptyRecyclerView.this.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Leaves the previous adapter (or the same one, set again) before the switch.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(this.observer);
        }
        super.setAdapter(adapter);
        // Registers the observer on the new adapter, then runs it once so visibility matches the
        // current count at once.
        if (adapter != null) {
            adapter.registerAdapterDataObserver(this.observer);
        }
        this.observer.onChanged();
    }

    public EmptyRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public View getEmptyView() {
        return this.emptyView;
    }

    /**
     * Does not refresh visibility. The new view takes effect on the next observer call.
     */
    public void setEmptyView(View view) {
        this.emptyView = view;
    }
}
