/*
 * Keeps a selection flag for each position beside a list adapter and keeps the item views in step
 * with it. getView builds the row through instantiateView and wires the subclass's selector view
 * so a click flips the flag. It then calls check, so both fresh and recycled rows show the stored
 * state. All setters share one sparse array, but only clearSelections asks the list to redraw; the
 * other setters change the stored state only.
 */
package com.obrenia.common.ui.widget.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrenia.common.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide select feature for item views; subclasses supply the view that toggles the select state via getSelector.
 */
public abstract class SelectableAdapter extends BaseAdapter {
	/**
	 * Positions never set read as false, and unselect stores an explicit false rather than
	 * removing the key.
	 */
	private SparseBooleanArray itemStates = new SparseBooleanArray();

	
	public void clearSelections() {
		itemStates.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the selected positions below getCount in ascending order, or null when the list is
	 * empty or nothing is selected; for example, flags at 1 and 7 with 5 items give [1].
	 */
	public ArrayList<Integer> getSelections() {
		
		ArrayList<Integer> selections = null;
		int count = getCount();
		if (count == 0) {
			return null;
		}
		
		selections = new ArrayList<Integer>();
		for(int i = 0;i < count;i++) {
			if(itemStates.get(i) == true) {
				selections.add(i);
			}
		}
		
		if (selections.size() == 0) {
			selections = null;
		}
		
		return selections;
	}
	
	public void setSelections(List<Integer> selections) {
		if (null != selections) {
			itemStates.clear();
			addSelections(selections);
		}
	}
	
	public void addSelections(List<Integer> selections) {
		if (null != selections) {
			for (int i = 0;i < selections.size();i++) {
				itemStates.append(selections.get(i), true);
			}
		}
	}
	
	public void select(int position) {
		itemStates.append(position, true);
	}
	
	public void unselect(int position) {
		itemStates.append(position, false);
	}
	
	public boolean getSelectState(int position) {
		return itemStates.get(position);
	}
	
	public abstract View instantiateView(int position, View convertView, ViewGroup parent);
	
	/**
	 * get the component which will be clicked to toggle select state, return null if user has no need to toggle select
	 * @param position
	 * @return
	 */
	protected abstract View getSelector(int position, View item);
	
	/**
	 * Called when need toggle state of selector
	 * @param view
	 * @param toSelected
	 */
	protected abstract void check(View view, boolean toSelected);
	
	public void check(int position, View convertView, boolean toSelected) {
		if(toSelected == true) {
			select(position);
		} 
		else {
			unselect(position);
		}
		check(convertView, toSelected);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = instantiateView(position, convertView, parent);
		
		View vSelector = getSelector(position, view);
		if (null != vSelector) {
			// The row view is tagged on the selector so the click handler can repaint the whole
			// row, not just the selector that was clicked.
			vSelector.setTag(R.id.tag_selector_item, view);
			vSelector.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean selectState = getSelectState(position);
					if(selectState == false) {
						select(position);
					}else {
						unselect(position);
					}
					check((View)v.getTag(R.id.tag_selector_item), !selectState);
				}
			});
		}
		
		boolean selectState = getSelectState(position);
		check(view, selectState);
		
		return view;
	}
	

	
}
