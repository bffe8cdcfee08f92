/*
 * String list adapter with a case-insensitive substring filter. allItems keeps its own copy of the
 * starting strings, because publishResults replaces the adapter's contents with each result.
 * performFiltering searches that copy, so a shorter query can bring items back. getView reuses
 * convertView and only sets the text.
 */
package com.veldetro.myq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterableStringAdapter  extends ArrayAdapter<String> implements Filterable {
    private final ArrayList<String> allItems = new ArrayList<>();
    private final int layoutResId;
    private final int textViewId;
    private StringFilter filter;

    public FilterableStringAdapter(Context context, int resource, int textViewResourceId, List<String> strings) {
        super(context, resource, textViewResourceId, strings);
        this.allItems.addAll(strings);

        this.layoutResId = resource;
        this.textViewId = textViewResourceId;
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new StringFilter();
        }
        return this.filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(this.layoutResId, parent, false);
        }

        TextView textView = convertView.findViewById(this.textViewId);
        textView.setText(this.getItem(position));

        return convertView;
    }

    class StringFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<String> filtered;

            // A null or empty constraint skips matching and returns every item.
            if (!TextUtils.isEmpty(constraint)) {
                filtered = new ArrayList<>();

                ArrayList<String> all;

                // The snapshot gives the loop a fixed list to read while matching.
                synchronized (this) {
                    all = new ArrayList<>(allItems);
                }

                for (String string : all) {
                    // Both sides are lowercased with the default locale, so "Door" matches the
                    // query "oo".
                    if (string.toLowerCase(Locale.getDefault())
                              .contains(constraint.toString().toLowerCase(Locale.getDefault()))) {

                        filtered.add(string);
                    }
                }

                results.values = filtered;
                results.count = filtered.size();
            } else {
                // A clone is returned, so the result list handed to publishResults is never
                // allItems itself.
                results.values = allItems.clone();
                results.count = allItems.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<String> newItems = (ArrayList<String>) results.values;

            FilterableStringAdapter.this.notifyDataSetChanged();

            // clear and each add change the adapter's list, which getView reads through getItem.
            FilterableStringAdapter.this.clear();
            for (String string : newItems) {
                FilterableStringAdapter.this.add(string);
            }

            FilterableStringAdapter.this.notifyDataSetInvalidated();
        }
    }
}
