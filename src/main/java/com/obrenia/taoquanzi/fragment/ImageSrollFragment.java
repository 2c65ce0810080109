/*
 * Shows either a grid of small images or a grid of visitors, chosen by mMode when the view is
 * created. Both the mode and the matching data must be set before onCreateView; afterwards the
 * mode still picks what a tap does. In picture mode a tap opens the big-image viewer at that index
 * using bigImageUrl, and in visitor mode it opens the tapped visitor's profile. setUrl resizes the
 * grid and swaps in a new image adapter when the view already exists.
 */
package com.obrenia.taoquanzi.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrenia.common.ui.fragment.BaseFragment;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.ShowImageGridAdapter;
import com.obrenia.taoquanzi.adapter.ShowVistorImageGridAdapter;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.ResumeVistorItem;
import com.obrenia.taoquanzi.fragment.dialog.PhotoViewFragment;
import com.obrenia.taoquanzi.utils.ImageHorizontalScroll;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.List;

/**
 * 图片详情页面的gridview
 * 
 */
public class ImageSrollFragment extends BaseFragment {
	private GridView gridview;
	private List<String> smallImageUrl;
	private ImageHorizontalScroll imageContainer;
	private ShowImageGridAdapter mAdapter;

	/** gridview的数字来源 */
	private int mMode = MODE_PICTURE;
	/** 正常来源 */
	public static final int MODE_PICTURE = 0;
	/** 访问来源 */
	public static final int MODE_VISITOR = 1;
	/**
	 * 当前点击大图地址
	 */
	private List<String> bigImageUrl;
	private List<ResumeVistorItem> mVistorData;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_imagescroll,
				null);
		gridview = (GridView) convertView.findViewById(R.id.grdView_showpic);

		// A new sizing helper is made for every created view and reused by setUrl.
		imageContainer = new ImageHorizontalScroll();

		// Nothing is attached when the data for the chosen mode is null, and the grid then stays
		// empty until setUrl is called.
		if (mMode == MODE_PICTURE) {
			if (smallImageUrl != null) {
				imageContainer.getGridViewWidth(getActivity(), gridview,
						ImageHorizontalScroll.TYPE_SHOW, smallImageUrl.size());
				mAdapter = new ShowImageGridAdapter(getActivity(), smallImageUrl);
				gridview.setAdapter(mAdapter);
			}
		}

		if (mMode == MODE_VISITOR) {
			if (mVistorData != null) {
				imageContainer.getGridViewWidth(getActivity(), gridview,
						ImageHorizontalScroll.TYPE_SHOW, mVistorData.size());
				// This local adapter shadows the field, so mAdapter stays null in visitor mode.
				ShowVistorImageGridAdapter mAdapter = new ShowVistorImageGridAdapter(
						getActivity(), mVistorData);
				gridview.setAdapter(mAdapter);
			}
		}

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Two separate checks: a mode other than the two constants makes a tap do nothing.
				if (mMode == MODE_PICTURE) {
					showPhoto(position);
				}
				if (mMode == MODE_VISITOR) {
					showVistor(position);
				}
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
		// Builds a ShowImageGridAdapter whatever the mode, so calling it while in visitor mode
		// replaces the visitor grid with images.
		this.smallImageUrl = url;

		if (gridview != null) {
			if (imageContainer == null) {
				imageContainer = new ImageHorizontalScroll();
			}

			imageContainer.getGridViewWidth(getActivity(), gridview,
					ImageHorizontalScroll.TYPE_SHOW, url.size());

			// An adapter is built for the new list and set on the grid.
			mAdapter = new ShowImageGridAdapter(getActivity(),smallImageUrl);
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
	 * The tapped grid index is used as the index into bigImageUrl; without that list no viewer
	 * opens.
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
			// A visitor with an empty uid gets a "用户不存在" toast instead of a profile.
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
