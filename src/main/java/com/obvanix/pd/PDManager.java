/*
 * Entry point the game calls for init, login, user center, pay, logout and the floating button.
 * Screens open by starting PDSDKMainActivity with a Bundle whose "content" picks the screen, and
 * every outcome comes back as a JSON string through callBack to the callback stored by init. The
 * session token and userid live here: setSession fills them after a successful login, logout
 * clears them, and usercenter reads them. The floating button and its red dot are built lazily
 * into the activity's content view and reused until a different activity asks for them.
 */
package com.obvanix.pd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvanix.pd.config.PDGameInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.config.ServerUrls;
import com.obvanix.pd.event.EventReporter;
import com.obvanix.pd.event.ReportEvent;
import com.obvanix.pd.util.ResourceUtils;
import com.obvanix.utils.CallBack.OnPDHandleCallback;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.List;

/**
 * PD SDK 入口。结果都以 {"state_code":...} 回传给 init 时传入的 OnPDHandleCallback：
 * 100/101 初始化，102/103 登录，104/105 注销，108/109/110 支付，111 查看是否有客服消息，112 打开客服。
 */
public class PDManager {

	/**
	 * The activity is found by name through setClassName, so a renamed or undeclared activity
	 * fails only when startActivity runs.
	 */
	private static final String MAIN_ACTIVITY = "com.obvanix.pd.UI.Account.PDSDKMainActivity";
	// PDSDKMainActivity 的 "content"
	private static final int CONTENT_LOGIN = 1001;
	/**
	 * usercenter also sends this value as content_type, the same value PDSDKUserCenterFragment
	 * sets before it switches screens.
	 */
	private static final int CONTENT_USER_CENTER = 1003;
	private static final int CONTENT_PAY = 1010;

	private static PDManager instance = new PDManager();

	/**
	 * Both fields are null until init runs, and callBack drops every result while mCallback is
	 * null.
	 */
	private PDInfo mPdInfo;
	private OnPDHandleCallback mCallback;
	// 当前登录的账号
	private String mToken;
	/**
	 * Both stay null until a login succeeds and become null again on logout, so usercenter can
	 * pass a null token and userid.
	 */
	private String mUserId;

	// 悬浮球与上面的红点
	private FrameLayout mFloatView;
	private ImageView mTipsView;
	/**
	 * Kept apart from the view so the dot's state survives when showFloat builds a new float view
	 * for another activity.
	 */
	private boolean mTipsShown = false;

	public static PDManager getInstance() {
		return instance;
	}

	public PDInfo getPdInfo() {
		return mPdInfo;
	}

	/**
	 * mPdInfo and mCallback are stored before the try, so the 101 failure result can still reach
	 * the game.
	 */
	public void init(Activity activity, PDInfo info, OnPDHandleCallback callback) {
		mPdInfo = info;
		mCallback = callback;
		try {
			ResourceUtils.init(activity);
			// Until this succeeds the account store does not exist, so account saving, logout and
			// account lookups fail.
			EventReporter.getInstance().init(activity);
		} catch (Exception e) {
			PDLog.e("PD SDK 初始化失败");
			PDLog.e(e);
			callBack("{\"state_code\":101}");
			return;
		}
		PDLog.i("PD SDK 初始化成功");
		callBack("{\"state_code\":100}");
	}

	/**
	 * Only the base address changes. ServerUrls builds full addresses at call time, so every later
	 * request uses the new base.
	 */
	public void PDSetDebugAccountURL(String url) {
		PDLog.d("debug account url:" + url);
		ServerUrls.setPassportBase(url);
	}

	public void PDSetDebugUserCenterURL(String url) {
		PDLog.d("debug user center url:" + url);
		ServerUrls.setUserCenterBase(url);
	}

	public void PDSetDebugBillingURL(String url) {
		PDLog.d("debug billing url:" + url);
		ServerUrls.setBillingBase(url);
	}

	/**
	 * The caller's Bundle receives content 1001 and becomes the activity's extras, so it must not
	 * be null.
	 */
	public void login(Activity activity, Bundle bundle) {
		bundle.putInt("content", CONTENT_LOGIN);
		startMainActivity(activity, bundle);
	}

	/**
	 * 用户中心，带上当前登录账号的 token、userid 与账号名
	 */
	public void usercenter(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("content", CONTENT_USER_CENTER);
		bundle.putInt("content_type", CONTENT_USER_CENTER);
		bundle.putString("token", mToken);
		bundle.putString("userid", mUserId);
		// Null when no saved account has this userid or when no one is logged in.
		bundle.putString("account_id", findAccountName(mUserId));
		startMainActivity(activity, bundle);
	}

	public void dopay(Activity activity, Bundle bundle) {
		bundle.putInt("content", CONTENT_PAY);
		startMainActivity(activity, bundle);
	}

	/**
	 * 注销当前账号，已保存的账号下次不再自动登录
	 */
	public void logout(Activity activity) {
		// The session is cleared before signOut. If signOut throws, the game gets 105 but the
		// session is already gone.
		try {
			mToken = null;
			mUserId = null;
			EventReporter.getInstance().signOut();
		} catch (Exception e) {
			PDLog.e(e);
			callBack("{\"state_code\":105}");
			return;
		}
		callBack("{\"state_code\":104}");
	}

	/**
	 * 角色信息，type 0 进入游戏，1 升级，2 创建角色
	 */
	public void updateUserInfo(PDGameInfo info, int type) {
		// Only logs the role; nothing is sent or stored.
		PDLog.i("updateUserInfo type=" + type + " " + info);
	}

	public void PDSDKonActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the request and result codes.
		PDLog.d("PDSDKonActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
	}

	/**
	 * 悬浮球显示在左侧中间
	 */
	public void showFloatWindow(Activity activity) {
		// Offset 0 with CENTER_VERTICAL puts the button halfway down the left edge.
		showFloat(activity, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0);
	}

	/**
	 * 悬浮球显示在左侧，距顶部 offset 像素
	 */
	public void showFloatWindow(Activity activity, int offset) {
		// With TOP gravity the offset becomes topMargin. Example: an offset of 200 places the
		// button 200 px below the top.
		showFloat(activity, Gravity.LEFT | Gravity.TOP, offset);
	}

	public void hideFloatWindow(Activity activity) {
		// Does nothing before the first showFloatWindow call.
		if (mFloatView != null) {
			mFloatView.setVisibility(View.GONE);
		}
	}

	/**
	 * 有新的客服消息，悬浮球显示红点
	 */
	public void callTipsPoint() {
		// showFloat also reads this flag, so a dot requested before the button exists appears when
		// the button is first shown.
		mTipsShown = true;
		updateTips();
	}

	public void hideTipsPoint() {
		mTipsShown = false;
		updateTips();
	}

	/**
	 * 登录成功时由 PDReflectResult 记录当前账号
	 */
	public void setSession(String token, String userId) {
		// No checks: whatever the login result held, including null, becomes the session.
		mToken = token;
		mUserId = userId;
	}

	/**
	 * 把结果回传给游戏
	 */
	public void callBack(String result) {
		PDLog.d("callBack:" + result);
		// Results sent before init, or with a null callback, are only logged.
		if (mCallback != null) {
			mCallback.onCommonResult(result);
		}
	}

	private void startMainActivity(Activity activity, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClassName(activity, MAIN_ACTIVITY);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Integer.MAX_VALUE stops queryRecent from trimming, so the search covers every saved account,
	 * most recent first. It returns the login name of the first matching account, or null for a
	 * null userId, no match or a read error.
	 */
	private String findAccountName(String userId) {
		try {
			List<ReportEvent> events = EventReporter.getInstance().getUploader().queryRecent(Integer.MAX_VALUE);
			for (ReportEvent event : events) {
				if (userId != null && userId.equals(event.getUserId())) {
					return event.getLoginName();
				}
			}
		} catch (Exception e) {
			PDLog.e(e);
		}
		return null;
	}

	private void showFloat(final Activity activity, int gravity, int topMargin) {
		try {
			// The view is rebuilt when it is missing or belongs to another activity, and an old
			// view is first taken out of its parent.
			if (mFloatView == null || mFloatView.getContext() != activity) {
				if (mFloatView != null && mFloatView.getParent() != null) {
					((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
				}
				float density = activity.getResources().getDisplayMetrics().density;
				mFloatView = new FrameLayout(activity);
				mFloatView.setId(ResourceUtils.getIdId("pd_sdk_float_window"));
				ImageView button = new ImageView(activity);
				button.setImageResource(ResourceUtils.getDrawableId("pd_sdk_float_button"));
				// dp to pixels, rounded by adding 0.5 before truncation. Example: density 2.75
				// gives 48 × 2.75 + 0.5 = 132.5, so 132 px.
				int size = (int) (48 * density + 0.5f);
				mFloatView.addView(button, new FrameLayout.LayoutParams(size, size));
				mTipsView = new ImageView(activity);
				mTipsView.setId(ResourceUtils.getIdId("pd_sdk_float_tips"));
				mTipsView.setImageResource(ResourceUtils.getDrawableId("pd_sdk_float_tips"));
				// Example: density 3.0 gives 12 × 3 + 0.5 = 36.5, so a 36 px dot in the top right
				// corner.
				int tipsSize = (int) (12 * density + 0.5f);
				mFloatView.addView(mTipsView, new FrameLayout.LayoutParams(tipsSize, tipsSize, Gravity.TOP | Gravity.RIGHT));
				// 点击打开用户中心，并让游戏检查是否有待看的客服消息
				mFloatView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the activity captured when the view was built, which is the view's
						// own context.
						usercenter(activity);
						callBack("{\"state_code\":111}");
					}
				});
				ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
				// These FrameLayout.LayoutParams are read back and cast when the view is
				// repositioned below.
				content.addView(mFloatView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Runs on every call, so a reused view is moved to the new gravity and margin.
			// setLayoutParams applies the change.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFloatView.getLayoutParams();
			params.gravity = gravity;
			params.topMargin = topMargin;
			mFloatView.setLayoutParams(params);
			mFloatView.setVisibility(View.VISIBLE);
			// Brings the dot in line with the flag, which matters for a newly built view.
			mTipsView.setVisibility(mTipsShown ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			PDLog.e("悬浮球显示失败");
			PDLog.e(e);
		}
	}

	/**
	 * 客服消息可能在其他线程到达，红点在界面线程更新
	 */
	private void updateTips() {
		// The view is captured when posting, but the flag is read when the Runnable runs, so it
		// uses the latest value.
		final ImageView tipsView = mTipsView;
		if (tipsView != null) {
			tipsView.post(new Runnable() {
				@Override
				public void run() {
					tipsView.setVisibility(mTipsShown ? View.VISIBLE : View.GONE);
				}
			});
		}
	}
}
