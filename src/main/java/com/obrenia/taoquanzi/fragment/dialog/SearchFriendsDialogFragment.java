/*
 * Shows a full-screen search dialog whose list follows the keyword box. Each non-empty change
 * replaces the list with one placeholder entry that holds the typed text and an empty hxid.
 * Tapping an entry with an empty hxid asks the listener to search for its nick. reflesh replaces
 * the list with a given entry, and tapping an entry with a non-empty hxid asks the listener to
 * show it instead. The adapter, clear icon and keyword box are created in onCreateView, so the
 * other methods depend on it having run.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.util.DeviceUtils;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.SearchFriendAdapter;
import com.obrenia.taoquanzi.controller.AddFriendsContoller;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.ArrayList;

public class SearchFriendsDialogFragment extends BaseDialogFragment implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView listView;
	private SearchFriendAdapter adapter;
	/**
	 * Receives search and show requests from item taps. When it is null, taps do nothing beyond
	 * the network check.
	 */
	private AddFriendsContoller.onClickAddFriendViewListener listener;
	private EditText keyword;
	private ImageView clear;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_search_friends, container, false);
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		adapter = new SearchFriendAdapter(ContextUtils.getInstance().getContext(), new ArrayList<DbFriend>());
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchFriendsDialogFragment.this.dismiss();
			}
		});
		clear =(ImageView) view.findViewById(R.id.clear);
		// Stays hidden until onTextChanged first sees non-empty text.
		clear.setVisibility(View.INVISIBLE);
		clear.setOnClickListener(this);
		keyword = (EditText) view.findViewById(R.id.keyword);
		keyword.addTextChangedListener(this);
		return view;
	}

	public void setListener(AddFriendsContoller.onClickAddFriendViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Example: typing "ab" leaves one row whose nick is "ab" and whose hxid is empty.
		// onItemClick uses that empty hxid to tell a placeholder from a real result.
		if (!TextUtils.isEmpty(s)) {
			adapter.clearDatas();
			DbFriend item = new DbFriend();
			item.setHxid("");
			item.setNick(s.toString());
			adapter.addDatas(item);
			adapter.notifyDataSetChanged();
			clear.setVisibility(View.VISIBLE);
		} else {
			// Empty text, including the reset done by the clear button, leaves the list with no
			// rows.
			adapter.clearDatas();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DbFriend item = (DbFriend) parent.getItemAtPosition(position);
		// The network check runs before the listener check, so an offline tap shows the warning
		// even when no listener is set.
		if (!DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())) {
			MyToast.makeText(getActivity(), 1, null, ContextUtils.getInstance().getContext().getString(R.string.bad_network), 0);
			MyToast.show();
			return;
		}
		if (listener != null) {
			if (TextUtils.isEmpty(item.getHxid())) {
				listener.searchFriends(item.getNick());
			} else {
				listener.showStronger(item);
			}
		}
		
	}

	/**
	 * Replaces every row with the single given entry. If that entry's hxid is non-empty, a later
	 * tap calls showStronger rather than searchFriends.
	 */
	public void reflesh(DbFriend data) {
		adapter.clearDatas();
		adapter.addDatas(data);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == clear.getId()) {
			// Setting empty text fires onTextChanged, which also clears the list.
			keyword.setText("");
			clear.setVisibility(View.INVISIBLE);
		}
	}

}
