/*
 * Single-choice adapter for CallMode entries. Each row shows the entry's display value, and its
 * checked state is set on the parent ListView. The check follows the mode passed in until
 * setCheckedPosition records a tapped position.
 */
package com.raldenix.android.cheapCalls.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.raldenix.android.cheapCalls.backend.CallMode;

import java.util.List;

public class CallModeAdapter extends ArrayAdapter {

    private List items;
    private LayoutInflater inflater;
    /**
     * Null until a row is tapped; while it is null, rows are matched against mode instead.
     */
    private Integer checkedPosition = null;
    private CallMode mode;

    public CallModeAdapter(Context context, int resourceId, List items, CallMode mode) {
        super(context, resourceId, items);
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mode = mode;
    }

    public void setCheckedPosition(int position) {
        this.checkedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        CheckedRowHolder holder = null;

        if (row == null) {
            // Always inflates the platform single-choice row, whatever resourceId was passed; that
            // id only goes to the superclass.
            row = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);

            holder = new CheckedRowHolder();
            holder.label = (CheckedTextView) row.findViewById(android.R.id.text1);
            row.setTag(holder);
        } else {
            holder = (CheckedRowHolder) row.getTag();
        }

        CallMode entry = (CallMode) items.get(position);
        if (entry != null) {

            holder.label.setText(entry.getDisplayValue());

            boolean isChecked = false;
            // Example: if the stored mode matches item 2 and row 0 was tapped, binding checks row
            // 0 and unchecks row 2.
            if (checkedPosition != null)
                isChecked = checkedPosition == position;
            else {
                isChecked = entry.isSameMode(this.mode);
            }

            ((ListView) parent).setItemChecked(position, isChecked);
        }

        return row;
    }

}
