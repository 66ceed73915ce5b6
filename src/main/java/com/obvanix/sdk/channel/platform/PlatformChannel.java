package com.obvanix.sdk.channel.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tencent.TIMMessageListener;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.impl.GameAccessImpl;
import com.obvanix.sdk.channel.platform.core.impl.GameTestImpl;
import com.obvanix.sdk.channel.platform.interfaces.GameAccessible;
import com.obvanix.sdk.channel.platform.interfaces.LifeCycleAble;

import java.util.Map;

/**
 * 平台接入层
 * 此类为渠道调用SDK的入口类，通过渠道接入SDK通过调用此类提供的方法来完成对接
 *
 */
public class  PlatformChannel {

	/**
	 * One shared implementation for the whole process; every static method here forwards to it.
	 */
	private static final GameAccessible GAME_ACCESSIBLE = new GameAccessImpl();
	/**
	 * Same object viewed as LifeCycleAble. If GameAccessImpl did not implement it, this cast would
	 * fail during class initialization and no method of this class could be used.
	 */
	private static final LifeCycleAble LIFE_CYCLE_ABLE = (LifeCycleAble) GAME_ACCESSIBLE;
	/**
	 * Test helper kept apart from the access implementation; only openTestProductList uses it.
	 */
	private static final GameTestImpl GAME_TEST = new GameTestImpl();

	/**
	 * 初始化SDK方法
	 * @param activity
	 * @param log
	 */
	 public static void init(Activity activity, boolean log){
		GAME_ACCESSIBLE.init(activity, log);
	 }

	/**
	 * 登录SDK
	 * @param activity
	 * @param auto
	 */
	public static void login(Activity activity, boolean auto){
		GAME_ACCESSIBLE.login(activity, auto);
	}

	/** 
	 * 游戏开始
	 * @param activity
	 * @param channelOid
	 * @param token
	 * @param gameUid
	 * @param roleId
	 * @param roleLevel
	 * @param serverId
	 * @param serverName
	 * @param gameName
	 * @param partyName
	 * @param pushInfo
	 * @param balance
	 * @param vipLevel
	 * @param rolecreatetime
	 * @param exinfo1
	 * @param exinfo2
	 */
	public static void gameStarted(Activity activity, String channelOid, String token, String gameUid, String roleId,
								   String roleLevel, String serverId, String serverName, String gameName,
								   String partyName, String pushInfo, int balance, int vipLevel, Long rolecreatetime, String exinfo1 ,String exinfo2){
		// Arguments go to the constructor in this exact order. rolecreatetime is a boxed Long and
		// is passed on without a check here.
		ChannelGameInfo gameInfo = new ChannelGameInfo(channelOid, token, gameUid, roleId, roleLevel, serverId,
				serverName, gameName, partyName, pushInfo, balance, vipLevel, rolecreatetime, exinfo1, exinfo2);
		GAME_ACCESSIBLE.gameStarted(activity, gameInfo);
	}

	/**
	 * 获取地址
	 * @param activity
	 */
	public static void getHost(Activity activity){
		GAME_ACCESSIBLE.getHost(activity);
	}

	/** 
	 * 校验token
	 * @param url
	 * @param data
	 */
	public static void verifyToken(String url, Map data){
		GAME_ACCESSIBLE.verifyToken(url, data);
	}

	/** 
	 * 获取道具商品列表和数量
	 * @param activity
	 */
	public static void goodsData(final Activity activity){
		GAME_ACCESSIBLE.goodsData(activity);
	}
	/**
	 * 检查游戏功能是否可用
	 * @param api 功能编号
	 */
	public static boolean apiAvailable(int api){
		return  GAME_ACCESSIBLE.apiAvailable(api);
	}

	/**
	 * 最新充值历史记录
	 * @param activity
	 * @param page
	 * @param pageSize
	 */
	public static void payHistory(final Activity activity,int page,int pageSize){
		// page and pageSize are passed on unchecked.
		GAME_ACCESSIBLE.payHistory(activity,page,pageSize);
	}

	/**
	 * 跳转充值记录界面
	 * @param activity
	 */
	public static void payHistoryActivity(final Activity activity){
		GAME_ACCESSIBLE.payHistoryActivity(activity);
	}

	/**
	 * 道具支付方法
	 * @param activity			Activity
	 * @param goodsName			商品名称
	 * @param goodsNumber		商品单位
	 * @param goodsId		    商品在游戏中的ID
	 * @param goodsRegisterId   商品在商店注册Id
	 * @param goodsPrice		该商品充值金额
	 * @param goodsIcon			商品对应的小图标
	 * @param goodsDescribe		商品的描述
	 * @param type              充值类型
	 * @param customparams      支付订单的扩展字段
	 */
	public static void pay(Activity activity, String goodsName,
						   String goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice,
						   String goodsIcon, String goodsDescribe, int type, String customparams) {
		// goodsNumber is a String and goodsPrice a double. Both are passed through unchanged.
		GoodsItem goodsItem = new GoodsItem(goodsName, goodsNumber, goodsId, goodsRegisterId, goodsPrice);
		// Description, icon and type are set after construction. customparams travels beside the
		// item, not inside it.
		goodsItem.setGoodsDescribe(goodsDescribe).setGoodsIcon(goodsIcon).setType(type);
		GAME_ACCESSIBLE.pay(activity, goodsItem, customparams);
	}

	/** 
	 * 登出方法
	 * @param activity
	 */
	public static void  logout(Activity activity){
		GAME_ACCESSIBLE.logout(activity);
	}

	/** 
	 * 退出游戏
	 * @param activity
	 */
	public static void  exit(Activity activity){
		GAME_ACCESSIBLE.exit(activity);
	}

	/**
	 * 用户中心
	 * @param activity	主窗体对象
	 */
	public static void userCenter(final Activity activity)  {
		GAME_ACCESSIBLE.userCenter(activity);
	}

	/**
	 * 切换账号
	 * @param activity 主窗体对象
	 */
	public static void switchUser(final Activity activity){
		GAME_ACCESSIBLE.switchUser(activity);
	}

	/**
	 * 显示客服
	 * @param activity 主窗体对象
	 */
	public static void serviceCenter(final Activity activity){
		GAME_ACCESSIBLE.serviceCenter(activity);
	}

	/**
	 * 游戏中心
	 * @param activity 主窗体对象
	 */
	public static void zdcCenter(final Activity activity){
		GAME_ACCESSIBLE.zdcCenter(activity);
	}

	/**
	 * 隐藏显示浮动窗口
	 * @param activity 主窗体对象
	 * @param show 是否显示浮动窗口 true-显示  false-隐藏
	 * @param x 浮动窗口x坐标
	 * @param y 浮动窗口y坐标
	 */
	public static void floatWindow(Activity activity, boolean show, int x, int y){
		// x and y are forwarded unchanged, whether showing or hiding.
		GAME_ACCESSIBLE.floatWindow(activity, show, x, y);
	}
	
	/**
	 * 预留扩展接口
	 * @param activity
	 * @param bundle
	 */
	public static void extCommonAPI(Activity activity, Bundle bundle){
		GAME_ACCESSIBLE.extCommonAPI(activity, bundle);
	}

	/**
	 * resume方法
	 * @param activity
	 */
	public static void onResume(Activity activity) {
		// Lifecycle calls reach the same object as the other methods, through its LifeCycleAble
		// view.
		LIFE_CYCLE_ABLE.onResume(activity);
	}

	/**
	 * start方法
	 * @param activity
	 */
	public static void onStart(Activity activity) {
		LIFE_CYCLE_ABLE.onStart(activity);
	}

	/**
	 * pause方法
	 * @param activity
	 */
	public static void onPause(Activity activity) {
		LIFE_CYCLE_ABLE.onPause(activity);
	}

	/**
	 * stop方法
	 * @param activity
	 */
	public static void onStop(Activity activity) {
		LIFE_CYCLE_ABLE.onStop(activity);
	}
	
	/**
	 * destroy方法
	 * @param activity
	 */
	public static void onDestroy(Activity activity) {
		LIFE_CYCLE_ABLE.onDestroy(activity);
	}

	/**
	 * onActivityResult()
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Forwarded unfiltered. The implementation decides which request codes it handles.
		LIFE_CYCLE_ABLE.onActivityResult(activity, requestCode, resultCode, data);
	}
	
	/**
	 * 商品测试列表
	 * @param activity 
	 */
	public static void openTestProductList(Activity activity){
		// Handled by GameTestImpl, not the access implementation.
		GAME_TEST.openTestProductList(activity);
	}

	public static void  onRestart(Activity activity){
		LIFE_CYCLE_ABLE.onRestart(activity);
	}

	/**
	 * 清除配置资源
	 */
	public static  void resourceClear(Activity activity){
		GAME_ACCESSIBLE.resourceClear(activity);
	}

	/**
	 * 设置扩展数据并返回结果
	 */
	public static String doSetExtData(Activity activity,String data,String type){
		// Returns the implementation's string unchanged.
		return GAME_ACCESSIBLE.doSetExtData(activity, data,type);
	}

	/**
	 * 添加本地通知
	 * @param
	 */
	public static void addLocalNotification(Activity activity, Bundle bundle) {
		GAME_ACCESSIBLE.addLocalNotification(activity, bundle);
	};
	
	/**
	 * 清除本地通知
	 * @param
	 */
	public static void clearLocalNotifications(Activity activity) {
		GAME_ACCESSIBLE.clearLocalNotifications(activity);
	};

	/**
	 * 参数解析接口
	 * @param intent
	 */
	public static void onNewIntent(Intent intent) {
		// Unlike the lifecycle methods, this one and the next two take no Activity and go through
		// GameAccessible.
		GAME_ACCESSIBLE.onNewIntent(intent);
	};

	/**
	 * 界面状态存储接口
	 * @param outState
	 */
	public static void onSaveInstanceState(Bundle outState) {
		GAME_ACCESSIBLE.onSaveInstanceState(outState);
	};

	/**
	 * 系统配置更新接口
	 * @param newConfig
	 */
	public static void onConfigurationChanged(Configuration newConfig) {
		GAME_ACCESSIBLE.onConfigurationChanged(newConfig);
	};

	/**
	 * 分享接口
	 */
	public static void doShare(Activity activity, String data) {
		GAME_ACCESSIBLE.doShare(activity, data);
	}

	/**
	 * 通过SDK获取推送Token
	 * @return
	 */
	public static String getPushToken(Activity activity) {
		return GAME_ACCESSIBLE.getPushToken(activity);
	}
	
	/**
	 *  打开客服聊天界面
	 * @param activity
	 */
	public static void callCustomerService(Activity activity) {
		GAME_ACCESSIBLE.callCustomerService(activity);
	};
	/**
	 *  打开客服网页
	 * @param activity
	 */
	public static void callCustomerServiceWeb(Activity activity) {
		GAME_ACCESSIBLE.callCustomerServiceWeb(activity);
	};

	/**
	 * 添加腾讯消息监听器
	 * @param activity
	 * @param timMessageListener
	 */
	public static void addCustomerServiceListern(Activity activity, TIMMessageListener timMessageListener){
		// Listener is forwarded as given; remove takes the listener object to drop.
		GAME_ACCESSIBLE.addCustomerServiceListern(activity,timMessageListener);
	}
	/**
	 * 移除腾讯消息监听器
	 * @param activity
	 * @param timMessageListener
	 */
	public static void removeCustomerServiceListern(Activity activity, TIMMessageListener timMessageListener){
		GAME_ACCESSIBLE.removeCustomerServiceListern(activity,timMessageListener);
	}

	public static String getChannelID(Activity activity) {
		return GAME_ACCESSIBLE.getChannelID(activity);
	}

	/**
	 * Returns a boxed Boolean. Unboxing it throws if the implementation returns null. apiAvailable
	 * returns a primitive instead.
	 */
	public static Boolean getApiAvailable(Activity activity, int api) {
		return GAME_ACCESSIBLE.getApiAvailable(activity, api);
	}

	/** 获取图片的存储路径 **/
	public static void getImagePath(Activity activity, int type, int fromType) {
		GAME_ACCESSIBLE.getImagePath(activity, type, fromType);

	}
	/** 保存相册 **/
	public static void doSaveImageToPhotoLibrary(Activity activity, String data) {
		 GAME_ACCESSIBLE.doSaveImageToPhotoLibrary(activity, data);

	}
	/** 开通QQ会员 **/
	public static void doQQVIP(Activity activity) {
			GAME_ACCESSIBLE.doQQVIP(activity);
	}
	/** 打开网页 **/
	public static void callWebView(final Activity activity, String title, final int fullscreen_flag,
								   final int title_flag, String action, String customparams){
		GAME_ACCESSIBLE.callWebView(activity,title,fullscreen_flag, title_flag, action, customparams);

	}

	/** 调用调查问卷接口 **/
	public static void WebInvestigation(final Activity activity) {
		GAME_ACCESSIBLE.WebInvestigation(activity);


	}
}
