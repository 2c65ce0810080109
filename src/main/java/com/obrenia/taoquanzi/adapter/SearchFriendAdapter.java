/*
 * Shows friend search results in two row styles chosen by getItemViewType. An entry with an empty
 * hxid is shown as a plain text row with its nick. An entry with an hxid is shown with its nick
 * and an avatar loaded through Universal Image Loader using the options built in the constructor.
 * getView inflates a new row on each call.
 */
package com.obrenia.taoquanzi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class SearchFriendAdapter extends BaseAdapter {
    private List<DbFriend> datas;
    private Context context;
    private AQuery aq;
    private DisplayImageOptions options;

    public class ViewHolder {
        public TextView nick, time, textView2, textView3;
        public ImageView imageView, gobtn;
    }

    public SearchFriendAdapter(Context context, List<DbFriend> datas) {
        this.datas = datas;
        this.context = context;
        this.aq = new AQuery(context);

        // Uses the default avatar while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk, decoded as RGB_565, stretched exactly to the view and
        // drawn with corners rounded to radius 10.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avator)
                .showImageForEmptyUri(R.drawable.default_avator)
                .showImageOnFail(R.drawable.default_avator)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public DbFriend getItem(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        DbFriend data = getItem(position);
        // An empty or null hxid selects the text-only row, type 0.
        if (TextUtils.isEmpty(data.getHxid())) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is rebuilt and convertView is not reused, so each row is inflated fresh.
        ViewHolder viewHolder = new ViewHolder();
        View mView = null;
        DbFriend item = getItem(position);
        switch (getItemViewType(position)) {
            case 0:
                mView = LayoutInflater.from(context).inflate(R.layout.item_search_friend, null);
                TextView textView = (TextView) mView.findViewById(R.id.textid2);
                textView.setText(item.getNick());
                break;
            case 1:
                mView = LayoutInflater.from(context).inflate(R.layout.item_addressbook_myattention, null);
                viewHolder.imageView = (ImageView) mView.findViewById(R.id.imageview);
                viewHolder.nick = (TextView) mView.findViewById(R.id.textid1);
                viewHolder.nick.setText(item.getNick());
                ImageLoader.getInstance().displayImage(item.getAvatarpic(), viewHolder.imageView, options);
                break;
            default:
                break;
        }
        return mView;
    }

    /**
     * A null or empty list is ignored. This method does not create the list if it is null and does
     * not refresh the view, so the caller must call notifyDataSetChanged.
     */
    public void addDatas(List<DbFriend> mData) {
        if (mData != null && mData.size() > 0) {
            datas.addAll(mData);
        }
    }

    /**
     * A null entry is ignored, and the view is not refreshed.
     */
    public void addDatas(DbFriend mData) {
        if (mData != null) {
            datas.add(mData);
        }
    }

    /**
     * The list from the constructor must not be null here. The view is not refreshed.
     */
    public void clearDatas() {
        datas.clear();
    }
}
