/*
 * Defines the integer result codes reported for each SDK operation, maps them to Chinese display
 * text, and converts a generic Result outcome into the code for one operation. Each converter
 * compares the outcome by reference, so a null or unhandled outcome falls through to the -1
 * sentinel instead of throwing; init is the one converter that rejects CANCEL outright. Codes are
 * grouped by operation in blocks of hundreds, with SUCCESS usually at the block base and FAILED
 * and CANCEL just above it. getContentByCode is the only place that turns a code into text.
 */
package com.obvanix.sdk.channel.platform.core;

import com.obvanix.sdk.channel.platform.core.result.Result;

/**
 * Description: 通用返回码管理类
 */
public class PlatformMessage {

    /**
     * Holds only compile-time int constants, so they can serve as case labels in getContentByCode;
     * any values used there as labels must stay distinct or the switch will not compile.
     */
    public static class Code {

        // 支付相关
        public static final int PAY_SUCCESS = 100;
        public static final int PAY_FAILED = 101;
        /**
         * CANCEL exists only for pay, logout, login, switch user, share and webview; the other
         * converters return -1 for a CANCEL outcome, except the question converter, which maps it
         * to FAILED, and init, which throws.
         */
        public static final int PAY_CANCEL = 102;

        // 登出相关
        public static final int LOGOUT_SUCCESS = 200;
        public static final int LOGOUT_CANCEL = 201;
        public static final int LOGOUT_FAILED = 202;

        // 登录相关
        public static final int LOGIN_SUCCESS = 300;
        public static final int LOGIN_FAILED = 301;
        public static final int LOGIN_CANCEL = 302;

        // 初始化相关
        public static final int INIT_SUCCESS = 400;
        public static final int INIT_FAILED = 401;

        // 切换账号相关
        public static final int SWITCH_USER_SUCCESS = 500;
        public static final int SWITCH_USER_FAILED = 501;
        public static final int SWITCH_USER_CANCEL = 502;

        // 历史记录相关
        public static final int PAY_HISTORY_SUCCESS = 600;
        public static final int PAY_HISTORY_FAILED = 601;

        // 商品相关
        public static final int GOODS_SUCCESS = 800;
        public static final int GOODS_FAILED = 801;

        // TOKEN校验相关
        public static final int VERIFY_TOKEN_SUCCESS = 901;
        public static final int VERIFY_TOKEN_FAILED = 902;

        // 网关相关
        public static final int HOST_SUCCESS = 1101;
        public static final int HOST_FAILED = 1102;

        // 退出回调
        public static final int GAME_EXIT_SUCCESS = 1103;
        public static final int GAME_EXIT_FAILED = 1104;

        // 拓展数据处理
        public static final int DOSETEXTDATA_SUCCESS = 1105;
        public static final int DOSETEXTDATA_FAILED = 1106;

        // 分享
        public static final int DOSHARE_SUCCESS = 1200;
        public static final int DOSHARE_FAILED = 1201;
        public static final int DOSHARE_CANCEL = 1202;

        // 问卷调查
        public static final int DOQUESTION_SUCCESS = 1300;
        public static final int DOQUESTION_FAILED = 1301;

        // 获取图片路径
        public static final int GETIMAGEPATH_SUCCESS = 1400;
        public static final int GETIMAGEPATH_FAILED = 1401;

        // 保存图片到相册
        public static final int DOSAVEIMAGETOPHOTOLIBRARY_SUCCESS = 1500;
        public static final int DOSAVEIMAGETOPHOTOLIBRARY_FAILED = 1501;

        // 抽象的通用webview访问
        public static final int BASEWEBVIEW_SUCCESS = 1600;
        public static final int BASEWEBVIEW_FAILED = 1601;
        public static final int BASEWEBVIEW_CANCEL = 1602;

    }

    /**
     * @param code 传入前面定义好的返回码,及Code。
     * @return 该返回码所代表的信息。
     * @Description 通过返回码，获取对应的描述信息
     */
    public static String getContentByCode(final int code) {
        // Starts empty and is returned unchanged for any code without a case, including the -1 the
        // converters return, so callers get an empty string rather than null.
        String tips = "";
        // Each case assigns its text and breaks, so case order has no effect; for example
        // getPayCode(Result.CANCEL) gives 102, which lands on the PAY_CANCEL case.
        switch (code) {
            case Code.PAY_SUCCESS:
                tips = "支付成功";
                break;
            case Code.PAY_FAILED:
                tips = "支付失败";
                break;
            case Code.PAY_CANCEL:
                tips = "取消支付";
                break;
            case Code.LOGIN_SUCCESS:
                tips = "登录成功";
                break;
            case Code.LOGIN_FAILED:
                tips = "登录失败";
                break;
            case Code.LOGIN_CANCEL:
                tips = "取消登录";
                break;
            case Code.LOGOUT_SUCCESS:
                tips = "登出成功";
                break;
            case Code.LOGOUT_FAILED:
                tips = "登出失败";
                break;
            case Code.LOGOUT_CANCEL:
                tips = "取消登出";
                break;
            case Code.INIT_SUCCESS:
                tips = "初始化成功";
                break;
            case Code.INIT_FAILED:
                tips = "初始化失败";
                break;
            case Code.SWITCH_USER_SUCCESS:
                tips = "切换账号成功";
                break;
            case Code.SWITCH_USER_FAILED:
                tips = "切换账号失败";
                break;
            case Code.SWITCH_USER_CANCEL:
                tips = "切换账号取消";
                break;
            case Code.VERIFY_TOKEN_SUCCESS:
                tips = "TOKEN校验成功";
                break;
            case Code.VERIFY_TOKEN_FAILED:
                tips = "TOKEN校验失败";
                break;
            case Code.HOST_SUCCESS:
                tips = "网关获取成功";
                break;
            case Code.HOST_FAILED:
                tips = "网关获取失败";
                break;
            case Code.GAME_EXIT_SUCCESS:
                tips = "退出回调成功";
                break;
            case Code.GAME_EXIT_FAILED:
                tips = "退出回调失败";
                break;
            case Code.DOSETEXTDATA_SUCCESS:
                tips = "拓展数据处理成功";
                break;
            case Code.DOSETEXTDATA_FAILED:
                tips = "拓展数据处理失败";
                break;
            case Code.DOSHARE_SUCCESS:
                tips = "分享成功";
                break;
            case Code.DOSHARE_FAILED:
                tips = "分享失败";
                break;
            case Code.DOSHARE_CANCEL:
                tips = "分享取消";
                break;
            case Code.DOQUESTION_SUCCESS:
                tips = "问卷调查成功";
                break;
            case Code.DOQUESTION_FAILED:
                tips = "问卷调查失败";
                break;
            case Code.GETIMAGEPATH_SUCCESS:
                tips = "获取图片路径成功";
                break;
            case Code.GETIMAGEPATH_FAILED:
                tips = "获取图片路径失败";
                break;
            case Code.DOSAVEIMAGETOPHOTOLIBRARY_SUCCESS:
                tips = "图片保存图库成功";
                break;
            case Code.DOSAVEIMAGETOPHOTOLIBRARY_FAILED:
                tips = "图片保存图库失败";
                break;

            case Code.BASEWEBVIEW_SUCCESS:
                tips = "通用webview访问成功";
                break;
            case Code.BASEWEBVIEW_FAILED:
                tips = "通用webview访问失败";
                break;
            case Code.BASEWEBVIEW_CANCEL:
                tips = "通用webview访问取消";
                break;

        }
        return tips;
    }

    /*************************** 状态码转换为返回码 *************************/
    public static int getExitCode(final Result result) {
        // Exit has no cancel code: SUCCESS gives 1103, FAILED gives 1104, and CANCEL or null keep
        // the -1 sentinel, which getContentByCode turns into an empty string.
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.GAME_EXIT_SUCCESS;
        } else if (result == Result.FAILED) {
            code = Code.GAME_EXIT_FAILED;
        }
        return code;
    }

    public static int getQuestionCode(final Result result) {
        // The question survey reports cancellation as failure, so both FAILED and CANCEL map to
        // 1301; any other value, such as null, stays -1.
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.DOQUESTION_SUCCESS;
        } else if (result == Result.FAILED || result == Result.CANCEL) {
            code = Code.DOQUESTION_FAILED;
        }
        return code;
    }

    public static int getBaseWebviewCode(final Result result) {
        // Handles all three outcomes: SUCCESS 1600, FAILED 1601, CANCEL 1602; null stays -1.
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.BASEWEBVIEW_SUCCESS;
        } else if (result == Result.FAILED) {
            code = Code.BASEWEBVIEW_FAILED;
        } else if (result == Result.CANCEL) {
            code = Code.BASEWEBVIEW_CANCEL;
        }
        return code;
    }

    public static int getInitCode(final Result result) {
        // Init treats CANCEL as a caller error and throws IllegalArgumentException, so callers
        // must not pass it; a null outcome still returns -1 without throwing.
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.INIT_SUCCESS;
        } else if (result == Result.FAILED) {
            code = Code.INIT_FAILED;
        } else if (result == Result.CANCEL) {
            throw new IllegalArgumentException("init result is not support CANCEL");
        }
        return code;
    }

    public static int getLoginCode(final Result result) {
        // CANCEL is checked before FAILED, but the branches are exclusive, so their order has no
        // effect on the result.
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.LOGIN_SUCCESS;
        } else if (result == Result.CANCEL) {
            code = Code.LOGIN_CANCEL;
        } else if (result == Result.FAILED) {
            code = Code.LOGIN_FAILED;
        }
        return code;
    }

    public static int getSwitchUserCode(final Result result) {
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.SWITCH_USER_SUCCESS;
        } else if (result == Result.FAILED) {
            code = Code.SWITCH_USER_FAILED;
        } else if (result == Result.CANCEL) {
            code = Code.SWITCH_USER_CANCEL;
        }
        return code;
    }

    public static int getLogoutCode(final Result result) {
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.LOGOUT_SUCCESS;
        } else if (result == Result.CANCEL) {
            code = Code.LOGOUT_CANCEL;
        } else if (result == Result.FAILED) {
            code = Code.LOGOUT_FAILED;
        }
        return code;
    }

    public static int getPayCode(final Result result) {
        // Example: SUCCESS gives 100, FAILED gives 101 and CANCEL gives 102, so the pay block
        // occupies 100 to 102.
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.PAY_SUCCESS;
        } else if (result == Result.CANCEL) {
            code = Code.PAY_CANCEL;
        } else if (result == Result.FAILED) {
            code = Code.PAY_FAILED;
        }
        return code;
    }

    public static int getHostCode(final Result result) {
        // Gateway lookup has no cancel code, so CANCEL yields -1 just as null does.
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.HOST_SUCCESS;
        } else if (result == Result.FAILED) {
            code = Code.HOST_FAILED;
        }
        return code;
    }

    public static int getGoodsDataCode(final Result result) {
        // SUCCESS and FAILED map to 800 and 801; getContentByCode has no case for either code, so
        // describing them returns an empty string.
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.GOODS_SUCCESS;
        } else if (result == Result.FAILED) {
            code = Code.GOODS_FAILED;
        }
        return code;
    }

    public static int getVerifyTokenCode(final Result result) {
        // Token verification codes are 901 and 902, one above the block base, so code checks must
        // use the constants rather than arithmetic on 900.
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.VERIFY_TOKEN_SUCCESS;
        } else if (result == Result.FAILED) {
            code = Code.VERIFY_TOKEN_FAILED;
        }
        return code;
    }

    public static int getGoodsCode(final Result result) {
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.PAY_HISTORY_SUCCESS;
        } else if (result == Result.FAILED) {
            code = Code.PAY_HISTORY_FAILED;
        }
        return code;
    }

    public static int getDoSetextDataCode(final Result result) {
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.DOSETEXTDATA_SUCCESS;
        } else if (result == Result.FAILED) {
            code = Code.DOSETEXTDATA_FAILED;
        }
        return code;
    }

    public static int getShareCode(final Result result) {
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.DOSHARE_SUCCESS;
        } else if (result == Result.CANCEL) {
            code = Code.DOSHARE_CANCEL;
        } else if (result == Result.FAILED) {
            code = Code.DOSHARE_FAILED;
        }
        return code;
    }

    public static int getImagePathCode(final Result result) {
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.GETIMAGEPATH_SUCCESS;
        } else if (result == Result.FAILED) {
            code = Code.GETIMAGEPATH_FAILED;
        }
        return code;
    }

    public static int getDosaveImageToPhotoLibrarycode(final Result result) {
        // Like the other two-outcome converters, returns 1500 or 1501 and leaves CANCEL and null
        // at -1.
        int code = -1;
        if (result == Result.SUCCESS) {
            code = Code.DOSAVEIMAGETOPHOTOLIBRARY_SUCCESS;
        } else if (result == Result.FAILED) {
            code = Code.DOSAVEIMAGETOPHOTOLIBRARY_FAILED;
        }
        return code;
    }
}
