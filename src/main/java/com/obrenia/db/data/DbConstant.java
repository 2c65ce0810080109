/*
 * Holds one contact's profile fields together with a ConstantStatus value, with nothing but plain
 * get and set accessors.
 */
package com.obrenia.db.data;

public class DbConstant {

    /**
     * The two states a record can carry; the value is stored in mstats.
     */
    public enum ConstantStatus {
        INVITING, ADDING
    }

    /**
     * A boxed Long, so it stays null until setMtime is called.
     */
    private Long mtime;


    private String nickname;

    /**
     * Starts as "-1" rather than null, so getHxid returns that text until setHxid is called.
     */
    private String hxid = "-1";


    private String username;

    /**
     * The int fields is_user and vtruename read as 0 until they are set.
     */
    private int is_user;

    private String mobile;

    private String avatarpic;


    private String address;

    private String company;

    private int vtruename;

    private String areaid;

    public void setAvatarpic(String avatarpic) {
        this.avatarpic = avatarpic;
    }


    public String getAvatarpic() {
        return this.avatarpic;
    }

    public void setHxid(String hxid) {
        this.hxid = hxid;
    }

    public String getHxid() {
        return this.hxid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return this.username;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public void setIs_user(int is_user) {
        this.is_user = is_user;
    }

    public int getIs_user() {
        return this.is_user;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public String getNickname() {
        return this.nickname;
    }

    public void setCompany(String company) {
        this.company = company;
    }


    public String getCompany() {
        return this.company;
    }

    public void setVtruename(int vtruename) {
        this.vtruename = vtruename;
    }

    public int getVtruename() {
        return this.vtruename;
    }

    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }


    public String getAreaid() {
        return this.areaid;
    }

    /**
     * The Mphone accessors read and write the mobile field; no accessor uses the name mobile.
     */
    public void setMphone(String mphone) {
        mobile = mphone;
    }

    public String getMphone() {
        return this.mobile;
    }

    public void setMtime(Long mtime) {
        this.mtime = mtime;
    }

    public Long getMtime() {
        return this.mtime;
    }

    /**
     * Null until setMstats is called.
     */
    private ConstantStatus mstats;

    public void setMstats(ConstantStatus mstats) {
        this.mstats = mstats;
    }


    public ConstantStatus getMstats() {
        return this.mstats;
    }
}
