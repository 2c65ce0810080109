/*
 * Keeps an in-memory map of friends keyed by hxid and keeps it in step with the friends table
 * reached through LocationDBManager as friends are saved, updated and deleted. The singleton
 * constructor loads the map from the database. close() drops both the map and the instance and
 * closes the database, so the next getInstance() builds a new instance and reloads. Rows of type 1
 * are written to the database but kept out of the map, and getFriend only caches type 0 rows read
 * back from the database. Saving a friend also clears its pending invitation notifications, and
 * deleting one also removes its conversation, attention, phone-book and notification records.
 */
package com.obrenia.taoquanzi.controller;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.util.AQUtility;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.data.DbNotification;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.data.Updata;
import com.obrenia.taoquanzi.utils.CharacterParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendsManager {

    private static Context mContext = null;
    private static FriendsManager Instance = null;
    /**
     * Keyed by hxid. It is filled by the constructor and by getFriendsAuto, and close() sets it to
     * null; every instance method reads it directly.
     */
    public static Map<String, DbFriend> friendsCache = null;
	private CharacterParser characterParser;

    private FriendsManager() {
    	
    	characterParser = CharacterParser.getInstance();
    	
    	friendsCache = new HashMap<String, DbFriend>();
        // getFriendsList fills the passed map in place from the friends table.
        LocationDBManager.getInstance().getFriendsDbHelper().getFriendsList(friendsCache);
    }

    public static FriendsManager getInstance() {
        if (Instance == null) {
            synchronized (FriendsManager.class) {
                if (Instance == null) {
                    Instance = new FriendsManager();
                }
            }
        }
        return Instance;
    }

    /**
     * For each friend the stored row is replaced by delete-then-save, then its BEINVITEED and
     * INVITEING notifications are cleared and its cache entry is replaced. A null or empty list
     * does nothing.
     */
    public void saveDatasReloadCache(List<DbFriend> datas){
        if(datas != null && datas.size() > 0){
        	for (DbFriend data : datas) {
				if(LocationDBManager.getInstance().getFriendsDbHelper().isExistData(null, data.getHxid())){
					LocationDBManager.getInstance().getFriendsDbHelper().deleteData(data.getHxid());
	            }
	            LocationDBManager.getInstance().getFriendsDbHelper().saveData(null,data);
	            
                // Type 1 stops here, so its row is saved and dropped from the cache, but
                // notifications are not touched.
                if(data.getType()==1){	        	
                	friendsCache.remove(data.getHxid());
                	continue;
                }
                if(MyNotificationManager.getInstance().isExitNotification(data.getHxid(),DbNotification.NotificationStatus.BEINVITEED)){
	        		MyNotificationManager.getInstance().deleteNotification(data.getHxid(),DbNotification.NotificationStatus.BEINVITEED);
	            }
	        	if(MyNotificationManager.getInstance().isExitNotification(data.getHxid(),DbNotification.NotificationStatus.INVITEING)){
	        		MyNotificationManager.getInstance().deleteNotification(data.getHxid(),DbNotification.NotificationStatus.INVITEING);
	            }
	            
	            if(friendsCache.containsKey(data.getHxid())){
	                friendsCache.remove(data.getHxid());
	            }
	            friendsCache.put(data.getHxid(), data);
			}
        }
    }


    /**
     * Single-friend form of the loop above, with the same steps in the same order. data must not
     * be null, because getHxid is called on it without a check.
     */
    public void saveDatasReloadCache(DbFriend data) {
        if (LocationDBManager.getInstance().getFriendsDbHelper().isExistData(null, data.getHxid())) {
            LocationDBManager.getInstance().getFriendsDbHelper().deleteData(data.getHxid());
        }

        LocationDBManager.getInstance().getFriendsDbHelper().saveData(null,data);
        
        if(data.getType()==1){	        	
        	friendsCache.remove(data.getHxid());
        	return;
        }
        
        if(MyNotificationManager.getInstance().isExitNotification(data.getHxid(),DbNotification.NotificationStatus.BEINVITEED)){
    		MyNotificationManager.getInstance().deleteNotification(data.getHxid(),DbNotification.NotificationStatus.BEINVITEED);
        }
    	if(MyNotificationManager.getInstance().isExitNotification(data.getHxid(),DbNotification.NotificationStatus.INVITEING)){
    		MyNotificationManager.getInstance().deleteNotification(data.getHxid(),DbNotification.NotificationStatus.INVITEING);
        }
        
        if(friendsCache.containsKey(data.getHxid())){
            friendsCache.remove(data.getHxid());
        }
        friendsCache.put(data.getHxid(), data);
    }


    /**
     * Reloads only when the map is null (after close) or empty, so an empty friends table is
     * queried again on every call. The live map is returned, so callers that change it change the
     * cache.
     */
    public Map<String,DbFriend> getFriendsAuto(){
        if(friendsCache == null || friendsCache.isEmpty()){
            friendsCache = new HashMap<String,DbFriend>();
            LocationDBManager.getInstance().getFriendsDbHelper().getFriendsList(friendsCache);
        }
        return friendsCache;
    }


    /**
     * Only the database table is cleared; friendsCache keeps its entries.
     */
    public void clearFriends() {
       LocationDBManager.getInstance().getFriendsDbHelper().clear();
    }
    
    /**
     * Locks on this instance, but the single-id overload does not, so the lock only keeps batch
     * calls from running at the same time as each other.
     */
    synchronized public void deleteDatas(List<String> hxIds) {
        for (String hxId : hxIds) {
            deleteDatas(hxId);
        }
    }
    
    /**
     * The conversation and the friends row are always removed. Attention, phone-book and
     * notification records are removed only when hxId was in the cache, so a friend known only to
     * the database keeps them.
     */
    public void deleteDatas(String hxId) {
    	ChatHelper.getInstance().deleteConversation(hxId);
        if(LocationDBManager.getInstance().getFriendsDbHelper().isExistData(null, hxId)){
			LocationDBManager.getInstance().getFriendsDbHelper().deleteData(hxId);
        }
        
        if (friendsCache.containsKey(hxId)) {
        	friendsCache.remove(hxId);
        	//删除关注人
            if(LocationDBManager.getInstance().getAttentionerDbHelper().isExist(hxId)){
            	LocationDBManager.getInstance().getAttentionerDbHelper().deleteAttentioner(hxId);
            }
            //删除 电话本
            if(LocationDBManager.getInstance().getPhoneDbHelper().isExist(null,hxId)){
            	LocationDBManager.getInstance().getPhoneDbHelper().deletePeople(hxId);
            }
            //删除通知
            if(MyNotificationManager.getInstance().isExitNotification(hxId)){
            	MyNotificationManager.getInstance().deleteNotification(hxId);
            }
        }
    }

    /**
     * Upsert: the row is updated if it exists and inserted otherwise. The cache entry is always
     * dropped and is put back only when type is not 1, so a friend that changes to type 1 leaves
     * the cache. A null argument does nothing.
     */
    public void updataData(DbFriend data) {
        if (data != null) {
        	if (LocationDBManager.getInstance().getFriendsDbHelper().isExistData(null,data.getHxid())) {
        		LocationDBManager.getInstance().getFriendsDbHelper().updateData(data);
            }else{
            	LocationDBManager.getInstance().getFriendsDbHelper().saveData(null,data);
            }
        	
            if(friendsCache.containsKey(data.getHxid())){
                friendsCache.remove(data.getHxid());
            }
            if (data.getType() != 1) {
            	friendsCache.put(data.getHxid(), data);
			}
        }
    }

    /**
     * Only friends already in the cache are checked; other ids are ignored. If any tracked field
     * differs from the server copy, the new values are copied in, the header letter is rebuilt,
     * and the friend is written to both cache and database. Returns true if at least one friend
     * changed.
     */
    public boolean updataFriend(List<Updata> datas){
    	boolean flag = false;
        if(datas != null && datas.size() > 0){
            for(Updata data : datas){
                if(friendsCache.containsKey(data.getHxid())){
                    DbFriend friend = friendsCache.get(data.getHxid());
                    // Address and nick are compared with equals on the cached values, so these
                    // must not be null. The avatar fields go through isEqual, which treats two
                    // nulls as equal.
                    if(!(friend.getAddress().equals(data.getAddress())&&friend.getNick().equals(data.getNickname())
                    		&&friend.getVtruename()==data.getVtruename()&&isEqual(friend.getAvatarpic(), data.getAvatarpic())
                    		&&isEqual(friend.getAvtime(), data.getAvatartime()))){
                    	flag = true;
                    	// A new avatar time means a new image, so the file cached for the old
                    	// avatar URL is deleted to force a download. This needs mContext, which is
                    	// set by init().
                    	if(!isEqual(friend.getAvtime(), data.getAvatartime())){
                    		File cache = AQUtility.getExistedCacheByUrl(AQUtility.getCacheDir(mContext), friend.getAvatarpic());
                            if(cache != null && cache.isFile()){
                                cache.delete();
                            }
                    	}
                        friend.setAvatarpic(data.getAvatarpic());
                        friend.setAvtime(data.getAvatartime());
                        friend.setAddress(data.getAddress());
                        friend.setVtruename(data.getVtruename());
                        friend.setNick(data.getNickname());
                        // The header is the first letter of the spelled nickname. For example, if
                        // getSelling yields "zhang", the letter "z" becomes "Z" and matches; a
                        // result that starts with a digit gives "#". An empty nickname also gives
                        // "#".
                        if (TextUtils.isEmpty(data.getNickname())) {
                			friend.setHeader("#");
                		} else {
                			// 将汉字转成拼音
                			String sortString = characterParser.getSelling(data
                					.getNickname()).substring(0, 1)
                					.toUpperCase(Locale.getDefault());
                			// 正则表达式，判断首字母是否是英文字母
                			if (sortString.matches("[A-Z]")) {
                				friend.setHeader(sortString.toUpperCase(Locale.getDefault()));
                			} else {
                				friend.setHeader("#");
                			}
                		}
                        friendsCache.remove(friend.getHxid());
                        friendsCache.put(friend.getHxid(), friend);
                        LocationDBManager.getInstance().getFriendsDbHelper().updateData(friend);
                    }
                }
            }
        }
        return flag;
    }
    /**
     * Equality that allows null: two nulls are equal, and exactly one null is not.
     */
    private boolean isEqual(String url1,String url2){
    	if(url1== null && url2 == null){
    		return true;
    	}else if(url1 != null&& url2 != null){
    		return url1.equals(url2);
    	}
    	return false;
    }

    /**
     * Looks in the cache first and then in the database. A database row is cached only when its
     * type is 0, but it is returned whatever its type. Returns null when the id is in neither.
     */
    public DbFriend getFriend(String id){
        DbFriend friend = null;
        if(friendsCache.containsKey(id)){
            friend = friendsCache.get(id);
        }else if(LocationDBManager.getInstance().getFriendsDbHelper().isExistData(null,id)){
            friend = LocationDBManager.getInstance().getFriendsDbHelper().getData(id);
            if(friend != null && friend.getType() == 0){
                friendsCache.put(id, friend);
            }
        }
        return friend;
    }

    /**
     * Always reads from the database and skips the cache.
     */
    public DbFriend getData(String hxId) {
    	if (LocationDBManager.getInstance().getFriendsDbHelper().isExistData(null, hxId)) {
    		return LocationDBManager.getInstance().getFriendsDbHelper().getData(hxId);
        }
        return null;
    }

    public boolean isExistData(String id){
    	return LocationDBManager.getInstance().getFriendsDbHelper().isExistData(null,id);
    }

    /**
     * Acts only when an instance exists. mContext is left as it is, so init() need not be called
     * again.
     */
    public static void close(){
        if(Instance != null) {
            FriendsManager.friendsCache = null;
            FriendsManager.Instance = null;
            LocationDBManager.closeDB();
        }
    }

    public static void init(Context context) {
        mContext = context;
    }
}
