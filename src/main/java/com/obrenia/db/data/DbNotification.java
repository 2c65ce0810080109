/*
 * Mutable bean for one notification row. Its status is an enum whose position decides the stored
 * meaning, and groupId defaults to the no-group marker. Every other field starts at null or 0
 * until its setter runs.
 */
package com.obrenia.db.data;

/**
 * 好友邀请、加群申请等通知，存于 notificaion_msgs 表（{@link com.obrenia.db.helper.NotificationDbHelper}）。
 */
public class DbNotification {

	/**
	 * 表中按 ordinal 存储。BEINVITEED(0) 与 BEAPPLYED(3) 是等待本人处理的通知
	 * （NotificationDbHelper.isExistUnreadMessage 按 0 和 3 查询）。
	 */
	public enum NotificationStatus {
		/**
		 * Order matters: per the note above, rows hold the ordinal, so inserting or reordering
		 * constants would remap stored rows and shift the 0 and 3 lookups.
		 */
		BEINVITEED, // 被邀请加好友
		BEREFUSED, // 对方拒绝了我的邀请
		BEAGREED, // 对方同意了我的邀请
		BEAPPLYED, // 有人申请加入我的群
		AGREED, // 我已同意
		REFUSED, // 我已拒绝
		INVITEING // 我发出的邀请或申请，等待对方验证
	}

	/**
	 * Kept as a String, unlike the int userid in DbAttentioner.
	 */
	private String userId;
	/** 好友通知不属于任何群，按 "-1" 存取 */
	private String groupId = "-1";
	private String groupName;
	private String reason;
	/**
	 * Null until setStatus is called.
	 */
	private NotificationStatus status;
	private long time;
	private String nick;
	private int vtruename;
	private String avatarpic;
	private String address;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public NotificationStatus getStatus() {
		return status;
	}

	public void setStatus(NotificationStatus status) {
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getVtruename() {
		return vtruename;
	}

	public void setVtruename(int vtruename) {
		this.vtruename = vtruename;
	}

	public String getAvatarpic() {
		return avatarpic;
	}

	public void setAvatarpic(String avatarpic) {
		this.avatarpic = avatarpic;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
