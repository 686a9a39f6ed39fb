/*
 * List adapter that shows one row per BillEntry. getView inflates billing_row only when no row is
 * recycled and caches its views in a BillingRowHolder tag. It then fills name, time, minutes and
 * amount, and picks the status icon and amount color from the amount text.
 */
package com.raldenix.android.cheapCalls.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.backend.BillEntry;

import java.util.ArrayList;

public class BillingAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Raw list whose elements must be BillEntry objects, because getEntry casts on every read and
     * any other type throws ClassCastException.
     */
    private ArrayList items;

    public BillingAdapter(Context context, ArrayList items) {
        super();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    public BillEntry getEntry(int position) {
        return (BillEntry) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        BillingRowHolder holder = null;

        BillEntry entry = getEntry(position);
        if (entry != null) {
            // A null convertView means there is no recycled row, so the views are looked up once
            // and kept in the tag; recycled rows reuse that holder.
            if (row == null) {
                row = inflater.inflate(R.layout.billing_row, parent, false);
                holder = new BillingRowHolder();
                holder.name = (TextView) row.findViewById(R.id.bill_name);
                holder.time = (TextView) row.findViewById(R.id.bill_time);
                holder.minutes = (TextView) row.findViewById(R.id.bill_minutes);
                holder.amount = (TextView) row.findViewById(R.id.bill_amount);
                holder.validIcon = (ImageView) row.findViewById(R.id.bill_valid);
                row.setTag(holder);
            } else {
                holder = (BillingRowHolder) row.getTag();
            }

            // Every field, the icon and the color are set on each bind, because a recycled row
            // still shows the previous entry's values.
            holder.name.setText(entry.getName());
            holder.time.setText(entry.getTime());
            holder.minutes.setText(entry.getMinutes());
            holder.amount.setText(entry.getAmount());

            // A non-null amount without "-" that is zero, "0,00" or "0.00" with sign or currency
            // around it, gets the deny icon in dark grey. Either decimal separator matches.
            if (((entry.getAmount() != null && !entry.getAmount().contains("-") && entry.getAmount().matches("\\D*0[,.]00\\D*")))) {
                holder.validIcon.setImageResource(R.drawable.icon_status_deny);
                holder.amount.setTextColor(Color.DKGRAY);
            }
            else if ((entry.getAmount() != null && !entry.getAmount().contains("-") && (!entry.getAmount().contains("0,00") || !entry.getAmount().contains("0.00")))) {
                holder.validIcon.setImageResource(R.drawable.icon_plus);
                holder.amount.setTextColor(Color.rgb(25, 150, 25));
            }            else {
                // Null amounts and any amount containing "-", e.g. "-3,50", get the deny icon in
                // red.
                holder.validIcon.setImageResource(R.drawable.icon_status_deny);
                holder.amount.setTextColor(Color.RED);
            }
        }

        return row;
    }

}
