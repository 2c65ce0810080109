/*
 * Process-wide holder for a Context, its Resources, a Handler and the thread that created it. init
 * must run first, on a thread with a Looper, because the Handler binds to the calling thread's
 * looper and runOnUiThread posts to it; getInstance throws until then. Each init call replaces the
 * held instance.
 */
package com.obrenia.taoquanzi;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

public class ContextUtils { 
	private final Context mContext;
    private Resources resources;
    private Handler mHandler;
    private Thread mainThread;
    private static ContextUtils contextUtils;

    private ContextUtils(Context context) {
        // Whichever thread calls init is recorded as the main thread, so calling init off the UI
        // thread would make this and the Handler point elsewhere.
        mainThread = Thread.currentThread();
        mContext = context;
        resources = context.getResources();
        mHandler = new Handler();
    }

    public static ContextUtils init(Context context) {
        contextUtils = new ContextUtils(context);
        return contextUtils;
    }

    public static ContextUtils getInstance() {
        if (contextUtils == null) {
            throw new RuntimeException("make sure that init() has been invoked");
        }
        return contextUtils;
    }

    public Context getContext() {
        return mContext;
    }

    public Resources getResources() {
        return resources;
    }

    public Handler getUiHandler() {
        return mHandler;
    }

    public Thread getMainThread() {
        return mainThread;
    }

    public void runOnUiThread(Runnable r) {
        mHandler.post(r);
    }

    protected void finalize() throws Throwable{
        if (contextUtils == this) {
            contextUtils = null;
        }
        super.finalize();
    }
}
