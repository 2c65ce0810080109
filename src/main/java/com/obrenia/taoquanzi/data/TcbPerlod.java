/*
 * Holds perlods, an addtime string and a list of TcbNewsList.TcbNews entries. The fields are
 * public, so direct writes bypass the setters, which only assign.
 */
package com.obrenia.taoquanzi.data;

import java.util.List;

public class TcbPerlod {
	public int perlods; 
	public String addtime;
	public List<TcbNewsList.TcbNews> data;
	
	
	public int getPerlods() {
		return perlods;
	}
	public void setPerlods(int perlods) {
		this.perlods = perlods;
	}	
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public List<TcbNewsList.TcbNews> getData() {
		return data;
	}
	public void setData(List<TcbNewsList.TcbNews> data) {
		this.data = data;
	}

}
