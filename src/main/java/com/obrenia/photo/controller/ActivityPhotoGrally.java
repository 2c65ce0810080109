/*
 * Lets the user pick up to three images from the device's external image store and returns their
 * file paths to the caller. onCreate wires the grid, the back and commit buttons, then starts a
 * cursor loader; onLoadFinished turns each row into a GalleryItem holding the image id and file
 * path and installs a fresh adapter. Grid clicks toggle the row's checkbox and report it to the
 * adapter, which records the mark per position and keeps selectList (paths) and its own state list
 * (positions) aligned, in check order. The commit button puts selectList into the launching intent
 * under "list" and finishes with RESULT_OK.
 */
package com.obrenia.photo.controller;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.util.ListUtil;
import com.androidquery.AQuery;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ActivityPhotoGrally extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader ids; onCreateLoader picks the query by id, while onLoadFinished only reads rows from
	 * the image loader.
	 */
	private static final int LOADER_ID_IAMGE = 1;
	private static final int LOADER_ID_THUMBNAIL = 2;

	private Button finishBtn;
	private ListView lvImageList;
	private MultipleChoiceImageListAdapter mAdapter;
	private GridView photoGrally;
	private String imageID = "imageID";
	private String imageName = "imageName";
	private String imageInfo = "imageInfo";
	String[] from;
	/**
	 * Column order matters: onLoadFinished reads index 0 as the image id and index 2 as the file
	 * path.
	 */
	private static String[] PICTURE_COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.MINI_THUMB_MAGIC, MediaStore.Images.Media.DATA };
	private static String[] THUMBNAIL_COLUMNS = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
	public static String PIC_PATH = Environment.getExternalStorageDirectory()
			+ "/" + Environment.DIRECTORY_DCIM + "/Camera/";
	private Button btnBack;
	private Button btnCommit;
	/**
	 * Filled by onLoadFinished; stays null until the first load completes.
	 */
	public ArrayList<GalleryItem> images = null;

	/**
	 * Pixel width from resources, passed to AQuery as the target width when a full image is shown
	 * instead of a thumbnail.
	 */
	private int width = 0;
	public ArrayList<Map<String, String>> allList = null;
	/**
	 * Paths of checked images in the order they were checked; the adapter edits it and the commit
	 * button sends it back.
	 */
	public List<String> selectList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_choose);
		width = getResources().getDimensionPixelSize(R.dimen.custom_gallery_width);
			
		photoGrally = (GridView) findViewById(R.id.photoGrally);
		photoGrally.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
						// getView tags the image view with the file path, so the click handler
						// reads the path from the view rather than from the list.
						CheckBox checkedBox = (CheckBox) view.findViewById(R.id.checkBox1);
						String imgPath = view.findViewById(R.id.imageView1).getTag().toString();
						// Unchecking is always allowed; a new check goes through only while fewer
						// than three are selected, so with three paths in selectList a fourth
						// click shows the toast and leaves the box unchecked.
						if(checkedBox.isChecked())
						{
							checkedBox.toggle();
							mAdapter.setCheckItem(position, checkedBox.isChecked(), imgPath);
						}
						else
						{	
							// 最多只能选择3张图片
							if(selectList.size() < 3)
							{
								checkedBox.toggle();
								mAdapter.setCheckItem(position, checkedBox.isChecked(), imgPath);
							}
							else
							{
								Toast.makeText(ContextUtils.getInstance().getContext(), "只能选择3张图片", Toast.LENGTH_SHORT).show();
							}
						}
			}
		});
		if (images != null) {
			setData(images);
		}
		
		btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

		btnCommit = (Button) this.findViewById(R.id.btn_commit);
		btnCommit.setOnClickListener(new BtnClickListener());

		// The query runs asynchronously; its rows arrive in onLoadFinished, which builds the
		// adapter.
		getLoaderManager().initLoader(LOADER_ID_IAMGE, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		// Both queries sort by descending _ID, so the highest ids come first in the grid.
		if (LOADER_ID_IAMGE == id) {
			loader = new CursorLoader(this,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					PICTURE_COLUMNS, null, null,
					MediaStore.Images.Media._ID + " desc");
		} else if (LOADER_ID_THUMBNAIL == id) {
			loader = new CursorLoader(this,
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					THUMBNAIL_COLUMNS, null, null,
					MediaStore.Images.Media._ID + " desc");
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (data != null) {
			if (LOADER_ID_IAMGE == loader.getId()) {
				images = new ArrayList<GalleryItem>(data.getCount());
				// Each row becomes one GalleryItem; column 1 is not read.
				while (data.moveToNext()) {
					GalleryItem item = new GalleryItem();
					item.id = data.getLong(0);
					item.data = data.getString(2);
					images.add(item);
				}
				// Rewinds the cursor to before the first row, so a later walk over it starts from
				// the beginning.
				data.moveToPosition(-1);
				// A new adapter is built on every load and starts with every box unchecked.
				setData(images);
			} 
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Does nothing until onCreate has found the grid.
	 */
	private void setData(List<GalleryItem> data) {
	    if (this.photoGrally != null)
	    {
	    	mAdapter = new MultipleChoiceImageListAdapter(this, data);
	    	this.photoGrally.setAdapter(mAdapter);	
	    }
	}

	/**
	 * Grid adapter over GalleryItems that keeps check marks by position and fetches micro
	 * thumbnails from the media store, caching them by weak reference.
	 */
	class MultipleChoiceImageListAdapter extends BaseAdapter {
		private String[] cols = { MediaStore.Images.Media.DATA };
		/**
		 * Check mark per position, filled with false for every item at construction.
		 */
		private SparseBooleanArray map;
		private Context context;
		private ContentResolver cr;
		LayoutInflater mInflater;
		public List<GalleryItem> mList;
		/**
		 * Thumbnails by position, held weakly so the garbage collector may drop them, after which
		 * getView fetches them again.
		 */
		private SparseArray<WeakReference<Bitmap>> caches;
		/**
		 * Checked positions in check order, index-aligned with the outer selectList of paths.
		 */
		private List<Integer> state;
		
		public MultipleChoiceImageListAdapter(Context context,
				List<GalleryItem> data) {
			this.context = context;
			map = new SparseBooleanArray();
			mInflater = LayoutInflater.from(context);
			mList = data;
			cr = context.getContentResolver();
			caches = new SparseArray<WeakReference<Bitmap>>();
			for (int i = 0; i < data.size(); i++) {
				map.put(i, false);
			}
			state = new ArrayList<Integer>();
		}

		@Override
		public int getCount() {
			return ListUtil.getSize(mList);
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Stores the mark, removes any earlier entry for this position from both lists, and if
		 * checked appends position and path at the end, so both lists stay aligned; e.g. with
		 * state [4, 7], unchecking 4 drops index 0 from both, leaving [7].
		 */
		public void setCheckItem(int position, Boolean isChecked, String path) {
			map.put(position, isChecked);
			
		    if(state.contains(position))
		    {
		      int i = state.indexOf(position);
		      int index = selectList.indexOf(selectList.get(i));
		      String val = selectList.get(index);
		      selectList.remove(val);
		      // The cast makes remove take the Integer as an object rather than as an index.
		      state.remove((Integer)position);
		    }
			if (isChecked) {
				selectList.add(path);
				state.add(position);
			}
		}

		/**
		 * Returns the checked grid positions, not media ids, in the order they were checked.
		 */
		public long[] getCheckItemIds() {
			int checkNum = state.size();
			long[] ids = new long[checkNum];
			for(int i=0; i<checkNum; i++)
			{
			   ids[i]=state.get(i);
			}
		   return ids;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_photo_choose,
						null);
			}
			CheckBox checkbox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			// The box is set from map on every bind, since a recycled view may still show another
			// position's mark.
			checkbox.setChecked(map.get(position));
			AQuery aq = new AQuery(convertView);
			GalleryItem item = (GalleryItem) getItem(position);

			WeakReference<Bitmap> wr = caches.get(position);
			Bitmap bm = null;
			if (wr != null) {
				bm = wr.get();
			}

			// On a cache miss or a collected bitmap, the micro thumbnail is fetched by image id; a
			// null result is cached too and so is fetched again next time.
			if (bm == null) {
				bm = MediaStore.Images.Thumbnails.getThumbnail(cr, item.id,
						MediaStore.Images.Thumbnails.MICRO_KIND, null);
				wr = new WeakReference<Bitmap>(bm);
				caches.put(position, wr);
			}

			// Both branches tag the image view with the file path that the click handler reads
			// back.
			if (bm != null) {
				aq.id(R.id.imageView1).tag(item.data).image(bm);
			} else {
				// 没有缩略图时直接加载原图
				aq.id(R.id.imageView1)
						.tag(item.data)
						.image(new File(item.data),
								width);
			}
			return convertView;
		}
	}

	/**
	 * Prints the selected paths, returns them under "list" in the intent that started this
	 * activity, and closes with RESULT_OK.
	 */
	public class BtnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			int len =selectList.size();
			System.out.println("========"+" len ++++++"+len);
			for(int i=0; i<len; i++)
			{
				System.out.println("-----"+"selectList.get(i)"+"----- "+selectList.get(i));
			}
			
			Intent intent = getIntent();
			// The cast holds because selectList is created as an ArrayList.
			intent.putStringArrayListExtra("list", (ArrayList<String>) selectList);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * id is the media store image id used for the thumbnail lookup; data is the image's file path.
	 */
	private static class GalleryItem {
		public String thumb = null;
		public long id;
		public String data;
	}
}
