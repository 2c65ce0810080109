/*
 * Extends Status with an hxid string and one nested Txeinfo record that holds another set of
 * profile-style fields. Both are plain get/set storage, and the Txeinfo reference stays null until
 * set.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

public class ResumeRequestData extends Status{
private String hxid;

public void setHxid(String hxid){
	this.hxid = hxid;
}

public String getHxid(){
	return hxid;
}
    /**
     * Non-static inner class, so each instance is bound to an enclosing ResumeRequestData. It must
     * be created as outer.new Txeinfo() and cannot be created on its own.
     */
    public class Txeinfo{
    	private int vtruename;
    	private String hxid;
    	private String passport;
    	private String address;
    	private String avatarpic;
		
    	public void setAddress(String address){
    		this.address = address;
    	}
    	
    	public String getAddress(){
    		return address;
    	}
    	
    	public void setAvatarpic(String avatarpic){
    		this.avatarpic = avatarpic;
    	}
    	
    	public String getAvatarpic(){
    		return avatarpic;
    	}
    	
		public void setHxid(String hxid){
			this.hxid = hxid;
		}
		
		public String getHxid(){
			return hxid;
		}
		
		public void setVtruename(int vtruename){
			this.vtruename = vtruename;
		}
		
		public int getVtruename(){
			return vtruename;
		}
		
		public void setPassport(String passport){
			this.passport = passport;
		}
		
		public String getPassport(){
			return passport;
		}
	}
    /**
     * Declared after the inner class; member order has no effect on access.
     */
    private Txeinfo txeinfo;
    
    public void setTxeinfo(Txeinfo txeinfo){
    	this.txeinfo = txeinfo;
    }
    
    public Txeinfo getTxeinfo(){
    	return txeinfo;
    }
}
