package com.raldenix.android.commons.billing;

/**
 * {@link InventoryListener} under its longer name.
 */
public interface QueryInventoryFinishedListener extends InventoryListener {
}
