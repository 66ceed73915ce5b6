package com.obvanix.pd.UI.Base;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Base of the SDK's dialog screens. The hooks are empty: each screen overrides the ones it uses
 * and calls them itself from onCreateView, so they are not called here.
 */
public class BaseDialogFragment extends DialogFragment {

	protected void initData() {
	}

	protected void initViews(View view) {
	}

	protected void bindViews(View view) {
	}

	protected void bindListeners() {
	}

	protected void setListeners() {
	}

	protected void readArguments() {
	}
}
