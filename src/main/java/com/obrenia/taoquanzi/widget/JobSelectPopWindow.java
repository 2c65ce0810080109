/*
 * Wraps a focusable drop-down PopupWindow that holds a list inflated from job_select_pop. The
 * constructor inflates the view and finds the ListView. init must run next: it attaches the
 * adapter and the click handler and creates the window. Only after that can
 * showPopWindowAsLocation be called, since it dereferences mPopupWindow. Tapping a row forwards to
 * the caller's listener and then closes the popup.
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

public class JobSelectPopWindow {
	private View mPopView;
	private ListView listView;
	private PopupWindow mPopupWindow;

	public JobSelectPopWindow(Context context) {
		mPopView = LayoutInflater.from(context).inflate(R.layout.job_select_pop, null);
		listView = (ListView) mPopView.findViewById(R.id.listview);
	}

	/**
	 * Calling init again builds a new PopupWindow and replaces the previous one. width and hight
	 * are the popup's size.
	 */
	public void init(int width, int hight, BaseAdapter adapter, final AdapterView.OnItemClickListener listener,
			final PopupWindow.OnDismissListener missListener) {

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
				// Dismiss runs even when listener is null, so any row tap closes the popup, which
				// in turn fires missListener.
				mPopupWindow.dismiss();
			}
		});

		// The true argument makes the window focusable from creation.
		mPopupWindow = new PopupWindow(mPopView, width, hight, true);

		mPopupWindow.setOnDismissListener(missListener);

		// 设置动画效果
		mPopupWindow.setAnimationStyle(R.style.pop_job_anim_style);
		// 设置可以获取焦点
		mPopupWindow.setFocusable(true);
		// 设置可以触摸弹出框以外的区域
		mPopupWindow.setOutsideTouchable(true);

	}

	public void showPopWindowAsLocation(View v, int width, int hight) {
		try {
			 mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9")));

			// 以下拉方式显示popupwindow
			mPopupWindow.showAsDropDown(v, width, hight);
			mPopupWindow.update();
		} catch (Exception e) {
			new RuntimeException(e+"\n jobSelectpopWindow:" + mPopupWindow+" v:"+v);
		}
	}

	/**
	 * Does nothing before init has created the window or while it is hidden.
	 */
	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
	
	
}
