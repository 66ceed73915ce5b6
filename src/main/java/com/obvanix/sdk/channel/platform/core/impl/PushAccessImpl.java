/*
 * Connects the SDK to the XG push service: init sets debug logging from the debug_mode channel
 * parameter, registers the device and installs a notification callback, and gameStarted registers
 * again bound to the game uid. The notification callback posts a received notification only when
 * isBackground finds the app's process at background importance. Local notifications are scheduled
 * from a Bundle of Title, Content, Date, Hour and Min strings, and only when that moment is still
 * in the future. Most lifecycle, login and payment hooks of the interface have no body here.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.PushAccessible;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PushAccessImpl implements PushAccessible{

	/**
	 * Set in init from the debug_mode channel parameter; only the exact string 1 turns it on.
	 */
	private boolean debug;
	private Context mContext;
	
	public PushAccessImpl(){
		
	}
	@Override
	public void init(Activity activity, PlatformConfig myConfig) {
		// The application context is kept, so the notification callback and the later registration
		// in gameStarted do not hold the activity.
		mContext = activity.getApplicationContext();
		String debugParam = PlatformConfig.getChannelParam("debug_mode");
		// equals is called on the returned value, so getChannelParam must yield a non-null string
		// for debug_mode here.
		debug = debugParam.equals("1");
		
		//set debugmode
		XGPushConfig.enableDebug(mContext, debug);
		//register your app
		XGPushManager.registerPush(mContext,new XGIOperateCallback() {
			// Registration without an account; the token passed to onSuccess is only logged, not
			// stored.
			@Override
			public void onSuccess(Object instance, int flag) {
				PlatformLog.i("TPush", "注册成功，设备token为："+ instance);
			}
			
			@Override
			public void onFail(Object instance, int flag, String msg) {
				PlatformLog.e("TPush", "注册失败，错误码："+ flag +",错误信息："+ msg);
			}
		});
		//处理通知的回调
		XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {

			@Override
			public void handleNotify(XGNotifaction xGNotifaction) {
				PlatformLog.i("TPush", "处理信鸽通知：" + xGNotifaction);
				// 获取通知id、标题、内容、自定义内容
				xGNotifaction.getNotifyId();
				// Title, content and custom content are read but not used; the only effect is the
				// background check, which posts the notification itself.
				String title = xGNotifaction.getTitle();
				String content = xGNotifaction.getContent();
				String customContent = xGNotifaction.getCustomContent();
				if (isBackground(mContext, xGNotifaction)) {
					return;
				}
			}
		});
	}

	/**
	 * Looks for the running process named after the app's package; if its importance is background
	 * it posts the notification through doNotify and returns true, otherwise it returns false
	 * without posting. No matching process also gives false.
	 */
	public static boolean isBackground(Context context, XGNotifaction notifaction) {
        boolean isBgRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        //Return a list of application processes that are currently running on the device
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    //At background
                    Log.i("后台", appProcess.processName);
                    //Receive notification
                    notifaction.doNotify();
                    isBgRunning = true;
                }else {
                    //At Foreground
                    Log.i("前台", appProcess.processName);
                }
                // Stops at the first matching process, so a single process decides the result.
                break;
            }
        }
        return isBgRunning;
    }

	/**
	 * This hook and the others below, apart from gameStarted, payHistory and the notification and
	 * token methods, have empty bodies and do no push work.
	 */
	@Override
	public void onResume(Activity activity) {
		
	}

	@Override
	public void onPause(Activity activity) {
		
	}

	@Override
	public void onStop(Activity activity) {
		
	}

	@Override
	public void onDestroy(Activity activity) {
		
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int responseCode, Intent data) {
		
	}

	@Override
	public void login(Activity activity, boolean hideLogin) {
		
	}

	@Override
	public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
		// An empty or null uid skips binding, leaving whatever registration init made as it is.
		if (TextUtils.isEmpty(gameInfo.getGameUid())) {
			PlatformLog.d("GameUid is empty,push just return");
			return;
		}
		//register your app
		XGPushManager.registerPush(mContext,gameInfo.getGameUid(),new XGIOperateCallback() {
			@Override
			public void onSuccess(Object instance, int flag) {
				PlatformLog.i("TPush", "注册成功，设备token为："+ instance);
			}
			@Override
			public void onFail(Object instance, int flag, String msg) {
				PlatformLog.e("TPush", "注册失败，错误码："+ flag +",错误信息："+ msg);
			}
		});
	}

	@Override
	public void pay(Activity activity, String order, GoodsItem goodsItem) {
		
	}

	@Override
	public boolean payHistory(Activity activity) {
		// Always false, so this module never claims to show a payment history.
		return false;
	}
	
	@Override
	public void logout(Activity activity) {
		
	}

	@Override
	public void exit(Activity activity) {
		
	}

	@Override
	public void onRestart(Activity activity) {
		
	}
	
	@Override
    public void addLocalNotification(Activity activity,Bundle bundle) {
        // Add Local Notification.
        String title="";
        String content="";
        String date="1970";
        String hour="00";
        String min="00";

        // Missing keys return null rather than throwing, so the defaults above survive only when
        // reading the bundle itself fails.
        try {
            title = bundle.getString("Title");
            content = bundle.getString("Content");
            date = bundle.getString("Date");
            hour = bundle.getString("Hour");
            min = bundle.getString("Min");
            PlatformLog.d("addLocalNotification Title"+title+"Content "+content+"Date"+date+"Hour"+hour+"Min"+min);
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("push_impl", "addLocalNotification message error");
        }

        // Joins Date, a space, then Hour:Min and parses that with yyyyMMdd HH:mm in the default
        // time zone; a missing field becomes the text null, parsing fails, pushTime stays null and
        // nothing is scheduled.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm");
        String time = date + " " + hour + ":" + min;

        Date pushTime = null;
        try {
            pushTime = format.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
            pushTime = null;
        }
        long localtime = System.currentTimeMillis();
        // Only a parsed time later than now is scheduled; a past or current time is dropped
        // without any log.
        if(pushTime != null && localtime<pushTime.getTime()){
            XGLocalMessage msg = new XGLocalMessage();
            // The message fields are read again from the bundle rather than taken from the local
            // variables above.
            msg.setTitle(bundle.getString("Title"));
            msg.setContent(bundle.getString("Content"));
            msg.setDate(bundle.getString("Date"));
            msg.setHour(bundle.getString("Hour"));
            msg.setMin(bundle.getString("Min"));
            XGPushManager.addLocalNotification(activity, msg);
        }
    }

    @Override
    public void clearLocalNotifications(Activity activity) {
        // Clear Local Notification.
        XGPushManager.clearLocalNotifications(activity);
    }

    @Override
    public String getPushToken(Activity activity) {
        // Falls back to an empty string only when getToken throws; whatever getToken returns is
        // logged and passed on.
        String token = "";
        try {
            token = XGPushConfig.getToken(activity);
        } catch (Exception e) {
        	e.printStackTrace();
            PlatformLog.d("getPushToken Error,please check");
        }
        PlatformLog.d("PushToken : "+token);

        return token;
    }
}
