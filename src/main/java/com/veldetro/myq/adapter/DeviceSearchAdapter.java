/*
 * Backs a searchable list of Country entries for a text field with suggestions. The adapter keeps
 * its own visible list instead of the superclass storage. The Filter narrows that list by
 * case-insensitive substring match on the name, and getItem returns the name string. allItems
 * holds the full list once filtering starts, and setItems resets it so the next filter snapshots
 * the new data.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.veldetro.api.model.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class DeviceSearchAdapter extends ArrayAdapter implements Filterable {

    private final Activity activity;
    /**
     * Null until the first filter pass after setItems. After that it is the unfiltered source that
     * every filter works from.
     */
    private ArrayList<Country> allItems;
    /**
     * The rows currently shown. Lookups, counts and views all read this list, so they see only the
     * entries that passed the current filter.
     */
    private ArrayList<Country> visibleItems;

    public DeviceSearchAdapter(Activity activity, int resourceId, List<Country> items) {
        super(activity, resourceId);
        this.activity = activity;
        setItems(items);
    }

    public Country getItemAt(int index) {
        return visibleItems.get(index);
    }

    /**
     * Searches only the visible entries, so a name hidden by the current filter returns null even
     * though the full list contains it.
     */
    public String getIdForName(String devLabelText) {
        for (int i = 0; i < visibleItems.size(); i++) {
            if (visibleItems.get(i).getName().equalsIgnoreCase(devLabelText))
                return visibleItems.get(i).getCode();
        }
        return null;
    }

    public void setItems(List<Country> items) {
        this.visibleItems = new ArrayList<>();
        visibleItems.addAll(items);
        // Clearing the snapshot makes the next performFiltering copy the new items instead of
        // filtering stale ones.
        this.allItems = null;
    }

    /**
     * Case-insensitive match on the country code within the visible entries. Returns -1 when none
     * matches.
     */
    public int indexOfId(String acctId) {
        for (int i = 0; i < visibleItems.size(); i++) {
            if (visibleItems.get(i).getCode().equalsIgnoreCase(acctId)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfName(String label) {
        for (int i = 0; i < visibleItems.size(); i++) {
            if (visibleItems.get(i).getName().equalsIgnoreCase(label)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                List<Country> filtered = new ArrayList<>();

                // The full list is snapshot at the first filtering after setItems.
                if (allItems == null)
                    allItems = new ArrayList<>(visibleItems);

                if (constraint == null || constraint.length() == 0) {

                    result.count = allItems.size();
                    result.values = allItems;
                } else {

                    // Both sides are lowercased in the default locale, so matching ignores case.
                    // Example: typing "an" keeps "Canada" and "France" but not "Peru".
                    String filterText = constraint.toString().toLowerCase(Locale.getDefault());

                    for (int i = 0; i < allItems.size(); i++) {
                        if (allItems.get(i).getName().toLowerCase(Locale.getDefault()).contains(filterText.toString())) {
                            filtered.add(allItems.get(i));
                        }
                    }
                    result.count = filtered.size();
                    result.values = filtered;
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android calls this on the UI thread after performFiltering, which runs on a
                // worker thread, so the visible list is swapped here before the redraw.
                visibleItems = (ArrayList) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Object getItem(int position) {
        // Returns the name rather than the Country object, so an AutoCompleteTextView using this
        // adapter puts the name into the field. Use getItemAt to get the Country.
        return visibleItems.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so callers cannot tell rows apart by ID.
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            final LayoutInflater inflater = Objects.requireNonNull((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

            holder = new ViewHolder();

            holder.label = (TextView) view.findViewById(android.R.id.text1);

        } else {
            // Recycled views carry their ViewHolder in the tag set below, which avoids repeating
            // findViewById.
            holder = (ViewHolder) view.getTag();
        }

        holder.label.setText(visibleItems.get(pos).getName());
        view.setTag(holder);

        return view;
    }

    private static class ViewHolder {
        TextView label;
    }
}
