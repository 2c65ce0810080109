/*
 * Lazily created singleton that wraps the JPush library for the app. init stores the context and
 * starts the library; stop and resume, alias and tag setting, and receiver registration all use
 * that stored context, so init must come first. Alias and tags are cached locally as last set, and
 * the registration id falls back to the saved user's record when none was set. The nested receiver
 * reacts only to MESSAGE_RECEIVED_ACTION.
 */
package com.obrenia.taoquanzi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.util.HashSet;

public class JpushHelper {
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	private Context mContext;

	private String alias;
	private HashSet<String> tags;
	private String registerID;

	private JpushHelper() {
	}

	private static JpushHelper Instance=null;

	/**
	 * Double-checked creation: the outer check skips locking once the instance exists, and the
	 * inner check stops two racing threads from each creating one.
	 */
	public static JpushHelper getInstance(){
		if(Instance==null){
			synchronized(JpushHelper.class){
				if(Instance==null)
					Instance = new JpushHelper();
			}
		} 
		return Instance;
	}


	public void init(Context mContext) {
		this.mContext = mContext;
		JPushInterface.setDebugMode(false);
		JPushInterface.init(mContext);
	}

	public void stopJpush(){
		JPushInterface.stopPush(mContext);
	}

	public void resumeJpush(){
		// Resumes only if the library reports push stopped, so calling this while running does
		// nothing.
		if(JPushInterface.isPushStopped(mContext))
			JPushInterface.resumePush(mContext);
	}


	public void setAlias(String alias,TagAliasCallback callback){
		this.alias=alias;
		JPushInterface.setAlias(mContext, alias, callback);
	}

	public String getAlias(){
		return alias;
	}


	public void setTag(HashSet<String> tags,TagAliasCallback callback){
		// The library drops invalid tags; the filtered set, not the caller's set, is cached and
		// sent.
		HashSet<String> sTags = (HashSet<String>) JPushInterface.filterValidTags(tags);
		this.tags = sTags;
		JPushInterface.setTags(mContext, sTags, callback);
	}
	
	public HashSet<String> getTags(){
		return tags;
	}

	public void setRegisterID(String registerID){
		this.registerID=registerID;
	}

	public String getRegisterID(){
		// A null or empty id is loaded from the saved user; with no saved user "" is returned and
		// nothing is cached, so the next call tries again.
		if(TextUtils.isEmpty(registerID)){
			if(SharePreferenceUtils.getInstance().getUserInfo()==null)
				return "";
			registerID=SharePreferenceUtils.getInstance().getUserInfo().getJpushid();
		}
		return registerID;
	}

	public void onResume(Context ctx){
		JPushInterface.onResume(ctx);
	}

	public void onPause(Context ctx){
		JPushInterface.onPause(ctx);
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered at the highest system priority so this receiver is ordered ahead of
		// lower-priority receivers for the same action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		mContext.registerReceiver(mMessageReceiver, filter);
	}

	public void unregisterMessageReceiver(){
		// Guards against unregistering when registerMessageReceiver was never called.
		if(mMessageReceiver!=null)
			mContext.unregisterReceiver(mMessageReceiver);
	}

	private MessageReceiver mMessageReceiver;

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				// The extras line is added only when extras are present and non-empty.
				if (!TextUtils.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}
}
