package com.obvanix.utils.PDUtils;

import com.obvanix.pd.util.ResourceUtils;

/**
 * 按名字查资源 id，即 ResourceUtils
 */
public class ResourcesUtil {

	public static int getLayout(String name) {
		return ResourceUtils.getLayoutId(name);
	}
}
