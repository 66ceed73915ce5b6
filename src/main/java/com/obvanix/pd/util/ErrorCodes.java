package com.obvanix.pd.util;

/**
 * 服务器错误码(返回中的 info)对应的提示文字，以及输入格式校验
 */
public class ErrorCodes {

	// 游客注册
	public static final int GUEST_REGISTER_FAILED = 10111104;
	public static final int GUEST_REGISTER_LIMIT = 10111105;
	public static final int GUEST_REGISTER_NEED_REALNAME = 10111107;
	// 账号登录
	public static final int ACCOUNT_NOT_ACTIVATED = 10112208;
	public static final int ACCOUNT_NEED_REALNAME = 10112209;
	// 第三方账号登录
	public static final int OPEN_ACCOUNT_RELOGIN = 10112608;
	public static final int OPEN_ACCOUNT_NEED_REALNAME = 10112609;

	/**
	 * String.matches needs the whole string to match: a 1 followed by exactly ten digits. Example:
	 * "12345678901" passes, while "+112345678901" and a 10-digit string fail.
	 */
	private static final String MOBILE_REGEX = "^1\\d{10}$";
	private static final String EMAIL_REGEX = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$";
	/**
	 * A letter plus 3 to 19 letters, digits or underscores, so 4 to 20 characters in all. Example:
	 * "a_12" passes and "abc" fails.
	 */
	private static final String ACCOUNT_NAME_REGEX = "^[A-Za-z][A-Za-z0-9_]{3,19}$";
	/**
	 * Counts any non-whitespace characters. Example: "abc123" passes, while "abc 123" and "abc12"
	 * fail.
	 */
	private static final String PASSWORD_REGEX = "^\\S{6,20}$";
	/**
	 * Example: "0123" passes and "123" fails.
	 */
	private static final String PHONE_CODE_REGEX = "^\\d{4,6}$";

	/**
	 * 每个错误码都返回一个字符串资源 id，未知的错误码为 pd_sdk_error_toast_other
	 */
	public static int getErrorMessageId(int code) {
		// Example: 10112209 and 10111107 both give the real-name message, and an unknown code such
		// as 0 gives the generic one.
		switch (code) {
			case GUEST_REGISTER_FAILED:
				return ResourceUtils.getStringId("pd_sdk_error_code_guest_register_failed");
			case GUEST_REGISTER_LIMIT:
				return ResourceUtils.getStringId("pd_sdk_error_code_guest_register_limit");
			case GUEST_REGISTER_NEED_REALNAME:
			case ACCOUNT_NEED_REALNAME:
			case OPEN_ACCOUNT_NEED_REALNAME:
				return ResourceUtils.getStringId("pd_sdk_error_code_need_realname");
			case ACCOUNT_NOT_ACTIVATED:
				return ResourceUtils.getStringId("pd_sdk_error_code_not_activated");
			case OPEN_ACCOUNT_RELOGIN:
				return ResourceUtils.getStringId("pd_sdk_error_code_open_relogin");
			default:
				return ResourceUtils.getStringId("pd_sdk_error_toast_other");
		}
	}

	public static boolean isMobile(String text) {
		return text != null && text.matches(MOBILE_REGEX);
	}

	public static boolean isPhoneNumber(String text) {
		return isMobile(text);
	}

	public static boolean isValidPhone(String text) {
		return isMobile(text);
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches(EMAIL_REGEX);
	}

	public static boolean isValidEmail(String text) {
		return isEmail(text);
	}

	/**
	 * 账号名(字母开头，4-20 位字母数字下划线)、手机号或邮箱
	 */
	public static boolean isValidAccount(String text) {
		return text != null && (text.matches(ACCOUNT_NAME_REGEX) || isMobile(text) || isEmail(text));
	}

	public static boolean isValidLoginName(String text) {
		return isValidAccount(text);
	}

	/**
	 * 6-20 位，不含空白
	 */
	public static boolean isValidPassword(String text) {
		return text != null && text.matches(PASSWORD_REGEX);
	}

	/**
	 * 4-6 位数字
	 */
	public static boolean isValidPhoneCode(String text) {
		return text != null && text.matches(PHONE_CODE_REGEX);
	}
}
