/*
 * Wraps the chat SDK for the whole app. onInit runs once: it builds the settings model, keeps or
 * drops the last session, and registers one message listener and one group listener. Those
 * listeners route every incoming message back through the static instance. Chat messages raise the
 * unread count and may post a single system notice. Command messages and group join requests
 * become DbNotification rows kept by MyNotificationManager, and each new request bumps the unread
 * count of the NEW_NOTIFICATION friend row. The applicant's name and picture are then fetched from
 * the server and written onto the same row.
 */
package com.obrenia.taoquanzi.easemob;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import applib.model.DefaultHXSDKModel;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.chat.GroupChangeListener;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.data.DbNotification;
import com.obrenia.db.data.DbNotification.NotificationStatus;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.Constant;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.controller.MyNotificationManager;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.MessageUtils;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 环信SDK的初始化、登录状态，以及收到的消息的分发：聊天消息计入未读并按设置通知，
 * CMD消息（好友申请、同意、拒绝、删除）与入群申请交给好友与通知的管理类。
 */
public class TaoPengYouHXSDKHelper {

    /**
     * Every chat notice is posted under this one id, so a new message replaces the previous notice
     * instead of adding another.
     */
    private static final int NOTIFY_ID = 341;

    /**
     * Set by the constructor, not lazily, so getInstance returns null until a helper has been
     * constructed, and the static listeners depend on that.
     */
    private static TaoPengYouHXSDKHelper instance = null;

    private Context appContext;
    private TaoPengYouHXSDKModel model;
    private boolean sdkInited = false;

    /**
     * The instance made last is the one getInstance returns (MyApplication makes it when it
     * loads).
     */
    public TaoPengYouHXSDKHelper() {
        instance = this;
    }

    public static TaoPengYouHXSDKHelper getInstance() {
        return instance;
    }

    /**
     * Starts the chat SDK once: the model, the session kept from the last run (unless the model
     * turns auto login off) and the listeners for the messages and group requests that arrive.
     */
    public synchronized boolean onInit(Context context) {
        // The method is synchronized, so two threads cannot both pass this check and register the
        // listeners twice.
        if (sdkInited) {
            return true;
        }
        appContext = context;
        model = new TaoPengYouHXSDKModel(context);
        // The SDK has to be initialized before logout and the listener calls below use it.
        EMChatManager.getInstance().init(context);
        // With auto login off, the session saved from the last run is dropped, so isLogined reads
        // false until a fresh login.
        if (!model.isAutoLogin()) {
            EMChatManager.getInstance().logout();
        }
        EMChatManager.getInstance().addMessageListener(messageListener);
        EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);
        sdkInited = true;
        return true;
    }

    public boolean getSdkInited() {
        return sdkInited;
    }

    public boolean isLogined() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }

    public DefaultHXSDKModel getModel() {
        return model;
    }

    /**
     * Signs out of the chat service and closes the local databases; they open again on next use.
     */
    public void logout(EMCallBack callback) {
        EMChatManager.getInstance().logout();
        // After this the model's databases are closed; the callback is called synchronously, and
        // only onSuccess is ever called.
        model.closeDB();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * One listener for the process; the messages go to the helper getInstance() returns.
     */
    private static final EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessage(EMMessage message) {
            // Command messages (friend actions) and normal chat messages go different ways, but
            // ChatHelper below sees both kinds.
            if (message.getType() == EMMessage.Type.CMD) {
                getInstance().onCmdMessage(message);
            } else {
                getInstance().onChatMessage(message);
            }
            ChatHelper.getInstance().onNewMessage(message);
        }
    };

    private static final GroupChangeListener groupChangeListener = new GroupChangeListener() {

        @Override
        public void onApplicationReceived(String groupId, String groupName, String applicant, String reason) {
            getInstance().onGroupApplication(groupId, groupName, applicant, reason);
        }
    };

    /**
     * Every chat message raises the unread count; a notice is shown unless notices are off or the
     * sender (or the group) is muted.
     */
    private void onChatMessage(EMMessage message) {
        // The unread count is raised before the mute check, so a message from a muted sender or
        // group still counts as unread even though no notice is shown.
        SharePreferenceUtils.getInstance().saveMessageUnreadCount(true, 1);
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        // Group messages are muted by group id (the message's to field), and single chats by
        // sender id. For example, a group message to group g is silenced when g is in
        // getDisabledGroups().
        List<String> muted = group ? model.getDisabledGroups() : model.getDisabledIds();
        // A null muted list means nothing is muted, but the global notification switch can still
        // suppress the notice.
        if (!model.getSettingMsgNotification()
                || (muted != null && muted.contains(group ? message.getTo() : message.getFrom()))) {
            return;
        }
        Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        // The title is the sender's EXT_NICK attribute, or the sender id when the attribute is
        // missing. The defaults combine both flags: with sound on and vibrate off they give
        // DEFAULT_SOUND | 0, which is just DEFAULT_SOUND.
        Notification.Builder builder = new Notification.Builder(appContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(message.getStringAttribute(Constant.EXT_NICK, message.getFrom()))
                .setContentText(MessageUtils.getMessageDigest(message, appContext))
                .setWhen(message.getMsgTime())
                .setAutoCancel(true)
                .setDefaults((model.getSettingMsgSound() ? Notification.DEFAULT_SOUND : 0)
                        | (model.getSettingMsgVibrate() ? Notification.DEFAULT_VIBRATE : 0));
        // Without a launch intent the notice is still shown, but tapping it opens nothing.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(appContext, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFY_ID, builder.getNotification());
    }

    private void onCmdMessage(EMMessage message) {
        // The action string of the command body selects the branch; an action matching none of the
        // constants is ignored.
        String action = ((CmdMessageBody) message.getBody()).action;
        String from = message.getFrom();
        if (Constant.ACTION_CMD_APPLY_FRIEND.equals(action)) {
            // 好友申请：每人一条，保留最新的理由
            MyNotificationManager.getInstance().deleteNotification(from, NotificationStatus.BEINVITEED);
            DbNotification notification = new DbNotification();
            notification.setUserId(from);
            notification.setStatus(NotificationStatus.BEINVITEED);
            notification.setReason(message.getStringAttribute(Constant.EXT_REASON, ""));
            notification.setTime(message.getMsgTime());
            // The row is saved with the sender id and reason only; the nick, avatar, address and
            // verification are filled in later by fillApplicant.
            addRequest(notification);
        } else if (Constant.ACTION_CMD_ADD_FRIEND.equals(action) || Constant.ACTION_CMD_REJUST_FRIEND.equals(action)) {
            // 对方同意或拒绝了我的申请
            DbNotification notification = MyNotificationManager.getInstance().getNotification(from,
                    NotificationStatus.INVITEING);
            // The update only happens if a pending INVITEING row from me to this sender exists.
            // The add broadcast below is sent either way, so the friend list refreshes even
            // without such a row.
            if (notification != null) {
                notification.setStatus(Constant.ACTION_CMD_ADD_FRIEND.equals(action) ? NotificationStatus.BEAGREED
                        : NotificationStatus.BEREFUSED);
                MyNotificationManager.getInstance().updataNotification(notification);
            }
            if (Constant.ACTION_CMD_ADD_FRIEND.equals(action)) {
                appContext.sendBroadcast(new Intent(Constant.Broad_CMD_ADD_FRIEND).putExtra("hxid", from));
            }
        } else if (Constant.ACTION_CMD_DEL_FRIEND.equals(action)) {
            // The friend is removed locally before the broadcast, so receivers that reload the
            // list no longer see them.
            FriendsManager.getInstance().deleteDatas(from);
            appContext.sendBroadcast(new Intent(Constant.Broad_CMD_DEC_FRIEND).putExtra("hxid", from));
        }
    }

    /**
     * 有人申请加入我的群：每人每群一条，保留最新的理由
     */
    private void onGroupApplication(String groupId, String groupName, String applicant, String reason) {
        // Deleting by applicant and group together keeps one row per person per group; the same
        // person applying to two groups keeps two rows.
        MyNotificationManager.getInstance().deleteNotification(applicant, groupId, NotificationStatus.BEAPPLYED);
        DbNotification notification = new DbNotification();
        notification.setUserId(applicant);
        notification.setGroupId(groupId);
        notification.setGroupName(groupName);
        notification.setStatus(NotificationStatus.BEAPPLYED);
        notification.setReason(reason);
        // Uses the local time of receipt, since the callback carries no message time, unlike
        // friend requests, which use the message's time.
        notification.setTime(System.currentTimeMillis());
        addRequest(notification);
    }

    /**
     * Saves a request to answer under 申请与通知 and counts it as unread there.
     */
    private void addRequest(DbNotification notification) {
        // The row is stored before counting, so the count never points at a request that was not
        // saved.
        MyNotificationManager.getInstance().addNotification(notification);
        // NEW_NOTIFICATION is a friend row that stands for the request list. If it is missing, the
        // request is saved but the unread badge is not raised.
        DbFriend newFriends = FriendsManager.getInstance().getFriend(Constant.NEW_NOTIFICATION);
        if (newFriends != null) {
            newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
            FriendsManager.getInstance().updataData(newFriends);
        }
        // Runs last and asynchronously, so the caller returns before the applicant's details
        // arrive.
        fillApplicant(notification);
    }

    /**
     * The request names only the applicant's hxid; the name, avatar, area and verification shown
     * with it come from the server.
     */
    private void fillApplicant(final DbNotification notification) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The lookup sends the signed-in user's name along with the applicant's hxid as
        // peoplename; it needs a stored user in SharePreferenceUtils.
        map.put("username", SharePreferenceUtils.getInstance().getUserInfo().getUserName());
        map.put("peoplename", notification.getUserId());
        map.put("op", appContext.getString(R.string.inf_get_people_infohxid));
        new TaoPengYouHttpHelper(appContext).post(map, DbFriend.class, new TaoPengYouListener<DbFriend>() {

            @Override
            public void onGetData(int requestId, DbFriend data) {
                // Only status 1 copies the details. Any other status, or an error, leaves the row
                // showing just the hxid.
                if (data.getStatus() == 1) {
                    notification.setNick(data.getNick());
                    notification.setAvatarpic(data.getAvatarpic());
                    notification.setAddress(data.getAddress());
                    notification.setVtruename(data.getVtruename());
                    MyNotificationManager.getInstance().updataNotification(notification);
                }
            }

            @Override
            public void onError(int requestId, int ajaxStatusCode, String error) {
            }
        });
    }
}
