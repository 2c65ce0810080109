/*
 * Recycles ViewPager pages. instantiateItem takes a pooled view of the page's type, lets the
 * subclass fill it through getView, adds it to the container and records it by position, returning
 * the Integer position as the page key. destroyItem reverses this: it removes the view and pools
 * it again when onDestroyItem returns true. The pools are created lazily, one first-in first-out
 * queue per page type. isViewFromObject and destroyItem look views up in the showing map, so they
 * rely on instantiateItem having recorded that position first.
 */
package com.obrenia.common.ui.widget.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

public abstract class CachedPagerAdapter extends PagerAdapter {
	
	protected int getPageTypesCount() {
		return 1;
	};
	
	protected int getPageType(int position) {
		return 0;
	};

	/**
	 * Pools keyed by page type; each queue holds detached views ready for reuse.
	 */
	private SparseArray<Queue<View>> mCaches = null;
	protected View getCacheView(int position) {
		View cache = null;
		int type = getPageType(position);
		
		if (null == mCaches) {
			mCaches = new SparseArray<Queue<View>>(getPageTypesCount());
		}
		Queue<View> caches = mCaches.get(type);
		if (null != caches) {
			// poll returns null on an empty queue, so getView then receives null and must build a
			// new view.
			cache = caches.poll();
		} 
		
		return cache;
	}
	
	protected void saveCacheView(View page, int position) {
		int type = getPageType(position);
		if (null == mCaches) {
			mCaches = new SparseArray<Queue<View>>(getPageTypesCount());
		}
		
		Queue<View> caches = mCaches.get(type);
		if (null == caches) {
			caches = new LinkedList<View>();
			mCaches.append(type, caches);
		}
		caches.offer(page);
	}
	
	private SparseArray<View> mShowing = null;
	
	protected void addToShowingList(View v, int position) {
		if (null == mShowing) {
			mShowing = new SparseArray<View>(getCount());
		}
		
		mShowing.append(position, v);
	}
	
	protected View pollFromShowingList(int position) {
		View v = mShowing.get(position);
		mShowing.delete(position);
		
		return v;
	}
	
	@Override
	public int getItemPosition(Object obj) {
		return (Integer)obj;
	}
	
	@Override
	public boolean isViewFromObject(View v, Object obj) {
		int position = (Integer)obj;
		View convertView = mShowing.get(position);
		return (v == convertView);
	}
	
	protected abstract boolean onDestroyItem(View v, int position);
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View convertView = pollFromShowingList(position);
		// The subclass decides whether the view should be pooled, and it is asked while the view
		// is still in the container.
		boolean bCache = onDestroyItem(convertView, position);
		container.removeView(convertView);
		if (bCache) {
			saveCacheView(convertView, position);
		}
	}


	protected abstract View getView(View  cacheView, int position);
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		View convertView = getCacheView(position);
		convertView = getView(convertView, position);
		
		container.addView(convertView);
		addToShowingList(convertView, position);
		
		return position;
	}

}
