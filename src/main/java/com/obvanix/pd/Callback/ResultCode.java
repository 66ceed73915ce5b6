/*
 * Outcome codes for PDReflectResult, which tests only SUCCESS and CANCEL.
 */
package com.obvanix.pd.Callback;

public class ResultCode {

	public static final int RESULT_CODE_SUCCESS = 0;
	public static final int RESULT_CODE_FAIL = 1;
	public static final int RESULT_CODE_CANCEL = 2;
}
