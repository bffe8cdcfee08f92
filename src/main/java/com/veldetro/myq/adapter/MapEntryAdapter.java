/*
 * Lists the values of a String map, sorted either by integer key or by value. entries holds what
 * is shown and is what getCount, getItem, getView, getKeyByValue and indexOfValue read; the filter
 * replaces it with the entries whose values contain the query. filteredEntries keeps the full
 * sorted list from the first filter run so that later queries search all entries again, and
 * setEntries resets both fields.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class MapEntryAdapter extends ArrayAdapter implements Filterable {
    private List<Map.Entry<String,String>> entries;
    private List<Map.Entry<String, String>> filteredEntries;
    /**
     * When true, entries are ordered by their keys read as integers; otherwise by value.
     */
    private final boolean numericKeys;
    private final Activity activity;
    private final int layoutResId;

    public MapEntryAdapter(Activity activity, int resourceId, Map<String, String> entries, boolean numericKeys) {
        super(activity, resourceId);
        this.numericKeys = numericKeys;

        this.setEntries(entries);
        this.activity = activity;
        this.layoutResId = resourceId;
    }

    /**
     * Cuts the key at the first "#DST", so "60#DST" becomes "60", and a key without it comes back
     * unchanged; value must not be null.
     */
    public static String stripDstSuffix(String value) {
        int dstSuffix = value.indexOf("#DST");

        if (dstSuffix == -1) {
            return value;
        } else {
            return value.substring(0, dstSuffix);
        }
    }

    /**
     * Returns the key of the first shown entry with an equal value, or null when none matches;
     * after filtering only the matching entries are searched.
     */
    public String getKeyByValue(String value) {
        for (Map.Entry<String,String> entry : this.entries) {
            if (entry.getValue().equals(value))
                return entry.getKey();
        }

        return null;
    }

    /**
     * Clearing filteredEntries makes the next filter run take its snapshot from the new list.
     */
    public void setEntries(Map<String,String> entries) {
        this.entries = new ArrayList<>(entries.entrySet());
        Collections.sort(this.entries, new EntryComparator());
        this.filteredEntries = null;
    }

    /**
     * A value that is not found also gives 0, the same as a match on the first entry.
     */
    public int indexOfValue(String value) {
        for (int i=0; i < this.entries.size(); i++) {
            Map.Entry<String,String> entry = this.entries.get(i);
            if (entry.getValue().equals(value))
                return i;
        }
        return 0;
    }

    /**
     * Counts entries rather than the ArrayAdapter's own list, which the constructor leaves empty.
     */
    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults testQuery = new FilterResults();
                List<Map.Entry<String,String>> entryList = new ArrayList<>();

                // The snapshot is taken on the first filter run after setEntries. Later runs always
                // search it, so a shorter query can widen the results again.
                if (filteredEntries == null)
                    filteredEntries = new ArrayList<>(entries);

                if (charSequence == null || charSequence.length() == 0) {
                    testQuery.count = filteredEntries.size();
                    // An empty query publishes the snapshot list itself, so afterwards entries and
                    // filteredEntries are the same list.
                    testQuery.values = filteredEntries;
                } else {
                    CharSequence filterString = charSequence.toString().toLowerCase(Locale.getDefault());

                    for (int i = 0; i < filteredEntries.size(); i++) {
                        if (filteredEntries.get(i).getValue().toLowerCase(Locale.getDefault()).contains(filterString.toString())) {
                            entryList.add(filteredEntries.get(i));
                        }
                    }

                    testQuery.count = entryList.size();
                    testQuery.values = entryList;
                }

                return testQuery;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs after performFiltering and swaps the shown list for the result.
                entries = (List<Map.Entry<String,String>>)filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Object getItem(int i) {
        return this.entries.get(i).getValue();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi = view;
        TextHolder textHolder;

        if (view == null) {
            // Views are inflated without a parent, and the layout must contain android.R.id.text1,
            // which the holder caches on the view's tag.
            LayoutInflater inflater = Objects.requireNonNull((LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            vi = inflater.inflate(this.layoutResId, null);

            textHolder = new TextHolder();
            textHolder.label = vi.findViewById(android.R.id.text1);
        } else {
            textHolder = (TextHolder) vi.getTag();
        }

        textHolder.label.setText(this.entries.get(i).getValue());
        vi.setTag(textHolder);

        return vi;
    }

    private static class TextHolder {
        TextView label;
    }

    private class EntryComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareEntries((Map.Entry<String,String>)lhs, (Map.Entry<String,String>)rhs);
        }

        public int compareEntries(Map.Entry<String,String> lhs, Map.Entry<String,String> rhs) {
            if (numericKeys) {
                String leftKey = MapEntryAdapter.stripDstSuffix(lhs.getKey());
                String rightKey = MapEntryAdapter.stripDstSuffix(rhs.getKey());

                // Keys must parse as integers once the suffix is gone, or valueOf throws
                // NumberFormatException; "-300" sorts before "60#DST" because -300 < 60.
                return Integer.compare(Integer.valueOf(leftKey), Integer.valueOf(rightKey));
            } else {
                // Value order uses String.compareTo, so upper case sorts before lower case.
                return lhs.getValue().compareTo(rhs.getValue());
            }
        }
    }
}
