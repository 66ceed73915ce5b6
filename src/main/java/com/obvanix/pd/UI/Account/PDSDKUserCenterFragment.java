/*
 * Dialog screen of the user center inside PDSDKMainActivity. It shows the account name from its
 * arguments and routes four buttons: close finishes the whole host activity, change password and
 * switch user ask the activity to swap in another dialog fragment with this same Bundle, and
 * service only sends state_code 112 to the game. onCreateView runs bindViews, initData and
 * setListeners in that order, because the later two use the views bindViews finds.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.util.ResourceUtils;

/**
 * 用户中心：显示当前账号，可修改密码、切换账号、打开客服。参数是 PDManager.usercenter 放入的
 * content_type 1003 与 "token"、"userid"、"account_id"，修改密码成功后 ChangePasswordDialog 把同一组参数带回来。
 */
public class PDSDKUserCenterFragment extends BaseDialogFragment implements View.OnClickListener {

	/**
	 * Set in onAttach. onClick casts it to PDSDKMainActivity, so this fragment must be hosted
	 * there.
	 */
	private Activity activity;
	/**
	 * The fragment's own arguments Bundle, changed in place and handed on to the next screen.
	 */
	private Bundle arguments;
	private ImageView closeButton;
	private TextView accountText;
	private Button changePasswordButton;
	private Button switchUserButton;
	private Button serviceButton;

	public static PDSDKUserCenterFragment newInstance(Bundle args) {
		PDSDKUserCenterFragment fragment = new PDSDKUserCenterFragment();
		fragment.setArguments(args);
		// The dialog style is looked up by resource name at runtime.
		fragment.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
		return fragment;
	}

	@Override
	protected void initData() {
		arguments = getArguments();
		// account_id can be null when no saved account matches the current userid.
		accountText.setText(arguments.getString("account_id"));
	}

	@Override
	protected void bindViews(View view) {
		closeButton = (ImageView) view.findViewById(ResourceUtils.getIdId("pd_sdk_user_center_close"));
		accountText = (TextView) view.findViewById(ResourceUtils.getIdId("pd_sdk_user_center_account"));
		changePasswordButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_user_center_change_password"));
		switchUserButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_user_center_switch_user"));
		serviceButton = (Button) view.findViewById(ResourceUtils.getIdId("pd_sdk_user_center_service"));
	}

	@Override
	protected void setListeners() {
		closeButton.setOnClickListener(this);
		changePasswordButton.setOnClickListener(this);
		switchUserButton.setOnClickListener(this);
		serviceButton.setOnClickListener(this);
		// 返回键不关闭用户中心，与 PDSDKMainActivity.onBackPressed 一致
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes both the down and up events of the back key; every other
				// key goes on as usual.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Ids are resolved by name through ResourceUtils on each click, because the layout's ids
		// are not compile-time constants here.
		if (view.getId() == ResourceUtils.getIdId("pd_sdk_user_center_close")) {
			// Finishes the whole host activity, not just this dialog.
			activity.finish();
		} else if (view.getId() == ResourceUtils.getIdId("pd_sdk_user_center_change_password")) {
			// 修改密码成功后会重新打开用户中心
			arguments.putInt("content_type", 1003);
			((PDSDKMainActivity) activity).changeDialogFragment("PDSDKChangePasswordFragment", arguments);
			// Dismissed after the activity has been asked to show the password screen.
			dismiss();
		} else if (view.getId() == ResourceUtils.getIdId("pd_sdk_user_center_switch_user")) {
			// The same content_type marker is set before switching to the login screen.
			arguments.putInt("content_type", 1003);
			((PDSDKMainActivity) activity).changeDialogFragment("PDSDKLoginFragment", arguments);
		} else if (view.getId() == ResourceUtils.getIdId("pd_sdk_user_center_service")) {
			// 由游戏一侧打开客服
			PDManager.getInstance().callBack("{\"state_code\":112}");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the dialog fragment attaches the returned view itself.
		View view = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_user_center"), container, false);
		bindViews(view);
		initData();
		setListeners();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sized in onResume, when the dialog's window exists. Width and height come from dimension
		// resources.
		int width = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}
}
