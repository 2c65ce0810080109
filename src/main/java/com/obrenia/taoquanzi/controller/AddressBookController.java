/*
 * Builds and maintains the contact list shown in AddressBookFragment. It reads friends from
 * FriendsManager, sorts them with PinyinComparator and frames them with special rows: a
 * new-notification row and a groups row at the front, and a synthetic total row at the end. The
 * list goes to AddressBookAdapter, and the fragment reports user actions through one listener.
 * Those actions are filtering, opening friend requests, opening groups, showing a friend's info,
 * deleting a friend by long press, and starting the add-friend flow through AddFriendsContoller.
 * Refreshes go through fragment.post and rebuild SourceDateList in place. filterData depends on
 * the fixed row layout that getFriends produces.
 */
package com.obrenia.taoquanzi.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.android.util.DeviceUtils;
import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.obrenia.db.data.DbFriend;
import com.obrenia.db.data.DbNotification;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.GroupsActivity;
import com.obrenia.taoquanzi.adapter.AddressBookAdapter;
import com.obrenia.taoquanzi.adapter.NotificationListAdapter;
import com.obrenia.taoquanzi.fragment.AddressBookFragment;
import com.obrenia.taoquanzi.fragment.dialog.ApplyInfoDialogFragment;
import com.obrenia.taoquanzi.fragment.dialog.PeopleApplyDialogFragment;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.CharacterParser;
import com.obrenia.taoquanzi.utils.GetTipsView;
import com.obrenia.taoquanzi.utils.PinyinComparator;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddressBookController {
    private Context mContext;

    /**
     * Layout after getFriends: index 0 is the "new_notification" entry, index 1 is "item_groups",
     * then the friends sorted by pinyin, and last the "item_total" row. filterData skips indices 0
     * and 1 on this basis.
     */
    private List<DbFriend> SourceDateList;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private FragmentManager fm;
    private AddressBookAdapter adapter;

    private MyApplication application;
    private TaoPengYouHttpHelper httpHelper;
    private ShowInfoController infoController;
    private PeopleApplyDialogFragment peopleApplyFragment;
    private AddFriendsContoller addController;

    /**
     * May be null. onClickNewNotification checks it before calling.
     */
    private onRefleshHomebookTab refleshbooktabListener;

    private AddressBookFragment fragment;

    public AddressBookAdapter getAdapter() {
        return adapter;
    }

    public AddressBookController(Context mContext, FragmentManager fm,onRefleshHomebookTab refleshbooktabListener) {
        this.mContext = mContext;
        this.fm = fm;
        this.refleshbooktabListener=refleshbooktabListener;
        application = MyApplication.getInstance();
        httpHelper = new TaoPengYouHttpHelper(mContext);

        SourceDateList = new ArrayList<DbFriend>();
        pinyinComparator = new PinyinComparator();
        // listener is an instance-field initializer, so Java assigns it before this constructor
        // body runs. That means AddFriendsContoller receives a non-null listener here.
        addController=new AddFriendsContoller(mContext,fm,listener);
        characterParser = CharacterParser.getInstance();
        // 根据a-z进行排序源数据
        getFriends();
        // getFriends runs first, so the adapter starts with the full framed list.
        adapter = new AddressBookAdapter(mContext, SourceDateList);
        fragment = new AddressBookFragment();
        fragment.setAdapter(adapter);
        fragment.setListener(listener);
        infoController = new ShowInfoController(mContext, fm);
    }

    public void initSidebar() {
        // Does nothing while no fragment exists.
        if (fragment != null)
            fragment.initSideBar();
    }

    public AddressBookFragment showAddressBookFragment() {
        if (fragment == null) {
            fragment = new AddressBookFragment();
            fragment.setAdapter(adapter);
            fragment.setListener(listener);
        }
        return fragment;
    }

    private void showFriendInfo(DbFriend friend) {
        infoController.showInfoDialogFragment(friend, null, null);
    }

    /**
     * Clears the list and rebuilds it from FriendsManager. The two special keys and any null
     * values are left out of the sort, and the special entries are then reinserted at the front.
     * With 3 friends the result has 6 rows: new_notification, item_groups, three sorted friends,
     * and a total row whose nick starts with "3". The count comes from the size taken before any
     * special row is added.
     */
    public void getFriends() {
        SourceDateList.clear();
        Map<String, DbFriend> users = FriendsManager.getInstance()
                .getFriendsAuto();

        Iterator<Map.Entry<String, DbFriend>> iterator = users.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DbFriend> entry = iterator.next();
            if (!entry.getKey().equals("new_notification")
                    && !entry.getKey().equals("item_groups")
                    && entry.getValue() != null) {
                SourceDateList.add(entry.getValue());
            }
        }
        Collections.sort(SourceDateList, pinyinComparator);
        // A synthetic row, identified only by hxid "item_total" and an empty header. filterData
        // uses that hxid to exclude it.
        DbFriend fooddata = new DbFriend();
        fooddata.setHeader("");
        fooddata.setHxid("item_total");
        fooddata.setNick(SourceDateList.size() +"位联系人");
        SourceDateList.add(fooddata);
        // Order matters. item_groups is inserted at 0 first, then new_notification at 0 pushes it
        // to index 1.
        SourceDateList.add(0, users.get("item_groups"));
        SourceDateList.add(0, users.get("new_notification"));
    }

    public void reflesh() {
        // The rebuild and the adapter update both run inside the posted runnable, so the list is
        // not changed before the post runs.
        fragment.post(new Runnable() {

            @Override
            public void run() {
                getFriends();
                if (adapter != null)
                    adapter.updateListView(SourceDateList);
            }
        });
    }

    public void refleshNewFriends() {
        fragment.post(new Runnable() {

            @Override
            public void run() {
                if (adapter != null)
                    adapter.refleshNewfriends(FriendsManager.friendsCache
                            .get("new_notification"));
            }
        });
    }

    onClickAddressListener listener = new onClickAddressListener() {

        @Override
        public void onFilterAddress(String filterStr) {
            filterData(filterStr);
        }

        @Override
        public void onClickNewNotification() {
            // Loads all stored notifications and reconciles those whose sender is now in
            // friendsCache. A BEINVITEED notice becomes AGREED, and an INVITEING notice becomes
            // BEAGREED, and each change is saved. Every notification, changed or not, is put into
            // newdatas, so the dialog shows the full list.
            peopleApplyFragment = new PeopleApplyDialogFragment();
            List<DbNotification> datas = MyNotificationManager.getInstance()
                    .getNotification();
            List<DbNotification> newdatas = new ArrayList<DbNotification>();
            for (DbNotification item : datas) {
                if (FriendsManager.friendsCache.containsKey(item.getUserId())
                        && DbNotification.NotificationStatus.BEINVITEED
                        .equals(item.getStatus())) {
                    item.setStatus(DbNotification.NotificationStatus.AGREED);
                    MyNotificationManager.getInstance().updataNotification(
                            item);
                    newdatas.add(item);
                } else if (FriendsManager.friendsCache.containsKey(item
                        .getUserId())
                        && DbNotification.NotificationStatus.INVITEING
                        .equals(item.getStatus())) {
                    item.setStatus(DbNotification.NotificationStatus.BEAGREED);
                    MyNotificationManager.getInstance().updataNotification(
                            item);
                    newdatas.add(item);
                } else {
                    newdatas.add(item);
                }
            }

            // This local adapter is for the request dialog only. It shadows the contact-list
            // adapter field inside this method.
            NotificationListAdapter adapter = new NotificationListAdapter(
                    mContext, newdatas);
            peopleApplyFragment.setAdapter(adapter);
            peopleApplyFragment.setListener(applistener);
            peopleApplyFragment.show(fm, "peopleapply");
            // After the dialog is shown, the new_notification entry's unread count and type are
            // reset to 0 and saved. The row and the home tab are then refreshed so the badge
            // clears.
            DbFriend newFriends = FriendsManager.friendsCache
                    .get("new_notification");
            newFriends.setUnreadMsgCount(0);
            newFriends.setType(0);
            FriendsManager.getInstance().updataData(newFriends);
            refleshNewFriends();
            if(refleshbooktabListener!=null){
                refleshbooktabListener.onRefleshBookTab();
            }

        }

        @Override
        public void onClickGroups() {
            Intent i = new Intent();
            i.setClass(mContext, GroupsActivity.class);
            mContext.startActivity(i);
        }

        @Override
        public void onClickFriend(DbFriend friend) {
            showFriendInfo(friend);
        }

        @Override
        public void onLongClickFriend(DbFriend friend, View v) {
            // A null friend, or one whose nick matches one fixed value, gets no delete dialog.
            if (friend == null || "陶城君".equals(friend.getNick())) {
                return;
            }
            final GetTipsView tipsView = new GetTipsView(mContext);
            tipsView.showDialog(friend.getNick(), "删除好友", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tipsView.dismissDialog();
                    // Deletion needs both a network connection and a connected chat manager.
                    // Otherwise only the bad_network toast is shown.
                    if (DeviceUtils.isNetworkAvailable(mContext)&& EMChatManager.getInstance().isConnected()) {
                        final Dialog pd = MyProgressBuilder.createLoadingDialog(
                                mContext, "正在删除...");
                        pd.show();
                        ThreadPoolManager.getInstance().execute(
                                new EasyRunnable() {

                                    @Override
                                    protected void runBody(Object... params) {
                                        // The server is asked to remove the friendship between the
                                        // current user and the friend's hxid. Any server error
                                        // dismisses the progress dialog and shows a failure toast.
                                        HashMap<String, Object> param = new HashMap<String, Object>();
                                        param.put("username", application
                                                .getUser_2().getUserName());
                                        param.put("peoplename", friend.getHxid());
                                        param.put(
                                                "op",
                                                mContext.getString(R.string.inf_del_friendshxid));
                                        httpHelper.post(param, Status.class,
                                                new TaoPengYouListener<Status>() {

                                                    @Override
                                                    public void onError(
                                                            int requestId,
                                                            int ajaxStatusCode,
                                                            String error) {
                                                        fragment.post(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                pd.dismiss();
                                                                MyToast.makeText(
                                                                        mContext,
                                                                        1,
                                                                        null,
                                                                        "删除失败，请检查网络",
                                                                        0);
                                                                MyToast.show();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onGetData(
                                                            int requestId,
                                                            final Status data) {
                                                        fragment.post(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                pd.dismiss();
                                                                // Server status 1 starts the local removal. First
                                                                // the chat helper deletes the friend. Only when that
                                                                // returns 0 is a "cmd_delfriend" command sent to the
                                                                // friend's hxid, and its callbacks do nothing. The
                                                                // FriendsManager removal, the success toast and both
                                                                // broadcasts happen whatever deleteFriend returned.
                                                                // Any other server status shows a failure toast.
                                                                if (data.getStatus() == 1) {
                                                                    int status = ChatHelper
                                                                            .getInstance()
                                                                            .deleteFriend(
                                                                                    friend.getHxid());
                                                                    if (status == 0) {
                                                                        ChatHelper
                                                                                .getInstance()
                                                                                .sendCMD(friend
                                                                                                .getHxid(),
                                                                                        null,
                                                                                        "cmd_delfriend",
                                                                                        new EMCallBack() {

                                                                                            @Override
                                                                                            public void onSuccess() {

                                                                                            }

                                                                                            @Override
                                                                                            public void onProgress(
                                                                                                    int progress,
                                                                                                    String status) {

                                                                                            }

                                                                                            @Override
                                                                                            public void onError(
                                                                                                    int code,
                                                                                                    String message) {

                                                                                            }
                                                                                        });
                                                                    }
                                                                    FriendsManager
                                                                            .getInstance()
                                                                            .deleteDatas(
                                                                                    friend.getHxid());
                                                                    MyToast.makeText(
                                                                            mContext,
                                                                            1,
                                                                            null,
                                                                            "删除成功",
                                                                            0);
                                                                    MyToast.show();
                                                                    // These two broadcast actions let any registered
                                                                    // receiver refresh the contact book and the history
                                                                    // data after the deletion.
                                                                    Intent reflesh = new Intent(
                                                                            "com.taoquanzi.BOOK_REFLESH_ACTION");
                                                                    mContext.sendBroadcast(reflesh);

                                                                    Intent reflesh2 = new Intent(
                                                                            "com.taoquanzi.HISTOTY_DATA_REFLESH_ACTION");
                                                                    mContext.sendBroadcast(reflesh2);
                                                                } else {
                                                                    MyToast.makeText(
                                                                            mContext,
                                                                            1,
                                                                            null,
                                                                            "删除失败", 0);
                                                                    MyToast.show();
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                    }
                                });
                    } else {
                        MyToast.makeText(mContext, 1,
                                null, mContext.getString(R.string.bad_network),
                                0);
                        MyToast.show();
                    }
                }
            });
        }

        @Override
        public void onClickAddFrends() {
            // Opens the new-friends dialog with the current unread count of the cached
            // new_notification entry.
            addController.showNewFriendFragment(FriendsManager.friendsCache.get("new_notification").getUnreadMsgCount());
        }
    };
    /**
     * Attached to the request dialog. Tapping a request opens ApplyInfoDialogFragment, and its
     * refresh callback reloads whichever request dialog peopleApplyFragment currently points to.
     */
    onClickPeopleApplyListener applistener = new onClickPeopleApplyListener() {

        @Override
        public void onClickApply(DbNotification item) {
            ApplyInfoDialogFragment applyInfoFragment = new ApplyInfoDialogFragment();
            applyInfoFragment
                    .setListener(new ApplyInfoDialogFragment.onClickAgreeorDenyListener() {

                        @Override
                        public void onRefleshApplyList() {
                            peopleApplyFragment.onReflesh();
                        }
                    });
            applyInfoFragment.setUser(item);
            applyInfoFragment.show(fm, "applyinfo");
        }

    };

    /**
     * An empty filter shows SourceDateList itself, special rows included, without copying it.
     * Otherwise the scan starts at index 2 to skip the new-notification and groups rows, and it
     * also skips item_total. A friend matches when its nick contains filterStr or when
     * characterParser.getSelling(nick) starts with filterStr. For example, the filter "li" keeps a
     * friend whose converted nick starts with "li". Friends with an empty nick never match, and
     * the filtered list has no special rows.
     */
    private void filterData(String filterStr) {
        List<DbFriend> filterDateList = new ArrayList<DbFriend>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (int i = 2; i < SourceDateList.size(); i++) {
                if (!("item_total".equals(SourceDateList.get(i).getHxid()))) {
                    String name = SourceDateList.get(i).getNick();
                    if (!TextUtils.isEmpty(name)) {
                        if (name.indexOf(filterStr.toString()) != -1
                                || characterParser.getSelling(name).startsWith(
                                filterStr.toString())) {
                            filterDateList.add(SourceDateList.get(i));
                        }
                    }
                }
            }
            // 根据a-z进行排序
            Collections.sort(filterDateList, pinyinComparator);
        }
        adapter.updateListView(filterDateList);
    }

  /**
   * Callbacks from AddressBookFragment. The listener field implements them, and
   * AddFriendsContoller also uses this interface to reach onClickNewNotification.
   */
  public interface  onClickAddressListener{
    public void onFilterAddress(String filterStr);
    public void onClickNewNotification();
    public void onClickGroups();
    public void onClickFriend(DbFriend friend);

    public void onLongClickFriend(DbFriend friend, View v);

    public void onClickAddFrends();
}
    public interface  onClickPeopleApplyListener{
        public void onClickApply(DbNotification item);
    }
    public interface onRefleshHomebookTab{
        public void onRefleshBookTab();
    }


}
