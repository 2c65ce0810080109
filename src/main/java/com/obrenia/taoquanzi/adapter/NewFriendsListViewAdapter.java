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

import com.android.util.MLog;
import com.androidquery.AQuery;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.RecommendUsers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class NewFriendsListViewAdapter extends BaseAdapter {
	private List<RecommendUsers> addedUsersList = new ArrayList<RecommendUsers>();
	private List<RecommendUsers> users;
	private Context context;
	private AQuery aq;
	private RecommendAdapter.onClickRecommendListener listener;

	public NewFriendsListViewAdapter(Context c, List<RecommendUsers> d,
			List<RecommendUsers> addedUsersList,
			RecommendAdapter.onClickRecommendListener listener) {
		this.context = c;
		this.users = d;
		aq = new AQuery(context);
		this.listener = listener;
		// Replaces the empty list from the field initializer with the caller's list. The caller's
		// list is shared, not copied, and a null one makes contains throw during binding.
		this.addedUsersList = addedUsersList;
	}

	@Override
	public int getCount() {
		// search row and phone contacts row, plus a header row when there are recommendations
		return getUsersSize() == 0 ? 2 + getUsersSize() : 3 + getUsersSize();
	}

	private int getUsersSize() {
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows 0 to 2 are fixed, so user rows are shifted by 3. With 5 users, getCount is 8,
		// position 3 maps to users.get(0) and position 7 maps to users.get(4). With no users only
		// rows 0 and 1 exist, and both return null.
		return position == 0 || position == 1 || getUsersSize() == 0 || position == 2
				|| users == null ? null : users.get(position - 3);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is search, 1 is phone contacts, 2 is the header and 3 is a user row. Type 4 needs
		// a position of 2 or more with no users, which getCount never allows. getViewTypeCount is
		// not overridden, so getView compares the holder's stored type itself before reusing a
		// view.
		if (position >= 2) {
			if (getUsersSize() != 0) {
				if (2 == position) {
					return 2;
				} else {
					return 3;
				}
			} else {
				return 4;
			}
		}
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final RecommendUsers user;

		// A view is reused only when its tag holds a holder of the same type. Only type 3 rows set
		// a tag, so search, phone and header rows are inflated on every call.
		if (convertView == null
				|| convertView.getTag() == null
				|| getItemViewType(position) != ((ViewHolder) convertView
						.getTag()).type) {
			ViewHolder viewHolder = new ViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				view = LayoutInflater.from(context).inflate(
						R.layout.item_new_friend_search, null);

				break;
			case 1:
				view = LayoutInflater.from(context).inflate(
						R.layout.item_new_friend_phone_constant, null);
				break;
			case 2:
				view = LayoutInflater.from(context).inflate(
						R.layout.item_recommend_head, null);
				viewHolder.head = (TextView) view.findViewById(R.id.head);
				TextView line = (TextView) view.findViewById(R.id.topline);
				line.setVisibility(View.INVISIBLE);
				viewHolder.head.setText("好友推荐");
				break;
			case 3:
				view = LayoutInflater.from(context).inflate(
						R.layout.item_recommend_users_groups, null);
				viewHolder.imageView = (ImageView) view
						.findViewById(R.id.avatar);
				viewHolder.name = (TextView) view.findViewById(R.id.name);
				viewHolder.abstart = (TextView) view.findViewById(R.id.abstart);
				viewHolder.add = (RelativeLayout) view.findViewById(R.id.buttom);
				viewHolder.btn = (TextView) view.findViewById(R.id.text);
				viewHolder.btn.setText("加好友");
				user = (RecommendUsers) getItem(position);
				viewHolder.name.setText(user.getPassport());
				viewHolder.abstart
						.setText("");
				if (TextUtils.isEmpty(user.getAvatarpic())
						|| "null".equals(user.getAvatarpic())) {
					viewHolder.imageView
							.setImageResource(R.drawable.default_avator);
				} else {
					aq.id(viewHolder.imageView).image(
							user.getAvatarpic(), false, false, 200,
							R.drawable.default_avator);
				}
				// Users in addedUsersList show the requested label, and taps on them are ignored.
				if (addedUsersList.contains(user)) {
					viewHolder.btn.setText("已请求");
				} else {
					viewHolder.btn.setText("加好友");
				}
				viewHolder.add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Membership is checked at tap time, so a user added to the list after
						// binding is not sent again.
						if (listener != null && !addedUsersList.contains(user)) {
							listener.addUser(user);
						}
					}
				});
				MLog.d("com.obrenia.taoquanzi", "NewFriendsListViewAdapter position=" + position);
				viewHolder.type = getItemViewType(position);
				view.setTag(viewHolder);
				break;
				
			}
		} else {
			ViewHolder viewHolder = (ViewHolder) (convertView.getTag());
			switch (getItemViewType(position)) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				user = (RecommendUsers) getItem(position);
				viewHolder.name.setText(user.getPassport());
				viewHolder.abstart
						.setText("");
				if (TextUtils.isEmpty(user.getAvatarpic())
						|| "null".equals(user.getAvatarpic())) {
					viewHolder.imageView
							.setImageResource(R.drawable.default_avator);
				} else {
					aq.id(viewHolder.imageView).image(
							user.getAvatarpic(), false, false, 200,
							R.drawable.default_avator);
				}
				final ViewHolder vHolder =viewHolder;
				if (addedUsersList.contains(user)) {
					vHolder.btn.setText("已请求");
				} else {
					vHolder.btn.setText("加好友");
				}
				// The listener is rebound on each reuse, because the recycled row now shows a
				// different user.
				vHolder.add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null && !addedUsersList.contains(user)) {
							listener.addUser(user);
						}
					}
				});
				MLog.d("com.obrenia.taoquanzi", "NewFriendsListViewAdapter position=" + position);
				break;
			case 4:
				break;
			}
			view = convertView;

		}

		return view;
	}

	public class ViewHolder {
		public TextView name;
		public ImageView imageView;
		public RelativeLayout add;
		public TextView btn;
		public TextView abstart;
		public TextView head;
		public int type;

	}

	public void clearDatas() {
		// Clears the caller's list in place, then refreshes.
		if (users != null && users.size() > 0) {
			users.clear();
		}
		notifyDataSetChanged();
	}

	public void setDatas(List<RecommendUsers> user) {
		// Keeps the given list by reference. A null list yields only the search and phone rows.
		this.users = user;
		notifyDataSetChanged();
	}

	/**
	 * Inserts the specified object into this array at the specified location.
	 * The object is inserted into the array at the indicated location, moving
	 * each element after this position up one position.
	 */
	public void add(int location, RecommendUsers object) {
		// This method and the list methods below work on addedUsersList, not on users. None of
		// them notifies, so the button labels change only on the next rebind.
		addedUsersList.add(location, object);
	}

	/**
	 * Adds an object to the end of this array.
	 */
	public boolean add(RecommendUsers object) {
		return addedUsersList.add(object);
	}

	/**
	 * Inserts the objects from the specified Collection at the specified
	 * location. The objects are added in the order they are returned from the
	 * Collection iterator.
	 */
	public boolean addAll(int location,
			Collection<? extends RecommendUsers> collection) {
		return addedUsersList.addAll(location, collection);
	}

	/**
	 * Adds the objects from the specified collection to the end of this array.
	 */
	public boolean addAll(Collection<? extends RecommendUsers> collection) {
		return addedUsersList.addAll(collection);
	}

	/**
	 * Removes all elements from this list, leaving it empty.
	 */
	public void clear() {
		addedUsersList.clear();
	}

	/**
	 * Returns if the specified object is contained in this list.
	 */
	public boolean contains(Object object) {
		return addedUsersList.contains(object);
	}

	/**
	 * Returns if the collection of objects is contained in this list.
	 */
	public boolean containsAll(Collection<?> collection) {
		return addedUsersList.containsAll(collection);
	}

	/**
	 * Equality and hashCode follow the contents of addedUsersList, so two adapters holding equal
	 * lists are equal.
	 */
	public boolean equals(Object object) {
		return addedUsersList.equals(object);
	}

	/**
	 * Returns the object at the specified location in this list.
	 */
	public RecommendUsers get(int location) {
		return addedUsersList.get(location);
	}

	public int hashCode() {
		return addedUsersList.hashCode();
	}

	/**
	 * Searches this list for the specified object and returns the index of the
	 * first occurrence.
	 */
	public int indexOf(Object object) {
		return addedUsersList.indexOf(object);
	}

	public boolean isEmpty() {
		return addedUsersList.isEmpty();
	}

	/**
	 * Returns an iterator on the elements of this list. The elements are
	 * iterated in the same order as they occur in the list.
	 */
	public Iterator<RecommendUsers> iterator() {
		return addedUsersList.iterator();
	}

	/**
	 * Searches this list for the specified object and returns the index of the
	 * last occurrence.
	 */
	public int lastIndexOf(Object object) {
		return addedUsersList.lastIndexOf(object);
	}

	public ListIterator<RecommendUsers> listIterator() {
		return addedUsersList.listIterator();
	}

	/**
	 * Returns a list iterator on the elements of this list. The elements are
	 * iterated in the same order that they occur in the list. The iteration
	 * starts at the specified location.
	 */
	public ListIterator<RecommendUsers> listIterator(int location) {
		return addedUsersList.listIterator(location);
	}

	/**
	 * Removes the object at the specified location from this list.
	 */
	public RecommendUsers remove(int location) {
		return addedUsersList.remove(location);
	}

	public boolean remove(Object object) {
		return addedUsersList.remove(object);
	}

	public boolean removeAll(Collection<?> collection) {
		return addedUsersList.removeAll(collection);
	}

	public boolean retainAll(Collection<?> collection) {
		return addedUsersList.retainAll(collection);
	}

	/**
	 * Replaces the element at the specified location in this list with the
	 * specified object.
	 */
	public RecommendUsers set(int location, RecommendUsers object) {
		return addedUsersList.set(location, object);
	}

	public int size() {
		return addedUsersList.size();
	}

	/**
	 * Returns a List of the specified portion of this list from the given start
	 * index to the end index minus one.
	 */
	public List<RecommendUsers> subList(int start, int end) {
		return addedUsersList.subList(start, end);
	}

	/**
	 * Returns an array containing all elements contained in this list.
	 */
	public Object[] toArray() {
		return addedUsersList.toArray();
	}

	public <T> T[] toArray(T[] array) {
		return addedUsersList.toArray(array);
	}

}
