package com.obvanix.pd.util;

public class Constants2 {

    public static int getTimeout() {
        return 1000;
    }

}
