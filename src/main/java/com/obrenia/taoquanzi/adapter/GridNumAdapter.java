/*
 * Shows a group's members as a grid of avatar cells, followed by an "add" cell and a "delete"
 * cell. Member cells take their nick and avatar from GroupsDbHelper and fall back to the raw
 * member name. The public isInDeleteMode flag is shared by all cells: the delete cell turns it on
 * and redraws the grid, which then shows a remove badge on each member cell. Adding and removing
 * members is passed to the addNumberListener, after the adapter checks ownership, self-removal,
 * network and connection.
 */
package com.obrenia.taoquanzi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.DeviceUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.helper.GroupsDbHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.GroupDetailsActivity;
import com.obrenia.taoquanzi.widget.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class GridNumAdapter extends BaseAdapter {
	private List<String> datas;
	private Context context;
	private EMGroup group;
	private GroupDetailsActivity activity;
	/**
	 * Read by every cell in getView; it is set true by the delete cell and false just before a
	 * removal is handed to the listener.
	 */
	public boolean isInDeleteMode;
	private addNumberListener listener;
	private String groupid;
	private GroupsDbHelper groupsDbHelper;
	private  DisplayImageOptions options ;

	public GridNumAdapter(Context context, String hx_groupid, EMGroup group,
			List<String> datas, addNumberListener listener) {
		this.context = context;
		// The constructor needs a GroupDetailsActivity as the context, or this cast throws
		// ClassCastException.
		activity = (GroupDetailsActivity) context;
		this.datas = datas;
		this.group = group;
		groupid = hx_groupid;
		isInDeleteMode = false;
		this.listener = listener;
		this.groupsDbHelper=GroupsDbHelper.getInstance();
		// Avatars load with the default avatar as the placeholder, the empty-URI image and the
		// failure image, are cached in memory and on disk, and are drawn with corners of radius
		// 10.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avator) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_avator) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_avator) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 设置图片可以包含EXIF信息
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new RoundedBitmapDisplayer(10))
		.build();
		
	}

	@Override
	public int getCount() {
		// Adds two trailing cells for add and delete, but only when there is at least one member.
		// For example, 3 members give 5 cells: 0 to 2 are members, 3 is "addnum" and 4 is
		// "deletenum". An empty or null list gives no cells at all.
		return (datas == null || datas.size() == 0) ? 0 : datas.size() + 2;
	}

	@Override
	public String getItem(int position) {
		// The last two positions return the marker strings, so only positions below getCount() - 2
		// index into datas.
		return position == getCount() - 1 ? "deletenum" : (position == getCount() - 2 ? "addnum" : datas .get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("ViewTag")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is stored under the R.layout.grid key, so a recycled view without that tag is
		// inflated again.
		if (convertView == null || convertView.getTag(R.layout.grid) == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.grid,
					null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nick = (TextView) convertView.findViewById(R.id.nick);
			holder.delIv = (ImageView) convertView.findViewById(R.id.deliv);
			convertView.setTag(R.layout.grid, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.layout.grid);
		}
		final String item = getItem(position);
		// The delete cell is shown only to the group owner. It turns invisible while delete mode
		// is on, so it keeps its place in the grid.
		if (position == getCount() - 1) {
			holder.nick.setText("");
			holder.delIv.setVisibility(View.GONE);
			holder.avatar.setImageResource(R.drawable.smiley_minus_btn);

			if (!group.getOwner().equals(
					EMChatManager.getInstance().getCurrentUser())) {
				convertView.setVisibility(View.GONE);
			} else {
				if (isInDeleteMode) {
					convertView.setVisibility(View.INVISIBLE);
				} else {
					convertView.setVisibility(View.VISIBLE);
				}

				holder.avatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Turns delete mode on for the whole grid; notifyDataSetChanged redraws
						// every member cell with its remove badge.
						isInDeleteMode = true;
						notifyDataSetChanged();
					}
				});
			}
		} else if (position == getCount() - 2) {

			holder.nick.setText("");
			holder.delIv.setVisibility(View.GONE);
			holder.avatar.setImageResource(R.drawable.smiley_add_btn);
			// The add cell is shown when the group allows invites or the current user owns it.
			// Like the delete cell, it turns invisible in delete mode.
			if (group.isAllowInvites()
					|| group.getOwner().equals(
							EMChatManager.getInstance().getCurrentUser())) {
				if (isInDeleteMode) {
					convertView.setVisibility(View.INVISIBLE);
				} else {
					convertView.setVisibility(View.VISIBLE);
				}

				holder.avatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClickAddNumbers();
						}
					}
				});
			} else {
				convertView.setVisibility(View.GONE);
			}
		} else {
			
			
			// Visibility is reset here because a recycled view may come from an add or delete cell
			// that was set to GONE or INVISIBLE.
			convertView.setVisibility(View.VISIBLE);
			// Member details are looked up with the group id prefixed by "z". With no stored
			// record, the raw member name and the default avatar are shown.
			DbFriend number = groupsDbHelper.getGroupNum(("z"+groupid), item);
			if(number != null){
				holder.nick.setText(number.getNick());
				// The literal string "null" counts as having no picture, the same as an empty
				// value.
				if(!TextUtils.isEmpty(number.getAvatarpic()) && !"null".equals(number.getAvatarpic())){
					ImageLoader.getInstance().displayImage(number.getAvatarpic(), holder.avatar, options);
				}else{
					holder.avatar.setImageResource(R.drawable.default_avator);
				}
			}else{
				holder.nick.setText(item);
				holder.avatar.setImageResource(R.drawable.default_avator);
			}
		
			
			if (isInDeleteMode) {
				holder.delIv.setVisibility(View.VISIBLE);
			} else {
				holder.delIv.setVisibility(View.GONE);
			}
			holder.delIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on the badge only acts while delete mode is on. The current user
					// cannot remove themself, and the request stops with a toast if there is no
					// network or the chat connection is down.
					if (isInDeleteMode) {
						if (EMChatManager.getInstance()
								.getCurrentUser().equals(item)) {
							MyToast.makeText(context, Toast.LENGTH_LONG, null, "不能删除自己", 0);
							MyToast.show();
						} else {
							if (!DeviceUtils.isNetworkAvailable(context)) {
								MyToast.makeText(context, Toast.LENGTH_LONG, null, context.getString(R.string.bad_network), 0);
								MyToast.show();
								return;
							}
							if (!EMChatManager.getInstance().isConnected()) {
								MyToast.makeText(context, Toast.LENGTH_LONG, null, context.getString(R.string.bad_server), 0);
								MyToast.show();
								return;
							}
							// Delete mode is cleared before the callback, so the next redraw of
							// the grid shows cells without badges.
							isInDeleteMode = false;
							if (listener != null) {
								listener.onClickDelNumbers(item);
							}
						}

					}
				}
			});
		}

		return convertView;
	}

	public static class ViewHolder {
		ImageView avatar;
		TextView nick;
		ImageView delIv;
	}

	/**
	 * Implemented by the screen that hosts the grid. onClickDelNumbers receives the member name of
	 * the tapped cell.
	 */
	public interface addNumberListener {
		public void onClickAddNumbers();

		public void onClickDelNumbers(String number);
	}

}
