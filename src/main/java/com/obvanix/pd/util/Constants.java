/*
 * getTimeout returns the fixed value 1000 on every call.
 */
package com.obvanix.pd.util;

public class Constants {

    public static int getTimeout() {
        return 1000;
    }

}
