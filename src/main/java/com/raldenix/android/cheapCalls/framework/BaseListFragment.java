/*
 * Base list fragment whose one added behaviour is reporting its activity's stop to
 * AnalyticsTracker from onStop(); the other lifecycle overrides only call the superclass.
 */
package com.raldenix.android.cheapCalls.framework;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.raldenix.android.cheapCalls.support.AnalyticsTracker;

/**
 * A {@link ListFragment} that reports the stop of its activity to
 * analytics.
 */
public abstract class BaseListFragment extends ListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
	}

  @Override
  public void onStart() {

    super.onStart();
      
  }

	@Override
	public void onStop() {

		super.onStop();

		// Called after super.onStop(); the stop is reported for the host activity, not for the
		// fragment itself.
		AnalyticsTracker.trackActivityStop(getActivity());
	}

	@Override
	public void onResume() {
		
		super.onResume();
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		
	}
}
