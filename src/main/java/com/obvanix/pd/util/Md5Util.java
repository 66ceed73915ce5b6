/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, or an empty
 * string if anything fails, such as a null input.
 */
package com.obvanix.pd.util;

import java.security.MessageDigest;

public class Md5Util {

	public static String md5(String val) {
		MessageDigest md = null;
		String mStr = "";
		// 对字符进行md5加密
		try {
			// 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			StringBuffer buffer = new StringBuffer();
			md = MessageDigest.getInstance("MD5");
			// 更新计算摘要信息
			md.update(val.getBytes("UTF-8"));
			// 获得密文
			byte[] md5bytes = md.digest();
			// 把密文转化为字符串

			for (int i = 0; i < md5bytes.length; i++) {
				int tmpInt = md5bytes[i] & 0xff;
				int high = tmpInt >>> 4;
				int low = tmpInt & 0xf;
				// Each byte splits into two nibbles, e.g. 0xA7 gives high 10 as 'a' and low 7 as
				// '7'.
				char one = (char) (high < 10 ? '0' + high : 'a' + high - 10);
				buffer.append(one);
				char second = (char) (low < 10 ? '0' + low : 'a' + low - 10);
				buffer.append(second);
			}
			mStr = buffer.toString();
		} catch (Exception e) {
		}
		return mStr;
	}
}
