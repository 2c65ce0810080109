/*
 * Holds three string values (a first-time marker, an hxid and a password) with plain accessors and
 * no validation; unlike DbSetting, it is not Serializable.
 */
package com.obrenia.db.data;

public class DbSettings {

    private String firsttime;
    private String hxid;
    private String pwd;

    public void setHxid(String hxid) {
        this.hxid = hxid;
    }

    public String getPwd() {
        return this.pwd;
    }

    public void setFirsttime(String firsttime) {
        this.firsttime = firsttime;
    }


    public String getFirsttime() {
        return this.firsttime;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }


    public String getHxid() {
        return this.hxid;
    }
}
