package com.obvanix.pd.util;

/**
 * 按名字查资源 id，即 ResourceUtils
 */
public class PDLayoutId {

	public static int getStyleId(String name) {
		return ResourceUtils.getStyleId(name);
	}

	public static int getLayoutId(String name) {
		return ResourceUtils.getLayoutId(name);
	}

	public static int getIdId(String name) {
		return ResourceUtils.getIdId(name);
	}

	public static int getStringId(String name) {
		return ResourceUtils.getStringId(name);
	}

	public static int getDrawableId(String name) {
		return ResourceUtils.getDrawableId(name);
	}

	public static int getDimenId(String name) {
		return ResourceUtils.getDimenId(name);
	}
}
