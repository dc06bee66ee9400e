/*
 * Feeds a RecyclerView with one row per AccessRequest, showing its description beside approve and
 * deny buttons. Both buttons of a row share one listener that passes the clicked view and the
 * row's current position to clickHandler, so the handler tells the two actions apart by the view.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import access.AccessRequest;
import dialog.AccessRequestClickHandler;
import es.fenmerio.mobile.sdk.auro.R;

import java.util.List;

/**
 * Filas de solicitudes de acceso con sus botones de aprobar y denegar.
 */
public final class AccessRequestAdapter extends RecyclerView.Adapter<AccessRequestAdapter.ViewHolder> {

    public List<AccessRequest> items;
    /**
     * May stay null, and clicks are then dropped. It is read at click time, so it can be set after
     * rows exist.
     */
    public AccessRequestClickHandler clickHandler;

    public AccessRequestAdapter(List<AccessRequest> items) {
        this.items = items;
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;
        public final View approve;
        public final View deny;

        public ViewHolder(View view) {
            super(view);
            this.text = view.findViewById(R.id.item_access_request_text);
            this.approve = view.findViewById(R.id.item_access_request_button_approve);
            this.deny = view.findViewById(R.id.item_access_request_button_deny);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_access_request, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The position is asked for at click time, not captured at creation, because a holder is
        // reused for other rows. NO_POSITION, as during a pending removal, is skipped.
        View.OnClickListener listener = v -> {
            int position = holder.getAdapterPosition();
            if (this.clickHandler != null && position != RecyclerView.NO_POSITION) {
                this.clickHandler.onRequestButtonClick(v, position);
            }
        };
        holder.approve.setOnClickListener(listener);
        holder.deny.setOnClickListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(this.items.get(position).description);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return this.items == null ? 0 : this.items.size();
    }
}
