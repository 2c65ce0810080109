/*
 * Backs a list of one user's own postings, turning each CollectData into one of three row layouts
 * chosen by its category id: purchase requests, supply offers and job postings. getItemViewType
 * picks the layout, and getView fills it, wires click and long-click callbacks to an optional
 * listener set through setListener, and shows a date header only on the first row of each run of
 * equal dates. The list given to the constructor is held and changed in place by addDatas,
 * clearDatas, setData and remove, none of which calls notifyDataSetChanged, so the caller
 * refreshes the view itself.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.CollectData;

import java.util.ArrayList;
import java.util.List;

public class MyReleaseListAdapter extends BaseAdapter {
	private Context context;
	private List<CollectData> datas;
	/**
	 * May stay null; every callback checks it before calling.
	 */
	private onClickMyReleaseItemListener listener;
	public void setListener(onClickMyReleaseItemListener l) {
		this.listener = l;
	}
	private AQuery aq;
	private MyApplication application;
	/**
	 * Profile whose postings are listed; its avatar is shown on job rows and its hxid decides
	 * whether long-press is attached.
	 */
	private DbFriend user;
	public MyReleaseListAdapter(Context c,List<CollectData> d,DbFriend users) {
		this.datas = d;
		this.context = c;
		this.application = MyApplication.getInstance();
		this.aq = new AQuery(context);
		this.user =users;
	}

	public interface onClickMyReleaseItemListener {
		public void onClick(CollectData mRecommendUsers );
		/**
		 * getView passes the row's first text line, with its prefix such as "求购：", as passport and
		 * the row position as type.
		 */
		public void onlongClick(CollectData mRecommendUsers,String passport,int type);
		

	}

	@Override
	public int getCount() {
		return datas==null?0:datas.size();
	}

	@Override
	public CollectData getItem(int position) {
		// Returns null only when no list is held; an out-of-range position throws.
		return datas==null?null:datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		CollectData data = getItem(position);
		// Category id must be non-null; any unknown id falls back to type 0, so "7" gets the
		// purchase layout.
		if (data.getCateid().equals("6")) {
			return 0;
		}else if (data.getCateid().equals("5")) {
			return 1;
		}else if (data.getCateid().equals("job")) {
			return 2;
		}
		
		return 0;
	}
	@Override
	public int getViewTypeCount() {
		// Must cover the three values getItemViewType returns, 0 to 2.
		return 3;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is never set as a view tag; it only collects this fresh row's views.
		final MyReleaseListAdapter.ViewHolder viewHolder = new MyReleaseListAdapter.ViewHolder();
		View view = null;
		final CollectData item = getItem(position);
		// a new row view is inflated on every call, convertView is not reused
		switch (getItemViewType(position)) {
		case 0:
			view = LayoutInflater
					.from(context).inflate(R.layout.item_myrelease, null);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.imageview);
			viewHolder.textView1 = (TextView) view.findViewById(R.id.textid1);
			viewHolder.textView2 = (TextView) view.findViewById(R.id.textid2);
			viewHolder.complete = (ImageView) view
					.findViewById(R.id.complete);
			viewHolder.go_detial=(ImageView) view.findViewById(R.id.go_detial);
			viewHolder.textView1.setText("求购："+item.getTitle());	
			viewHolder.textView2.setText("数量："+item.getAmount());
			// The literal string "null" counts as no thumbnail, so the default drawable is shown.
			if (TextUtils.isEmpty(item.getThumb())||"null".equals(item.getThumb())) {
				viewHolder.imageView
						.setImageResource(R.drawable.product_default_apply);
			} else {
				// AQuery loads the image with memory and file caching, target width 200, and the
				// default drawable as fallback.
				aq.id(viewHolder.imageView).image(item
						.getThumb(), true, true, 200,
						R.drawable.product_default_apply);
			}
			
			break;
			
		case 1:
			view = LayoutInflater
					.from(context).inflate(R.layout.item_myrelease, null);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.imageview);
			viewHolder.textView1 = (TextView) view.findViewById(R.id.textid1);
			viewHolder.textView2 = (TextView) view.findViewById(R.id.textid2);
			viewHolder.complete = (ImageView) view
					.findViewById(R.id.complete);
			viewHolder.go_detial=(ImageView) view.findViewById(R.id.go_detial);
			viewHolder.textView1.setText("供应："+item.getTitle());
			// Supply rows show the introduction as the second line instead of an amount.
			viewHolder.textView2.setText(item.getIntroduce());
			if (TextUtils.isEmpty(item.getThumb())||"null".equals(item.getThumb())) {
				viewHolder.imageView
						.setImageResource(R.drawable.product_default_sell);
			} else {
				aq.id(viewHolder.imageView).image(item
						.getThumb(), true, true, 200,
						R.drawable.product_default_sell);
			}
			
			break;
			
		case 2:
			view = LayoutInflater
					.from(context).inflate(R.layout.item_myrelease_recruiter, null);
			viewHolder.textView1 = (TextView) view.findViewById(R.id.textid1);
			viewHolder.textView2 = (TextView) view.findViewById(R.id.textid2);
			viewHolder.textView3 = (TextView) view.findViewById(R.id.textid3);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.imageview);
			viewHolder.complete = (ImageView) view
					.findViewById(R.id.complete);
			viewHolder.go_detial=(ImageView) view.findViewById(R.id.go_detial);
			viewHolder.textView1.setText(item.getTitle());
			viewHolder.textView2.setText("公司："+item.getCompany());
			viewHolder.textView3.setText("工作地点："+item.getAddress());
			// Job rows show the profile user's avatar, not a thumbnail of the posting.
			if (TextUtils.isEmpty(user.getAvatarpic())||"null".equals(user.getAvatarpic())) {
				viewHolder.imageView
						.setImageResource(R.drawable.product_default_zhaop);
			} else {
				aq.id(viewHolder.imageView).image(user
						.getAvatarpic(), true, true, 200,
						R.drawable.product_default_zhaop);
			}
			
			break;
			

		}
		// R.id.content must exist in both layouts; the handler captures item, so the listener gets
		// the data bound here.
		viewHolder.gobtn = (RelativeLayout) view
				.findViewById(R.id.content);
		viewHolder.gobtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener !=null) {
					listener.onClick(item);
				}
				
			}
		});
		// only the owner of the releases may long-press them
		if (user.getHxid().equals(application.getUser_2().getHxid())) {
			viewHolder.gobtn.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					if (listener != null) {
						// Passes the displayed title text, prefix included, and this row's
						// position.
						listener.onlongClick(item, viewHolder.textView1.getText().toString(), position);
					}
					return true;
				}
			});
		}


		viewHolder.line = (TextView) view.findViewById(R.id.line);
		viewHolder.line1 = (TextView) view.findViewById(R.id.line1);
		viewHolder.time = (TextView) view.findViewById(R.id.time);
		
		// The grouping key drops the last 8 characters of addtime, so a 19-character value keeps
		// its first 11; a value shorter than 8 characters throws.
		String times = item.getAddtime().substring(0, item.getAddtime().length()-8);
		// The previous row's key is recomputed from its own addtime, so the header appears once
		// only when equal dates sit next to each other in the list.
		if (position==0||!times.equals(getItem(position-1).getAddtime().substring(0, getItem(position-1).getAddtime().length()-8))) {
			viewHolder.time.setText(times);
			viewHolder.line1.setVisibility(View.VISIBLE);
			viewHolder.line.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.time.setVisibility(View.GONE);
			viewHolder.line1.setVisibility(View.GONE);
		}
		
		
		
	
		// An is_finish of 0 shows the detail arrow; any other value shows the completed marker
		// instead.
		if(item.getIs_finish()==0){
			viewHolder.go_detial.setVisibility(View.VISIBLE);
			viewHolder.complete.setVisibility(View.GONE);
		}else {
			viewHolder.go_detial.setVisibility(View.INVISIBLE);
			viewHolder.complete.setVisibility(View.VISIBLE);	
		}		
		return view;
	}

	public class ViewHolder {
		public RelativeLayout gobtn;
		public ImageView imageView;
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;
		public ImageView go_detial;
		public ImageView complete;
		public TextView line;
		public TextView line1;
		public TextView time;
	}

	public void addDatas(List<CollectData> mData) {
		if (mData != null && mData.size() > 0) {
			// Appends to the held list, which must be non-null; null or empty input is ignored.
			datas.addAll(mData);
		}
	}

	public void clearDatas() {
		datas.clear();
	}

	/**
	 * Copies the elements into the held list, so later changes to users do not reach the adapter.
	 */
	public void setData(List<CollectData> users) {
		if (datas == null) {
			datas = new ArrayList<CollectData>();
		}
		this.datas.clear();

		this.datas.addAll(users);
	}

	public void remove(CollectData data) {
		// Removes the first element equal to data by CollectData.equals; absent data leaves the
		// list unchanged.
		if (this.datas.contains(data)) {
			datas.remove(data);
		}
		
		
	}
}
