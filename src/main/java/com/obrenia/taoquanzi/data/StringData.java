/*
 * Pairs an hxid with one string value; both stay null until set.
 */
package com.obrenia.taoquanzi.data;

public class StringData {

private String hxid;
private String string;

public void setHxid(String hxid){
	this.hxid = hxid;
}

public String getHxid(){
	return hxid;
}

public void setString(String string){
	this.string = string;
}

public String getString(){
	return string;
}
}
