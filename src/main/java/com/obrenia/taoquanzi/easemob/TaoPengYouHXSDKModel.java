/*
 * Adapts the base chat SDK model to this app, with debug mode off, auto-login on and the roster in
 * use, and moves its storage into the app's own helpers. Contacts are saved and read through
 * FriendsManager. Lists of muted groups and muted users are written to SlientSettingDbHelper and
 * kept in the inherited valueCache, and the getters fill that cache from the database on first
 * use. closeDB shuts every database helper and manager the model relies on.
 */
package com.obrenia.taoquanzi.easemob;

import android.content.Context;

import applib.model.DefaultHXSDKModel;

import com.obrenia.db.data.DbFriend;
import com.obrenia.db.helper.ClassifyDbHelper;
import com.obrenia.db.helper.GroupsDbHelper;
import com.obrenia.db.helper.LocationDBManager;
import com.obrenia.db.helper.MicrotcbDbHelper;
import com.obrenia.db.helper.NewsTagDbHelper;
import com.obrenia.db.helper.SlientSettingDbHelper;
import com.obrenia.taoquanzi.controller.FriendsManager;
import com.obrenia.taoquanzi.controller.MyNotificationManager;

import java.util.List;
import java.util.Map;

/**
 * 扩展数据模型，免打扰设置保存到数据库里
 */
public class TaoPengYouHXSDKModel extends DefaultHXSDKModel{

    public TaoPengYouHXSDKModel(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public boolean isAutoLogin() {
        return true;
    }

    @Override
    public boolean getUseHXRoster() {
        return true;
    }

    /**
     * Always reports success; FriendsManager saves the list and reloads its cache, and any failure
     * there is not reflected in the result.
     */
    public boolean saveContactList(List<DbFriend> contactList) {
        FriendsManager.getInstance().saveDatasReloadCache(contactList);
        return true;
    }

    public Map<String, DbFriend> getContactList() {
        return FriendsManager.getInstance().getFriendsAuto();
    }

    /**
     * Closes each static helper in turn; callers must not use these helpers afterwards without
     * reopening them.
     */
    public void closeDB() {
        LocationDBManager.closeDB();
        SlientSettingDbHelper.CloseDb();
        ClassifyDbHelper.closeDb();
        GroupsDbHelper.closeDb();
        NewsTagDbHelper.CloseDb();
        MyNotificationManager.close();
        FriendsManager.close();
        MicrotcbDbHelper.CloseDb();
    }

    @Override
    public String getAppProcessName() {
        // The package name serves as the process name, so only the main process matches it.
        return context.getPackageName();
    }

    @Override
    public void setDisabledGroups(List<String> groups) {
        // The database is written before the cache, so a later cold read from the database returns
        // the same list.
        SlientSettingDbHelper.getInstance().saveData("GruopSlient", groups);
        valueCache.put(Key.DisabledGroups, groups);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<String> getDisabledGroups() {
        // The cache is tried first; whenever it holds null, the list is read from the
        // "GruopSlient" database entry and put back into the cache.
        List<String> slients = (List<String>) valueCache.get(Key.DisabledGroups);
        if(slients == null){
            slients = SlientSettingDbHelper.getInstance().getData("GruopSlient");
            valueCache.put(Key.DisabledGroups, slients);
        }
        return slients;
    }

    @Override
    public void setDisabledIds(List<String> ids) {
        SlientSettingDbHelper.getInstance().saveData("UserSlient", ids);
        valueCache.put(Key.DisabledIds, ids);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<String> getDisabledIds() {
        // Same lazy loading as the group list, but from the "UserSlient" entry; a null read from
        // the database is cached as null, so the next call queries again.
        List<String> slients = (List<String>) valueCache.get(Key.DisabledIds);
        if(slients == null){
            slients = SlientSettingDbHelper.getInstance().getData("UserSlient");
            valueCache.put(Key.DisabledIds, slients);
        }
        return slients;
    }
    
}
