/*
 * Decodes a local image on a background thread, scaled to the given width and height. It then
 * shows the image in a PhotoView, caches it in ImageCache under its path and reveals the save
 * button. The views and sizes are fixed in the constructor, and getBitmap returns the decoded
 * bitmap once onPostExecute has run.
 */
package com.obrenia.taoquanzi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrenia.photo.ui.utils.PhotoView;
import com.obrenia.taoquanzi.R;

/**
 *<Br> 类型：LoadLocalBigImgTask
 *<Br> 功能描述：
 */

public class LoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap>{
	private int width;
	private int height;
	private String path;
	private ProgressBar pb;
	private TextView save;
	private Context context;
	private PhotoView photoView;
	private Bitmap bitmap;

	public LoadLocalBigImgTask(Context context, String path, PhotoView photoView, ProgressBar pb, TextView save, int width, int height){
		this.context = context;
		this.path = path;
		this.photoView = photoView;
		this.pb = pb;
		this.save = save;
		this.width = width;
		this.height = height;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		int degree = com.easemob.util.ImageUtils.readPictureDegree(path);
		// A nonzero EXIF rotation keeps the image and save button hidden behind the progress bar
		// until decoding ends; otherwise they show at once.
		if(degree != 0){
			pb.setVisibility(View.VISIBLE);
			save.setVisibility(View.INVISIBLE);
			photoView.setVisibility(View.INVISIBLE);
		}else{
			pb.setVisibility(View.INVISIBLE);
			save.setVisibility(View.VISIBLE);
			photoView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = com.easemob.util.ImageUtils.decodeScaleImage(path, width, height);
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		pb.setVisibility(View.INVISIBLE);
		save.setVisibility(View.VISIBLE);
		photoView.setVisibility(View.VISIBLE);
		// The field keeps the decode result before the fallback below. getBitmap therefore returns
		// null when decoding failed, even though a placeholder is shown, and also before the task
		// finishes.
		bitmap = result;
		if(result != null)
				ImageCache.getInstance().put(path, result);
				
		else
			result = BitmapFactory.decodeResource(context.getResources(),R.drawable.signin_local_gallry);
		
		photoView.setImageBitmap(result);
	}
	public Bitmap getBitmap(){
		return bitmap;
	}
}
