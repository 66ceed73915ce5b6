/*
 * Shows a dialog that offers login through WeChat or a switch to another login screen.
 * onCreateView finds the three views, keeps the arguments bundle and attaches listeners; onClick
 * compares the tapped view by reference with the stored fields. The WeChat path sends an
 * authorization request through the static wxApi held by PDSDKMainActivity, and the switch path
 * asks that activity to show a login fragment with the same arguments. The back key is consumed,
 * so only the back button closes the dialog.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.utils.LogUtils.PDLog;

//微信AutoLogin
public class WechatReloginFragment extends BaseDialogFragment
implements OnClickListener, OnEditorActionListener {

	private ImageView backButton;
	private Button switchUserButton;
	private LinearLayout wechatButton;

	private Activity activity;
	private Bundle arguments;

	private boolean requesting = false;

	public static WechatReloginFragment newInstance(Bundle bundle) {
		WechatReloginFragment fragment = new WechatReloginFragment();
		fragment.setArguments(bundle);
		fragment.setStyle(STYLE_NORMAL,
				ResourceUtils.getStyleId("pd_sdk_main_dialog"));
		return fragment;
	}
	
	/**
	 * Sends an authorization request with the userinfo scope and a fixed state string, but only
	 * when the WeChat app is installed; otherwise a toast explains that it is missing, and any
	 * exception is logged and dropped.
	 */
	private void loginWithWechat() {
		try {
			if (PDSDKMainActivity.wxApi.isWXAppInstalled()) {
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_pd_auth";
				PDSDKMainActivity.wxApi.sendReq(req);
			} else {
				PDLog.e("未安装微信！");
				Toast.makeText(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_error_not_find_wechat")), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			PDLog.e(e);
		}
	}

	@Override
	protected void initData() {
		arguments = getArguments();
	}

	@Override
	protected void initViews(View v) {
		backButton = (ImageView) v.findViewById(ResourceUtils.getIdId("pd_sdk_login_back"));
		switchUserButton = (Button) v.findViewById(ResourceUtils.getIdId("pd_switchuser_button"));
		wechatButton = (LinearLayout) v.findViewById(ResourceUtils.getIdId("pd_login_button_wx"));
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(this);
		switchUserButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		// Returning true for the back key consumes it, so the system back press does not close the
		// dialog; other keys pass through.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// Reference checks work because the fields hold the same view objects that bindListeners
		// gave this listener.
		if (v == backButton) {
			dismiss();
		}
		if (v == switchUserButton) {
			//弹出登录界面
			((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragmentSpinner", arguments);
		}
		//微信登录
		if (v == wechatButton) {
			loginWithWechat();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_user_wechat_relogin"), container, false);
		// initViews must run first, because bindListeners attaches listeners to the views it
		// stores.
		initViews(view);
		initData();
		bindListeners();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same dimension resources as RetrievePasswordFragment to size the window on each
		// resume.
		int w = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
		int h = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(w, h);
	}

}
