/*
 * Supplies a title string for each position, looked up by index.
 */
package com.obrenia.common.ui.widget.viewflow;

public interface TitleProvider {
	public String getTitle(int position);
}
