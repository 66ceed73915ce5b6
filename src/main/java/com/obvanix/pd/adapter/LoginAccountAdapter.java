/*
 * Adapter over a saved-account list owned by the caller. setAccounts swaps in a new list and
 * redraws, and each row's delete control reports its position so the owner can remove the account
 * and pass a new list back.
 */
package com.obvanix.pd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanix.pd.event.ReportEvent;
import com.obvanix.pd.util.ResourceUtils;

import java.util.List;

/**
 * Rows of the saved-account list: the account's display name and a delete control, whose clicks
 * go to the OnDeleteClickListener with the row index.
 */
public class LoginAccountAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held as given, not copied. It must not be null, or getCount throws.
	 */
	private List<ReportEvent> accounts;
	private OnDeleteClickListener onDeleteClickListener;

	public LoginAccountAdapter(Context context, List<ReportEvent> accounts,
			OnDeleteClickListener onDeleteClickListener) {
		this.context = context;
		this.accounts = accounts;
		this.onDeleteClickListener = onDeleteClickListener;
	}

	public void setAccounts(List<ReportEvent> accounts) {
		this.accounts = accounts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; only new rows are inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtils.getLayoutId("pd_sdk_item_login_account"), parent, false);
		}
		TextView nameText = (TextView) convertView.findViewById(ResourceUtils.getIdId("pd_sdk_user_spinner_item_name"));
		nameText.setText(accounts.get(position).getDisplayName());
		View deleteView = convertView.findViewById(ResourceUtils.getIdId("pd_sdk_user_spinner_delete"));
		// The listener is set again on every bind, so a recycled row reports its current position
		// rather than the one it was built for.
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteClickListener.onDeleteClick(v, position);
			}
		});
		return convertView;
	}

	public interface OnDeleteClickListener {
		void onDeleteClick(View v, int index);
	}
}
