package com.obvanix.pd.UI.Base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's own activities. The subclass calls initView, initData and initEvent itself
 * from onCreate, so they are not called here.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initEvent();
}
