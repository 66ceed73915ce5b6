/*
 * Keeps the saved accounts as one JSON array string in private SharedPreferences. Each operation
 * reads the whole array, changes the list in memory and writes it all back, and the methods that
 * do this are synchronized on this object so their rounds do not interleave within one process.
 * The list order is most recent first, and queryRecent relies on that when it trims.
 */
package com.obvanix.pd.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已保存账号的存取，按最近登录排在前面，同名账号只保留最新一条
 */
public class EventUploader {

	private static final String PREFS_NAME = "pd_sdk_accounts";
	private static final String KEY_ACCOUNTS = "accounts";

	private SharedPreferences preferences;

	EventUploader(Context context) {
		// Uses the application context, so the store does not hold on to the Context it was given.
		preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 记录一次登录，账号放到最前面并可自动登录
	 */
	synchronized void save(String loginName, String token, String userId, String accountType) {
		List<ReportEvent> events = readAll();
		// Example: with [b, a, c] stored, saving a gives [b, c] after removal and then [a, b, c].
		removeByName(events, loginName);
		// State 1 means the token can be used for auto-login.
		events.add(0, new ReportEvent(loginName, token, userId, accountType, 1));
		writeAll(events);
	}

	/**
	 * 注销后所有账号不再自动登录
	 */
	synchronized void signOutAll() {
		List<ReportEvent> events = readAll();
		List<ReportEvent> signedOut = new ArrayList<ReportEvent>();
		for (ReportEvent event : events) {
			// New entries are built because the fields have no setters; state 0 keeps each account
			// only for pre-filling its name.
			signedOut.add(new ReportEvent(event.getLoginName(), event.getToken(), event.getUserId(), event.getAccountType(), 0));
		}
		writeAll(signedOut);
	}

	public synchronized List<ReportEvent> queryRecent(int max) {
		List<ReportEvent> events = readAll();
		// Removes from the end, which holds the oldest entries. Example: 5 saved with max 2 keeps
		// the newest 2, and max 0 gives an empty list.
		while (events.size() > max) {
			events.remove(events.size() - 1);
		}
		return events;
	}

	public List<ReportEvent> getRecentEvents(int max) {
		return queryRecent(max);
	}

	public List<PdAccBean> getAccList(int max) {
		// The same entries, copied into a list typed as PdAccBean.
		return new ArrayList<PdAccBean>(queryRecent(max));
	}

	public synchronized void delete(ReportEvent event) {
		List<ReportEvent> events = readAll();
		// Matches by login name only, so every entry with that name is removed.
		removeByName(events, event.getLoginName());
		writeAll(events);
	}

	private static void removeByName(List<ReportEvent> events, String loginName) {
		for (int i = events.size() - 1; i >= 0; i--) {
			// TextUtils.equals treats two null names as equal.
			if (TextUtils.equals(events.get(i).getLoginName(), loginName)) {
				events.remove(i);
			}
		}
	}

	private List<ReportEvent> readAll() {
		List<ReportEvent> events = new ArrayList<ReportEvent>();
		try {
			// The "[]" default makes an empty store read as an empty list.
			JSONArray array = new JSONArray(preferences.getString(KEY_ACCOUNTS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// Missing text fields read back as null, but a missing "state" throws. Reading
				// then stops and only the entries already parsed are kept.
				events.add(new ReportEvent(item.optString("account", null), item.optString("token", null),
						item.optString("userid", null), item.optString("acc_type", null), item.getInt("state")));
			}
		} catch (Exception e) {
			PDLog.e(e);
		}
		return events;
	}

	private void writeAll(List<ReportEvent> events) {
		try {
			JSONArray array = new JSONArray();
			for (ReportEvent event : events) {
				JSONObject item = new JSONObject();
				item.put("account", event.getLoginName());
				item.put("token", event.getToken());
				item.put("userid", event.getUserId());
				// JSONObject.put with a null value removes the key, so null fields are not stored
				// and read back as null.
				item.put("acc_type", event.getAccountType());
				item.put("state", event.getmState());
				array.put(item);
			}
			// commit writes synchronously before it returns.
			preferences.edit().putString(KEY_ACCOUNTS, array.toString()).commit();
		} catch (Exception e) {
			PDLog.e(e);
		}
	}
}
