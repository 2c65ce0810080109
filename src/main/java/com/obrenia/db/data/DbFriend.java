/*
 * Carries one friend's profile and chat counters, inherits from Status and is Serializable as a
 * whole. Most members are plain accessors. username and nickname are reached through
 * setUserName/getUserName and setNick/getNick, and clone builds a partial copy.
 */
package com.obrenia.db.data;

import com.android.util.provider.data.Status;

import java.io.Serializable;

public class DbFriend extends Status implements Serializable {
    /**
     * Fixed so that serialized instances stay readable while the fields remain compatible;
     * DbSetting uses the same number.
     */
    private static final long serialVersionUID = 2330538848555260500L;
    private int userid;
    private String nickname;
    private String header;
    private String avatarpic;
    private String hxid;
    private String address;
    private int areaid;
    private String company;
    private String mobile;
    private String remark;
    private int isfollow;
    private int isfriend;

    private int vtruename;
    private String avtime;

    private int is_user;
    /**
     * Starts at 0, so a new object reports no unread messages until it is set.
     */
    private int unreadMsgCount = 0;

    /**
     * Defaults to 0 until setType is called.
     */
    private int type = 0;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setAvtime(String avtime) {
        this.avtime = avtime;
    }

    public String getAvtime() {
        return avtime;
    }

    public void setIs_user(int is_user) {
        this.is_user = is_user;
    }

    public int getIs_user() {
        return is_user;
    }

    public void setHxid(String hxid) {
        this.hxid = hxid;
    }

    public String getHxid() {
        return this.hxid;
    }

    public void setAvatarpic(String avatarpic) {
        this.avatarpic = avatarpic;
    }

    public String getAvatarpic() {
        return this.avatarpic;
    }

    public int getIsfollow() {
        return isfollow;
    }


    public int getIsfriend() {
        return isfriend;
    }

    public void setIsfriend(int isfriend) {
        this.isfriend = isfriend;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getUserid() {
        return this.userid;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany() {
        return this.company;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setVtruename(int vtruename) {
        this.vtruename = vtruename;
    }

    public int getVtruename() {
        return this.vtruename;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    private String username;

    /**
     * These accessor names differ from the field name; AttentionerDbHelper.saveFriend reads the
     * values through getUserName and getNick.
     */
    public void setUserName(String userName) {
        this.username = userName;
    }

    public String getUserName() {
        return username;
    }

    public void setNick(String nick) {
        this.nickname = nick;
    }

    public String getNick() {
        return nickname;
    }

    /**
     * Copies only the nickname, address, company, header, mobile, unread count and vtruename into
     * a fresh object. userid, hxid, avatarpic, username, remark, the follow and friend flags,
     * avtime, is_user and type keep their defaults. State inherited from Status comes from the new
     * instance, not from this one, because super.clone is not called.
     */
    @Override
    public DbFriend clone() {
        DbFriend des = new DbFriend();
        des.setNick(getNick());
        des.setAddress(getAddress());
        des.setCompany(getCompany());
        des.setHeader(getHeader());
        des.setMobile(getMobile());
        des.setUnreadMsgCount(getUnreadMsgCount());
        des.setVtruename(getVtruename());
        return des;
    }


}
