/*
 * Fallback ListCallbacks that only writes the selected id to the debug log under the CHEAP_CALLS
 * tag.
 */
package com.raldenix.android.cheapCalls.im;

import android.util.Log;

final class LoggingListCallbacks implements ListCallbacks {

    @Override
    public void onItemSelected(long id) {
        Log.d("CHEAP_CALLS", "Callback on item selected " + id);
    }
}
