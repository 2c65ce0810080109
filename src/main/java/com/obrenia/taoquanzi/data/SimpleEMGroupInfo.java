/*
 * Wraps an Easemob EMGroupInfo together with a header string and two counts, amount and maxUsers.
 * The counts are stored separately from the wrapped group object. Nothing keeps them in step with
 * it or checks amount against maxUsers.
 */
package com.obrenia.taoquanzi.data;

import com.easemob.chat.EMGroupInfo;

public class SimpleEMGroupInfo {

private String header;
private EMGroupInfo emGroupInfo;
private int amount;
private int maxUsers;

public void setMaxUsers(int maxUsers){
	this.maxUsers = maxUsers;
}

public int getMaxUsers(){
	return maxUsers;
}

public void setAmount(int amount){
	this.amount = amount;
}

public int getAmount(){
	return amount;
}

public void setEmGroupInfo(EMGroupInfo emGroupInfo){
	this.emGroupInfo = emGroupInfo;
}

public EMGroupInfo getEmGroupInfo(){
	return emGroupInfo;
}

public void setHeader(String header){
	this.header = header;
}

public String getHeader(){
	return header;
}
}
