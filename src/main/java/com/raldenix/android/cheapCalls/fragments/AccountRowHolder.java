/*
 * Caches the three child views of one account row so the adapter finds them only once per inflated
 * view. The adapter stores it as the row's tag and casts the tag back when the row is recycled.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.widget.ProgressBar;
import android.widget.TextView;

class AccountRowHolder {

    // ====================================================================================================
    // FIELDS
    // ====================================================================================================
    
    final AccountAdapter   adapter;
    
    /**
     * Assigned directly by AccountAdapter.getView after construction, not by this constructor.
     */
    TextView    keyView;
    TextView    valueView;    
    ProgressBar progressBar;
    
    // ====================================================================================================
    // CONSTRUCTORS
    // ====================================================================================================

    AccountRowHolder(AccountAdapter adapter) {
        this.adapter = adapter;
    }

}
