/*
 * Fragment that keeps a list of chosen image paths and shows them in a grid whose cell just past
 * the last path starts ActivityChoosePhoto. Picked paths come back through onActivityResult and
 * are appended to the list. Tapping an image opens PhotoViewFragment, whose delete callback
 * replaces the list's contents. The same listUrl object is handed to the grid adapter and the
 * viewer and is only changed in place, so onCreateView must run before the other methods.
 * getImageUrl turns the current paths into watermarked, compressed copies in the cache directory.
 */
package com.obrenia.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obrenia.common.ui.fragment.BaseFragment;
import com.obrenia.photo.activity.ActivityChoosePhoto;
import com.obrenia.photo.utils.BitmapUtil;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.AddImageGridAdapter;
import com.obrenia.taoquanzi.fragment.dialog.PhotoViewFragment;
import com.obrenia.taoquanzi.utils.ImageHorizontalScroll;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FragmentChoosePhoto extends BaseFragment {
	public static String PIC_PATH = Environment.getExternalStorageDirectory() + "/Download/";
	private List<String> listUrl;
	private GridView gridView;
	private AddImageGridAdapter adapter;
	private ImageHorizontalScroll imageContainer;
	private List<String> returnUrl;
	private PhotoViewFragment.DeletePhoto listener;
	private int imageCount = 0;

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_choose_photo, null);
		listUrl = new ArrayList<String>();
		imageCount = this.getActivity().getResources().getInteger(R.integer.image_count);
		gridView = (GridView) view.findViewById(R.id.grdView_showpic);
		imageContainer = new ImageHorizontalScroll();
		// Sizes the grid for zero images before any path has been chosen.
		imageContainer.getGridViewWidth(getActivity(), gridView, ImageHorizontalScroll.TYPE_ADD, 0);
		adapter = new AddImageGridAdapter(getActivity(), listUrl);
		gridView.setAdapter(adapter);
		listener = new PhotoViewFragment.DeletePhoto() {

			@Override
			public void delete(List<String> url) {
				// A null list leaves the paths as they were, but the grid is still resized and
				// redrawn below.
				if (url != null) {
					// If url is the same list object that was passed to setUrlList, clearing
					// listUrl first would also empty url. Copying into returnUrl first keeps the
					// entries.
					returnUrl = new ArrayList<String>();
					returnUrl.addAll(url);
					listUrl.clear();
					listUrl.addAll(returnUrl);
				}
				// Posted to the grid's message queue, so the resize and redraw run on the UI
				// thread after the callback returns.
				gridView.post(new Runnable() {

					@Override
					public void run() {
						imageContainer.getGridViewWidth(getActivity(), gridView, ImageHorizontalScroll.TYPE_ADD, listUrl.size());
						adapter.notifyDataSetChanged();
					}
				});

			}
		};
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// With 3 paths the images sit at positions 0 to 2, so position 3 is the add cell
				// that opens the picker.
				if (position == listUrl.size()) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ActivityChoosePhoto.class);
					// Tells the picker how many images are already chosen.
					intent.putExtra("count", listUrl.size());
					startActivityForResult(intent, 2);

				} else { // 点击图片浏览

					PhotoViewFragment fragment = new PhotoViewFragment();
					fragment.setUrlList(listUrl);
					fragment.setPointIndex(position);
					fragment.setDeleteListener(listener);
					fragment.show(getChildFragmentManager(), "photoview");
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely. Request code 2 matches the picker
		// started from the add cell.
		if (Activity.RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
				case 2:
					List<String> list = bundle.getStringArrayList("listUrl");
					if (list != null) {
						listUrl.addAll(list);
						imageContainer.getGridViewWidth(getActivity(), gridView, ImageHorizontalScroll.TYPE_ADD, listUrl.size());
						if (adapter == null) {
							adapter = new AddImageGridAdapter(getActivity(), listUrl);
							gridView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				default:
					break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 读取本地资源的图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// Returns null when the file does not exist. BitmapFactory also yields null when the
		// stream cannot be decoded.
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * 获取发布的图片路径
	 * 
	 * @return
	 */
	public List<String> getImageUrl() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		List<String> urlList = null;
		// When no images are chosen, the result is null, not an empty list.
		if (listUrl != null && listUrl.size() > 0) { // 拷贝到目的文件目録
			urlList = new ArrayList<String>();
			for (int i = 0; i < listUrl.size(); i++) {
				String url = listUrl.get(i);
				String name = null;
				DateFormat df = new DateFormat();
				// All images in one call can share the same second, so the index i in the file
				// name keeps them apart, giving names like IMG_0 and IMG_1 followed by the
				// timestamp.
				name = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
				String fileName = getActivity().getCacheDir() + "/IMG_" + i + name;
				// Each source path is compressed with the watermark drawable, and the result is
				// written to the cache file.
				Bitmap orglImg = BitmapUtil.comp(url, getResources().getDrawable(R.drawable.watermark));
				BitmapUtil.saveBitmap2file(orglImg, fileName);
				urlList.add(fileName);
			}
		}
		return urlList;
	}
}
