package com.obvanix.pd.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * The platforms of the share chooser grid: one cell per ChoiceItem, its icon above its name.
 */
public class SharePlatformAdapter extends PayItemAdapter {

	public SharePlatformAdapter(LinkedList<ChoiceItem> items, Context context) {
		super(items, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView itemView = (TextView) super.getView(position, convertView, parent);
		itemView.setGravity(Gravity.CENTER);
		itemView.setCompoundDrawablesWithIntrinsicBounds(0, ((ChoiceItem) getItem(position)).getIconRes(), 0, 0);
		return itemView;
	}
}
