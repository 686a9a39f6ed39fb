package com.raldenix.android.commons.billing;

/**
 * {@link OwnedListener} under its longer name.
 */
public interface OnConsumeMultiFinishedListener extends OwnedListener {
}
