package com.raldenix.android.cheapCalls.layout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.DrawableIds;
import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.backend.Country;
import com.raldenix.android.cheapCalls.support.PhoneNumbers;

import java.util.ArrayList;
import java.util.Locale;

public class CountryListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Every element must be a Country, or the casts below throw.
     */
    private ArrayList countries;

    public CountryListAdapter(Context context, ArrayList countries) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.countries = countries;
    }

    // Looks up the drawable id by its field name; -1 if there is none
    private int getFlagId(String drawableName) {
        // Returns -1 when DrawableIds has no public static int field of that name, and the error
        // is logged.
        int resID = -1;
        try {
            resID = DrawableIds.class.getField(drawableName).getInt(null);
        } catch (Exception e) {
            Log.e("MyTag", "Failure to get drawable id.", e);
        }
        return resID;
    }


    public Country getCountry(int index) {
        return (Country) countries.get(index);
    }

    public int getCount() {
        return countries.size();
    }

    public Object getItem(int position) {
        return getCountry(position);
    }

    /**
     * Ids are positions, so an item's id changes when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder view;
        if (convertView == null) {
            // Get a new instance of the row layout view
            convertView = inflater.inflate(R.layout.country_list_row, parent, false);

            // Hold the view objects in an object, that way the don't need to be "re-  finded"
            view = new CountryViewHolder();
            view.titleText = (TextView) convertView.findViewById(R.id.row_title);
            view.flagIcon = (ImageView) convertView.findViewById(R.id.row_icon);

            convertView.setTag(view);
        } else {
            // View is being recycled, retrieve the view objects from the tag
            view = (CountryViewHolder) convertView.getTag();
        }

        // Get the current country
        Country country = (Country) countries.get(position);
        // A null entry leaves the recycled row showing its earlier country.
        if (country != null) {
            // Set the title text
            view.titleText.setText(country.getName() + " (" + PhoneNumbers.getCallingCode(country.getCode()) + ")");
            // Locale.ENGLISH keeps lowercasing stable, so "IT" becomes "flag_it" even under a
            // Turkish default locale.
            String rName = "flag_" + country.getCode().toLowerCase(Locale.ENGLISH);
            view.flagIcon.setImageResource(getFlagId(rName));
        }
        return convertView;
    }
}
