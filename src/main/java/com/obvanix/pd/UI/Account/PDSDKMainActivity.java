/*
 * Hosts the SDK's account and payment screens as dialog fragments inside one activity, picking the
 * first screen from the launching intent's "content" extra (1001 login, 1003 user center, 1010
 * pay). Every screen is opened through changeDialogFragment, which adds a new dialog by tag on the
 * main thread and records the tag that onBackPressed checks. All screens share the intent extras
 * Bundle mBundle, and code here adds keys to it. onCreate builds the WeChat and QQ API objects
 * into static fields and publishes the activity in myActivity, which the QQ login callbacks use to
 * reach its handler. The QQ login path and the Alipay result report through PDReflectResult, then
 * finish the activity.
 */
package com.obvanix.pd.UI.Account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseActivity;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.event.EventReporter;
import com.obvanix.pd.model.ServerResponse;
import com.obvanix.pd.net.AccountApi;
import com.obvanix.pd.net.HttpClient.ResponseCallback;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PDSDKMainActivity extends BaseActivity {

	/**
	 * Set in initData; changeDialogFragment and showLoading both commit through it.
	 */
	private FragmentManager mFragmentManager;
	/**
	 * Each field below holds the most recent dialog created for its tag by changeDialogFragment; a
	 * later request for the same tag replaces the reference, and nothing here removes the earlier
	 * dialog.
	 */
	private LoginMainDialog mPDSDKMainFragment;
	private UserLoginDialog mPDSDKLoginFragment;
	private SpinnerLoginDialog mPDSDKLoginFragmentSpinner;
	private AutoLoginDialog mPDSDKAutoLoginFragment;
	private RegistDialog mPDSDKRegistFragment;
	private PhoneRegisterDialogFragment mpdsdkRegisterByPhoneFragment;
	private EmailRegisterDialogFragment pdsdkRegisterByEmailFragment;
	private RetrievePasswordFragment pdsdkRetrievePasswordFragment;
	private PDSDKUserCenterFragment pdsdkUserCenterFragment;
	private CertificationDialog pdsdkCertificationFragment;
	private WechatReloginFragment pdsdkWechatReLoginFragment;
	private LookAccountDialog mPDSDKLoginTemporaryAccount;
	private ChangePasswordDialog pdsdkChangePasswordFragment;
	private PDSDKPayMainFragment pdsdkPayMainFragment;
	private LoadingDialog mPdLoadingDialogFragment;
	/**
	 * The launching intent's extras. DoLogin and the handler add keys to this same Bundle before
	 * passing it on, so keys written for one screen are still present for screens opened later.
	 */
	private Bundle mBundle;
	/**
	 * Last tag passed to changeDialogFragment, written when its posted task runs. Nothing here
	 * clears it, so it keeps naming a screen after that screen goes away.
	 */
	private String mCurrentTag;
	public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_CLOSE_MSG = 2; 
	/**
	 * Static so the QQ listener can send messages through this activity's handler; assigned at the
	 * end of onCreate and replaced by each new instance.
	 */
	public static PDSDKMainActivity myActivity = null;
	public static Tencent tencent;
	public static IWXAPI wxApi;
	/**
	 * Receives QQ login results, which onActivityResult hands over through
	 * Tencent.onActivityResultData.
	 */
	public IUiListener qqLoginListener = new QqLoginListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PDInfo pdInfo = PDManager.getInstance().getPdInfo();
		// Both SDK objects are built from PDManager's PDInfo keys before any screen is requested.
		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), pdInfo.getWxKey());
		wxApi.registerApp(pdInfo.getWxKey());
		tencent = Tencent.createInstance(pdInfo.getQqKey(), getApplicationContext());
		initView();
		initData();
		initEvent();
		// Assigned after initData, but the screens initData requests are posted to the main looper
		// and run only after onCreate returns, so they already see this value.
		PDSDKMainActivity.myActivity = this;

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		// The layout is looked up by resource name through ResourceUtils rather than by a
		// generated constant.
		setContentView(
				ResourceUtils.getLayoutId
				("pd_mailactivity_layout"));
	}

	@Override
	protected void initData() {
		mFragmentManager = getSupportFragmentManager();
		mBundle = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key; 0 and any other unlisted value open no
		// screen.
		int type = mBundle.getInt("content");
		switch (type) {
		case 1001:
			DoLogin();
			break;
		case 1003:
			showUserCneter();
			break;
		case 1010:
			doPay();
			break;
		}
	}

	@Override
	protected void initEvent() {

	}

	/**
	 * Chooses the first login screen from the saved accounts. With none, the main login screen is
	 * shown. With auto-login off, the name picker opens prefilled with the first account. With
	 * auto-login on, state 1 tries the stored token, state 0 opens the name picker and any other
	 * state opens the main screen.
	 */
	public void DoLogin() {
		List<PdAccBean> accList = null;
		try {
			// A database failure is logged and treated as an empty list, so the user falls through
			// to the main login screen.
			accList = PDDBManager.getInstance().getmPddbMaster().getAccList(5);
		} catch (Exception e) {
			PDLog.e(e);
			accList = new ArrayList<PdAccBean>();
		}
		if (accList.isEmpty()) {
			changeDialogFragment("PDSDKMainFragment", mBundle);
		} else {
			boolean isAuto = PDManager.getInstance().getPdInfo()
					.isbAutoLogin();
			if (!isAuto) {
				mBundle.putInt("content_type", 1000);
				// Only the first entry of the returned list is consulted in every branch.
				String name = accList.get(0).getmAcc();
				mBundle.putString("login_name", name);
				changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
			} else {
				if (accList.get(0).getmState() == 1) {
					String token = accList.get(0).getmToken();
					String name = accList.get(0).getmAcc();
					String uid = accList.get(0).getmUserID();
					mBundle.putInt("content_type", 1000);
					mBundle.putString("token", token);
					mBundle.putString("login_name", name);
					mBundle.putString("userid", uid);
					// AutoLoginDialog routes a failed token check by the saved account's type.
					mBundle.putString("account_type", accList.get(0).getAccountType());
					changeDialogFragment("PDSDKAutoLoginFragment", mBundle);
				} else if (accList.get(0).getmState() == 0) {

					mBundle.putInt("content_type", 1000);
					String name = accList.get(0).getmAcc();
					mBundle.putString("login_name", name);
					changeDialogFragment("PDSDKLoginFragmentSpinner", mBundle);
				} else {
					changeDialogFragment("PDSDKMainFragment", mBundle);
				}
			}
		}

	}

	/**
	 * Requests a screen by tag. The work is posted so the fragment transaction always runs on the
	 * main thread, even when called from a network callback, and after the current message
	 * finishes. Tags are compared exactly; a tag that no branch matches adds nothing but still
	 * becomes mCurrentTag.
	 */
	public void changeDialogFragment(final String tag, final Bundle bundle) {
        
       
		Handler handler=new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
					// Set before matching, so onBackPressed sees the requested tag even if no
					// branch below matches it.
					mCurrentTag = tag;
				if (tag.equals("PDSDKMainFragment")) {
					mPDSDKMainFragment = LoginMainDialog
							.newInstance(bundle);
					// commitAllowingStateLoss lets the add go through after the activity's state
					// was saved instead of throwing, at the cost of the dialog not being restored
					// with that state.
					mFragmentManager.beginTransaction()
							.add(mPDSDKMainFragment, tag)
							.commitAllowingStateLoss();
				}

				if (tag.equals("PDSDKLoginFragment")) {
					mPDSDKLoginFragment = UserLoginDialog
							.newInstance(bundle);
					mFragmentManager.beginTransaction()
							.add(mPDSDKLoginFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKLoginFragmentSpinner")) {
					mPDSDKLoginFragmentSpinner = SpinnerLoginDialog
							.newInstance(bundle);
					mFragmentManager.beginTransaction()
							.add(mPDSDKLoginFragmentSpinner, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKLookTemporaryAccount")) {
					mPDSDKLoginTemporaryAccount = LookAccountDialog
							.newInstance(bundle);
					mFragmentManager.beginTransaction()
							.add(mPDSDKLoginTemporaryAccount, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKRegistFragment")) {
					mPDSDKRegistFragment = RegistDialog
							.newInstance(bundle);
					mFragmentManager.beginTransaction()
							.add(mPDSDKRegistFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKAutoLoginFragment")) {
					mPDSDKAutoLoginFragment = AutoLoginDialog
							.newInstance(bundle);
					mFragmentManager.beginTransaction()
							.add(mPDSDKAutoLoginFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKRegisterByPhoneFragment")) {
					mpdsdkRegisterByPhoneFragment = PhoneRegisterDialogFragment
							.newInstance(bundle);
					mFragmentManager.beginTransaction()
							.add(mpdsdkRegisterByPhoneFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKRegisterByEmailFragment")) {
					pdsdkRegisterByEmailFragment = EmailRegisterDialogFragment
							.newInstance(bundle);
					mFragmentManager.beginTransaction()
							.add(pdsdkRegisterByEmailFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKRetrievePasswordFragment")) {
					pdsdkRetrievePasswordFragment = RetrievePasswordFragment
							.newInstance(bundle);
					mFragmentManager.beginTransaction()
							.add(pdsdkRetrievePasswordFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKUserCenterFragment")) {
					pdsdkUserCenterFragment = PDSDKUserCenterFragment
							.newInstance(bundle);
					mFragmentManager.beginTransaction()
							.add(pdsdkUserCenterFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKChangePasswordFragment")) {
					pdsdkChangePasswordFragment = ChangePasswordDialog
							.newInstance(bundle);
					mFragmentManager.beginTransaction()
							.add(pdsdkChangePasswordFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKCertificationFragment")) {
					pdsdkCertificationFragment = CertificationDialog
							.newInstance(bundle);
					mFragmentManager.beginTransaction()
							.add(pdsdkCertificationFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKWechatReLoginFragment")) {
					pdsdkWechatReLoginFragment = WechatReloginFragment
							.newInstance(bundle);
					mFragmentManager.beginTransaction()
							.add(pdsdkWechatReLoginFragment, tag)
							.commitAllowingStateLoss();
				}
				if (tag.equals("PDSDKPayMainFragment")) {
					pdsdkPayMainFragment = PDSDKPayMainFragment
							.newInstance(bundle);
					mFragmentManager.beginTransaction()
							.add(pdsdkPayMainFragment, tag)
							.commitAllowingStateLoss();
				}
				
				
			}
		});
	}

	/**
	 * Shows the loading dialog over the current screen. The callback must be set before the
	 * dialog creates its view, since LoadingDialog reads it there.
	 */
	public void showLoading(String message, LoadingDialog.LoadingCallback callback) {
		Bundle bundle = new Bundle();
		bundle.putString("msg", message);
		mPdLoadingDialogFragment = LoadingDialog.newInstance(bundle);
		mPdLoadingDialogFragment.setLoadingCallback(callback);
		// Added directly under its own tag, not through changeDialogFragment, so mCurrentTag and
		// back handling are unaffected by the loading dialog.
		mFragmentManager.beginTransaction()
				.add(mPdLoadingDialogFragment, "PDLoadingDialogFragment")
				.commitAllowingStateLoss();
	}

	// Does nothing when no loading dialog is shown, so it may be called twice.
	public void hideLoading() {
		if (mPdLoadingDialogFragment != null) {
			mPdLoadingDialogFragment.dismissLoading();
			// Cleared so a second hideLoading call skips the dismiss.
			mPdLoadingDialogFragment = null;
		}
	}

	/**
	 * Messages from the QQ listener, the WeChat entry activity and the certification screen:
	 * SDK_CLOSE_MSG closes the SDK screen once the login result was reported; 3 carries the
	 * WeChat "open_id" and "open_token" of an account that needs real-name certification; 4 an
	 * open account that needs activation, like server code 10112208 on the account paths.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_CLOSE_MSG:
				finish();
				break;
			case 3:
				// The message data is merged into the shared bundle, and content_type is
				// overwritten with 1010 before the certification screen reads it.
				mBundle.putAll(msg.getData());
				mBundle.putInt("content_type", 1010);
				changeDialogFragment("PDSDKCertificationFragment", mBundle);
				break;
			case 4:
				mBundle.putAll(msg.getData());
				changeDialogFragment("PDSDKActivitionFragment", mBundle);
				break;
			}
		}
	};

	public void showUserCneter() {
		changeDialogFragment("PDSDKUserCenterFragment", mBundle);
	}
	@Override
	public void onBackPressed() {
		// TextUtils.isEmpty covers a null tag, so back works normally before any screen has been
		// requested.
		if (!TextUtils.isEmpty(mCurrentTag)
				&& (mCurrentTag.equals("PDSDKMainFragment") || mCurrentTag
						.equals("PDSDKUserCenterFragment"))) {
			// back is ignored while the main or user center screen is shown
		} else {
			super.onBackPressed();
		}
	}

	private void doPay() {
		changeDialogFragment("PDSDKPayMainFragment", mBundle);
	}
	/**
	 * Message SDK_PAY_FLAG carries the Alipay result string (resultStatus={9000} success,
	 * {6001} cancel, anything else fail). The pay screen has dismissed itself, so this closes.
	 */
	public Handler payHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != SDK_PAY_FLAG) {
				return;
			}
			// (?s) lets the match span line breaks; the group keeps the text between the braces
			// after resultStatus=. Example: "resultStatus={6001};memo={}" yields "6001", a cancel.
			// A string without that pattern comes back unchanged and counts as a failure, as does
			// a null obj, which becomes "null".
			String status = String.valueOf(msg.obj).replaceFirst("(?s).*resultStatus=\\{([^}]*)\\}.*", "$1");
			// Failure is the default; only the two exact codes below change the callback and the
			// toast.
			String toast = "pd_sdk_toast_pay_fail";
			if ("9000".equals(status)) {
				PDReflectResult.callBackPay(ResultCode.RESULT_CODE_SUCCESS);
				toast = "pd_sdk_toast_pay_success";
			} else if ("6001".equals(status)) {
				PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
				toast = "pd_sdk_toast_pay_cancel";
			} else {
				PDReflectResult.callBackPay(ResultCode.RESULT_CODE_FAIL);
			}
			Toast.makeText(PDSDKMainActivity.this, getString(ResourceUtils.getStringId(toast)), Toast.LENGTH_SHORT).show();
			// Finishing follows the callback and toast, so the game has the pay result before the
			// SDK screen closes.
			finish();
		}
	};
	/**
	 * Every result is forwarded whatever its request code, so each fragment must check the code
	 * itself. Only these four fragments receive results; the pay screen's is UnionPay's.
	 * QQ's login result (its own request code) goes to the QQ listener first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Called first so a QQ login result reaches qqLoginListener before the fragments see the
		// same result.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);

		if(pdsdkUserCenterFragment != null){
			 pdsdkUserCenterFragment.onActivityResult(requestCode, resultCode,
					 data);
		}
		if(mPDSDKMainFragment!= null){
			mPDSDKMainFragment.onActivityResult(requestCode, resultCode,
					 data);
		}
		if(mPDSDKLoginFragmentSpinner!= null){
			mPDSDKLoginFragmentSpinner.onActivityResult(requestCode, resultCode,
					 data);
		}
		if(pdsdkPayMainFragment!= null){
			pdsdkPayMainFragment.onActivityResult(requestCode, resultCode,
					 data);
		}
		
	}
	/**
	 * Turns a QQ login result into an SDK login: checks the QQ open account with the server,
	 * fetches the QQ nickname, then reports success or failure through PDReflectResult and closes
	 * the activity through myActivity.handler.
	 */
	private class QqLoginListener implements IUiListener{
		protected void parseQqLogin(JSONObject json){
			PDLog.i("qqlogin doComplete");
			try{
				// getString throws when a key is absent; that exception lands in the empty catch
				// at the end of this method, so no result is reported and this listener does not
				// close the activity.
				final String accessToken = json.getString("access_token");
				String expires = json.getString("expires_in");
				String openId = json.getString("openid");
				// All three values must be non-empty; otherwise the method returns without a
				// callback.
				if ( !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId) ){
                    // Stored on the shared Tencent instance so later QQ calls on it carry this
                    // login.
                    tencent.setAccessToken(accessToken, expires);
                    tencent.setOpenId(openId);
                    AccountApi.checkOpenAccount(myActivity,"qq",openId, new ResponseCallback() {
						
						@Override
						public void onStart() {
						}
						
						@Override
						public void onSuccess(int statusCode, final Object response) {
							final ServerResponse res = (ServerResponse)response;
							PDLog.i("qq open login success");
							try {
								
								// The server's data must hold token, userid and open_id; a missing
								// key goes to the catch below and is reported as a failed login.
								JSONObject jsonObject = new JSONObject(res.getData().toString());
								final String token = jsonObject.getString("token");
								final String userId = jsonObject.getString("userid");
								 final String openId = jsonObject.getString("open_id");
								 // Uses the open_id the server returned together with QQ's access
								 // token.
								 AccountApi.getQqUserInfo(myActivity, openId, accessToken, new ResponseCallback(){

									@Override
									public void onStart() {
										
									}

									@Override
									public void onSuccess(int statusCode,
											Object response) {
										onNickSuccess(statusCode,(JSONObject)response);
										
									}

									@Override
									public void onFailed(int statusCode,
											String error_msg, Object response) {
										PDLog.e("qq request nick failed "+statusCode +" "+error_msg);
										Bundle mBundle = new Bundle();
										// Every failure path reports RESULT_CODE_FAIL with token
										// "errorToken" in place of a real token.
										mBundle.putString("token", "errorToken");
										PDReflectResult.callBackLogin(
												ResultCode.RESULT_CODE_FAIL, mBundle);
										
									}

									public void onNickSuccess(int statusCode,
											JSONObject response){
										PDLog.i("qq request nick success");
										try{
											// nickname is read before ret is checked, so a reply
											// without a nickname is reported as a failure even
											// when ret is 0.
											int ret = response.getInt("ret");
											String nickname = response.getString("nickname");
											if(ret == 0){
												 Bundle mBundle = new Bundle();
													mBundle.putString("token", token);
													mBundle.putString("userid", userId);
													// The success callback runs before the event report.
													// The event's account name is "qq_" plus the
													// nickname: nickname "abc" gives "qq_abc".
													PDReflectResult.callBackLogin(
															ResultCode.RESULT_CODE_SUCCESS, mBundle);
													
												EventReporter.getInstance()
														.reportEvent(
																"qq_" + nickname,
																token,
																userId,
																"ACCOUNT",
																"qq_acc_type");
											}
											else{
												Bundle mBundle = new Bundle();
												mBundle.putString("token", "errorToken");
												PDReflectResult.callBackLogin(
														ResultCode.RESULT_CODE_FAIL, mBundle);
											}
										}
										catch(Exception e){
											PDLog.e(e);
											Bundle mBundle = new Bundle();
											mBundle.putString("token", "errorToken");
											PDReflectResult.callBackLogin(
													ResultCode.RESULT_CODE_FAIL, mBundle);
										}
									}
								 });
							} catch (Exception e) {
								PDLog.e("登录失败，解析json异常");
								PDLog.e(e);
								Bundle mBundle = new Bundle();
								mBundle.putString("token", "errorToken");
								PDReflectResult.callBackLogin(
										ResultCode.RESULT_CODE_FAIL, mBundle);
							}
							// Sent as soon as the nickname request has started, or parsing has
							// failed, without waiting for the nickname reply. The nickname
							// callbacks above use no activity state, so they can still report
							// after the activity has finished.
							Message msg = new Message();
							msg.what = SDK_CLOSE_MSG;
							myActivity.handler.sendMessage(msg);
						
						}
						
					
						
						@Override
						public void onFailed(int statusCode,
								String error_msg, Object response) {
							PDLog.e("qq open login failed "+statusCode+" "+error_msg);
							Bundle mBundle = new Bundle();
							mBundle.putString("token", "errorToken");
							PDReflectResult.callBackLogin(
									ResultCode.RESULT_CODE_FAIL, mBundle);
							Message msg = new Message();
							msg.what = SDK_CLOSE_MSG;
							myActivity.handler.sendMessage(msg);
						}
					});
                }
				
			}
			catch (Exception e){};
			
		}
		@Override
		public void onCancel() {
			PDLog.e("qqlogin onCancel");
			// A user cancel is reported as RESULT_CODE_FAIL, the same as an error, and the
			// activity closes.
			Bundle mBundle = new Bundle();
			mBundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(
					ResultCode.RESULT_CODE_FAIL, mBundle);
			Message msg = new Message();
			msg.what = SDK_CLOSE_MSG;
			myActivity.handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Object response) {
			// A null or empty response neither reports a result nor closes the activity.
			if (response == null) {
			} else {
				JSONObject toLogin = (JSONObject) response;
				if (null == toLogin || toLogin.length() == 0) {
				} else {
					parseQqLogin(toLogin);
				}
			}
		}

		@Override
		public void onError(UiError error) {
			// QQ errors are logged, reported as a failed login, and close the activity like a
			// cancel.
			PDLog.e("qqlogin onerror");
			PDLog.e(error);
			Bundle mBundle = new Bundle();
			mBundle.putString("token", "errorToken");
			PDReflectResult.callBackLogin(
					ResultCode.RESULT_CODE_FAIL, mBundle);
			Message msg = new Message();
			msg.what = SDK_CLOSE_MSG;
			myActivity.handler.sendMessage(msg);
		}
		
	}
}
