/*
 * Lets subclasses implement loadResult instead of load; load forwards the call and returns its
 * value unchanged to CachingLoader.
 */
package com.raldenix.android.commons.loader;

import android.content.Context;

import com.raldenix.android.cheapCalls.adapter.CachingLoader;

/**
 * A {@link CachingLoader} whose work is supplied through loadResult().
 */
public abstract class BaseLoader extends CachingLoader {

	public BaseLoader(Context context) {
		super(context);
	}

	@Override
	public Object load() {
		return loadResult();
	}

	/** Load the data */
	public abstract Object loadResult();

}
