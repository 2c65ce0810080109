/*
 * Builds the pull-to-refresh list for the fragment base class and keeps the divider settings in
 * fields. Setters called before the view exists are applied when selfGetPullToRefreshView creates
 * the list, and setters called afterwards change the live list directly.
 */
package com.obrenia.common.ui.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class FragmentPullToRefreshListView extends
		FragmentPullToRefreshAdapterViewBase<ListView> {

	private Drawable divider = null;
	private int height = 0;
	private PullToRefreshBase<ListView> ptrv = null;
	private boolean bShowDividerLine = true;
	/**
	 * Creates a new list on each call and replaces ptrv. When the divider line is hidden only the
	 * height is set to 0, and the stored drawable is left unapplied.
	 */
	@Override
	protected PullToRefreshBase<ListView> selfGetPullToRefreshView() {
		ptrv = new PullToRefreshListView(getActivity());
		if (!bShowDividerLine){
			ptrv.getRefreshableView().setDividerHeight(0);
		}else{
			ptrv.getRefreshableView().setDivider(divider);
			ptrv.getRefreshableView().setDividerHeight(height);
		}
		return ptrv;
	}
	
	public void setDividerLineVisible(boolean show){
		bShowDividerLine = show;
	}
	
	public void setDivider(Drawable d, int h){
		divider = d;
		height = h;
		if (ptrv != null){
			ptrv.getRefreshableView().setDivider(d);
			ptrv.getRefreshableView().setDividerHeight(h);
		}
	}
	
	/**
	 * The header is added only if the list already exists; a call made before that is dropped, not
	 * queued.
	 */
	public void setHeadView(View view){
		if (ptrv != null)
			ptrv.getRefreshableView().addHeaderView(view);
	}
	
	public PullToRefreshBase<ListView> geToRefreshBase(){
		return ptrv;
	}
	
 public void setOnTouchListener(View.OnTouchListener l){
	 ptrv.setOnTouchListener(l);
 }
}
