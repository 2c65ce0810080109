/*
 * Provides one lazily created shared instance that forwards every notification operation
 * (existence checks, saves, lookups, updates and deletes of DbNotification records) to the
 * notification helper of LocationDBManager. addSimpleNotification builds a record from a user id
 * and status and saves it only when no record with that pair is already stored. close() closes the
 * database and clears the shared instance, so the next getInstance() call builds a new one. init
 * only stores a context in a static field, apart from the instance.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;

import com.obrenia.db.data.DbNotification;
import com.obrenia.db.data.DbNotification.NotificationStatus;
import com.obrenia.db.helper.LocationDBManager;

import java.util.ArrayList;
import java.util.List;

public class MyNotificationManager {

    /**
     * Set by getInstance and reset to null by close; read outside the lock on the fast path.
     */
    private static MyNotificationManager Instance = null;

    private static Context mContext;

    private MyNotificationManager() {

    }

    public static MyNotificationManager getInstance() {
        // The outer check avoids locking once the instance exists; the inner check keeps two
        // threads that both saw null from each creating an instance.
        if (Instance == null) {
            synchronized (MyNotificationManager.class) {
                if (Instance == null) {
                    Instance = new MyNotificationManager();
                }
            }
        }
        return Instance;
    }

    /**
     * Returns true only when a new record was saved; calling twice with the same user id and
     * status saves once, then finds the first record and returns false.
     */
    public boolean addSimpleNotification(String userid, NotificationStatus status) {
        boolean exist = isExitNotification(userid, status);
        boolean addret = false;
        if (!exist) {
            DbNotification notification = new DbNotification();
            notification.setUserId(userid);
            notification.setStatus(status);
            addNotification(notification);
            addret = true;
        }
        return addret;
    }

    public boolean isExitNotification(String username, NotificationStatus status) {
        return LocationDBManager.getInstance().getNotificationHelper().isExist(username, status);
    }

    public boolean isExitNotification(String username, String targetId, NotificationStatus status) {
        return LocationDBManager.getInstance().getNotificationHelper().isExist(username, targetId, status);
    }

    public void addNotification(DbNotification message) {
        LocationDBManager.getInstance().getNotificationHelper().saveNotification(message);
    }

    public List<DbNotification> getNotification() {
        ArrayList<DbNotification> data = LocationDBManager.getInstance().getNotificationHelper()
                .getNotificationsList();
        return data;
    }

    public void deleteNotification(DbNotification message) {
        // When the helper does not report the record as existing, the call does nothing.
        if (LocationDBManager.getInstance().getNotificationHelper().isExist(message)) {

            LocationDBManager.getInstance().getNotificationHelper()
                    .deleteNotification(null, message);
        }
    }

    public boolean isExitNotification(String username) {
        return LocationDBManager.getInstance().getNotificationHelper()
                .isExist(username);

    }

    public void deleteNotification(String username) {
        LocationDBManager.getInstance().getNotificationHelper()
                .deleteNotificationFromUsername(null, username);
    }

    /**
     * @param userid     删除id的消息
     * @param statusType 删除status的消息
     */

    public void deleteNotification(String userid, NotificationStatus statusType) {
        LocationDBManager.getInstance().getNotificationHelper()
                .deleteNotification(userid, statusType);
    }

    /**
     * @param userid     删除id的消息
     * @param groupid    所属的组id
     * @param statusType 删除status的消息
     */
    public void deleteNotification(String userid, String groupid, NotificationStatus statusType) {
        LocationDBManager.getInstance().getNotificationHelper()
                .deleteNotification(userid, groupid, statusType);
    }

    /**
     * @param userid     获取id的消息
     * @param statusType 获取status的消息
     */

    public DbNotification getNotification(String userid, NotificationStatus statusType) {
        // Does the same lookup as the three-argument overload, with the group id fixed to "-1".
        return LocationDBManager.getInstance().getNotificationHelper()
                .getNotification(userid, "-1", statusType);
    }


    public DbNotification getNotification(String userid, String groupid, NotificationStatus statusType) {
        return LocationDBManager.getInstance().getNotificationHelper()
                .getNotification(userid, groupid, statusType);
    }


    public void deleteAllNotification() {
        LocationDBManager.getInstance().getNotificationHelper().deleteAllNotification();
    }


    public void updataNotification(DbNotification message) {

        // A null message is ignored instead of being passed on to the helper.
        if (message != null) {
            LocationDBManager.getInstance().getNotificationHelper()
                    .updateNotification(message);
        }

    }

    public static void close() {
        // Because Instance is cleared here, a second close() skips closing the database, and a
        // later getInstance() creates a fresh instance.
        if (Instance != null) {
            LocationDBManager.closeDB();
            Instance = null;
        }
    }

    public static void init(Context context) {
        // Kept in a static field separate from Instance, so close() leaves it in place.
        mContext = context;
    }
}
