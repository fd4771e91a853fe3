/*
 * Adapts day titles and their text rows for an ExpandableListView. A group position indexes the
 * title list, and that title is the key for the group's rows in the map. Child and group views are
 * inflated only when no recycled view is passed in, then filled with their string. The constructor
 * keeps the caller's list and map themselves rather than copies.
 */
package tv.velrovia.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;

import tv.velrovia.R;

public class ScheduleListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groups;
    /**
     * Keyed by group title; every title in groups must be a key here, or getChild and
     * getChildrenCount fail on the null lookup.
     */
    private LinkedHashMap<String, List<String>> children;

    public ScheduleListAdapter(Context context, List<String> groups,
                               LinkedHashMap<String, List<String>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, and hasStableIds returns false, so the list does not rely on an
        // id staying with the same row when the data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String show = (String) getChild(groupPosition, childPosition);
        // Inflates only when there is no recycled view; with a null parent, layout params from the
        // item's root element are not applied.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expandable_list_item, null);
        }

        TextView showDetails = convertView
                .findViewById(R.id.expandedListItem);

        showDetails.setText(show);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groups.get(groupPosition)).size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String groupTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.expandable_list_group, null);
        }
        TextView lblListHeader = convertView
                .findViewById(R.id.listTitle);
        // Bold is set on every bind, because a recycled view goes through this same path.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(groupTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child clicks to its OnChildClickListener.
        return true;
    }
}
