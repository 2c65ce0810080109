/*
 * A full-screen dialog that pages through a list of image URLs in a ViewPager. A title bar shows
 * the position as a count out of the total. The caller supplies the list, the start index, the
 * display type and an optional DeletePhoto listener, and onCreateView reads these when it builds
 * the view. The right bar button removes the current page from the caller's own list. The left
 * button, or removing the last image, passes that same list back through the listener and closes
 * the dialog.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.photo.adapter.PhotoShowAdapter;
import com.obrenia.photo.utils.ViewPagerFixed;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;

import java.util.List;

public class PhotoViewFragment extends BaseDialogFragment{

	private List<String>      urlList;
	private PhotoShowAdapter  mAdapter;
	private ViewPagerFixed    viewpager;

	/**
	 * currentIndex marks the page that the right button deletes, and only onPageSelected updates
	 * it. pointIndex is only the page shown first.
	 */
	private int currentIndex = 0;
	private int pointIndex   = 0;
	private GuideBar          bar;
	private View              view;
	private DeletePhoto       deleteListener;
	private boolean           isVisible = true;

	public interface DeletePhoto
	{
		/**
		 * The listener receives the same list object that was given to setUrlList, so the caller
		 * sees removals already applied in place.
		 */
		public void delete(List<String> urlList);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.photo_view, null);
		bar = (GuideBar) view.findViewById(R.id.guide_bar_photo_show);
		bar.setOnLeftViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// The left button reports the list whether or not anything was removed.
				if(null!=deleteListener){
					deleteListener.delete(urlList);
				}
				dismiss();
			}
		});
		bar.setOnRightViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Deleting is enabled only when a listener is set; without one, the right button
				// does nothing.
				if(null!=deleteListener){
					if(currentIndex>-1){
						// This removes from the caller's list directly. For example, with three
						// URLs and the second page selected (index 1), the list drops to two URLs
						// before the adapter is refreshed.
						urlList.remove(currentIndex);
						// View.post queues the refresh, so notifyDataSetChanged runs after this
						// click handler returns.
						viewpager.post(new Runnable() {

							@Override
							public void run()
							{
								mAdapter.notifyDataSetChanged();
							}
						});
						// When the last image is removed, the listener gets the empty list and the
						// dialog closes.
						if(urlList.size()==0){
							if(null!=deleteListener){
								deleteListener.delete(urlList);
							}
							dismiss();
						}
					}
				}
			}
		});
		// The title counts from 1: pointIndex 0 with four URLs gives 图片1/4. A null list shows 0 as
		// the total.
		bar.setCenterText("图片" + (pointIndex + 1) + "/" + (urlList==null ? 0 : urlList.size()));
		bar.setRightViewVisible(isVisible);
		viewpager = (ViewPagerFixed) view.findViewById(R.id.vp_photo);
		mAdapter = new PhotoShowAdapter(ContextUtils.getInstance().getContext(), urlList, showPhotoType);
		viewpager.setAdapter(mAdapter);
		viewpager.setOnPageChangeListener(pageListener);
		// The page listener is set before setCurrentItem, so a non-zero pointIndex reaches
		// onPageSelected, which syncs currentIndex and the title.
		viewpager.setCurrentItem(pointIndex);
		return view;
	}
	public void setUrlList(List<String> url)
	{
		this.urlList = url;
		// Before onCreateView, only the field is stored. Once the pager exists, a new adapter is
		// built using the current showPhotoType.
		if(viewpager != null)
		{
			mAdapter = new PhotoShowAdapter(ContextUtils.getInstance().getContext(), url, showPhotoType);
			viewpager.setAdapter(mAdapter);
		}
	}
	public void setPointIndex(int index)
	{
		this.pointIndex = index;
	}
	public void setDeleteListener(DeletePhoto listener)
	{
		deleteListener = listener;
	}
	public void setRightViewIsVisible(boolean is)
	{
		this.isVisible = is;
		if(bar != null)
			bar.setRightViewVisible(is);
	}
	/**
	 * This value is read only when a PhotoShowAdapter is created, so it must be set before
	 * onCreateView or setUrlList to take effect.
	 */
	private int showPhotoType = 0;
	public void setShowPhotoType(int type)
	{
		this.showPhotoType = type;
	}

	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			// This keeps currentIndex in step with the visible page so that a delete removes that
			// page. The total in the title reads the live list size.
			currentIndex = position;
			bar.setCenterText("图片" + (currentIndex + 1) + "/" + urlList.size());
		}
	};
}
