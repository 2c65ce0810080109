/*
 * Mutable holder for an ArrayList of CityData, returned by reference; it stays null until setList
 * is called.
 */
package com.obrenia.taoquanzi.data;

import java.util.ArrayList;

public class CityList {
	private ArrayList<CityData> list;
	
	public void setList(ArrayList<CityData> list)
	{
		this.list = list;
	}
	
	public ArrayList<CityData> getList(){
		return list;
	}
}
