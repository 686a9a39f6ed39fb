/*
 * Supplies the emoticon picker grid with one image cell per map entry, and each cell shows the
 * drawable id stored as that entry's value.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raldenix.android.cheapCalls.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmoticonGridAdapter extends BaseAdapter {
    private HashMap emoticonMap = new HashMap();

    private Context context;
    private Integer[] defaultIcons = {R.drawable.emo_adore, R.drawable.emo_after_boom, R.drawable.emo_angry};


    /**
     * The map is cast to HashMap, so passing another Map type throws ClassCastException; the map
     * is kept as given, not copied.
     */
    public EmoticonGridAdapter(Context c, Map map) {
        emoticonMap = (HashMap) map;
        context = c;

    }

    public int getCount() {
        return emoticonMap.size();
    }

    /**
     * Items carry no object or id, so the picker's click listener works from the position alone.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            imageView = new ImageView(context);
            // Sizes are raw pixels: an 85 by 85 cell with 8 pixels of padding on each side.
            imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) convertView;
        }
        // Keys are listed in the map's iteration order on each call. EmoticonItemClickListener
        // reads keySet().toArray() of the same unchanged map, so a position names the same
        // emoticon in both places.
        List keys = new ArrayList(emoticonMap.keySet());
        // The values are the Integer drawable ids that EmoticonHelper.registerEmoticon stores.
        imageView.setImageResource((Integer) emoticonMap.get(keys.get(position)));
        return imageView;
    }

}
