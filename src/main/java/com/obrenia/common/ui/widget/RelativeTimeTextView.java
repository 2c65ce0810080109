/*
 * Text view that shows a stored timestamp relative to now and refreshes it every minute while
 * attached to a window. The time arrives either as epoch milliseconds or as a string parsed with a
 * given pattern. updateText chooses "just now", a relative span or a formatted date by how far the
 * time is from now. A self-reposting Runnable on a Handler drives the refresh; it starts on attach
 * and is removed on detach.
 */
package com.obrenia.common.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrenia.common.ui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RelativeTimeTextView extends TextView {

	/**
	 * 0 means no time has been set, and updateText then leaves the text alone.
	 */
	private long relativeTime = 0;
	private Handler mHandler = new Handler();
	private String patterm = "yyyy-MM-dd";

	public RelativeTimeTextView(Context context) {
		super(context);
	}

	public RelativeTimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RelativeTimeTextView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRelativeTime(long time, String patterm) {
		if(patterm != null){
			this.patterm = patterm;
		}
		relativeTime = time;
		updateText();
	}

	@SuppressLint("SimpleDateFormat")
	public void setRelativeTime(String timeString,String Repatterm, String topatterm) {
		if(timeString != null){
			if(Repatterm != null){
				if (topatterm != null) {
					// The display pattern is replaced before parsing, so it changes even when the
					// string fails to parse.
					this.patterm = topatterm;
				}
				SimpleDateFormat sdFormat = new SimpleDateFormat(Repatterm,Locale.getDefault());
				Date date = null;
				try {
					date = sdFormat.parse(timeString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if(date != null){
					relativeTime = date.getTime();
					updateText();
				}
			}
		}
	}
	
	private void updateText() {
		if (0 != relativeTime) {
			setText(getRelatvieString());
		}
	}

	private CharSequence getRelatvieString() {
		long currentTime = System.currentTimeMillis();
		// The difference is absolute, so future times are treated like past ones: 90 000 ms either
		// way falls into the DateUtils branch, and 86 400 000 ms or more shows the formatted date.
		long diffrence = Math.abs(currentTime - relativeTime);
		CharSequence relativeString = null;

		if(diffrence >= (24*3600*1000)){
			relativeString = formatDate(new Date(relativeTime), patterm);
		}else{
			// 60000 is below 3600000, so the first test adds nothing; a difference of up to one
			// minute shows just_now.
			if(diffrence < 3600*1000 && diffrence <= 60000){ // 小于1分钟
				relativeString = getResources().getString(R.string.just_now);
			}else{ // 大于一分钟,小于一天
				relativeString = DateUtils.getRelativeTimeSpanString(relativeTime,currentTime, DateUtils.MINUTE_IN_MILLIS,DateUtils.FORMAT_ABBREV_RELATIVE);
			}
		}

		return relativeString;
	}

	Runnable Timer = new Runnable() {

		@Override
		public void run() {
			updateText();
			// Reposts itself, giving a refresh every minute until it is removed.
			mHandler.postDelayed(Timer, DateUtils.MINUTE_IN_MILLIS);
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mHandler.post(Timer);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing the pending callbacks stops the chain.
		mHandler.removeCallbacks(Timer);
	}
	
	//根据日期和格式获得日期的字符串
		private String formatDate(Date d,String fotmat ){
			String sDate = null;
			// Returns null for a null date.
			if(d != null){
				SimpleDateFormat sdFormat = new SimpleDateFormat(fotmat,Locale.getDefault());
				sDate = sdFormat.format(d);
			}
			return sDate;
		}
}
