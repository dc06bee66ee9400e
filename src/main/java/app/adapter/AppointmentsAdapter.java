/*
 * Builds the views of an ExpandableListView. Each group view shows its header text, and each child
 * view turns its model object into an optional icon, a title and up to three lines. Since Android
 * hands back recycled views, getChildView always resets the icon and all four text lines, and
 * setLine hides any line left empty. Groups are indexed by position in headers, and their rows are
 * fetched from children with the header string as key.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dashboard.ListAppointmentsFragment;
import app.health.model.Appointment;
import app.health.model.AppointmentSlot;
import app.health.model.DonationRecord;
import app.health.model.PatientQuery;

/**
 * Expandable list of the appointment screens: one group per header, whose rows are looked up in
 * the map by the header text (no list yet means no rows). A row is a pending Appointment, a
 * specialist AppointmentSlot, an administrative PatientQuery or a DonationRecord of the blood
 * donation history.
 */
public class AppointmentsAdapter extends BaseExpandableListAdapter {

    public Context context;
    public ArrayList<String> headers;
    /**
     * Keyed by header text, so two equal headers would show the same rows.
     */
    public HashMap<String, List<?>> children;
    public ListAppointmentsFragment fragment;

    public AppointmentsAdapter(Context context, ArrayList<String> headers, HashMap<String, List<?>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    public AppointmentsAdapter(Context context, ArrayList<String> headers, HashMap<String, List<?>> children, ListAppointmentsFragment fragment) {
        this(context, headers, children);
        this.fragment = fragment;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int group) {
        // getChild does no such check, so it relies on the list view asking only for positions
        // counted here.
        List<?> rows = children.get(headers.get(group));
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getGroup(int group) {
        return headers.get(group);
    }

    @Override
    public Object getChild(int group, int position) {
        return children.get(headers.get(group)).get(position);
    }

    @Override
    public long getGroupId(int group) {
        // Ids are just positions, which is why hasStableIds returns false.
        return group;
    }

    @Override
    public long getChildId(int group, int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int group, int position) {
        return true;
    }

    @Override
    public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) {
        // A recycled group view is reused as is; only its title is rewritten.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_appts_group, parent, false);
        }
        ((TextView) view.findViewById(R.id.apptsGroupTitle)).setText(headers.get(group));
        return view;
    }

    @Override
    public View getChildView(int group, int position, boolean last, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_appts_child, parent, false);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.apptsChildIcon);
        Object child = getChild(group, position);
        // 0 means no icon, and a line still null at the end is hidden by setLine.
        int iconRes = 0;
        String title = null, line1 = null, line2 = null, line3 = null;

        if (child instanceof Appointment) {
            Appointment appointment = (Appointment) child;
            // Without a professional the row still shows date, time and location, but no icon,
            // title or name.
            if (appointment.professional != null) {
                iconRes = appointment.professional.getIconRes();
                title = appointment.professional.category;
                line2 = appointment.professional.getFullName();
            }
            line1 = appointment.formatDate() + " " + appointment.formatTime();
            line3 = appointment.location;
        } else if (child instanceof AppointmentSlot) {
            AppointmentSlot slot = (AppointmentSlot) child;
            iconRes = R.drawable.detalle_cita_icon_generico;
            title = slot.service;
            line1 = slot.date;
            line2 = slot.center;
        } else if (child instanceof PatientQuery) {
            PatientQuery task = (PatientQuery) child;
            iconRes = R.drawable.detalle_cita_icon_generico;
            title = task.consultationReason;
            line1 = task.healthCenter;
            // The trim drops the trailing space when lastName2 is empty: Ana, Ruiz and an empty
            // string give "Ana Ruiz".
            line2 = (task.name + " " + task.lastName1 + " " + task.lastName2).trim();
            line3 = task.phone;
        } else if (child instanceof DonationRecord) {
            DonationRecord record = (DonationRecord) child;
            title = record.type;
            line1 = record.date;
        }

        // Both visibility and image are set on every call, as a recycled row may still show the
        // icon of its previous child.
        icon.setVisibility(iconRes != 0 ? View.VISIBLE : View.GONE);
        if (iconRes != 0) icon.setImageResource(iconRes);
        setLine(view, R.id.apptsChildTitle, title);
        setLine(view, R.id.apptsChildLine1, line1);
        setLine(view, R.id.apptsChildLine2, line2);
        setLine(view, R.id.apptsChildLine3, line3);
        return view;
    }

    /**
     * An empty or missing value hides its line.
     */
    public static void setLine(View row, int id, String text) {
        TextView line = (TextView) row.findViewById(id);
        // Whitespace counts as empty, so "  " hides the line. The text is still cleared so a
        // recycled line keeps no old value.
        boolean shown = text != null && text.trim().length() > 0;
        line.setText(shown ? text : "");
        line.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
