// Stand-in for the TIMChat demo's LoginBusiness (Tencent IM demo code, not available here): IM login through TIMManager.
package com.tencent.qcloud.presentation.business;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

public class LoginBusiness {
    public static void initLoginBusiness(int accountType, int sdkAppId) {
    }

    public static void loginIm(String identify, String userSig, TIMCallBack callBack) {
        TIMManager.getInstance().login(identify, userSig, callBack);
    }
}
