/*
 * Forwards each lookup by resource name to the PD layer's ResourceUtils, and init hands that class
 * the Context. Every method is static, so the class keeps no state of its own.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

import com.obvanix.pd.util.ResourceUtils;

/**
 * Resource ids by name for the channel layer; the lookup is the PD layer's ResourceUtils.
 */
public class ResourcesUtil {

    /**
     * getInstance returns this same object every time; it holds nothing, since all lookups are
     * static.
     */
    private static final ResourcesUtil INSTANCE = new ResourcesUtil();

    public static ResourcesUtil getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        ResourceUtils.init(context);
    }

    public static int getLayout(String name) {
        return ResourceUtils.getLayoutId(name);
    }

    public static int getId(String name) {
        return ResourceUtils.getIdId(name);
    }

    public static int getString(String name) {
        return ResourceUtils.getStringId(name);
    }

    public static int getDrawable(String name) {
        return ResourceUtils.getDrawableId(name);
    }

    public static int getStyle(String name) {
        return ResourceUtils.getStyleId(name);
    }
}
