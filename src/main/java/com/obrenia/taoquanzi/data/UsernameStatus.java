/*
 * Adds username, avatarpic and hxid to the inherited Status data. The hxid field is declared below
 * its accessors, which works because member order does not matter in Java.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

public class UsernameStatus extends Status{
private String username;
private String avatarpic;

public void setHxid(String hxid){
	this.hxid = hxid;
}

public String getHxid(){
	return hxid;
}
private String hxid;

public void setAvatarpic(String avatarpic){
	this.avatarpic = avatarpic;
}

public String getAvatarpic(){
	return avatarpic;
}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
