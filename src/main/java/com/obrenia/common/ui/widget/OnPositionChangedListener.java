/*
 * Callback for an AdapterView whose position changes, receiving both the old and the new position.
 */
package com.obrenia.common.ui.widget;

import android.widget.AdapterView;
import android.widget.ListAdapter;

public interface OnPositionChangedListener {
    public void onPositionChanged(AdapterView<ListAdapter> adapterView, int oldPosition, int newPosition);
}
