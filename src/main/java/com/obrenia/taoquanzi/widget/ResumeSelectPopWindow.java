/*
 * Wraps a PopupWindow around the job_select_pop list. The constructor inflates the list. init
 * attaches the adapter and the click listener and builds the window. showPopWindowAsLocation drops
 * it below an anchor. Clicks go straight to the caller's listener, so nothing here closes the
 * window when an item is chosen.
 */
package com.obrenia.taoquanzi.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obrenia.taoquanzi.R;

/**
 * 应聘时选择投递哪份简历的下拉框。与 JobSelectPopWindow 不同，点选一项后不关闭：
 * 调用者在确认投递后自己 dismiss。
 */
public class ResumeSelectPopWindow {
	private View mPopView;
	private ListView listView;
	private PopupWindow mPopupWindow;

	public ResumeSelectPopWindow(Context context) {
		mPopView = LayoutInflater.from(context).inflate(R.layout.job_select_pop, null);
		listView = (ListView) mPopView.findViewById(R.id.listview);
	}

	/**
	 * Must run before showPopWindowAsLocation.
	 */
	public void init(int width, int hight, BaseAdapter adapter, AdapterView.OnItemClickListener listener,
			PopupWindow.OnDismissListener missListener) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		// Each init builds a new window, so its size, listeners and style take effect from the
		// next show.
		mPopupWindow = new PopupWindow(mPopView, width, hight, true);
		mPopupWindow.setOnDismissListener(missListener);
		mPopupWindow.setAnimationStyle(R.style.pop_job_anim_style);
		mPopupWindow.setFocusable(true);
		// Because the window is focusable and takes outside touches, a tap outside it or the back
		// key closes it and runs the dismiss listener.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9")));
	}

	/**
	 * Drops down below v, moved by x and y.
	 */
	public void showPopWindowAsLocation(View v, int x, int y) {
		mPopupWindow.showAsDropDown(v, x, y);
	}

	public void dismiss() {
		// Does nothing before init or while the window is not showing.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
