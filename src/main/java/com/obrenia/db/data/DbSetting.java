/*
 * Stores the signed-in user's account and profile values, including a password and a push id, all
 * as strings, and can be serialized as one object. It has only setters and getters, plus a static
 * accessor for its serial version.
 */
package com.obrenia.db.data;

import java.io.Serializable;

public class DbSetting implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize; DbFriend uses
     * the same number.
     */
    private static final long serialVersionUID = 2330538848555260500L;
    /**
     * userid is a String here, unlike the int userid in DbFriend.
     */
    private String userid;
    /**
     * The field name is capitalised; it is reached through setAuthenticate and getAuthenticate.
     */
    private String Authenticate;
    private String nickname;
    private String hxid;
    private String avatar;

    private String firsttime;
    /**
     * pwd is an ordinary non-transient field, so it is written out with the rest of the object
     * when serialized.
     */
    private String pwd;
    private String username;
    private String mobile;

    /**
     * The area is a String here, while DbFriend stores areaid as an int.
     */
    private String area;
    private String company;
    private String truename;
    private String identify;
    private String jpushid;

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setAuthenticate(String authenticate) {
        this.Authenticate = authenticate;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setFirsttime(String firsttime) {
        this.firsttime = firsttime;
    }

    public void setHxid(String hxid) {
        this.hxid = hxid;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setJpushid(String jpushid) {
        this.jpushid = jpushid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAuthenticate() {
        return Authenticate;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCompany() {
        return company;
    }

    public String getFirsttime() {
        return firsttime;
    }

    public String getHxid() {
        return hxid;
    }

    public String getIdentify() {
        return identify;
    }

    public String getJpushid() {
        return jpushid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPwd() {
        return pwd;
    }

    public String getTruename() {
        return truename;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Exposes the serialization constant; the value is the same for every instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
