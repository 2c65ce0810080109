/*
 * Stand-in for the Easemob IM SDK's EMMessage (the chat cloud cannot be had here).
 * Written from the app's callers only.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One chat message: its body, its extra attributes and its delivery state. A new message to send
 * starts in Status.CREATE; EMChatManager.sendMessage moves it through INPROGRESS to SUCCESS or
 * FAIL.
 */
public class EMMessage {

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Type {
		TXT, IMAGE, VOICE, VIDEO, LOCATION, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public Direct direct;
	public Status status = Status.CREATE;
	/** the receiver has read it (set on the sender's copy by ackMessageRead) */
	public boolean isAcked = false;
	/** 0..100 while a file is being sent */
	public int progress = 0;

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private String msgId;
	private long msgTime;
	private MessageBody body;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgId = UUID.randomUUID().toString();
		this.msgTime = System.currentTimeMillis();
	}

	/** a message from the signed-in user */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.to = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** the copy that reaches the receiving side: same id, time, body and attributes */
	EMMessage copyForReceiver(String receiver) {
		EMMessage copy = new EMMessage(type, Direct.RECEIVE);
		copy.chatType = chatType;
		copy.from = from;
		copy.to = chatType == ChatType.GroupChat ? to : receiver;
		copy.msgId = msgId;
		copy.msgTime = msgTime;
		copy.body = body;
		copy.attributes.putAll(attributes);
		copy.status = Status.SUCCESS;
		return copy;
	}

	/**
	 * The conversation the message belongs to: the group for a group message, else the other
	 * user.
	 */
	String getConversationId() {
		if (chatType == ChatType.GroupChat || direct == Direct.SEND)
			return to;
		return from;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/** the user or group the message goes to */
	public void setReceipt(String receipt) {
		this.to = receipt;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, JSONObject value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value == null ? defaultValue : value.toString();
	}

	/**
	 * Null when the message has no such attribute; throws when the attribute is not a JSON object.
	 */
	public JSONObject getJSONObjectAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (value == null || value instanceof JSONObject)
			return (JSONObject) value;
		try {
			return new JSONObject(value.toString());
		} catch (JSONException e) {
			throw new EaseMobException("attribute " + key + " is not a JSON object");
		}
	}
}
