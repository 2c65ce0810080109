/*
 * Takes over uncaught exceptions for the whole process and turns each crash into a text report of
 * app version, Build fields, memory figures and the full stack trace. init must run first, from
 * the main thread, because it records that thread and keeps the previous default handler for
 * delegation. handleException collects device info into the shared infos map, then
 * saveCrashInfo2File builds the report, hands an encoded copy to AndroidErrorLogService when a
 * token exists, and writes it to external storage. uncaughtException then either kills the process
 * or passes the crash on.
 */
package com.obrenia.taoquanzi;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.util.MLog;
import com.obrenia.common.ui.activity.ActivityManager;
import com.obrenia.taoquanzi.http.TaoPengYouHttpUtils;
import com.obrenia.taoquanzi.service.AndroidErrorLogService;
import com.obrenia.taoquanzi.utils.MemInfo;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static CrashHandler INSTANCE = new CrashHandler();
	// 程序的Context对象
	private Application mContext;
	// 用来存储设备信息和异常信息
	private Map<String, String> infos = new HashMap<String, String>();
	/**
	 * Set in init and compared in uncaughtException to decide whether to kill the process.
	 */
	private Thread mainThread;
	private Handler mainHandler;


	// 用于格式化日期,作为日志文件名的一部分
	@SuppressLint("SimpleDateFormat")
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Application context) {
		mContext = context;
		mainThread=Thread.currentThread();
		mainHandler=new Handler();  
		// The previous handler must be read before replacing it, otherwise this instance would be
		// the only handler left to delegate to.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable; then the previous handler gets
        // it. A crash on the main thread finishes all activities and kills the process without
        // delegating; a crash on any other thread is reported and then passed to the previous
        // handler.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else if (Thread.currentThread() == mainThread) {
			ActivityManager.getInstance().finishAllActivity();  
		 	android.os.Process.killProcess(android.os.Process.myPid()); 
		}else{
			mDefaultHandler.uncaughtException(thread, ex);
		}
    }

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex  异常信息
	 * 
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		// Nothing to report, so the caller falls back to the previous handler.
		if (ex == null) {
			return false;
		}
		// 使用Toast来提示程序出错 (only a thread with a Looper can show one)
		if (Looper.myLooper() != null) {
			Toast.makeText(mContext, R.string.applaction_err, Toast.LENGTH_LONG).show();
		}

		// 收集设备参数信息
		collectDeviceInfo(mContext);
		// 保存日志文件
		saveCrashInfo2File(ex);
		return true;
	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as the text "null" so the report line is never
				// empty.
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				// The version gets "." plus a resource string appended, for example versionName
				// "1.2" becomes "1.2." followed by that string.
				infos.put("versionName", versionName +"." + mContext.getString(R.string.batev));
				infos.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			MLog.e(TAG, "an error occured when collect package info..." + e);
		}
		// Reads every declared Build field via reflection with a null receiver; a field that
		// throws, such as one whose value is null, is logged and skipped, so one bad field drops
		// only its own entry.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infos.put(field.getName(), field.get(null).toString());
				MLog.d(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				MLog.e(TAG, "an error occured when collect crash info..." + e);
			}
		}
	}

	/**
	 * Returns the log file name, which is returned even when storage is not mounted and nothing
	 * was written, or null when writing fails.
	 */
	private String saveCrashInfo2File(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		// infos is a HashMap, so these lines come out in no fixed order, and it keeps entries from
		// earlier calls, overwritten by key.
		for (Map.Entry<String, String> entry : infos.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
	
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String telNumber = tm.getLine1Number(); 
		sb.append("telNumber" + "=" +  telNumber + "\n");
		
		android.app.ActivityManager mActivityManager =  (android.app.ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		int mNomrmalMemory = mActivityManager.getMemoryClass();
		int mMaxMemory = mActivityManager.getLargeMemoryClass();
		android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(memoryInfo);
		
		// Byte counts are divided by 1024f*1024 to give megabytes, e.g. 2147483648 bytes prints as
		// 2048.0M; the memory class values are already in megabytes and get "M" appended directly.
		sb.append(
				 "ram_total_memory="+MemInfo.getmem_TOLAL()/(1024f*1024)+"M\n"+
				 "ram_remain_memory="+MemInfo.getmem_UNUSED(mContext)/(1024f*1024)+"M\n" +
			     "VMnormal_memory=" + mNomrmalMemory + "M" + "\n" +
				 "VMmax_memory=" + mMaxMemory + "M" + "\n"+
				 "VM_memory_threshold=" + memoryInfo.threshold/(1024f*1024)+"M\n"  +
				 "VM_memory_availMem=" + memoryInfo.availMem/(1024f*1024)+"M\n");
		
		
		Debug.MemoryInfo mf = new Debug.MemoryInfo();
		android.os.Debug.getMemoryInfo(mf);
		// Debug.MemoryInfo reports kilobytes, so each value is printed twice, e.g. 5120K and then
		// 5.0M.
		sb.append(
			      "dalvikPrivateDirty="+mf.dalvikPrivateDirty+"K\t"+mf.dalvikPrivateDirty/1024f+"M\n"+
			      "dalvikPss ="+mf.dalvikPss+"K\t"+mf.dalvikPss/1024f+"M\n"+
			      "dalvikSharedDirty ="+mf.dalvikSharedDirty+"K\t"+mf.dalvikSharedDirty/1024f+"M\n"+
			      "nativePrivateDirty ="+mf.nativePrivateDirty+"K\t"+mf.nativePrivateDirty/1024f+"M\n"+
			      "nativePss ="+mf.nativePss+"K\t"+mf.nativePss/1024f+"M\n"+
			      "nativeSharedDirty ="+mf.nativeSharedDirty+"K\t"+mf.nativeSharedDirty/1024f+"M\n"+
			      "otherPrivateDirty ="+mf.otherPrivateDirty+"K\t"+mf.otherPrivateDirty/1024f+"M\n"+
			      "otherPss ="+mf.otherPss+"K\t"+mf.otherPss/1024f+"M\n"+
			      "otherSharedDirty ="+mf.otherSharedDirty+"K\t"+mf.otherSharedDirty/1024f+"M\n"
			);
		
		
		
		
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// printStackTrace already includes the "Caused by" chain; the loop then prints each
		// cause's trace again on its own, so causes appear twice in the report.
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);


		Intent intent=new Intent(mContext, AndroidErrorLogService.class);
		String token = SharePreferenceUtils.getInstance().getToken();
		// Before the first server contact there is no token to seal the report with: it is only saved.
		if (token != null) {
			//上传数据
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The single-argument URLEncoder.encode uses the platform default charset; the encoded
			// report and the op name become the request parameters.
			String logs = URLEncoder.encode(sb.toString());
			params.put("op", "androidlogs");
			params.put("logs", logs);
			// The built request content and the server URL from resources go to the service as
			// extras; the upload itself happens inside that service.
			String data = TaoPengYouHttpUtils.getInstance().getHttpContent(params, token);
			intent.putExtra("data", data);
			intent.putExtra("url",  mContext.getString(R.string.server));
			mContext.startService(intent);
		}
		
		try {
			long timestamp = System.currentTimeMillis();
			String time = formatter.format(new Date());
			// The millisecond timestamp keeps names distinct even for two crashes within the same
			// formatted second.
			String fileName = "crash-" + time + "-" + timestamp + ".log";
			// The file is written only when external storage is mounted; the crash/taopengyou
			// folder is created on first use.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File externalStorageDirectory = Environment
						.getExternalStorageDirectory();
				String path = externalStorageDirectory + "/"
				+ "crash" + "/" + "taopengyou";
				MLog.e("AndroidErrorLogService-->this log has been save in ", path + File.separator + fileName );
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
				fos.write(sb.toString().getBytes());
				fos.close(); 

			}
			return fileName;
		} catch (Exception e) {
			MLog.e(TAG, "an error occured while writing file..." + e);
		}
		return null;
	} 
}
