/*
 * Shows minute packs in a ListView, one row per PackEntry with its name, valid-to date, total and
 * remaining minutes, and an allow or deny icon chosen by validity. Rows are inflated from
 * minutes_pack_row only when the list offers no recycled view, and their five child views are
 * cached in a MinutesPackViewHolder tag so getView afterwards only rebinds data from the list
 * position.
 */
package com.raldenix.android.cheapCalls.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.backend.PackEntry;

import java.util.ArrayList;

public class MinutesPackAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList packs;

    public MinutesPackAdapter(Context context, ArrayList packs) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.packs = packs;
    }

    public PackEntry getPack(int index) {
        // The index is a list position; a value outside 0..size-1 makes ArrayList.get throw.
        return (PackEntry) packs.get(index);
    }

    public int getCount() {
        return packs.size();
    }

    public Object getItem(int position) {
        return getPack(position);
    }

    public long getItemId(int position) {
        // Ids equal positions, so they are not stable when packs are added or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MinutesPackViewHolder view;
        // A null convertView means a fresh row must be built; a recycled one already holds its
        // holder as tag.
        if (convertView == null) {
            // Get a new instance of the row layout view
            convertView = inflater.inflate(R.layout.minutes_pack_row, parent, false);

            // Hold the view objects in an object, that way the don't need to be "re-  finded"
            view = new MinutesPackViewHolder();
            view.packName = (TextView) convertView.findViewById(R.id.pack_name);
            view.validTo = (TextView) convertView.findViewById(R.id.valid_to);
            view.minutesTotal = (TextView) convertView.findViewById(R.id.minutes_total);
            view.minutesLeft = (TextView) convertView.findViewById(R.id.minutes_left);
            view.statusIcon = (ImageView) convertView.findViewById(R.id.minutes_pack_valid);

            convertView.setTag(view);
        } else {
            // View is being recycled, retrieve the view objects from the tag
            view = (MinutesPackViewHolder) convertView.getTag();
        }

        // Get the current pack
        PackEntry pack = (PackEntry) packs.get(position);
        // With a null pack a recycled row keeps the values and icon of the pack it last showed.
        if (pack != null) {
            // Set the title text
            view.packName.setText(pack.getName());
            view.validTo.setText(pack.getValidTo());
            view.minutesTotal.setText(pack.getMinutesTotal());
            view.minutesLeft.setText(pack.getMinutesLeft());

            // Both branches set the icon because a recycled row may still show the other state
            // from an earlier pack.
            if (pack.isValid()) {
                view.statusIcon.setImageResource(R.drawable.icon_status_allow);
            } else {
                view.statusIcon.setImageResource(R.drawable.icon_status_deny);
            }
        }
        return convertView;
    }
}
