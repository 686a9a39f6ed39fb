/*
 * Hosts one ChatDetailFragment in chat_detail_container and hands it the starting intent's extras
 * unchanged as its arguments.
 */
package com.raldenix.android.cheapCalls.im;

import android.os.Bundle;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.framework.BaseFragmentActivity;

/**
 * Single-pane host of one conversation. The extras it is started with ("chatpartner_number" or
 * "chatpartner_lookup_uri") become the fragment's arguments.
 */
public class ChatDetailActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain chat_detail_container before the fragment is added to it.
        setContentView(R.layout.activity_chat_detail);

        // After a configuration change the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            ChatDetailFragment fragment = new ChatDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            // commit only schedules the add; the fragment is attached when the transaction runs,
            // not within this call.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chat_detail_container, fragment).commit();
        }
    }
}
