/*
 * Builds a single list with four kinds of rows: a "my groups" header, the user's groups, a
 * "recommended groups" header, and the recommended groups, each with a join button.
 * getItemViewType and getItem both work out the row kind from the size of the user's group list,
 * so the two must agree. A recommended group that is in addedGroups shows "applied", and its
 * button no longer calls the listener.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.RecommendGroups;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
	private List<EMGroup> datas;
	private List<RecommendGroups> recommendGroups;
	private RecommendAdapter.onClickRecommendListener listener;
	/**
	 * Holds the recommended groups the user has already applied to. addAddedGrou appends to this
	 * same list.
	 */
	private List<RecommendGroups> addedGroups;
	private Context context;

	public GroupAdapter(Context context, List<EMGroup> datas,
			List<RecommendGroups> recommendGroups,List<RecommendGroups> addedGroups,RecommendAdapter.onClickRecommendListener listener) {
		super();
		this.context = context;
		this.datas = datas;
		this.recommendGroups = recommendGroups;
		this.listener = listener;
		this.addedGroups = addedGroups;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so rows of different layouts are
		// never reused for one another.
		ViewHolder holder = new ViewHolder();
		View view = null;
		switch (getItemViewType(position)) {
		case 0:
			view = LayoutInflater.from(context).inflate(R.layout.item_recommend_head, null);
			holder.head = (TextView) view.findViewById(R.id.head);
			holder.head.setText("我的群组");
			break;
		case 1:
			view = LayoutInflater.from(context).inflate(R.layout.row_group, null);
			final EMGroup group = (EMGroup) getItem(position);
			((TextView) view.findViewById(R.id.name)).setText(group.getGroupName());
			break;
		case 2:
			view = LayoutInflater.from(context).inflate(R.layout.item_recommend_head, null);
			holder.head = (TextView) view.findViewById(R.id.head);
			holder.head.setText("群组推荐");
			// When there are no recommendations, the recommendation header stays in the count but
			// is hidden.
			if(getRecommandGroupsSize() == 0){
				view.setVisibility(View.GONE);
			}else{
				view.setVisibility(View.VISIBLE);
			}
			break;

		case 3:
			view = LayoutInflater.from(context).inflate(
					R.layout.item_recommend_users_groups, null);
			holder.imageView = (ImageView) view.findViewById(R.id.avatar);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.abstart = (TextView) view.findViewById(R.id.abstart);
			holder.add = (RelativeLayout) view.findViewById(R.id.buttom);
			holder.btn = (TextView) view.findViewById(R.id.text);
			holder.imageView.setImageResource(R.drawable.group_icon);
			final RecommendGroups group2 = (RecommendGroups) getItem(position);
			// contains compares with the list's equality check, so the label switches to "applied"
			// only for an entry that matches.
			if(!addedGroups.contains(group2)){
				holder.btn.setText("加入");
			}else{
				holder.btn.setText("已申请");
			}
			holder.name.setText(group2.getGroup_name());
			holder.abstart.setText("");
			holder.add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click is ignored once the group is in addedGroups, which stops repeated
					// applications.
					if (listener != null && !addedGroups.contains(group2)) {
						listener.addGroup(group2);
					}
				}
			});
			break;
		default:
			break;
		}
		
		return view;
	}
	
	private int getMyGroupsSize(){
		return datas == null? 0 : datas.size();
	}
	
	private int getRecommandGroupsSize(){
		return recommendGroups == null? 0 : recommendGroups.size();
	}

	@Override
	public int getItemViewType(int position) {
		// With n of the user's groups, position 0 is the first header, 1 to n are groups, n+1 is
		// the second header, and everything after is a recommendation.
		if(position == 0){
			return 0;
		}else if(position < getMyGroupsSize() + 1){
			return 1;
		}else if(position == getMyGroupsSize() + 1){
			return 2;
		}else {
			return 3;
		}
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		if(position == 0){
			
		}else if(position < getMyGroupsSize() + 1){
			if(datas != null){
				object = (datas.get(position - 1));
			}
		}else if(position == getMyGroupsSize() + 1){
			
		}else {
			if(recommendGroups !=null){
				// Counts back from the end of the list. For example, with 2 own groups and 3
				// recommendations the count is 7, so position 4 maps to 3 - (7 - 4) = 0 and
				// position 6 maps to 2. This equals position - n - 2.
				object = (recommendGroups.get(getRecommandGroupsSize() - (getCount() - position)));
			}
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// The two header rows are always counted, even when both lists are empty.
		return getRecommandGroupsSize() + getMyGroupsSize() + 2;
	}

	public class ViewHolder {
		public TextView head;
		public TextView topline;
		public TextView name;
		public TextView btn;
		public TextView abstart;
		public ImageView imageView;
		public RelativeLayout add;
	}

	public List<RecommendGroups> getAddedGroups() {
		return addedGroups;
	}

	public void setAddedGroups(List<RecommendGroups> addedGroups) {
		this.addedGroups = addedGroups;
	}
	
	public void addAddedGrou(RecommendGroups group) {
		addedGroups.add(group);
	}
	
	public List<EMGroup> getDatas() {
		return datas;
	}

	/**
	 * Does not refresh the list, so the caller must call notifyDataSetChanged afterwards, unlike
	 * setRecommendGroup.
	 */
	public void setDatas(List<EMGroup> datas) {
		this.datas = datas;
	}

	public void setRecommendGroup(List<RecommendGroups> recommend_group) {
		recommendGroups = recommend_group;
		notifyDataSetChanged();
	}

}
