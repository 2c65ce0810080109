/*
 * Wraps the Easemob chat SDK's chat, contact and group managers behind one app-wide singleton, so
 * screens call plain methods instead of handling SDK exceptions. Each send method builds an
 * EMMessage with a body type and a private or group chat type, then passes it to setMessage.
 * setMessage sets the receiver, adds the sender's nickname and avatar, stores the message in the
 * local conversation and sends it only when a callback is given. Account, contact and group calls
 * catch EaseMobException and return RET_OK or RET_FAIL (register returns the SDK error code
 * instead), so callers must check the int result. setMessage reads the application set through
 * setApplication, so that call has to happen before any message is sent.
 */
package com.obrenia.taoquanzi;

import android.app.Activity;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.data.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatHelper {

	/**
	 * Created on first use by getInstance and shared for the whole process.
	 */
	private static ChatHelper instance = null;
	private MyApplication application; 
	private boolean SDKinited = false;
	/**
	 * Filled by addContactChangedListener and emptied by removeContactChangedListener; a null
	 * listener is never stored.
	 */
	private ArrayList<EMContactListener> lContactChanged = new ArrayList<EMContactListener>();
	private Activity mainActivity = null;
	private GroupChangeListener lDefaultGroupChange = null;
	private HashMap<String, GroupChangeListener> lGroupChanges = null;
	
	public static final String ATTR_MSG_TYPE = "MSG_TYPE";
	public static final String MSG_TYPE_NORMAL_MSG = "MSG_ATTR_MSG";
	public static final String MSG_TYPE_SYSTEM_MSG = "MSG_ATTR_SYSTEM_MSG";
	
	
	/**
	 * Result codes returned by the contact and group wrappers below; register reports failures
	 * with the SDK's own error code instead.
	 */
	public static final int RET_OK = 0;
	public static final int RET_FAIL = -1;
	
	/**
	 * Largest number of older messages fetched by one call to loadMessages or
	 * loadMessagesForGroup.
	 */
	public static final int PAGE_SIZE = 20;
	
	/**
	 * Only one listener is held; each setNewNotifyListener call replaces it, and while it is null,
	 * onNewMessage passes arriving messages to nobody.
	 */
	private NotificationListener newNotifyListener;
	
	/**
	 * Callback that onNewMessage uses to hand each arriving message to the app.
	 */
	public interface NotificationListener {
		void notification(EMMessage msg);
	}

	private ChatHelper() {
	};

	/**
	 * The outer null check skips the lock once the instance exists; the inner check stops two
	 * threads that both saw null from each creating an instance.
	 */
	public static ChatHelper getInstance() {
		if (instance == null) {
			synchronized (ChatHelper.class) {
				if (instance == null) {
					instance = new ChatHelper();
				}
			}
		}

		return instance;
	}


	/**
	 * Creates the account on the chat server and returns RET_OK on success, otherwise the error
	 * code carried by the EaseMobException.
	 */
	public int register(String userId, String pwd) {
		int retcode = RET_OK;
		try {
			EMChatManager.getInstance().createAccountOnServer(userId, pwd);
		} catch (EaseMobException e) {
			e.printStackTrace();
			retcode = e.getErrorCode();
		}

		return retcode;
	}

	/**
	 * Logs in through the SDK and forwards every outcome to callback, which may be null. On
	 * success it first loads local groups and conversations and fetches groups from the server, so
	 * the caller's onSuccess already sees them. A failure while fetching server groups is only
	 * printed, and success is still reported.
	 */
	public void login(final String uid, final String pwd, final EMCallBack callback) {
		EMChatManager.getInstance().login(uid, pwd,
				new EMCallBack() {// 回调
					@Override
					public void onError(int code, String message) {
						if(callback != null)
							callback.onError(code, message);
					}

					@Override
					public void onProgress(int progress, String status) {
						if(callback != null)
							callback.onProgress(progress, status);
					}

					@Override
					public void onSuccess() {
						// 登陆成功，加载本地群组和会话并从服务器获取群组
						EMGroupManager.getInstance().loadAllGroups();
						EMChatManager.getInstance().loadAllConversations();
						// Runs inside the SDK's success callback, so this server call blocks that
						// callback until it returns or throws.
						try {
							EMGroupManager.getInstance().getGroupsFromServer();
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						if(callback != null)
							callback.onSuccess();
					}
				});
	}

	public boolean setNickName(String nickname) {
		return EMChatManager.getInstance().updateCurrentUserNick(nickname);
	}

	/**
	 * Returns the conversations worth listing, newest first. The SDK's table is copied into a
	 * HashMap, so the loop walks a snapshot. A group conversation is kept when it has messages.
	 * Any other conversation, including an empty group one that falls into the else branch, is
	 * kept only if FriendsManager knows the user and there is at least one message. So every
	 * returned conversation has a last message, which the sort needs.
	 */
	public synchronized List<EMConversation> getAllConversationsBytime() {

		Hashtable<String, EMConversation> hashtable = EMChatManager.getInstance().getAllConversations();
		HashMap<String, EMConversation> map = new HashMap<String, EMConversation>();
		map.putAll(hashtable);

		List<EMConversation> conversationList = new ArrayList<EMConversation>();

		for (EMConversation conversation : map.values()) {
			if (conversation.isGroup() && conversation.getAllMessages().size() != 0) {
				conversationList.add(conversation);
			} else {
				// 排除掉不是好友的会话记录
				DbFriend dbFriend = FriendsManager.getInstance().getData(conversation.getUserName());
				if (dbFriend != null && conversation.getAllMessages().size() != 0) {
					conversationList.add(conversation);
				}
			}
		}
		sortConversationByLastChatTime(conversationList);
		return conversationList;

	}
	
	/**
	 * Sorts in place by the time of each conversation's last message, latest first. Example: times
	 * 200 and 100, with con1 at 100 and con2 at 200, give 1, so con1 goes after con2 and the 200
	 * conversation comes first. Comparing times instead of subtracting them avoids turning a long
	 * difference into an int. Each conversation must have a last message.
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}

		});
	}

	public EMConversation getConversation(String receipt) {
		return EMChatManager.getInstance().getConversation(receipt);
	}

	/**
	 * Shared last step of every send except sendCMD. The conversation is fetched or created for
	 * receipt, and the sender's nickname and avatar come from the application's user, with "" for
	 * null values. The message is added to the conversation before sending, so it shows locally
	 * whatever the send outcome. With a null callback it is only stored and never sent.
	 */
	public void setMessage(String receipt, EMMessage message, EMCallBack callback) {
		// 获取建立会话
		EMConversation conversation = EMChatManager.getInstance().getConversation(receipt);
		message.setReceipt(receipt);

		User user_2 = application.getUser_2();
		if (null != user_2) {
			message.setAttribute("nickname", user_2.getNick() == null ? "" : user_2.getNick());
			message.setAttribute("avatarpic", user_2.getAvatar() == null ? "" : user_2.getAvatar());
		}
		
		// 将新的消息加入到会话中
		conversation.addMessage(message);

		if(callback != null) EMChatManager.getInstance().sendMessage(message, callback);
	}

	/**
	 * Private chat; sendTextForGroup builds the same message with the GroupChat type and the group
	 * id as receiver.
	 */
	public void sendText(String receipt, String content, EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.TXT);
		message.setChatType(EMMessage.ChatType.Chat);
		TextMessageBody body = new TextMessageBody(content);
		message.addBody(body);

		setMessage(receipt, message, callback);
	}
	
	/**
	 * Same as the plain text send, plus the share JSON attached under the "shareFromTPY"
	 * attribute.
	 */
	public void sendText(String receipt, String content, JSONObject share, EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.TXT);
		message.setChatType(EMMessage.ChatType.Chat);
		TextMessageBody body = new TextMessageBody(content);
		message.addBody(body);

		message.setAttribute("shareFromTPY", share);
		
		setMessage(receipt, message, callback);
	}

	public void sendTextForGroup(String groupId, String content, EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.TXT);
		message.setChatType(EMMessage.ChatType.GroupChat);
		TextMessageBody body = new TextMessageBody(content);
		message.addBody(body);

		setMessage(groupId, message, callback);
	}
	
	public void sendTextForGroup(String groupId, String content, JSONObject share, EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.TXT);
		message.setChatType(EMMessage.ChatType.GroupChat);
		TextMessageBody body = new TextMessageBody(content);
		message.addBody(body);

		message.setAttribute("shareFromTPY", share);
		
		setMessage(groupId, message, callback);
	}

	/**
	 * Each media sender below follows one pattern: create a typed message, set the chat type, add
	 * the body built from the arguments, and pass it to setMessage.
	 */
	public void sendImage(String receipt, File f, EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.IMAGE);
		message.setChatType(EMMessage.ChatType.Chat);

		ImageMessageBody body = new ImageMessageBody(f);
		message.addBody(body);

		setMessage(receipt, message, callback);
	}
	
	public void sendImageForGroup(String groupId, File f, EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.IMAGE);
		message.setChatType(EMMessage.ChatType.GroupChat);

		ImageMessageBody body = new ImageMessageBody(f);
		message.addBody(body);

		setMessage(groupId, message, callback);
	}

	public void sendVoice(String receipt, File f, int len, EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.VOICE);
		message.setChatType(EMMessage.ChatType.Chat);

		VoiceMessageBody body = new VoiceMessageBody(f, len);
		message.addBody(body);

		setMessage(receipt, message, callback);
	}
	
	/**
	 * The video body gets the duration len and the file size in bytes from f.length(); thumbPath
	 * is passed to the SDK unchanged.
	 */
	public void sendVideo(String receipt, File f, String thumbPath, int len, EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.VIDEO);
		message.setChatType(EMMessage.ChatType.Chat);

		VideoMessageBody body = new VideoMessageBody(f, thumbPath, len, f.length());
		message.addBody(body);

		setMessage(receipt, message, callback);
	}
	
	public void sendVideoFromGroup(String groupId, File f, String thumbPath, int len, EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.VIDEO);
		message.setChatType(EMMessage.ChatType.GroupChat);

		VideoMessageBody body = new VideoMessageBody(f, thumbPath, len, f.length());
		message.addBody(body);

		setMessage(groupId, message, callback);
	}
	
	public void sendVoiceForGroup(String groupId, File f, int len, EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.VOICE);
		message.setChatType(EMMessage.ChatType.GroupChat);

		VoiceMessageBody body = new VoiceMessageBody(f, len);
		message.addBody(body);

		setMessage(groupId, message, callback);
	}

	public void sendLocation(String receipt, String locationAddress, double latitude, double longitude,
			EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.LOCATION);
		message.setChatType(EMMessage.ChatType.Chat);

		LocationMessageBody locBody = new LocationMessageBody(locationAddress, latitude, longitude);
		message.addBody(locBody);

		setMessage(receipt, message, callback);
	}
	public void sendLocationForGroup(String groupId, String locationAddress, double latitude, double longitude,
			EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.LOCATION);
		message.setChatType(EMMessage.ChatType.GroupChat);

		LocationMessageBody locBody = new LocationMessageBody(locationAddress, latitude, longitude);
		message.addBody(locBody);

		setMessage(groupId, message, callback);
	}

	public void sendFile(String receipt, File f, EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.FILE);
		message.setChatType(EMMessage.ChatType.Chat);

		NormalFileMessageBody body = new NormalFileMessageBody(f);
		message.addBody(body);

		setMessage(receipt, message, callback);
	}
	
	public void sendFileForGroup(String groupId, File f, EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.FILE);
		message.setChatType(EMMessage.ChatType.GroupChat);

		NormalFileMessageBody body = new NormalFileMessageBody(f);
		message.addBody(body);

		setMessage(groupId, message, callback);
	}

	/**
	 * userId may also be a group id, since the SDK keys conversations by either one.
	 */
	public int getUnreadMessageCount(String userId) {

		// 获取此会话，userId//若是群聊，则此处为群id
		EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
		return conversation.getUnreadMsgCount();
	}

	// 设置为已读
	public void resetUnreadMessageCount(String userId) {

		EMConversation conversation = EMChatManager.getInstance().getConversation(userId);

		conversation.resetUnsetMsgCount();
	}

	public void clearConversation(String userId) {

		EMChatManager.getInstance().clearConversation(userId);
	}

	public void deleteConversation(String userId) {
		EMChatManager.getInstance().deleteConversation(userId);
	}

	public void deleteMessage(String userId, String msgId) {
		EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
		conversation.removeMessage(msgId);
	}

	/**
	 * Returns the messages the conversation currently holds; older pages come through loadMessages
	 * or loadMessagesForGroup.
	 */
	public List<EMMessage> getLatestMessages(String userId) {

		EMConversation conversation = EMChatManager.getInstance().getConversation(userId);

		List<EMMessage> messages = conversation.getAllMessages();

		return messages;

	}

	/**
	 * Fetches up to PAGE_SIZE messages from the local database for this conversation, starting
	 * from the message msgId; the group version uses the SDK's group variant of the same load.
	 */
	public List<EMMessage> loadMessages(String userId, String msgId) {

		List<EMMessage> messages = EMChatManager.getInstance().getConversation(userId)
				.loadMoreMsgFromDB(msgId, PAGE_SIZE);

		return messages;
	}
	
	public List<EMMessage> loadMessagesForGroup(String groupId, String msgId) {

		List<EMMessage> messages = EMChatManager.getInstance().getConversation(groupId)
				.loadMoreGroupMsgFromDB(msgId, PAGE_SIZE);

		return messages;
	}

	/**
	 * Returns null when the SDK throws, so callers must check for null as well as for an empty
	 * list.
	 */
	public List<String> getFriends() {
		List<String> friends = null;
		try {
			friends = EMContactManager.getInstance().getContactUserNames();
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		return friends;
	}

	public int addFriend(String userName, String reason) {
		int ret = RET_OK;
		try {
			EMContactManager.getInstance().addContact(userName, reason);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	/**
	 * Like acceptFriend, reports failure as RET_FAIL without printing the exception.
	 */
	public int deleteFriend(String userName) {
		int ret = RET_OK;
		try {
			EMContactManager.getInstance().deleteContact(userName);
		} catch (EaseMobException e) {
			ret = RET_FAIL;
		}
		return ret;
	}

	public int acceptFriend(String userName) {
		int ret = RET_OK;
		try {
			EMChatManager.getInstance().acceptInvitation(userName);
		} catch (EaseMobException e) {
			ret = RET_FAIL;
		}
		return ret;
	}

	public int refuseFriend(String userName) {
		int ret = RET_OK;
		try {
			EMChatManager.getInstance().refuseInvitation(userName);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	/**
	 * Duplicates are kept, because the list does not check for an existing entry.
	 */
	public void addContactChangedListener(EMContactListener l) {
		if (l != null)
			lContactChanged.add(l);
	}

	/**
	 * Removes one matching entry, so a listener added twice must be removed twice.
	 */
	public void removeContactChangedListener(EMContactListener l) {
		if (l != null)
			lContactChanged.remove(l);
	}

	public List<String> getBlackList() {

		return EMContactManager.getInstance().getBlackListUsernames();

	}

	/**
	 * Failures are only printed; the caller gets no result to tell success from failure.
	 */
	public void addToBlackList(String userId, boolean isBlackSendMsg) {
		try {
			EMContactManager.getInstance().addUserToBlackList(userId, isBlackSendMsg);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	public void removeFromBlackList(String userId) {

		try {
			EMContactManager.getInstance().deleteUserFromBlackList(userId);
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns only RET_OK or RET_FAIL; the id of the new group is not passed back, and the fixed
	 * 500 is handed to the SDK for every group created here.
	 */
	public int createPublicGruoup(String groupName, String desc, String[] members, boolean needApprovalRequired) {
		int ret = RET_OK;
		try {
			EMGroupManager.getInstance().createPublicGroup(groupName, desc, members, needApprovalRequired, 500);

		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	/**
	 * Same result handling as createPublicGruoup; canInvite goes straight to the SDK's private
	 * group call.
	 */
	public int createPrivateGruoup(String groupName, String desc, String[] members, boolean canInvite) {
		int ret = RET_OK;
		try {

			EMGroupManager.getInstance().createPrivateGroup(groupName, desc, members, canInvite, 500);

		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	public int addUsertoGroup(String hxid, String[] newmembers) {
		int ret = RET_OK;
		try {
			EMGroupManager.getInstance().addUsersToGroup(hxid, newmembers);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	public int removeUserFromGroup(String hxid, String userName) {
		int ret = RET_OK;
		try {
			EMGroupManager.getInstance().removeUserFromGroup(hxid, userName);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	public int exitFromGroup(String hxid) {
		int ret = RET_OK;
		try {
			EMGroupManager.getInstance().exitFromGroup(hxid);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	public int exitAndDeleteFromGroup(String hxgid) {
		int ret = RET_OK;
		try {
			EMGroupManager.getInstance().exitAndDeleteGroup(hxgid);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	public int changeGroupName(String hxid, String newGroupName) {
		int ret = RET_OK;
		try {
			EMGroupManager.getInstance().changeGroupName(hxid, newGroupName);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	public int joinPublicGroup(String hxid) {
		int ret = RET_OK;
		try {
			EMGroupManager.getInstance().joinGroup(hxid);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	public int acceptGroupInvitation(String hxid) {
		int ret = RET_OK;
		try {
			EMGroupManager.getInstance().acceptInvitation(hxid);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	public int agreeUsernamejoinGroup(String userName, String hxid) {
		int ret = RET_OK;
		try {
			EMGroupManager.getInstance().acceptApplication(userName, hxid);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	public int refuseUsernameJoinGroup(String userName, String hxid, String reason) {
		int ret = RET_OK;
		try {
			EMGroupManager.getInstance().declineApplication(userName, hxid, reason);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	public int inviteUserjoinGroup(String hxid, String[] userName, String inviteMessage) {
		int ret = RET_OK;
		try {
			EMGroupManager.getInstance().inviteUser(hxid, userName, inviteMessage);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}
	
	public int applyJoinPublicGroup(String groupId, String reason) {
		int ret = RET_OK;
		try {
			EMGroupManager.getInstance().applyJoinToGroup(groupId, reason);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	public int blockGroupMessage(String hxid) {
		int ret = RET_OK;
		try {
			EMGroupManager.getInstance().blockGroupMessage(hxid);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	public int unblockGroupMessage(String hxid) {
		int ret = RET_OK;
		try {
			EMGroupManager.getInstance().unblockGroupMessage(hxid);
		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	/**
	 * Fetches the group from the server and then writes it to the local store; if the fetch
	 * throws, the local copy is left as it was.
	 */
	public int getGroupFromServerAndUpdatLocalGroup(String hxid) {
		int ret = RET_OK;
		try {
			EMGroup group = EMGroupManager.getInstance().getGroupFromServer(hxid);

			EMGroupManager.getInstance().createOrUpdateLocalGroup(group);

		} catch (EaseMobException e) {
			e.printStackTrace();
			ret = RET_FAIL;
		}
		return ret;
	}

	/**
	 * Passing null turns delivery off, because onNewMessage checks for null.
	 */
	public void setNewNotifyListener(NotificationListener newNotifyListener) {
		this.newNotifyListener = newNotifyListener;
	}

	/**
	 * Hands a message that has just arrived (TaoPengYouHXSDKHelper calls it) to the listener set
	 * through setNewNotifyListener, if there is one.
	 */
	public void onNewMessage(EMMessage msg) {
		if (newNotifyListener != null)
			newNotifyListener.notification(msg);
	}

	/**
	 * Sends a command message built from action and attrs, each entry set as a string attribute; a
	 * null map adds none. It does not use setMessage, so no nickname or avatar is attached and the
	 * message is not added to a local conversation. The send happens whether or not callback is
	 * null.
	 */
	public void sendCMD(String receipt, HashMap<String, String> attrs, String action, EMCallBack callback) {
		EMMessage message = EMMessage.createSendMessage(Type.CMD);
		message.setChatType(EMMessage.ChatType.Chat);

		CmdMessageBody body = new CmdMessageBody(action);
		message.addBody(body);
		
		message.setReceipt(receipt);
		
		if(null != attrs) {
			Iterator<Map.Entry<String, String>> it = attrs.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				message.setAttribute(entry.getKey(), entry.getValue());
			}
		}
		

		EMChatManager.getInstance().sendMessage(message, callback);
	}
	
	/**
	 * Must run before any send that goes through setMessage, which reads the current user from
	 * this application.
	 */
	public void setApplication(MyApplication application) {
		this.application = application;
	}

}
