/*
 * Drives a dialog for resetting a forgotten password with a verification code. onCreateView wires
 * the layout in a fixed order (views, then data, then listeners), and onClick sends each tapped
 * view to its action. Requesting a code checks that the account is a phone number or email, then
 * starts the countdown shown on the code button; a failed send ends the countdown early.
 * Submitting checks the account, code and password, shows loading on the host activity, and on
 * success passes the account and new password to the auto-login fragment through the same argument
 * bundle.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.net.LoginRequests;
import com.obvanix.pd.net.HttpClient.ResponseCallback;
import com.obvanix.pd.util.Constants;
import com.obvanix.pd.util.CountDownButton;
import com.obvanix.pd.util.ErrorCodes;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.pd.util.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Timer;
import java.util.TimerTask;

//找回密码
public class RetrievePasswordFragment extends
		BaseDialogFragment implements OnClickListener {

	private ImageView backButton;
	private EditText accountInput, codeInput, passwordInput;
	private Button getCodeButton;
	private Button commitButton;
	private CheckBox showPasswordCheckBox;

	private String account, phoneCode, password;

	private Activity activity;
	private Bundle arguments;
	
	/**
	 * Total span is 1000*60+100 = 60100 ms, ticking every 1000 ms; the button it drives is set in
	 * initData, and onDestroy cancels and nulls this field.
	 */
	private CountDownButton countDown = new  CountDownButton(1000 * 60 + 100, 1000);//最长60s

	/**
	 * Guards the commit button against repeated presses; onClick sets it, and only the timer task
	 * from scheduleSubmitReset clears it, not the end of the request.
	 */
	private boolean submitting = false;
	
	/**
	 * The bundle must not be null, because initData reads from and writes to it without a null
	 * check.
	 */
	public static RetrievePasswordFragment newInstance(Bundle bundle) {
		RetrievePasswordFragment fragment = new RetrievePasswordFragment();
		fragment.setArguments(bundle);
		fragment.setStyle(STYLE_NORMAL,
				ResourceUtils.getStyleId("pd_sdk_main_dialog"));
		return fragment;
	}
	
	private void togglePasswordVisibility() {
		// Checked shows the password as plain text; unchecked masks it again.
		if (showPasswordCheckBox.isChecked()) {
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}
	
	private void dismissDialog() {
		dismiss();
	}
	
	private void sendVerificationCode() {
		// The account must look like a phone number or an email; anything else shows an error
		// toast and no request is sent.
		account = accountInput.getText().toString();
		if (!ErrorCodes.isPhoneNumber(account) && !ErrorCodes.isEmail(account)) {
			PDLog.e("帐号格式错误");
			ToastUtils.show(activity, activity
					.getString(ResourceUtils.getStringId("pd_sdk_error_account")));
			return;
		}
		
		if (ErrorCodes.isPhoneNumber(account) || ErrorCodes.isEmail(account)) {
			LoginRequests.sendFindCode(activity, account, new ResponseCallback<ServerResponse>() {

				@Override
				public void onStart() {
					// The countdown starts when the request starts, not when it succeeds, so it is
					// already running while the call is in flight.
					countDown.start();
				}

				@Override
				public void onSuccess(int statusCode, ServerResponse response) {
					PDLog.i("RetrieveGetCode onSuccess");
				}

				@Override
				public void onFailed(int errorCode, String msg, Object failedResponse) {
					PDLog.e("RetrieveGetCode failed " + errorCode + " " + msg);
					//发送验证码失败则把时间归零；界面已关闭时无需归零
					if (countDown != null) {
						countDown.onFinish();
					}
				}
			});
		}

	}
	
	private void submitRetrieve() {
		// The three inputs are checked in the order account, code, password; the first failure
		// shows its own toast and returns before any request is made.
		account = accountInput.getText().toString();
		phoneCode = codeInput.getText().toString();
		password = passwordInput.getText().toString();
		if (!ErrorCodes.isPhoneNumber(account) && !ErrorCodes.isEmail(account)) {
			ToastUtils.show(activity, activity
					.getString(ResourceUtils.getStringId("pd_sdk_error_account")));
			return;
		}
		if (!ErrorCodes.isValidPhoneCode(phoneCode)) {
			ToastUtils.show(activity, activity
					.getString(ResourceUtils.getStringId("pd_sdk_error_phonecode_str")));
			return;
		}
		if (!ErrorCodes.isValidPassword(password)) {
			ToastUtils.show(activity, activity
					.getString(ResourceUtils.getStringId("pd_sdk_error_Password")));
			return;
		}
		
		// The callbacks cast the attached activity to PDSDKMainActivity, so this fragment relies
		// on being hosted by that activity.
		LoginRequests.resetPasswordWithCode(
				activity,
				account,
				phoneCode,
				password,
				new ResponseCallback<ServerResponse>() {
					
					// Shows a loading dialog whose cancel callback does nothing here.
					@Override
					public void onStart() {
						((PDSDKMainActivity) activity).showLoading((String) activity
								.getText(ResourceUtils.getStringId("pd_sdk_msg_changepasswording")), new LoadingDialog.LoadingCallback() {
									
									@Override
									public void onCancel() {
										
									}
								});
					}
					
					@Override
					public void onSuccess(int statusCode, ServerResponse response) {
						PDLog.i("Retrieve onSuccess");
						((PDSDKMainActivity) activity).hideLoading();
						
						// These writes go into the bundle from getArguments, so they also change
						// this fragment's own arguments; the auto-login fragment receives the
						// account and the plain password just typed.
						arguments.putInt("content_type", 1008);
						arguments.putString("login_name", account);
						arguments.putString("login_password", password);
						((PDSDKMainActivity) activity).changeDialogFragment("PDSDKAutoLoginFragment", arguments);
					}
					
					@Override
					public void onFailed(int errorCode, String msg, Object failedResponse) {
						// Only hides the loading dialog; the submitting flag stays set until its
						// timer fires.
						PDLog.e("Retrieve failed " + errorCode + " " + msg);
						((PDSDKMainActivity) activity).hideLoading();
					}
				});
	}

	@Override
	protected void initData() {
		// Runs after initViews, because it fills accountInput and gives getCodeButton to the
		// countdown; activity is already set because onAttach comes before onCreateView.
		arguments = getArguments();
		String loginName = arguments.getString("login_name");
		// 如果登陆名不为空，则填充
		if (!TextUtils.isEmpty(loginName)) {
			accountInput.setText(loginName);
		}
		countDown.setTextView(getCodeButton);
		countDown.setFinishText(activity.getString(ResourceUtils.getStringId("pd_sdk_btn_getcode_again")));
		
		arguments.putInt("content_type", 1008);
	}

	@Override
	protected void initViews(View v) {
		backButton = (ImageView) v.findViewById(ResourceUtils.getIdId("pd_sdk_user_retrieve_back"));
		accountInput = (EditText) v.findViewById(ResourceUtils.getIdId("pd_sdk_user_retrieve_account"));
		codeInput = (EditText) v.findViewById(ResourceUtils.getIdId("pd_sdk_user_retrieve_code"));
		passwordInput = (EditText) v.findViewById(ResourceUtils.getIdId("pd_sdk_user_retrieve_pwd"));
		getCodeButton = (Button) v.findViewById(ResourceUtils.getIdId("pd_sdk_user_retrieve_getcode"));
		commitButton = (Button) v.findViewById(ResourceUtils.getIdId("pd_sdk_user_retrieve_commit"));
		showPasswordCheckBox = (CheckBox) v.findViewById(ResourceUtils.getIdId("pd_sdk_user_retrieve_show_pwd"));
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		showPasswordCheckBox.setOnClickListener(this);
	}
	
	public void scheduleSubmitReset() {
		// The task runs on the Timer's own background thread after Constants.getTimeout() ms, so a
		// new press is accepted after that delay whether or not the request has answered; each
		// call creates a new Timer.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				submitting = false;
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, Constants.getTimeout());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Each id is looked up through ResourceUtils when the click happens and compared with the
		// id of the clicked view.
		if (v.getId() == ResourceUtils.getIdId("pd_sdk_user_retrieve_back")) {
			dismissDialog();
		}
		if (v.getId() == ResourceUtils.getIdId("pd_sdk_user_retrieve_getcode")) {
			sendVerificationCode();
		}
		if (v.getId() == ResourceUtils.getIdId("pd_sdk_user_retrieve_show_pwd")) {
			togglePasswordVisibility();
		}

		if (v.getId() == ResourceUtils.getIdId("pd_sdk_user_retrieve_commit")) {
			// The first press sets the flag and arms its reset before the request; an exception
			// thrown while building or sending the request is caught and shown as a
			// connection-error toast.
			if (submitting == false) {
				submitting = true;
				scheduleSubmitReset();
				try {
					submitRetrieve();
				} catch (Exception e) {
					PDLog.e("网络请求异常");
					Toast.makeText(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_error_connect_net")),
							Toast.LENGTH_SHORT).show();
				}
			} else if (submitting) {
				Toast.makeText(activity, activity.getString(ResourceUtils.getStringId("pd_sdk_toast_network_connecting")),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(
				ResourceUtils.getLayoutId("pd_sdk_dialog_user_retrieve_pwd"),
				container, false);
		// The order matters: initData and bindListeners use the views that initViews finds.
		initViews(view);
		initData();
		bindListeners();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		backButton = null;
		accountInput = null;
		codeInput = null;
		passwordInput = null;
		getCodeButton = null;
		commitButton = null;
		showPasswordCheckBox = null;
		// The countdown is cancelled before it is nulled, so it stops updating the button;
		// send-code callbacks that arrive later see the null countdown.
		countDown.cancel();
		countDown = null;
		account = null;
		phoneCode = null;
		password = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sizes the dialog window from dimension resources each time the fragment resumes.
		int w = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
		int h = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(w, h);
	}

}
