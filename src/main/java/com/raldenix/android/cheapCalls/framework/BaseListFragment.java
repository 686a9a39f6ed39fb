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
	public void a(Bundle savedInstanceState) {

        super.a(savedInstanceState);
        
	}

  @Override
  public void e() {

    super.e();
      
  }

	@Override
	public void f() {

		super.f();

		// Reports a stop for the host activity. This class runs no session check and registers no
		// receivers.
		AnalyticsTracker.trackActivityStop(j());
	}

	@Override
	public void u() {
		
		super.u();
	}

	@Override
	public void v() {
		
		super.v();
	}

	@Override
	public void w() {

		super.w();
		
	}
}
