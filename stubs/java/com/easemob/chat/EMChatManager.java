/*
 * Stand-in for the Easemob IM SDK's EMChatManager (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An in-process chat service for the accounts used on this device. Each account has its own
 * conversations. A message sent is stored in the sender's conversation and handed to its
 * receivers (the user, or the group's members): at once to the signed-in user, through the
 * message listeners; to anyone else when that account next signs in here (group requests too, see
 * EMGroupManager). Sign-in and sending
 * run on the service's own thread and answer through EMCallBack there.
 */
public class EMChatManager {

	public static final int ERROR_NOT_LOGGED_IN = 1;
	public static final int ERROR_INVALID_USER = 2;
	public static final int ERROR_NO_RECEIVER = 3;
	public static final int ERROR_FILE_NOT_FOUND = 4;
	public static final int ERROR_NOT_IN_GROUP = 5;

	private static final String PREFS = "easemob_chat";
	private static final String KEY_USER = "user";

	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	/** messages for accounts that are not signed in, handed over at their next sign-in */
	private final Map<String, List<EMMessage>> pending = new HashMap<String, List<EMMessage>>();
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
	private final ExecutorService service = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "chat-service");
			t.setDaemon(true);
			return t;
		}
	});

	private volatile String currentUser;
	private EMChatOptions chatOptions = new EMChatOptions();
	private SharedPreferences session;

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Keeps the session in the app's preferences, so that a signed-in user stays signed in when
	 * the app starts again.
	 */
	public synchronized void init(Context context) {
		session = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		currentUser = session.getString(KEY_USER, null);
	}

	/** a listener added twice is called once */
	public void addMessageListener(EMMessageListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/** a new account; its name must not be empty */
	public void createAccountOnServer(String user, String pwd) throws EaseMobException {
		// Only the two emptiness checks run and nothing is registered, so any name can later sign
		// in; the SDK instead creates the account on its server.
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd))
			throw new EaseMobException(ERROR_INVALID_USER, "user name and password are required");
	}

	/**
	 * Signs in any non-empty user name, then hands over the messages that arrived for it in the
	 * meantime.
	 */
	public void login(final String user, final String pwd, final EMCallBack callback) {
		service.execute(new Runnable() {
			@Override
			public void run() {
				// The password is never checked against anything: any non-empty pair signs in, and
				// no account needs to have been created first, unlike the SDK, which authenticates
				// with its server.
				if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
					callback.onError(ERROR_INVALID_USER, "user name and password are required");
					return;
				}
				List<EMMessage> arrived;
				synchronized (EMChatManager.this) {
					currentUser = user;
					if (session != null)
						session.edit().putString(KEY_USER, user).commit();
					arrived = pending.remove(user);
				}
				callback.onSuccess();
				if (arrived != null) {
					for (EMMessage message : arrived)
						receive(message);
				}
				EMGroupManager.getInstance().signedIn(user);
			}
		});
	}

	public synchronized void logout() {
		currentUser = null;
		if (session != null)
			session.edit().remove(KEY_USER).commit();
	}

	public boolean isConnected() {
		return currentUser != null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** the nick shown to others is the app's own; the service only needs a signed-in user */
	public boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	/** the conversations are held in memory: all of them are loaded already */
	public void loadAllConversations() {
	}

	/** the signed-in user's conversations, by user name or group id */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return store(currentUser);
	}

	/** never null: an empty conversation is made for a new user name or group id */
	public synchronized EMConversation getConversation(String id) {
		Hashtable<String, EMConversation> store = store(currentUser);
		EMConversation conversation = store.get(id);
		if (conversation == null) {
			conversation = new EMConversation(id, EMGroupManager.getInstance().getGroup(id) != null);
			store.put(id, conversation);
		}
		return conversation;
	}

	/** empties the conversation; false when there is none */
	public synchronized boolean clearConversation(String id) {
		EMConversation conversation = store(currentUser).get(id);
		if (conversation == null)
			return false;
		conversation.clear();
		return true;
	}

	public synchronized boolean deleteConversation(String id) {
		return store(currentUser).remove(id) != null;
	}

	/**
	 * Sends in the background: the message goes to INPROGRESS at once, then to SUCCESS (stored in
	 * its conversation, handed to its receivers) or FAIL. The callback may be null.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		message.status = EMMessage.Status.INPROGRESS;
		message.progress = 0;
		service.execute(new Runnable() {
			@Override
			public void run() {
				send(message, callback);
			}
		});
	}

	private void send(EMMessage message, EMCallBack callback) {
		int error = 0;
		String sender = currentUser;
		List<String> receivers = new ArrayList<String>();
		if (sender == null) {
			error = ERROR_NOT_LOGGED_IN;
		} else if (TextUtils.isEmpty(message.getTo())) {
			error = ERROR_NO_RECEIVER;
		} else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroup group = EMGroupManager.getInstance().getGroup(message.getTo());
			if (group == null || !group.getMembers().contains(sender)) {
				error = ERROR_NOT_IN_GROUP;
			} else {
				for (String member : group.getMembers()) {
					if (!member.equals(sender) && !group.isBlockedBy(member))
						receivers.add(member);
				}
			}
		} else if (!EMContactManager.getInstance().isBlocked(message.getTo(), sender)) {
			receivers.add(message.getTo());
		}
		MessageBody body = message.getBody();
		if (error == 0 && body instanceof FileMessageBody && !((FileMessageBody) body).upload())
			error = ERROR_FILE_NOT_FOUND;
		if (error != 0) {
			message.status = EMMessage.Status.FAIL;
			if (callback != null)
				callback.onError(error, "message not sent");
			return;
		}

		if (message.getType() != EMMessage.Type.CMD)
			getConversation(message.getConversationId()).addMessage(message);
		if (body instanceof FileMessageBody) {
			message.progress = 100;
			if (callback != null)
				callback.onProgress(100, null);
		}
		for (String receiver : receivers)
			deliver(receiver, message.copyForReceiver(receiver));
		message.status = EMMessage.Status.SUCCESS;
		if (callback != null)
			callback.onSuccess();
	}

	private void deliver(String receiver, EMMessage message) {
		synchronized (this) {
			if (!receiver.equals(currentUser)) {
				List<EMMessage> list = pending.get(receiver);
				if (list == null) {
					list = new ArrayList<EMMessage>();
					pending.put(receiver, list);
				}
				list.add(message);
				return;
			}
		}
		receive(message);
	}

	/** a message has reached the signed-in user */
	private void receive(EMMessage message) {
		if (message.getType() != EMMessage.Type.CMD)
			getConversation(message.getConversationId()).addMessage(message);
		for (EMMessageListener listener : listeners) {
			try {
				listener.onMessage(message);
			} catch (RuntimeException e) {
				// a failing listener must not stop the service
				Log.e("EMChatManager", "message listener failed", e);
			}
		}
	}

	/** stores a message made on this device (a received one counts as arrived) */
	public void saveMessage(EMMessage message) {
		if (message.direct == EMMessage.Direct.RECEIVE && message.status == EMMessage.Status.CREATE)
			message.status = EMMessage.Status.SUCCESS;
		getConversation(message.getConversationId()).addMessage(message);
	}

	/** tells the sender that the signed-in user has read its message */
	public synchronized void ackMessageRead(String from, String msgId) {
		// No read receipt travels: the sender's stored copy is looked up directly, in the sender's
		// store under the conversation named after the signed-in user, and marked acked there in
		// memory.
		Hashtable<String, EMConversation> store = conversations.get(from);
		EMConversation conversation = store == null ? null : store.get(currentUser);
		EMMessage message = conversation == null ? null : conversation.findMessage(msgId);
		if (message != null)
			message.isAcked = true;
	}

	/** the signed-in user accepts the user's friend request: each is then the other's contact */
	public void acceptInvitation(String user) throws EaseMobException {
		EMContactManager.getInstance().befriend(user);
	}

	public void refuseInvitation(String user) throws EaseMobException {
		// Only the sign-in check runs: no answer reaches the user who asked, unlike the SDK, which
		// sends the refusal through its server.
		if (currentUser == null)
			throw new EaseMobException(ERROR_NOT_LOGGED_IN, "not logged in");
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions options) {
		chatOptions = options;
	}

	private Hashtable<String, EMConversation> store(String user) {
		String key = user == null ? "" : user;
		Hashtable<String, EMConversation> store = conversations.get(key);
		if (store == null) {
			store = new Hashtable<String, EMConversation>();
			conversations.put(key, store);
		}
		return store;
	}
}
