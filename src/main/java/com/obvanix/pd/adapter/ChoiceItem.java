package com.obvanix.pd.adapter;

/**
 * One entry of a chooser list (pay ways, share platforms): an icon and a name, both resource ids.
 * The choosers tell the entries apart by the icon id.
 */
public class ChoiceItem {

	private int iconRes;

	private int nameRes;

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public int getNameRes() {
		return nameRes;
	}

	public void setNameRes(int nameRes) {
		this.nameRes = nameRes;
	}
}
