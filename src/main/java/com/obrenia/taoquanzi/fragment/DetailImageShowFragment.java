/*
 * Shows a grid of small images, or of visitors, on a detail page. setUrl sizes the grid for the
 * number of images and attaches a fresh ShowImageGridAdapter, and it can be called before or after
 * the view exists because onCreateView replays it. A tap either opens the big-image viewer at the
 * tapped index, using the separate bigImageUrl list, or opens the tapped visitor's profile,
 * depending on mMode.
 */
package com.obrenia.taoquanzi.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrenia.common.ui.fragment.BaseFragment;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.ShowImageGridAdapter;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.ResumeVistorItem;
import com.obrenia.taoquanzi.fragment.dialog.PhotoViewFragment;
import com.obrenia.taoquanzi.utils.ImageHorizontalScroll;
import com.obrenia.taoquanzi.widget.MyGridView;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.List;

/**
 * 图片详情页面的gridview
 */
public class DetailImageShowFragment extends BaseFragment {
	private MyGridView gridview;
	private List<String> smallImageUrl;
	private ImageHorizontalScroll imageContainer;
	private ShowImageGridAdapter mAdapter;

	/** gridview的数字来源 */
	private int mMode = MODE_PICTURE;
	/** 正常来源 */
	public static final int MODE_PICTURE = 0;
	/** 访问来源 */
	public static final int MODE_VISITOR = 1;
	/** 当前点击大图地址 */
	private List<String> bigImageUrl;
	private List<ResumeVistorItem> mVistorData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_imagescroll,
				null);
		gridview = (MyGridView) convertView.findViewById(R.id.gridview);
		// This adapter is replaced right away by setUrl when a list is already set; it stays only
		// when the list is still null.
		mAdapter = new ShowImageGridAdapter(getActivity(), smallImageUrl);
		gridview.setAdapter(mAdapter);
		if (smallImageUrl != null)
			setUrl(smallImageUrl);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any mode value other than MODE_VISITOR falls through to the photo viewer.
				if (mMode == MODE_VISITOR)
					showVistor(position);
				else
					showPhoto(position);
			}
		});
		return convertView;
	}

	/**
	 * 设置默认值
	 * 
	 * @param url
	 */
	public void setUrl(List<String> url) {
		// The list is kept even without a view, so onCreateView can apply it later; once the grid
		// exists, url must not be null because its size sets the grid width.
		this.smallImageUrl = url;

		if (gridview != null) {
			if (imageContainer == null) {
				imageContainer = new ImageHorizontalScroll();
			}

			imageContainer.getGridViewWidth(getActivity(), gridview,
					ImageHorizontalScroll.TYPE_SHOW, url.size());

			// A new adapter is built for the current list and set on the grid.
			mAdapter = new ShowImageGridAdapter(getActivity(),
					smallImageUrl);
			gridview.setAdapter(mAdapter);
		}

	}

	public void setBigImageUrl(List<String> url) {
		this.bigImageUrl = url;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setVistorData(List<ResumeVistorItem> vistors) {
		mVistorData = vistors;
	}

	/**
	 * The grid position is used as the index into bigImageUrl, so both lists are expected to hold
	 * the same images in the same order; nothing opens while bigImageUrl is null.
	 */
	private void showPhoto(int index) {
		PhotoViewFragment fragment = new PhotoViewFragment();
		if (bigImageUrl != null) {
			fragment.setUrlList(bigImageUrl);
			fragment.setPointIndex(index);
			fragment.setRightViewIsVisible(false);
			fragment.setShowPhotoType(1);
			fragment.show(getChildFragmentManager(), "show_photoview2");
		}
	}
	
	private void showVistor(int index) {
        if (mVistorData != null) {
            // A visitor without a uid cannot be shown, so a "用户不存在" toast appears instead.
            if (!TextUtils.isEmpty(mVistorData.get(index).getUid())) {
                ShowInfoController showInfoController = new ShowInfoController(getActivity(),
                        getChildFragmentManager());
                showInfoController.showInfoDialogFragment(null, mVistorData.get(index).getUid(), null);
            }
            else {
                MyToast.makeText(getActivity(), 1, null, "用户不存在", 0);
                MyToast.show();
            }
        }
    }
}
