/*
 * Shows files in a single-choice list: directories show a folder icon and no radio button, and
 * other files show a radio button. The selected index is stored here and set from outside, and
 * each bind checks the radio of the row whose position equals it. Rows keep their child views in a
 * ViewHolder stored as the view's tag.
 */
package com.veldetro.myq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veldetro.myq.veldetro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class FileListAdapter extends BaseAdapter {
    /**
     * The files are copied into this adapter's own list, so later changes to the caller's list do
     * not reach the rows.
     */
    private final ArrayList<File> files = new ArrayList<>();
    private final Activity activity;
    /**
     * -1 means nothing is selected, since no row position is negative.
     */
    private int selectedPosition = -1;

    public FileListAdapter(final Activity activity, final ArrayList<File> files) {
        this.activity = activity;
        this.files.addAll(files);
    }

    private void updateVisibility(final File file, final ViewHolder viewHolder) {
        if (file.isDirectory()) {
            viewHolder.iconImage.setVisibility(View.VISIBLE);
            viewHolder.radioButton.setVisibility(View.GONE);
        } else {
            viewHolder.iconImage.setVisibility(View.GONE);
            viewHolder.radioButton.setVisibility(View.VISIBLE);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * This only stores the index; the caller must call notifyDataSetChanged for the radio buttons
     * to redraw.
     */
    public void setSelectedPosition(final int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(final int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View myView = convertView;
        ViewHolder vh;

        final File file = files.get(position);

        if (myView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            myView = Objects.requireNonNull(inflater).inflate(R.layout.listview_radio_item, parent, false);
            vh = new ViewHolder();
            vh.radioButton = myView.findViewById(R.id.radio_itemselection);
            vh.nameText = myView.findViewById(R.id.text_itemname);
            vh.iconImage = myView.findViewById(R.id.image_icon);
            // The folder icon is the same for every row, so it is set once at inflation; binding
            // only changes its visibility.
            vh.iconImage.setImageResource(R.drawable.icon_folder);
            myView.setTag(vh);
        } else {
            vh = (ViewHolder) myView.getTag();
        }
        // The checked state is set on every bind, so a recycled row does not keep a check from
        // another position.
        vh.radioButton.setChecked(position == selectedPosition);
        vh.nameText.setText(file.getName());
        updateVisibility(file, vh);
        return myView;
    }

    private static class ViewHolder {
        private RadioButton radioButton;
        private TextView nameText;
        private ImageView iconImage;
    }
 }
