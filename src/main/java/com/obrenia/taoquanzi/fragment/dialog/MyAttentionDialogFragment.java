/*
 * Shows a full-screen list of followed users that can be filtered by keyword. The adapter and
 * listener come from the caller. Each keystroke passes the whole keyword text to the listener's
 * search, and tapping a row passes that DbAttentioner and its position to the listener. The
 * fragment itself neither filters nor loads data.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.db.data.DbAttentioner;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.MyAttentionListAdapter;
import com.obrenia.taoquanzi.controller.MyAttentionController;

/**
 * 我的关注：可按关键字筛选的关注列表，点一行看此人的资料。数据和筛选由 MyAttentionController 负责。
 */
public class MyAttentionDialogFragment extends BaseDialogFragment {
	/**
	 * Held only by reference; the adapter's contents and filtering belong to whoever created it.
	 */
	private MyAttentionListAdapter adapter;
	private MyAttentionController.onClickMyAttentionViewListener listener;

	/**
	 * Both setters must be called before the dialog is shown.
	 */
	public void setAdapter(MyAttentionListAdapter adapter) {
		this.adapter = adapter;
	}

	public void setListener(MyAttentionController.onClickMyAttentionViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(BaseDialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_myattention, container, false);
		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		EditText keyword = (EditText) view.findViewById(R.id.keyword);
		keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every change, deletions included, with the full current text, so
				// clearing the box passes an empty string.
				listener.onClickSeach(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.listview);
		// onCreateView runs again if the view is recreated, so the same adapter is bound again,
		// which keeps the list as the controller left it.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is taken from the adapter through the parent view, so it matches what
				// the row shows even after filtering changed the list.
				listener.onShowAttentionerInfo((DbAttentioner) parent.getItemAtPosition(position), position);
			}
		});
		return view;
	}
}
