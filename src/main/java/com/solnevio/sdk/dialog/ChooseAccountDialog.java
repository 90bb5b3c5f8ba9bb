/*
 * Lets a user with several accounts under one phone number pick one and log in with it. The
 * constructor loads the layout, blocks Back and builds the list from accountsList. Each row map is
 * turned into a JSONObject to pull its userName into mUserNameList, and AccountAdapter draws the
 * rows, tagging row 0 as recent and highlighting the tapped one. Tapping the entry view calls
 * doLogin, which falls back to the first name when none was tapped. It then sends mobile and
 * userName through a LoginTask, sets Consts.LOGIN_USERNAME and dismisses.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.ResourceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAccountDialog extends BaseDialog implements Serializable {

	private static String TAG = "gamesdk";

	private String userName;

	private ListView mAccountsListView;

	private TextView mFrameTextView;

	private TextView mRecentlyTV;

	private TextView mLoginEntry;

	private String mTelNumber;

	private LoginListener mLoginListener;

	private List<Map<String, Object>> mAccountsList;

	private List<String> mUserNameList = new ArrayList<String>();

	public ChooseAccountDialog(Context context, String telNumber,
			LoginListener loginListener, List<Map<String, Object>> accountsList) {
		super(context);
		// mContext is inherited from BaseDialog, not assigned in this class.
		setContentView(ResourceUtils.getLayoutId(mContext,
				"pj_dialog_tellogin_manyaccounts"));
		this.mLoginListener = loginListener;
		this.mAccountsList = accountsList;
		this.mTelNumber = telNumber;
		setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back is consumed so it cannot cancel the dialog; other keys keep their default
				// handling.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		initView();
	}

	private void initView() {
		mLoginEntry = (TextView) findViewById(ResourceUtils.getId(mContext,
				"pj_dialog_manyaccounts_entry"));
		mAccountsListView = (ListView) findViewById(ResourceUtils.getId(
				mContext, "pj_dialog_manyaccounts_list"));
		mLoginEntry.setOnClickListener(mChooseAccountLoginListener);
		// With a null list nothing is parsed, yet doLogin needs mUserNameList to hold at least one
		// name.
		if (mAccountsList != null) {
			initData();
		}
	}

	private void initData() {
		for (int i = 0; i < mAccountsList.size(); i++) {
			// The row's map is copied as it is, so a value with ' ', ':', ',' or '=' keeps its row.
			try {
				JSONObject js = new JSONObject(mAccountsList.get(i));
				// A row whose userName cannot be read throws JSONException, which is only logged,
				// and adds no name.
				mUserNameList.add(js.getString("userName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 构造一个AccountAdapter
		final AccountAdapter simpleAdapter = new AccountAdapter(mContext,
				mAccountsList, ResourceUtils.getLayoutId(mContext,
						"pj_manyaccounts_item"), new String[] { "userName",
						"recentlyText" }, new int[] {
						ResourceUtils.getId(mContext,
								"pj_manyaccounts_username"),
						ResourceUtils.getId(mContext,
								"pj_manyaccounts_recently") });

		// The from/to arrays are passed to SimpleAdapter, but getView is overridden and fills each
		// row itself.
		mAccountsListView.setAdapter(simpleAdapter);
		mAccountsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Tapping row 2 sets mCurrentItem to 2 and isClick to true, and the redraw
						// highlights only that row.
						simpleAdapter.setCurrentItem(position);
						simpleAdapter.setClick(true);
						simpleAdapter.notifyDataSetChanged();
						// The tapped name is kept in a field so that doLogin can use it later.
						userName = mUserNameList.get(position);
						Log.d(TAG, "当前点击的userName:" + userName);
					}
				});
	}

	private View.OnClickListener mChooseAccountLoginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			doLogin();
		}
	};

	/** 登陆接口 */
	private void doLogin() {
		// With no tap, the first name is used, which is the row labelled as recent.
		if (TextUtils.isEmpty(userName)) {
			userName = mUserNameList.get(0);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mTelNumber);
		params.put("userName", userName);
		// The chosen name goes into the shared Consts field before the request starts.
		Consts.LOGIN_USERNAME = userName;
		LoginTask loginTask = new LoginTask(mContext,
				"https://api.sdk.example/api2/user/selectLogin.do", params, mLoginListener, this);
		loginTask.start();
		// The dialog closes as soon as the task is started, without waiting for its result.
		dismiss();
	}

	/**
	 * getCount counts mAccountsList but getView reads names from mUserNameList, so both must have
	 * the same length. Row text comes from mUserNameList, not from the SimpleAdapter from/to mapping.
	 */
	class AccountAdapter extends SimpleAdapter {

		/**
		 * Starts at 0, but no row is highlighted until setClick(true) follows a tap.
		 */
		private int mCurrentItem = 0;
		private boolean isClick = false;

		public AccountAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public int getCount() {
			return mAccountsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAccountsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						ResourceUtils.getLayoutId(mContext,
								"pj_manyaccounts_item"), null);
			}
			// mFrameTextView and mRecentlyTV are dialog fields reassigned for every row drawn, so
			// they only hold the views of the last row.
			mFrameTextView = (TextView) convertView.findViewById(ResourceUtils
					.getId(mContext, "pj_manyaccounts_username"));
			LinearLayout linerLayout = (LinearLayout) convertView
					.findViewById(ResourceUtils.getId(mContext,
							"pj_manyaccounts_item_ll"));
			mRecentlyTV = (TextView) convertView.findViewById(ResourceUtils
					.getId(mContext, "pj_manyaccounts_recently"));
			mFrameTextView.setText(mUserNameList.get(position));
			// Only the first row shows the recent label; a recycled view is set to GONE otherwise,
			// so stale labels do not carry over.
			if (position == 0) {
				mRecentlyTV.setVisibility(View.VISIBLE);
			} else {
				mRecentlyTV.setVisibility(View.GONE);
			}
			// Each branch sets background, color and typeface, so a recycled view never keeps
			// another row's highlight.
			if (mCurrentItem == position && isClick) {
				linerLayout
						.setBackgroundResource(ResourceUtils.getDrawableId(
								mContext, "pj_manyaccount_item_frame_press"));
				mFrameTextView.setTextColor(Color.parseColor("#FD0238"));
				mFrameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			} else {
				linerLayout
						.setBackgroundResource(ResourceUtils.getDrawableId(
								mContext, "pj_manyaccount_item_frame_normal"));
				mFrameTextView.setTextColor(Color.parseColor("#101010"));
				mFrameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}
			return convertView;
		}

		public void setCurrentItem(int position) {
			mCurrentItem = position;
		}

		public void setClick(boolean iClick) {
			isClick = iClick;
		}

	}

}
