/*
 * Shows a splash screen with a cached start picture, then either runs a three-page guide or, after
 * a minimum delay, routes to the login or home screen. On the routing path a background thread
 * posts two requests. One asks for a new start picture and sends the cached file's modification
 * time. The other checks for a newer app version. The picture listener downloads an image and
 * writes it over the same cache file the splash reads on the next launch. The version listener may
 * download a new package on Wi-Fi, hashing it while writing, and record the hash and version in
 * preferences.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.util.ByteToHashCode;
import com.android.util.DeviceUtils;
import com.android.util.File.FileUtils;
import com.android.util.MLog;
import com.android.util.SystemUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.common.ui.util.ThreadPoolManager;
import com.obrenia.taoquanzi.Constant;
import com.obrenia.taoquanzi.JpushHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.StartPic;
import com.obrenia.taoquanzi.data.VersionStatus;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKHelper;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityStart extends BaseFragmentActivity {
	/**
	 * Minimum time in milliseconds the splash stays up before goForHome leaves this screen.
	 */
	long time = 2000;

	private TaoPengYouHttpHelper helper;
	private String starpicurl;
	public static String START_PIC_NAME = "start_pic";
	/**
	 * Cache file shared by onCreate (displayed), goForHome (its timestamp is sent) and picListener
	 * (overwritten with a downloaded image).
	 */
	private File pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		ImageView imageView = (ImageView) findViewById(R.id.imageview_start);
		starpicurl = getCacheDir() + File.separator + START_PIC_NAME;
		pic = new File(starpicurl);
		helper = new TaoPengYouHttpHelper(this);
		if (pic.exists()) {
			imageView.setImageURI(Uri.fromFile(pic));
		}
		TextView vetext = (TextView) findViewById(R.id.version);
		vetext.setText(SystemUtils.getVersionName(this) +"."+getString(R.string.batev));
		mvpGuide = (ViewPager) findViewById(R.id.vp_guide);
		app = MyApplication.getInstance();
		int versionCode = SystemUtils.getVersionCode(this);
		int version = SharePreferenceUtils.getInstance().getVersion();
		boolean firstStart = SharePreferenceUtils.getInstance().getFirstTime();

		// The guide is shown whenever the stored version differs from the installed version code
		// or the first-start flag is set. For example, a stored 3 with an installed 4 shows the
		// guide. Nothing in this class writes either preference.
		if (version == versionCode && firstStart == false) {
			goForHome(time);
		} else {
			showGuide();
		}
	}

	/**
	 * All the work runs on a new thread: it posts both requests, picks the next screen, sleeps out
	 * the rest of the delay, then starts that screen and finishes. The choice of screen uses only
	 * stored credentials and app state, never the two responses.
	 */
	public void goForHome(long time) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				long start = System.currentTimeMillis();
				Intent intent = new Intent();
				String onlinename = null;
				String mhxid = SharePreferenceUtils.getInstance().getHxid();
				String account = SharePreferenceUtils.getInstance().getAccount();
				String passwd = SharePreferenceUtils.getInstance().getPasswd();
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				long longstamp = 0;
				String chinestamp ="2015-06-31 10:10:10";
				// The server receives the cached file's modification time as pictime. With no
				// cached file, or a zero time, the fixed default string is sent instead.
				if (pic.exists()) {
					longstamp = pic.lastModified();
				}
				if (0 != longstamp) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());// 设置日期格式
					chinestamp  = df.format(new Date(longstamp));
				}
				map2.put("op", "firstpic");
				map2.put("pictime", chinestamp);
				helper.post(map2, StartPic.class, picListener);

				HashMap<String, Object> map4 = new HashMap<String, Object>();
				map4.put("op", "check_new_version2");
				helper.post(map4, VersionStatus.class, listener23);
				if (!TextUtils.isEmpty(mhxid) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(passwd)) {
					onlinename = account;
				}
				// Home is chosen only when hxid, account and password are all stored non-empty,
				// the chat helper reports a login, and the app holds a user object. Every other
				// case goes to login.
				if (onlinename != null && TaoPengYouHXSDKHelper.getInstance().isLogined()) {
					if (app.getUser_2() == null) {
						intent.setClass(ActivityStart.this, Activitylogin.class);
					} else {
						// Groups and conversations are loaded before the home screen is opened.
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						intent.setClass(ActivityStart.this,ActivityHome.class);
					}
				} else {
					intent.setClass(ActivityStart.this, Activitylogin.class);
				}
				long end = System.currentTimeMillis();
				// Time spent preparing, subtracted from the delay. With time 2000 and 300 ms
				// elapsed it sleeps 1700 ms; with 2500 ms elapsed it does not sleep.
				long cha = end - start;

				// keep the splash screen visible for at least the given time
				if (time - cha > 0) {
					try {
						Thread.sleep(time - cha);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// startActivity and finish are called directly from this background thread.
				startActivity(intent);
				finish();
			}
		}).start();

	}
	/**
	 * Receives the start picture reply. Only a status of 1 leads to downloading the returned URL;
	 * errors are just logged.
	 */
	private TaoPengYouListener<StartPic> picListener = new TaoPengYouListener<StartPic>() {

		@Override
		public void onError(int requestID, int ajaxStatusCode, String errMessage) {
			MLog.d("ActivityStart", errMessage);
		}

		@Override
		public void onGetData(int requestID, StartPic object) {
			int status = object.getStatus();
			if (1 == status) {
				final String picurl = object.getPic();
				// Downloads on a pool thread and re-encodes the decoded bitmap as PNG into the
				// cache file. A non-200 reply or an undecodable body leaves the old file
				// untouched, and exceptions are only printed.
				ThreadPoolManager.getInstance().addTask(new Runnable() {

					@Override
					public void run() {
						HttpClient client = new DefaultHttpClient();
						HttpGet get = new HttpGet(picurl);
						try {
							HttpResponse response = client.execute(get);
							if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
								HttpEntity entity = response.getEntity();
								InputStream is = entity.getContent();
								Bitmap bitmap = BitmapFactory.decodeStream(is);
								if (bitmap != null) {
									FileOutputStream fileout = new FileOutputStream(pic);
									bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileout);
								}

							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	};
	/**
	 * Receives the version check reply. It returns early unless both the version and the download
	 * link are present, and it stores the server's hash and force flag before any comparison.
	 */
	private TaoPengYouListener<VersionStatus> listener23 = new TaoPengYouListener<VersionStatus>() {

		@Override
		public void onError(int requestID, int ajaxStatusCode, String errMessage) {
			MLog.d("ActivityStart", errMessage);
		}

		@Override
		public void onGetData(int requestID, final VersionStatus object) {
			String version = object.getVersion();
			if (TextUtils.isEmpty(version) || TextUtils.isEmpty(object.getNewlink())) {
				return;
			}
			SharePreferenceUtils.getInstance().saveServerApkMD5(object.getMd5());
			SharePreferenceUtils.getInstance().saveUpdataApkforce(object.getForce());
			int VersionCode = SystemUtils.getVersionCode(ActivityStart.this);
			// Local package path is the package directory plus the server version plus ".tpy", so
			// each version gets its own file.
			String myapp = Constant.Path.apkFilePath + version + ".tpy";
			// The server version string is parsed as an integer and compared with the installed
			// code. For example, "12" against 11 proceeds. A non-numeric string makes
			// Integer.valueOf throw.
			if (Integer.valueOf(version) > Integer.valueOf(String.valueOf(VersionCode))) {
				File file = new File(myapp);
				if (file.exists()) {
					String md5 = SharePreferenceUtils.getInstance().getServerApkMD5();
					String downapkmd5 = SharePreferenceUtils.getInstance().getDownApkMD5();
					// An existing file whose recorded download hash differs from the server hash
					// is deleted, and the stored message, new version and force flag are reset. A
					// matching hash keeps the file.
					if (!md5.equals(downapkmd5)) {
						FileUtils.deleteAllFiles(file);
						SharePreferenceUtils.getInstance().saveUpdataMessage("");
						SharePreferenceUtils.getInstance().saveNewsVerison(0);
						SharePreferenceUtils.getInstance().saveUpdataApkforce(0);
					}
				} else {
					// Downloads only on Wi-Fi. The new version is reset to 0 first, so it is set
					// again only after a complete download.
					if (DeviceUtils.isWifi(ActivityStart.this)) {
						SharePreferenceUtils.getInstance().saveNewsVerison(0);
						// download the new apk on Wi-Fi and remember its MD5
						ThreadPoolManager.getInstance().addTask(new Runnable() {

							@Override
							public void run() {
								HttpClient client = null;
								HttpGet get = null;

								FileOutputStream apkstream = null;
								InputStream inputstream = null;
								try {
									client = new DefaultHttpClient();
									get = new HttpGet(object.getNewlink());
									HttpResponse execute = client.execute(get);
									if (HttpStatus.SC_OK == execute.getStatusLine().getStatusCode()) {
										HttpEntity entity = execute.getEntity();
										long length = entity.getContentLength();
										inputstream = entity.getContent();

										MessageDigest dis = MessageDigest.getInstance("MD5");
										apkstream = new FileOutputStream(myapp);
										byte[] bytes = new byte[8 * 1024];
										int temp = -1;
										long progress = 0;
										// Each chunk is written to disk and fed to the digest in
										// the same pass, so the hash covers exactly the bytes
										// saved.
										while ((temp = inputstream.read(bytes)) > 0) {
											apkstream.write(bytes, 0, temp);
											dis.update(bytes, 0, temp);
											progress += temp;
										}
										byte[] array = dis.digest();
										// The upper-case hex hash is stored as the downloaded
										// file's hash, to be compared against the server hash on a
										// later check.
										String md5 = ByteToHashCode.bytesToHexString(array).toUpperCase(Locale.CHINA);
										SharePreferenceUtils.getInstance().saveDownApkMD5(md5);
										apkstream.flush();
										inputstream.close();
										// Nulling each stream after closing it keeps the finally
										// block from closing it a second time.
										inputstream = null;
										apkstream.close();
										apkstream = null;

										// Message and version are saved only after the full copy.
										// A failure anywhere before this point leaves the version
										// at 0.
										SharePreferenceUtils.getInstance().saveUpdataMessage(object.getMessage());
										SharePreferenceUtils.getInstance()
												.saveNewsVerison(Integer.parseInt(object.getVersion()));
									}

								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
									Log.e("IOException", e.toString());
								} catch (NoSuchAlgorithmException e) {
									e.printStackTrace();
								} finally {
									if (null != inputstream) {
										try {
											inputstream.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									if (null != apkstream) {
										try {
											apkstream.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}

								}
							}
						});

					}
				}
			}
		}
	};

	/**
	 * Forwards resume and pause to JpushHelper for this activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		JpushHelper.getInstance().onResume(ActivityStart.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JpushHelper.getInstance().onPause(ActivityStart.this);
	}

	private MyApplication app;
	private ViewPager mvpGuide;

	/**
	 * Pages the three guide drawables as full-screen, centre-cropped image views and keeps each
	 * created view in mViews by position.
	 */
	private class GuidePageAdapter extends PagerAdapter {
		private Context mContext = null;
		private int[] mPages = null;
		private SparseArray<View> mViews = null;
		private BitmapResourceCache mBitmapCaches = null;

		public GuidePageAdapter(Context context) {
			mContext = context;
			mPages = new int[] { R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3 };
			mViews = new SparseArray<View>(2);
			mBitmapCaches = new BitmapResourceCache(mContext.getResources());
		}

		@Override
		public int getCount() {
			return mPages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops the stored view for this page, detaches it from the pager and clears its
			// image.
			View convertView = mViews.get(position);
			mViews.setValueAt(position, null);
			if (convertView != null) {
				container.removeView(convertView);
				((ImageView) convertView).setImageBitmap(null);
			}
		}

		public Object instantiateItem(ViewGroup container, final int position) {
			View convertView = null;
			ImageView iv = new ImageView(mContext);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(mPages[position]);
			convertView = iv;

			// Only the last page gets a click handler, which goes to login.
			if (position == (getCount() - 1)) {
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// A tap is acted on only if at least 5 seconds have passed since the last
						// accepted one. The first tap always passes because lastClick starts at 0.
						if (System.currentTimeMillis() - lastClick >= 5 * 1000) {
							Intent i = new Intent();
							i.setClass(ActivityStart.this, Activitylogin.class);
							ActivityStart.this.startActivity(i);
							ActivityStart.this.finish();

							lastClick = System.currentTimeMillis();
						}
					}
				});
			}
			mViews.append(position, convertView);
			container.addView(convertView);

			return convertView;
		}
	}

	private long lastClick = 0;

	/**
	 * Reference-counted cache of decoded resource drawables, held through soft references and
	 * keyed by resource id. load raises the count and destroy lowers it, recycling the bitmap at
	 * zero. Both methods lock on the instance.
	 */
	public class BitmapResourceCache {
		private SparseArray<SoftReference<BitmapDrawable>> mBitmaps = null;
		private SparseIntArray mReferenceTime = null;
		private Resources mRes = null;

		public BitmapResourceCache(Resources res) {
			mBitmaps = new SparseArray<SoftReference<BitmapDrawable>>();
			mReferenceTime = new SparseIntArray();
			mRes = res;
		}

		public BitmapDrawable load(int res) {
			BitmapDrawable bd = null;
			synchronized (this) {
				SoftReference<BitmapDrawable> rBm = mBitmaps.get(res);
				// Decodes when there is no entry or when the soft reference has been cleared by
				// the collector.
				if ((rBm == null) || (rBm.get() == null)) {
					Bitmap bm = null;
					try {
						bm = BitmapFactory.decodeResource(mRes, res);
					} catch (Exception e) {
						// A failed decode returns null and leaves the count unchanged.
						return null;
					}
					bd = new BitmapDrawable(mRes, bm);
					if (rBm == null) {
						rBm = new SoftReference<BitmapDrawable>(bd);
					}

					mBitmaps.append(res, rBm);
					// A fresh decode resets the count to 1.
					mReferenceTime.append(res, 1);
				} else {
					// A cache hit raises the count. For example, 1 becomes 2.
					int time = mReferenceTime.get(res);
					time++;
					mReferenceTime.append(res, time);
					bd = rBm.get();
				}
			}
			return bd;
		}

		public void destroy(int res) {
			synchronized (this) {
				// A count of 1 drops to 0, which recycles the bitmap and empties the entry; a
				// count of 2 just becomes 1. An id that was never loaded reads 0 and is stored as
				// -1.
				int time = mReferenceTime.get(res) - 1;
				if (time == 0) {
					Bitmap bm = null;
					SoftReference<BitmapDrawable> bd = mBitmaps.get(res);
					if ((bd != null) && (bd.get() != null)) {
						bm = bd.get().getBitmap();
						if (bm != null) {
							bm.recycle();
						}
						bd.clear();
						mBitmaps.put(res, null);
					}
				}
				mReferenceTime.put(res, time);
			}
		}

	}

	/**
	 * Makes the pager visible and gives it the guide adapter. The page-change callbacks do
	 * nothing.
	 */
	private void showGuide() {
		mvpGuide.setVisibility(View.VISIBLE);
		mvpGuide.setAdapter(new GuidePageAdapter(this));

		mvpGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == (mvpGuide.getAdapter().getCount() - 1)) {

				} else {

				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
}
