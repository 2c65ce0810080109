/*
 * Abstract selectable adapter whose subclasses supply the Fragment shown at each tab position.
 */
package com.obrenia.common.ui.fragment;

import android.support.v4.app.Fragment;

import com.obrenia.common.ui.widget.adapter.SelectableAdapter;

public abstract class TabFragmentAdapter extends SelectableAdapter {

	public abstract Fragment getFragmentPage(int position);

}
