/*
 * Forwards a game-facing service interface to the PlatformGame singletons. The game handle takes
 * the account, payment, notification, sharing and support calls, and the lifecycle object takes
 * the Activity callbacks. init must run first, because it stores the main Activity that most later
 * calls pass along and hands the game's callback to the handle. login, pay, logout, exit and
 * WebInvestigation are posted to that Activity's UI thread, so they return at once whatever thread
 * calls them. Loose role, goods and notification parameters are packed into GameInfo, Goods or a
 * Bundle before they are forwarded.
 */
package com.obvanix.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.mbi.util.SystemUtils;
import com.obvanix.sdk.platform.interfaces.PdPlatformServiceInterface;

public class PdPlatformService implements PdPlatformServiceInterface {
	/*外部传入的 游戏主Activity */
	private Activity main_activity;
	/**
	 * This is the same callback instance given to the game handle in init; this class keeps it but
	 * never calls it.
	 */
	private OnGameHandleCallback game_callback;
	private PlatformConfigAble mPlatformConfig;
	private String loginCustomparams = "";
	private String logoutCustomparams = "";
	
	/**
	 * 初始化
	 */
	@Override
	public void init(Activity activity,boolean log,OnGameHandleCallback  callback) {
		// This is stored before the handle's init so every later call here has an Activity.
		// Calling any other non-lifecycle method before init leaves main_activity null.
		main_activity = activity;
		game_callback = callback;
		PlatformGame.getGameHandle().init(main_activity, log, game_callback);
	}

	/**
	 * 登录
	 */
	@Override
	public void login(final String  customparams) {
		loginCustomparams = customparams;
		// Logging the login attempt as event "5" is wrapped, so a logging failure does not stop
		// the login itself.
		try {
			MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "5", "");
		}catch (Exception e){
			e.printStackTrace();
		}
		// The handle's login runs on the UI thread, and this method returns before login starts.
		main_activity.runOnUiThread(new Runnable() {
			public void run() {
				PlatformGame.getGameHandle().login(main_activity,true);
			}
		});
	}

	/**
	 * 上报角色信息
	 */
	@Override
	public void gameStarted(String strRole, String strGameUid,
			String RoleLevel, String ServerId, String ServerName,
			String RoleName, int Balance, String PartyName,
			int VipLevel, String PushInfo, Long RoleCreateTime) {

		GameInfo gameInfo = new GameInfo();
		// Each setter returns the GameInfo, which lets the calls chain. RoleName goes into the
		// game-name field and RoleCreateTime into the role-create-time field.
		gameInfo.setRoleId(strRole).setGameUid(strGameUid).setRoleLevel(RoleLevel).setServerId(ServerId).setServerName(ServerName).setGameName(RoleName).setBalance(Balance).setPartyName(PartyName).setVipLevel(VipLevel).setRolecreatetime(RoleCreateTime).setPushInfo(PushInfo);

		PlatformGame.getGameHandle().gameStarted(main_activity,gameInfo);
	}

	/**
	 * 商品信息
	 */
	@Override
	public void getProductsList() {
		PlatformGame.getGameHandle().goodsData(main_activity);
	}

	/**
	 * 支付
	 */
	@Override
	public void pay(final String goodsName, final String goodsDescribe,
			final int goodsNumber, final String goodsId, final String goodsRegisterId,
			final double goodsPrice, final String customparams) {
		/* 构造商品对象*/
		final Goods mgoods = new Goods(goodsName, String.valueOf(goodsNumber), goodsId, goodsRegisterId, goodsPrice);
		// goodsNumber was already turned into its decimal string for Goods (3 becomes "3"), and
		// the description is set after construction.
		mgoods.setGoodsDescribe(goodsDescribe);
		// Goods is built on the caller's thread and is final so the posted Runnable can capture it
		// together with customparams.
		main_activity.runOnUiThread(new Runnable() {
			public void run() {
				PlatformGame.getGameHandle().pay(main_activity,mgoods,customparams );
			}
		});
	}


	/**
	 * 登出
	 */
	@Override
	public void logout(final String customparams) {
		logoutCustomparams = customparams;
		// As with login, the handle's logout runs later on the UI thread.
		main_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				PlatformGame.getGameHandle().logout(main_activity);
			}
		});
		
	}

	/**
	 * 退出
	 */
	@Override
	public void exit() {
		 // exit is also posted, so the handle's exit runs after this method returns.
		 main_activity.runOnUiThread(new Runnable() {
				public void run() {
					PlatformGame.getGameHandle().exit(main_activity);
				}
			});
	}


/**
 * 获取DeviceId号
 */ 
	@Override
	public String GetDeviceID() {
		// This uses the stored main Activity as the Context, so init must have run.
		return SystemUtils.getDeviceId(main_activity);
	}

	/**
	 * 上报事件日志
	 */
	@Override
	public void printGameEventLog(String eventID, String remark) {
		// Unlike the event-5 report in login, this call is not wrapped, so an exception from the
		// log manager reaches the caller.
		MBILogManager.printGameEventLog(MBIServiceManager.getContext(),
				eventID, remark);
	}
	
	/**
	 * 显示与隐藏悬浮窗
	 */
	@Override
	public void showUserCenter(boolean show) {
		// The show flag is forwarded with both coordinates fixed at 0.
		PlatformGame.getGameHandle().floatWindow(main_activity,show,  0, 0);
	}

	@Override
	public String doSetExtData(String data, String type) {
		//json字符串
		String extData = PlatformGame.getGameHandle().doSetExtData(main_activity,data,type);
		// A null result from the handle becomes "", so callers of doSetExtData never get null.
		return extData!=null?extData:"";
	}

	@Override
	public void clearLocalNotifications() {
		PlatformGame.getGameHandle().clearLocalNotifications(main_activity);
	}
	@Override
	public void addLocalNotification(String Title, String Content,
			String Date, String Hour, String Min) {
		// The keys are the exact names Title, Content, Date, Hour and Min, and every value is
		// passed through unchanged as a string.
		Bundle PushInfo=new Bundle();
		PushInfo.putString("Title", Title);
		PushInfo.putString("Content", Content );
		PushInfo.putString("Date", Date );
		PushInfo.putString("Hour", Hour );
		PushInfo.putString("Min", Min );
		
		PlatformGame.getGameHandle().addLocalNotification(main_activity, PushInfo);

	}

	@Override
	public void onStart(Activity activity) {
		// The lifecycle callbacks forward the Activity the caller passes, not main_activity, so
		// they work even before init.
		PlatformGame.getGameLifeCycle().onStart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		PlatformGame.getGameLifeCycle().onResume(activity);
	}

	@Override
	public void onPause(Activity activity) {
		PlatformGame.getGameLifeCycle().onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		PlatformGame.getGameLifeCycle().onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		PlatformGame.getGameLifeCycle().onDestroy(activity);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		PlatformGame.getGameLifeCycle().onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onRestart(Activity activity) {
		PlatformGame.getGameLifeCycle().onRestart(activity);

	}

	@Override
	public void onNewIntent(Intent intent) {
		// onNewIntent, onConfigurationChanged and onSaveInstanceState carry no Activity, so the
		// lifecycle object receives only the Intent, Configuration or Bundle.
		PlatformGame.getGameLifeCycle().onNewIntent(intent);
	}

	@Override
	public String getPushToken() {
		return PlatformGame.getGameHandle().getPushToken(main_activity);
	}

	@Override
	public void WebInvestigation() {
		 main_activity.runOnUiThread(new Runnable() {
				public void run() {
					
					try {
						// The questionnaire screen is looked up by class name at run time. If the
						// class is absent, the exception is caught and printed and nothing is
						// shown.
						Class<?> questionActivityClass = Class.forName("com.obvanix.sdk.channel.platform.ui.activity.QuestionActivity");
						Intent intent = new Intent(main_activity, questionActivityClass);
						main_activity.startActivity(intent);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
	}

	@Override
	public void doShare(String data) {
		PlatformGame.getGameHandle().doShare(main_activity, data);
	}

	@Override
	public void callCustomerService(Activity activity) {
		// The activity parameter is not used; the stored main Activity is forwarded instead, as in
		// callCustomerServiceWeb, getChannelID, getApiAvailable and doSaveImageToPhotoLibrary.
		PlatformGame.getGameHandle().callCustomerService(main_activity);
	}
	@Override
	public void callCustomerServiceWeb(Activity activity) {
		PlatformGame.getGameHandle().callCustomerServiceWeb(main_activity);
	}

	@Override
	public String getChannelID(Activity activity) {
		return PlatformGame.getGameHandle().getChannelID(main_activity);
	}

	@Override
	public Boolean getApiAvailable(Activity activity, int api) {

		return PlatformGame.getGameHandle().getApiAvailable(main_activity,api);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		PlatformGame.getGameLifeCycle().onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		PlatformGame.getGameLifeCycle().onSaveInstanceState(outState);
	}

	@Override
	public void doSaveImageToPhotoLibrary(Activity activity, String data) {
		PlatformGame.getGameHandle().doSaveImageToPhotoLibrary(main_activity,data);
	}
}
