/*
 * Shows a list of news periods, each drawn as a card of one or more news items, and opens a tapped
 * item's page in a detail fragment that slides over the list. Each load step reads periods from
 * the local database through loadData and then merges them into tcbPerlods, which is kept sorted
 * by period number and which the adapter renders. On the first load, or when the database has
 * nothing further, a request goes to the server. Its response is decoded, written to the database
 * and read back as up to three periods. mPerlods, guarded by lock, tracks the oldest period shown
 * and is shared by the loader and the server callback.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.newslistview.NewsListView;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.db.helper.MicrotcbDbHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.TcbNewsList;
import com.obrenia.taoquanzi.data.TcbPerlod;
import com.obrenia.taoquanzi.fragment.TcbDetailFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyToast;
import com.obrenia.widget.MicrotcbCardView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ActivityTCBApply extends BaseFragmentActivity implements MicrotcbCardView.OnItemClickListener{

	/**
	 * Keys and value of the request map; the VALUE_PERLODS key carries the period to fetch and is
	 * sent empty on the first load.
	 */
	public static String FIELD_OP = "op";
	public static String VALUE_OP = "tcb_list";
	public static String VALUE_PERLODS = "perlods";
	/**
	 * Oldest period loaded so far; -1 until a first load finds one, and while it is -1 loadData
	 * takes its first-load path.
	 */
	private int mPerlods = -1;
	private NewsListView newsListView;

	GuideBar bar;

	/**
	 * True until the first server response with usable data; after that, a null response also
	 * resets the list's load count to zero.
	 */
	private boolean isFirst = true;
	private List<TcbPerlod> tcbPerlods = new ArrayList<TcbPerlod>();
	private MicrotcbAdapter adapter;

	private TaoPengYouHttpHelper mHelper;

	private HashMap<String, Object> mPostMap;
	private AQuery aq;
	private MicrotcbDbHelper mDBHelper;
	/**
	 * Guards mPerlods and the database reads that move it, since both loadData and the server
	 * callback change it.
	 */
	private Object lock = new Object();
	/**
	 * Orders periods by ascending number, so the list runs from oldest to newest.
	 */
	private Comparator<TcbPerlod> comparator = new Comparator<TcbPerlod>() {

		@Override
		public int compare(TcbPerlod first, TcbPerlod second) {
			return first.perlods - second.perlods;
		}
	};

	private FragmentManager fm;
	private TcbDetailFragment tcbDetailFragment;
	private View microtcbFrame;
	/**
	 * Set while animationOut plays, so onBackPressed ignores repeated presses.
	 */
	private boolean animationRunning = false;
	private Animation animationOut;
	private Animation animationIn;
	boolean isStore = false;

	@Override
	protected String getTrackPageTag() {
		return "小陶城报";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	/**
	 * Builds the request map, hooks loadData and the merge step into the list view, then starts
	 * the first load.
	 */
	private void initData() {
		aq = new AQuery(this);
		mDBHelper = MicrotcbDbHelper.getInstance(this);
		mHelper = new TaoPengYouHttpHelper(this);
		mPostMap = new HashMap<String, Object>();
		mPostMap.put(FIELD_OP, VALUE_OP);
		mPostMap.put(VALUE_PERLODS, "");
		newsListView.setLoadTask(new NewsListView.LoadTask() {

			@Override
			public Object run() {
				return loadData();
			}

		}, new NewsListView.NewsListViewListener() {

			@Override
			public int onLoadFinsh(Object loadData) {
				int succStatus;
				// A null result gives load count 0 and status 2. Otherwise each period is merged
				// and the count is the net growth of the list, so reloading periods already listed
				// reports 0. Example: the list holds 9 and 10, the data holds 8 and 9, the size
				// goes from 2 to 3, and the count is 1.
				if (null == loadData) {
					newsListView.setLoadCount(0);
					succStatus = 2;
				} else {
					List<TcbPerlod> data = (List<TcbPerlod>) loadData;
					int beforeLoadCount = tcbPerlods.size();
					for (int index = 0; index < data.size(); index++) {
						TcbPerlod tcbPerlod = data.get(index);
						ActivityTCBApply.this.sortByNewDataAndAddData(tcbPerlod);
					}
					int afterLoadCount = tcbPerlods.size();
					int count;
					if (beforeLoadCount != afterLoadCount) {
						count = afterLoadCount - beforeLoadCount;
					} else {
						count = 0;
					}
					newsListView.setLoadCount(count);
					succStatus = 1;
				}
				return succStatus;
			}

		});
		newsListView.autoRefresh();
	}

	private List<TcbPerlod> loadData() {
		List<TcbPerlod> datas;
		// First load: take the newest stored period and the nearest earlier one within two steps
		// below it. Example: with 10 and 8 stored it returns [10, 8] and mPerlods becomes 8; if
		// only 10 is stored, mPerlods stays 10.
		if (-1 == mPerlods) {
			datas = new ArrayList<TcbPerlod>();
			mPostMap.put(VALUE_PERLODS, "");
			TcbPerlod tcbPerlod = this.mDBHelper.queryLatestPerlods();
			if (null != tcbPerlod) {
				synchronized (this.lock) {
					int maxPerlods = tcbPerlod.getPerlods();
					this.mPerlods = maxPerlods;
					datas.add(tcbPerlod);
					for (int index = 0; index < 2; index++) {
						tcbPerlod = this.mDBHelper.queryByPerlods(--maxPerlods);
						if (null != tcbPerlod) {
							this.mPerlods = maxPerlods;
							datas.add(tcbPerlod);
							break;
						}
					}
				}
			}

			// The server is asked for data on every first load, even when the database had some;
			// with none stored, null is returned as a failed load.
			getDataByPost();
			if (0 == datas.size()) {
				datas = null;
			}
		} else {
			// Paging: look for the next stored period among the three numbers below mPerlods.
			// Example: with mPerlods 8, period 7 is put in the request and 7, 6, 5 are queried;
			// the first one found becomes mPerlods.
			datas = new ArrayList<TcbPerlod>();
			synchronized (this.lock) {
				int perlods = this.mPerlods;
				this.mPerlods = this.mPerlods - 1;
				mPostMap.put(VALUE_PERLODS, this.mPerlods);
				for (int index = 0; index < 3; index++) {
					TcbPerlod tcbPerlod = this.mDBHelper.queryByPerlods(--perlods);
					if (null != tcbPerlod) {
						this.mPerlods = perlods;
						datas.add(tcbPerlod);
						break;
					}
				}
			}
			// Nothing stored in that range, so the server is asked for the period just below the
			// previous oldest, and null is returned.
			if (datas.size() < 1) {
				getDataByPost();
				datas = null;
			}

		}

		return datas;
	}

	/**
	 * Sends mPostMap to the server; on error it shows a network toast and ends the load with count
	 * 0.
	 */
	private void getDataByPost() {
		mHelper.post(mPostMap, TcbNewsList.class, new TaoPengYouListener<TcbNewsList>() {

			@Override
			public void onError(int requestId, int errorCode, String errorMsg) {
				MyToast.makeText(ActivityTCBApply.this, 1, null, "请检查网络", MyToast.LENGTH_SHORT);
				MyToast.show();
				newsListView.setLoadCount(0);
				newsListView.loadFinish();
			}

			@Override
			public void onGetData(int requestId, TcbNewsList newsList) {
				// Null data only ends the load; the load count is reset only once a successful
				// response has arrived.
				if (newsList == null || newsList.getData() == null) {
					if (!isFirst) {// 说明下拉刷新
						newsListView.setLoadCount(0);
					}
					newsListView.loadFinish();
				} else {
					int status = newsList.getStatus();
					if (-1 == status) {
						if (isFirst) {

						} else {

						}
					} else {
						isFirst = false;
						// The newest period is read from each group's first item, so every group
						// must hold at least one item.
						int lastPerlods = -1;
						for (List<TcbNewsList.TcbNews> tcbNewsList : newsList.getData()) {
							if (-1 == lastPerlods) {
								lastPerlods = tcbNewsList.get(0).getPerlods();
							} else {
								if (tcbNewsList.get(0).getPerlods() > lastPerlods) {
									lastPerlods = tcbNewsList.get(0).getPerlods();
								}
							}
						}
						List<TcbPerlod> addToUITcbPerlods = new ArrayList<TcbPerlod>();
						synchronized (lock) {
							// The newest period from the server; the read-back below moves it to the oldest shown.
							ActivityTCBApply.this.mPerlods = lastPerlods;
							for (List<TcbNewsList.TcbNews> tcbNewsList : newsList.getData()) {
								for (TcbNewsList.TcbNews tcbNews : tcbNewsList) {
									try {
										// Fields arrive URL-encoded as UTF-8, and content and
										// title are also reduced from HTML to plain text. A
										// decoding error is only printed, and the remaining fields
										// of that item stay undecoded.
										if (tcbNews.content != null) {
											tcbNews.content = Html.fromHtml(URLDecoder.decode(tcbNews.content, "UTF-8")).toString();
										}
										if (tcbNews.url != null) {
											tcbNews.url = URLDecoder.decode(tcbNews.url, "UTF-8");
										}
										if (tcbNews.thumb != null) {
											tcbNews.thumb = URLDecoder.decode(tcbNews.thumb, "UTF-8");
										}
										if (tcbNews.title != null) {
											tcbNews.title = Html.fromHtml(URLDecoder.decode(tcbNews.title, "UTF-8")).toString();
										}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
							}
							// The response is stored before the read-back, so the rows shown come
							// from the database and not from the raw response.
							mDBHelper.updateData(newsList);
							int perlods = mPerlods;
							// The post-decrement starts at the newest period itself: with newest
							// 12 it queries 12, 11 and 10, adds each one found, and leaves
							// mPerlods at the last one found.
							for (int i = 0; i < 3; i++) {
								TcbPerlod tcbPerlod = mDBHelper.queryByPerlods(perlods--);
								if (null != tcbPerlod) {
									addToUITcbPerlods.add(tcbPerlod);
									mPerlods = tcbPerlod.getPerlods();
								}
							}
						}
						newsListView.loadFinish(addToUITcbPerlods);
					}
				}

			}
		});
	}

	/**
	 * Removes a listed period with the same number, then appends the new one and resorts, so the
	 * list keeps one entry per period in ascending order. Example: [8, 9] plus a new 9 becomes [8,
	 * 9] holding the new object.
	 */
	private void sortByNewDataAndAddData(TcbPerlod tcbPerlod) {
		int perlods = tcbPerlod.getPerlods();
		for (int index = 0; index < tcbPerlods.size(); index++) {
			TcbPerlod tPerlod = tcbPerlods.get(index);
			if (tPerlod.getPerlods() == perlods) {
				tcbPerlods.remove(tPerlod);
				break;
			}
		}
		tcbPerlods.add(tcbPerlod);
		Collections.sort(tcbPerlods, comparator);
	}

	private void initView() {
		setContentView(R.layout.activity_microtcb);
		bar = (GuideBar) findViewById(R.id.microtcb_bar);
		bar.setCenterText(R.string.microtcb_guide_title);
		newsListView = (NewsListView) findViewById(R.id.microtcb_newsistView);
		microtcbFrame = findViewById(R.id.microtcb_frame);
		animationOut = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		animationIn = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
		fm = getSupportFragmentManager();
		tcbDetailFragment = new TcbDetailFragment();
		bar.setOnLeftViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		newsListView.setDivider(null);
		// The adapter holds the same list object as tcbPerlods, so merges change what it renders.
		adapter = new MicrotcbAdapter(this, tcbPerlods);
		newsListView.setAdapter(adapter);
	}

	public class MicrotcbAdapter extends BaseAdapter {

		private List<TcbPerlod> tcbPerlods;
		private Context context;

		public MicrotcbAdapter(Context context, List<TcbPerlod> tcbPerlods) {
			super();
			this.tcbPerlods = tcbPerlods;
			this.context = context;
		}

		@Override
		public int getCount() {
			return null == tcbPerlods ? 0 : tcbPerlods.size();
		}

		@Override
		public Object getItem(int position) {
			return null == tcbPerlods ? null : tcbPerlods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return null == tcbPerlods ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A period with exactly one news item gets card layout 1 and any other count gets
			// layout 0; a recycled card is re-initialised for the layout on each call.
			TcbPerlod tcbPerlod = tcbPerlods.get(position);
			int viewType;
			if (tcbPerlod.getData().size() == 1) {
				viewType = 1;
			} else {
				viewType = 0;
			}
			ViewHolder holder;
			if (null == convertView) {
				convertView = new MicrotcbCardView(this.context);
				holder = new ViewHolder();
				holder.card = (MicrotcbCardView) convertView;
				holder.card.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.card.initView(viewType);
			holder.card.setOnItemClickListener(ActivityTCBApply.this);
			holder.card.setData(tcbPerlod, aq);
			return convertView;
		}

		private class ViewHolder {

			public MicrotcbCardView card;
		}

		public List<TcbPerlod> getData() {
			return tcbPerlods;
		}

		public void setData(List<TcbPerlod> tcbPerlods) {
			this.tcbPerlods = tcbPerlods;
		}

	}

	@Override
	public void onItemClick(TcbNewsList.TcbNews tcbNews) {
		// The one detail fragment instance is reused, with its url and news replaced before each
		// transaction, which goes on the back stack so back navigation can close it.
		tcbDetailFragment.setUrl(tcbNews.getUrl()).setTcbNews(tcbNews);
		microtcbFrame.setVisibility(View.VISIBLE);
		fm.beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.push_right_out, R.anim.in_from_right, R.anim.push_right_out).addToBackStack(null)
				.replace(R.id.microtcb_frame, tcbDetailFragment).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (animationRunning) {// 防止动画未结束就触发第二次事件
			return;
		}
		// With the detail open (one back-stack entry), the frame slides out first and the fragment
		// is removed and popped only when the animation ends. With none open the activity closes
		// as usual, and other counts do nothing.
		int backStackCount = fm.getBackStackEntryCount();
		if (1 == backStackCount) {
			animationOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					animationRunning = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					fm.beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.push_right_out, R.anim.in_from_right, R.anim.push_right_out)
							.remove(tcbDetailFragment).commit();
					fm.popBackStack();
					microtcbFrame.setVisibility(View.GONE);
					int afterBackStackCount = fm.getBackStackEntryCount();
					if (0 == afterBackStackCount) {
						ActivityTCBApply.super.onBackPressed();
					}
					animationRunning = false;
					microtcbFrame.startAnimation(animationIn);
				}
			});
			microtcbFrame.startAnimation(animationOut);
		} else if (0 == backStackCount) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onStop();
		super.onDestroy();
	}
}
