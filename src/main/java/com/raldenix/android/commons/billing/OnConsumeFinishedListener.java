package com.raldenix.android.commons.billing;

/**
 * {@link QueryListener} under its longer name.
 */
public interface OnConsumeFinishedListener extends QueryListener {
}
