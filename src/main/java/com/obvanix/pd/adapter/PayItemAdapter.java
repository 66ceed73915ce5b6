/*
 * Builds each pay-way row in code as a plain TextView, with the ChoiceItem icon as the left
 * compound drawable and its name resource as text. SharePlatformAdapter reuses this view and moves
 * the icon to the top.
 */
package com.obvanix.pd.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * The pay ways of the pay screen: one row per ChoiceItem, its icon left of its name.
 */
public class PayItemAdapter extends BaseAdapter {

	private LinkedList<ChoiceItem> items;

	private Context context;

	public PayItemAdapter(LinkedList<ChoiceItem> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes any recycled view is a TextView built here.
		TextView itemView = (TextView) convertView;
		if (itemView == null) {
			itemView = new TextView(context);
			itemView.setGravity(Gravity.CENTER_VERTICAL);
			// Padding values are raw pixels, so they stay the same pixel size on every density.
			itemView.setPadding(20, 20, 20, 20);
			itemView.setCompoundDrawablePadding(20);
		}
		ChoiceItem item = items.get(position);
		// Set on every bind, so a recycled row does not keep the previous item's icon.
		itemView.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
		itemView.setText(item.getNameRes());
		return itemView;
	}
}
