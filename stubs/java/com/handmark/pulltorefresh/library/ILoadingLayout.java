/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh): what
 * PullToRefreshBase.getLoadingLayoutProxy() returns.
 */
package com.handmark.pulltorefresh.library;

/**
 * The library's ILoadingLayout also sets the pull, release and refreshing labels, the loading
 * drawable and the typeface; this stub offers only the last-updated label.
 */
public interface ILoadingLayout {
	/** 刷新提示条下方显示的文字, null 表示不显示 */
	void setLastUpdatedLabel(CharSequence label);
}
