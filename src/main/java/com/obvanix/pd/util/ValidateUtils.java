/*
 * Checks an 18-character ID number by its format and by a weighted checksum of its first 17
 * digits.
 */
package com.obvanix.pd.util;

public class ValidateUtils {

	private static final int[] CID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CID_CHECK_CODES = "10X98765432";

	/**
	 * 18 位身份证号：前 17 位数字，最后一位为校验码(0-9 或 X)
	 */
	public static boolean isValidCid(String cid) {
		if (cid == null || !cid.matches("^\\d{17}[\\dXx]$")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (cid.charAt(i) - '0') * CID_WEIGHTS[i];
		}
		// sum % 11 indexes the expected final character, e.g. a remainder of 2 picks X; a
		// lowercase x also passes.
		return Character.toUpperCase(cid.charAt(17)) == CID_CHECK_CODES.charAt(sum % 11);
	}
}
