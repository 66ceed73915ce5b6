/*
 * Gathers app, device and channel settings once into an immutable object. build reads package info
 * from PackageManager, device values from helper utilities, and channel keys from
 * common.properties through PropertiesUtil, and fills in defaults for the optional flags. It
 * returns null when any of six required keys is missing. The constructor also stores the Context
 * in a static field, which getChannelParam uses to read any key from the same file later.
 * getChannelParam therefore depends on a config having been constructed first. printState logs a
 * few settings, with the two keys masked.
 */
package com.obvanix.sdk.channel.platform.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obvanix.sdk.channel.platform.tools.NetWorkUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;

public class PlatformConfig {
	 public static final int MODE_ON_LINE = 0;
     public static final int MODE_DEBUG = 1;
     public static final int MODE_ANTENATAL = 2;
	
	/**
	 * Every channel key in this class is read from this one properties file.
	 */
	private static final String PROPERTIES_FILE = "common.properties";
	private static final String SDK_VERSION_CODE = "sdk_version_code";
	private static final String SDK_VERSION_NAME = "sdk_version_name";
	private static final String DEBUG_MODE = "debug_mode";
	private static final String ORIENTATION = "screen_orientation";
	private static final String CHANNEL_ID = "channel_id";
	private static final String APP_KEY = "app_key";
	private static final String APP_SECRET = "app_secret";
	private static final String CMBI_APP_ID = "cmbi_channel_id";
	private static final String CMBI_APP_KEY = "cmbi_app_key";
	private static final String PUSH_FLAG = "push_flag";
	private static final String SHARE_FLAG = "share_flag";
	private static final String OFFICAL_FLAG = "offical";
	private static final String IM_FLAG = "im_flag";

	/**
	 * Static, so the Context from the most recently constructed config is the one getChannelParam
	 * uses, whichever instance is current.
	 */
	private static Context mContext;

	private final String appName;
	private final String appVersionName;
	private final int appVersionCode;
	private final String sdkVersionName;
	private final int sdkVersionCode;

	private final String ip;
	private final String phoneModel;
	private final String phoneSystem;
	private final String deviceId;
	private final int debugMode;
	private final boolean landscape;
	private final String channelId;
	private final String appKey;
	private final String cmbiAppId;
	private final String cmbiAppKey;
	private final String push_flag;
	private final String share_flag;
	private final String offical_flag;
	private final String im_flag;

	public String getAppName() {
		return appName;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public int getAppVersionCode() {
		return appVersionCode;
	}

	public String getSdkVersionName() {
		return sdkVersionName;
	}

	public int getSdkVersionCode() {
		return sdkVersionCode;
	}

	public String getIp() {
		return ip;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getDebugMode() {
		return debugMode;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getCmbiAppId() {
		return cmbiAppId;
	}

	public String getCmbiAppKey() {
		return cmbiAppKey;
	}

	public String getShareFlag() {
		return share_flag;
	}

	public String getOfficalFlag() {
		return offical_flag;
	}

	public String getImFlag() {
		return im_flag;
	}

	/**
	 * Reads the file on each call rather than using the fields cached at build time. Before any
	 * config is constructed, it passes a null Context.
	 */
	public static String getChannelParam(String key) {
		return PropertiesUtil.getString(mContext,
				PROPERTIES_FILE, key);
	}

	public String getPushFlag() {
		return push_flag;
	}

	/**
	 * 打印当前配置信息
	 */
	public void printState() {
		PlatformLog.d("Debug Mode = " + debugMode);
		PlatformLog.d("Landscape = " + landscape);
		// The keys print as "***" only when present. cmbiAppId is printed as is.
		PlatformLog.d("appKey = " + (appKey == null ? "null" : "***"));
		PlatformLog.d("cmbiAppId = " + cmbiAppId);
		PlatformLog.d("cmbiAppKey = " + (cmbiAppKey == null ? "null" : "***"));
	}

	public PlatformConfig(Context conext, String appName, String appVersionName,
			int appVersionCode, String sdkVersionName, int sdkVersionCode,
			String ip, String deviceId, int debugMode, boolean landscape,
			String channelId, String appKey, String cmbiAppId,
			String cmbiAppKey, String push_flag, String phoneModel,
			String phoneSystem, String share_flag, String offical_flag,
			String im_flag) {
		// An instance constructor writing a static field: each new config replaces the shared
		// Context.
		mContext = conext;
		this.appName = appName;
		this.appVersionName = appVersionName;
		this.appVersionCode = appVersionCode;
		this.sdkVersionName = sdkVersionName;
		this.sdkVersionCode = sdkVersionCode;
		this.ip = ip;
		this.deviceId = deviceId;
		this.debugMode = debugMode;
		this.landscape = landscape;
		this.channelId = channelId;
		this.appKey = appKey;
		this.cmbiAppId = cmbiAppId;
		this.cmbiAppKey = cmbiAppKey;
		this.push_flag = push_flag;
		this.phoneModel = phoneModel;
		this.phoneSystem = phoneSystem;
		this.share_flag = share_flag;
		this.offical_flag = offical_flag;
		this.im_flag = im_flag;
	}

	public static PlatformConfig build(Context context) {
		String ip = null;
		String deviceId = null;
		String appName = null;
		String appVersionName = null;
		int appVersionCode = 0;
		String sdkVersionName = null;
		int sdkVersionCode = 0;
		String phoneModel = null;
		String phoneSystem = null;
		ip = NetWorkUtils.getLocalIpAddress(context);
		deviceId = SystemUtils.getDeviceId(context);

		appName = getApplicationName(context);
		appVersionName = getAppVersionName(context);
		appVersionCode = getAppVersionCode(context);
		sdkVersionName = PropertiesUtil.getString(context,
				PROPERTIES_FILE, SDK_VERSION_NAME);
		sdkVersionCode = PropertiesUtil.getInteger(context,
				PROPERTIES_FILE, SDK_VERSION_CODE);
		// Both values fall back together. If getModel succeeds but getSystemVersion throws,
		// phoneModel is still overwritten with "PD_None".
		try {
			phoneModel = SystemUtils.getModel();
			phoneSystem = SystemUtils.getSystemVersion();
		} catch (Exception e) {
			e.printStackTrace();
			PlatformLog.e("get phone info error ,just use default PD_None");
			phoneModel = "PD_None";
			phoneSystem = "PD_None";
		}
		String push_flag = null;
		String share_flag = null;
		String debugMode = PropertiesUtil.getString(context,
				PROPERTIES_FILE, DEBUG_MODE);
		String orientation = PropertiesUtil.getString(context,
				PROPERTIES_FILE, ORIENTATION);
		String channelId = PropertiesUtil.getString(context,
				PROPERTIES_FILE, CHANNEL_ID);
		String appKey = PropertiesUtil.getString(context,
				PROPERTIES_FILE, APP_KEY);
		String cmbiAppid = PropertiesUtil.getString(context,
				PROPERTIES_FILE, CMBI_APP_ID);
		String cmbiAppKey = PropertiesUtil.getString(context,
				PROPERTIES_FILE, CMBI_APP_KEY);
		push_flag = PropertiesUtil.getString(context,
				PROPERTIES_FILE, PUSH_FLAG);
		share_flag = PropertiesUtil.getString(context,
				PROPERTIES_FILE, SHARE_FLAG);
		String offical_flag = PropertiesUtil.getString(context,
				PROPERTIES_FILE, OFFICAL_FLAG);
		String im_flag = PropertiesUtil.getString(context,
				PROPERTIES_FILE, IM_FLAG);

		// Optional values get defaults here: "unKnow" for the SDK name and "0" for each flag.
		// sdkVersionCode is used as PropertiesUtil returns it, with no check.
		if (sdkVersionName == null) {
			PlatformLog.i("sdkVersion is null");
			sdkVersionName = "unKnow";
		}
		if (push_flag == null) {
			PlatformLog.i("push_flag is null, set 0");
			push_flag = "0";
		}
		if (im_flag == null) {
			PlatformLog.i("im_flag is null, set 0");
			im_flag = "0";
		}
		if (share_flag == null) {
			PlatformLog.i("share_flag is null, set 0");
			share_flag = "0";
		}
		if (offical_flag == null) {
			PlatformLog.i("offical_flag is null, set 0");
			offical_flag = "0";
		}
		// Required keys are checked in this order, and only the first missing one is logged before
		// null is returned. For example, if channel_id and app_key are both absent, only
		// "channelId is null" appears.
		if (debugMode == null) {
			PlatformLog.e("debugMode is null");

		} else if (orientation == null) {
			PlatformLog.e("orientation is null");

		} else if (channelId == null) {
			PlatformLog.e("channelId is null");
		} else if (appKey == null) {
			PlatformLog.e("appKey is null");
		} else if (cmbiAppid == null) {
			PlatformLog.e("cmbiAppid is null");

		} else if (cmbiAppKey == null) {
			PlatformLog.e("cmbiAppKey is null");
		} else {

			// Throws NumberFormatException if debug_mode is not integer text such as "1". It is
			// not caught here, so it propagates out of build.
			int debug = Integer.valueOf(debugMode);
			// landscape is true only when screen_orientation is exactly the text "6"; "1" or " 6"
			// both give false.
			return new PlatformConfig(context, appName, appVersionName,
					appVersionCode, sdkVersionName, sdkVersionCode, ip,
					deviceId, debug, orientation.equals("6"), channelId,
					appKey, cmbiAppid, cmbiAppKey, push_flag, phoneModel,
					phoneSystem, share_flag, offical_flag, im_flag);

		}
		// Reached after any required-key failure, so callers of build must handle null.
		return null;

	}

	/**
	 * 得到App的名称
	 */
	private static String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			// Looks up the application by its own package name, with no flags.
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	/**
	 * 得到App的版本名
	 */
	private static String getAppVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to "unKnow" only when the package lookup fails.
		return pi == null ? "unKnow" : pi.versionName;
	}

	/**
	 * 得到App的版本号
	 */
	private static int getAppVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to 0 only when the package lookup fails.
		return pi == null ? 0 : pi.versionCode;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public String getPhoneSystem() {
		return phoneSystem;
	}

	/**
	 * Returns the same field as getPushFlag.
	 */
	public String getPush_flag() {
		return push_flag;
	}

}
