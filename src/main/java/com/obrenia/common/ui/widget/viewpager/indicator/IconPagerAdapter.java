/*
 * Supplies an icon resource id for each index, plus the item count.
 */
package com.obrenia.common.ui.widget.viewpager.indicator;

public interface IconPagerAdapter {
	int getIconResId(int index);
	int getCount();
}
