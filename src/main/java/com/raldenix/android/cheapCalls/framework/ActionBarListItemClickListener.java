/*
 * Item-click listener that ActionBarListActivity.getListView() sets on the list each time it is
 * called; a click on any row only writes a log line under the CHEAP_CALLS tag.
 */
package com.raldenix.android.cheapCalls.framework;

import android.view.View;
import android.widget.AdapterView;

import com.raldenix.android.commons.logging.Log2;

class ActionBarListItemClickListener implements AdapterView.OnItemClickListener 
{
    final ActionBarListActivity activity;

   ActionBarListItemClickListener(ActionBarListActivity activity)
   {
      this.activity = activity;
   }

   @Override
	public void onItemClick(AdapterView parent, View v, int position,
					long id) {
		Log2.log("CHEAP_CALLS",
						"ActionBarListActivity: OnListItemClick.");
	}
}
