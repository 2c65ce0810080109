/*
 * Holds only a list of name strings, which stays null until set; the setter keeps the reference it
 * is given.
 */
package com.obrenia.taoquanzi.data;

import java.util.List;

public class UpdataPeople {

private List<String> peoplename;

public void setPeoplename(List<String> peoplename){
	this.peoplename = peoplename;
}

public List<String> getPeoplename(){
	return peoplename;
}
}
