package com.raldenix.android.commons.framework;

import android.support.v4.app.DialogFragment;

/**
 * Common base of the commons dialogs.
 */
public class BaseDialogFragment extends DialogFragment {
}
