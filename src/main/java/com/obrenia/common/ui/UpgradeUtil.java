/*
 * Runs an app update check through the Umeng update agent and turns its results into this class's
 * status codes and callbacks. upgrade builds a download listener and an update listener, registers
 * both on the static agent, then starts a normal or forced check. A found update is shown through
 * the agent's dialog, while any other check status and a failed download go to the failure
 * callback. A finished download hands its file to the success callback.
 */
package com.obrenia.common.ui;

import android.content.Context;

import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UpgradeUtil {
	/**
	 * Codes passed to the callbacks: a download end is mapped onto SUCCESS or DOWNLOAD_FAIL, while
	 * a check failure passes the agent's raw status on unchanged.
	 */
	public static final int UPDATE_STATUS_SUCCESS = 0;
	public static final int UPDATE_STATUS_NO_NEW_VERSION = 1;
	public static final int UPDATE_STATUS_NO_WIFI = 2;
	public static final int UPDATE_STATUS_TIME_OUT = 3;
	public static final int UPDATE_STATUS_DOWNLOAD_FAIL = 4;

	public static interface OnDownloadProgressListener {
		public void OnDownloadUpdate(int status);
	}

	public static interface OnDownloadSuccessListener {
		public void OnDownloadSuccess(int status, String info);
	}
	
	public static interface OnFailedListener{
		public void onFailed(int status, String info);
	}
	
	/**
	 * 应用更新封装
	 * 
	 * @param context
	 *            上下文
	 * @param upgradeOnlyWifi
	 *            是否只在wifi下更新
	 * @param forceUpgrade
	 *            是否强制检查更新
	 * @param autoPopup
	 *            未使用,更新提示由更新监听弹出
	 * @param lProgress
	 *            更新过程进度接口
	 * @param lFinish
	 *            更新完成后获取更新安装包路径接口
	 * @param lFail
	 *            更新失败或无更新
	 */
	public static void upgrade(final Context context,
			boolean upgradeOnlyWifi, boolean forceUpgrade, boolean autoPopup,
			final OnDownloadProgressListener lProgress,
			final OnDownloadSuccessListener lFinish,
			final OnFailedListener lFail) {
		UmengDownloadListener mUmengDownloadListener = new UmengDownloadListener() {
			@Override
			public void OnDownloadUpdate(int progress) {
				if (null != lProgress) {
					lProgress.OnDownloadUpdate(progress);
				}
			}

			@Override
			public void OnDownloadStart() {
			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				// 1 表示下载成功, 0 表示下载失败
				if(1 == result){
					result = UPDATE_STATUS_SUCCESS;
				}else if(0 == result){
					result = UPDATE_STATUS_DOWNLOAD_FAIL;
				}
				// Only raw values 0 and 1 are remapped, and any other value is tested as it is: a
				// raw 4 still reaches lFail, while a raw 2 or 3 reaches neither callback.
				if(UPDATE_STATUS_DOWNLOAD_FAIL == result){
					if(null != lFail){
						lFail.onFailed(result, file);
					}
				}else if (UPDATE_STATUS_SUCCESS == result) {
					if (null != lFinish) {
						lFinish.OnDownloadSuccess(result, file);// file:path
					}
				}
			}
		};

		UmengUpdateListener mUpdateListener = new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// 0 表示有新版本,其余状态交给失败回调
				if (0 == updateStatus) {
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
				}else{
					if (null != lFail) {
						lFail.onFailed(updateStatus, null);
					}
				}
			}
		};

		// Auto-popup is off so that the update listener alone decides whether the dialog appears.
		// Every listener is set before the check starts, so the check's result reaches them.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// 设置wifi环境
		UmengUpdateAgent.setUpdateOnlyWifi(upgradeOnlyWifi);
		UmengUpdateAgent.setUpdateListener(mUpdateListener);
		UmengUpdateAgent.setDownloadListener(mUmengDownloadListener);
		if (forceUpgrade) {
			UmengUpdateAgent.forceUpdate(context);
		} else {
			UmengUpdateAgent.update(context);
		}
	}
}
