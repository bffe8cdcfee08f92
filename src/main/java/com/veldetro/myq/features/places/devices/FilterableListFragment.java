package com.veldetro.myq.features.places.devices;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.veldetro.myq.adapter.FilterableStringAdapter;
import com.veldetro.myq.base.BaseFragment;
import com.veldetro.myq.veldetro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Searchable list of the answers in "search_arg" (answer text to answer id). A pick is reported
 * to the listener and the previous screen comes back.
 */
public class FilterableListFragment extends BaseFragment {
    public interface OnItemPickedListener {
        void onItemPicked(int index, String selectionStr, String selectionId);
    }

    private OnItemPickedListener listener;
    private String title;

    public void setListener(OnItemPickedListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filterable_list, container, false);
        setToolbarTitle(title);
        final HashMap<String, String> options = getArguments() != null
                ? (HashMap<String, String>) getArguments().getSerializable("search_arg") : new HashMap<String, String>();
        final ArrayList<String> texts = new ArrayList<>(options.keySet());
        Collections.sort(texts);
        final FilterableStringAdapter adapter = new FilterableStringAdapter(getActivity(), R.layout.simple_list_item, R.id.text_simple_list_item, texts);
        ListView list = view.findViewById(R.id.list_filterable);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            String text = adapter.getItem(position);
            if (listener != null) {
                listener.onItemPicked(position, text, options.get(text));
            }
            getFragmentManager().popBackStack();
        });
        ((EditText) view.findViewById(R.id.edit_filterable_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }
}
