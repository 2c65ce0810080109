/*
 * Shows a list of recent messages with a search box above it. The host passes in the adapter and
 * the listeners through setters, and onCreateView attaches them to the inflated views. Every edit
 * in the search box hides the list, and then the watcher chooses a path. Text of the form "@", a
 * type digit and a number arms a detail button that opens that item. Other non-empty text loads a
 * pull-to-refresh search-result fragment into a child container. Empty text brings the list back
 * and hides the container, and every place that clears the box relies on that empty-text path.
 */
package com.obrenia.taoquanzi.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obrenia.common.ui.fragment.BaseFragment;
import com.obrenia.common.ui.fragment.FragmentPullToRefreshListView;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.ActivityDetailBuy;
import com.obrenia.taoquanzi.activity.ResumeDetailActivity;
import com.obrenia.taoquanzi.adapter.RecentMessageAdapter;
import com.obrenia.taoquanzi.controller.ApplyListController;
import com.obrenia.taoquanzi.controller.SearchListController;
import com.obrenia.taoquanzi.data.InformationData;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.fragment.dialog.DetailRecruitaDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.DetailSupplyADialogFragment;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.List;

public class MessageFragment extends BaseFragment {
	/**
	 * These four are filled by the host's setters and read only in onCreateView, so a listener set
	 * after the view exists is never attached.
	 */
	View.OnClickListener publishListener;
	AdapterView.OnItemClickListener itemListener;
	AdapterView.OnItemLongClickListener itemLongListener;
	/**
	 * A second, host-supplied watcher, added after the built-in one, so it runs after the search
	 * handling for each change.
	 */
	TextWatcher textWatcher;
	ApplyListController controller;
	User user;
	FragmentManager fm;
	EditText search;
	ImageView search_back, searchDetail;
	View view;
	Dialog dlgMenu;
	public TextView title;

	public MessageFragment() {
	}

	List<InformationData> mData;
	RecentMessageAdapter adapter;
	ListView listView;

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The list is hidden on every keystroke, and only the empty-text branch below shows it
			// again, so while "@" text is typed the list stays hidden.
			ListView listView = getListView();
			if (listView != null) {
				listView.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(final Editable s) {
			final String value = s.toString();
			// 以@开头的搜索
			if (!TextUtils.isEmpty(value) && value.substring(0, 1).equals("@")) {
				// "@" plus one character has no number yet, so the detail button stays hidden
				// until a third character arrives; for "@1234" the type is "1" and itemid is 234.
				if (value.length() > 2) {
					searchDetail.setVisibility(View.VISIBLE);
					String type = value.substring(1, 2);
					int parsedId;
					try {
						parsedId = Integer.parseInt(value.substring(2,
								value.length()));
					} catch (NumberFormatException e) {
						// 编号不是数字时按格式错误处理
						parsedId = -1;
						// Blanking the type sends input such as "@2ab" to the default case of the
						// switch.
						type = "";
					}
					// The result goes into a final local so the click listeners created below can
					// capture it.
					final int itemid = parsedId;
					// Each case only swaps the detail button's click listener, so nothing opens
					// until the user taps searchDetail.
					switch (type) {
					case "1":
						searchDetail.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										ActivityDetailBuy.class);
								intent.putExtra("itemid", itemid);
								startActivity(intent);
								// Setting empty text runs afterTextChanged again on its empty
								// branch, which restores the list, hides the search container and
								// toggles the keyboard.
								search.setText("");
								search.clearFocus();
								searchDetail.setVisibility(View.GONE);
							}
						});
						break;
					case "2":

						searchDetail.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DetailSupplyADialogFragment df = new DetailSupplyADialogFragment();
								// Uses fm, the child fragment manager taken in onCreateView, and
								// the user read from MyApplication when the view was created.
								df.setParams(itemid, user.getUserName(), fm);
								df.show(fm, "5");
								search.setText("");
								search.clearFocus();
								searchDetail.setVisibility(View.GONE);
							}
						});
						break;
					case "3":
						searchDetail.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DetailRecruitaDialogFragment jd = new DetailRecruitaDialogFragment();
								// Unlike the "2" case, this dialog is shown through the activity's
								// support fragment manager instead of fm.
								jd.setParams(itemid, user.getUserName(),
										getActivity()
												.getSupportFragmentManager());
								jd.show(getActivity()
										.getSupportFragmentManager(), "job");
								search.setText("");
								search.clearFocus();
								searchDetail.setVisibility(View.GONE);
							}
						});
						break;
					case "4":
						searchDetail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent it = new Intent();
								it.setClass(getActivity(),
										ResumeDetailActivity.class);
								it.putExtra("id", itemid);
								it.putExtra("tag_type",
										"tag_headhunting");
								startActivity(it);
								search.setText("");
								search.clearFocus();
								searchDetail.setVisibility(View.GONE);
							}
						});
						break;
					default:
						searchDetail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The default case only shows a toast and hides the button, so the
								// malformed text stays in the box.
								MyToast.makeText(getActivity(),
										1, null, "请输入正确格式",
										0);
								MyToast.show();
								searchDetail.setVisibility(View.GONE);
							}
						});
						break;
					}

				} else {
					searchDetail.setVisibility(View.GONE);
				}

			} else {
				ImageView clearView = getClearView();
				// Each non-"@" change builds a new controller and a new list fragment, and the new
				// fragment replaces whichever result fragment was showing.
				if (!s.toString().equals("") && s.toString() != null) {
					clearView.setVisibility(View.VISIBLE);
					SearchListController scController = new SearchListController(
							getActivity(), 1, 12, fm,
							"all", s.toString());
					FragmentPullToRefreshListView containFragment = new FragmentPullToRefreshListView();
					containFragment.setDividerLineVisible(false);
					containFragment.setMode(PullToRefreshBase.Mode.BOTH);
					setContainerFragment(containFragment, scController);
				} else {
					clearView.setVisibility(View.INVISIBLE);
					// The list is restored only when an adapter was set, so without one an empty
					// box leaves the list hidden and the result container visible.
					if (adapter != null) {
						ListView listView = getListView();
						if (listView != null) {
							listView.setVisibility(View.VISIBLE);
						}
						setContainerGone();
						InputMethodManager inputmanger = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// toggleSoftInput switches the keyboard's current state rather than always
						// hiding it.
						inputmanger.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyApplication ap = MyApplication.getInstance();
		// The user is read again every time the view is created, and the "2" and "3" search
		// listeners take the user name from it.
		user = ap.getUser_2();
		view = inflater.inflate(R.layout.fragment_message, container, false);
		listView = (ListView) view.findViewById(R.id.listview);
		// The publish field is declared further down in the class.
		publish = (ImageView) view.findViewById(R.id.publish);
		title = (TextView) view.findViewById(R.id.title);
		search = (EditText) view.findViewById(R.id.search);
		search_back = (ImageView) view.findViewById(R.id.search_back);
		searchDetail = (ImageView) view.findViewById(R.id.search_detail);

		if (container == null) {
			FrameLayout searchContent = (FrameLayout) view
					.findViewById(R.id.container_search);
		}
		// The built-in watcher is registered before any host watcher, so it always handles a
		// change first.
		search.addTextChangedListener(watcher);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search.setFocusableInTouchMode(true);
			}
		});
		search_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text goes through the watcher's empty branch, which also hides the
				// clear icon and the search container.
				search.setText("");
				search.clearFocus();

			}
		});
		if (publishListener != null) {
			publish.setOnClickListener(publishListener);
		}
		// fm stays null until the view is created, and the "2" search listener relies on it.
		fm = getChildFragmentManager();
		listView.setDivider(null);
		// The adapter is attached only if setAdapter ran before the view was created.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		if (itemListener != null) {
			listView.setOnItemClickListener(itemListener);
		}
		if (itemLongListener != null) {
			listView.setOnItemLongClickListener(itemLongListener);
		}
		if (textWatcher != null) {
			search.addTextChangedListener(textWatcher);
		}
		return view;
	}

	ImageView publish;

	public void setData(List<InformationData> data) {
		mData = data;
	}

	public void setAdapter(RecentMessageAdapter adapter) {
		this.adapter = adapter;
	}

	public void setPublishListener(View.OnClickListener listener) {
		this.publishListener = listener;
	}

	public void setItemListener(AdapterView.OnItemClickListener listener) {
		this.itemListener = listener;
	}

	public void setItemLongListener(
			AdapterView.OnItemLongClickListener onclick) {
		this.itemLongListener = onclick;
	}

	public void setSearchChangeWatch(TextWatcher watcher) {
		this.textWatcher = watcher;
	}

	/**
	 * Returns null until onCreateView has run, which is why the watcher checks for null.
	 */
	public ListView getListView() {
		return this.listView;
	}

	/**
	 * The back icon doubles as the clear button; the watcher shows it while non-"@" text is
	 * present and hides it when the box is empty.
	 */
	public ImageView getClearView() {
		return this.search_back;
	}

	FrameLayout container;

	/**
	 * Needs view, so it must run after onCreateView; container is looked up once and reused. The
	 * controller is bound to the fragment before the delayed refresh is requested, and the
	 * transaction is committed asynchronously, replacing any previous result fragment.
	 */
	public void setContainerFragment(FragmentPullToRefreshListView fragment,
			SearchListController controller) {
		if (container == null) {
			container = (FrameLayout) view
					.findViewById(R.id.container_search);
		}
		container.setVisibility(View.VISIBLE);
		controller.bindFragmentPullToRefreshView(fragment);
		fragment.setRefreshingDelayed();
		getChildFragmentManager().beginTransaction()
				.replace(R.id.container_search, fragment).commit();
	}

	public void setContainerGone() {
		// container stays null until the first search runs, so before that this does nothing.
		if (container != null) {
			container.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
