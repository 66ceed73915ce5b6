/*
 * Static address book. Each builder joins the current base for its service with a path constant,
 * so a change made through a setter affects every later call. agreementUrl is the one address
 * computed ahead of time, so setUserCenterBase recomputes it and the other two setters need no
 * such step.
 */
package com.obvanix.pd.config;

/**
 * 服务器地址。三个基础地址可由 PDManager.PDSetDebug*URL 在 init 之后替换，
 * 所以每个地址都在调用时拼接。
 */
public class ServerUrls {

	// 账号(passport)、用户中心、计费三个基础地址
	static String passportBase = "https://passport.placeholder.invalid";
	static String userCenterBase = "https://usercenter.placeholder.invalid";
	static String billingBase = "https://billing.placeholder.invalid";

	// 用户协议页面，在用户中心地址下
	public static String agreementUrl = userCenterBase + "/agreement";

	/**
	 * Paths start with "/" and are joined straight to a base, so a base must not end with "/".
	 */
	public static final String guestLoginPath = "/passport/guestlogin";
	public static final String openLoginPath = "/passport/openlogin";
	public static final String accessLoginPath = "/passport/login";
	public static final String autoLoginPath = "/passport/autologin";
	public static final String registerQuickPath = "/passport/quickregister";
	public static final String registerEmailPath = "/passport/emailregister";
	public static final String sendMobileRegisterPath = "/passport/sendregistercode";
	public static final String registerMobilePath = "/passport/mobileregister";
	public static final String resetPasswordPath = "/passport/resetpassword";
	public static final String sendFindPath = "/passport/sendfindcode";
	public static final String modifyPasswordPath = "/passport/modifypassword";
	public static final String notifyDomain = "/notice";
	/**
	 * Ends with "/" so the appKey follows directly.
	 */
	public static final String createOrderPath = "/billing/order/";
	public static final String qrCodePath = "/billing/qrpay/";

	// 请求签名密钥
	public static final String keyOne = "KEY_ONE_PLACEHOLDER";
	public static final String mobileKey = "MOBILE_KEY_PLACEHOLDER";

	public static void setPassportBase(String url) {
		passportBase = url;
	}

	public static void setUserCenterBase(String url) {
		userCenterBase = url;
		// Recomputed because agreementUrl is otherwise fixed when the class loads.
		agreementUrl = userCenterBase + "/agreement";
	}

	public static void setBillingBase(String url) {
		billingBase = url;
	}

	public static String buildPassportUrl(String path) {
		return passportBase + path;
	}

	/**
	 * Same as buildPassportUrl.
	 */
	public static String buildAccountUrl(String path) {
		return buildPassportUrl(path);
	}

	/**
	 * 下单地址，payWay 为 unionpay、alipay、wechatpay、wechatweb、aliweb
	 */
	public static String getCreateOrderUrl(String appKey, String payWay) {
		// Example: appKey "k1" and payWay "alipay" give billingBase + "/billing/order/k1/alipay".
		return billingBase + createOrderPath + appKey + "/" + payWay;
	}

	/**
	 * 扫码支付页面，调用方直接在后面拼接参数，所以以 "?" 结尾
	 */
	public static String getQrCodeUrl(String appKey) {
		// Example: appKey "k1" gives billingBase + "/billing/qrpay/k1?".
		return billingBase + qrCodePath + appKey + "?";
	}
}
