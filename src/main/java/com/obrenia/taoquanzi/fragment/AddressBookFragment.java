/*
 * Shows the address book as a list with an alphabet side bar, a search box, a clear button and an
 * add-friends button. The fragment holds no contact data itself: it shows whatever adapter it was
 * handed and passes filtering, clicks and long clicks to an AddressBookController listener. Typing
 * in the box sends each new text to the listener as a filter, and a letter touched on the side bar
 * scrolls the list to that letter's first row. Rows whose hxid is "new_notification",
 * "item_groups" or "item_total" are special entries rather than friends.
 */
package com.obrenia.taoquanzi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.SystemUtils;
import com.obrenia.common.ui.fragment.BaseFragment;
import com.obrenia.db.data.DbFriend;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.AddressBookAdapter;
import com.obrenia.taoquanzi.controller.AddressBookController;
import com.obrenia.taoquanzi.widget.SideBar;

public class AddressBookFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener,
        SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener {

    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private EditText search;
    private AddressBookAdapter adapter;
    private ImageView addfriends;
    private ImageView clear;
    private AddressBookController.onClickAddressListener listener;

    /**
     * The adapter is attached in onCreateView, so it must be set before the view is created; a
     * later call does not reach a list that is already showing.
     */
    public void setAdapter(AddressBookAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The re-init is posted to run later, and the null check covers a call made before
     * onCreateView has found the side bar.
     */
    public void initSideBar() {
        post(new Runnable() {
            @Override
            public void run() {
                if (sideBar != null) {
                    sideBar.ReInit();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_book, container, false);
        addfriends = (ImageView) view.findViewById(R.id.addfriends);
        addfriends.setOnClickListener(this);
        search = (EditText) view.findViewById(R.id.keyword);
        sortListView = (ListView) view.findViewById(R.id.listview);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        clear = (ImageView) view.findViewById(R.id.clear);
        clear.setOnClickListener(this);
        // The clear button starts hidden and is shown only while the box holds text.
        clear.setVisibility(View.INVISIBLE);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(this);
        sortListView.setOnItemClickListener(this);
        sortListView.setOnItemLongClickListener(this);
        sortListView.setAdapter(adapter);
        // Any touch on the list hides the keyboard; returning false leaves the touch to the list
        // so scrolling and item clicks still work.
        sortListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SystemUtils.hideKeybord(getActivity(), search);
                return false;
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering and the clear button's visibility both depend on a listener; with none
                // set, typing changes neither.
                if (listener != null) {
                    listener.onFilterAddress(s.toString());
                    if (TextUtils.isEmpty(s)) {
                        clear.setVisibility(View.INVISIBLE);
                    } else {
                        clear.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    /**
     * Setting the text to "" fires onTextChanged, which sends an empty filter and hides the clear
     * button.
     */
    public void setInitSearch() {
        if (search != null) {
            search.setText("");
            search.clearFocus();
        }
    }

    public boolean isFocus() {
        boolean t = false;
        if (search != null && search.isFocused()) {
            t = true;
        }
        return t;
    }

    /**
     * The adapter maps the first char of the touched letter to the first row in that section; -1
     * means no row starts with it, so the list stays where it is.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        // 该字母首次出现的位置
        int position = adapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            sortListView.setSelection(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            DbFriend friend = (DbFriend) parent.getItemAtPosition(position);
            // A missing row or empty hxid shows a toast and broadcasts a refresh action so the
            // list can be rebuilt.
            if(friend == null || TextUtils.isEmpty(friend.getHxid())){
                Toast.makeText(getActivity(), "数据异常，正在刷新", 0).show();
                Intent reflesh = new Intent("com.taoquanzi.BOOK_REFLESH_ACTION");
                getActivity().sendBroadcast(reflesh);
            }else if ("new_notification".equals(friend.getHxid())) {
                listener.onClickNewNotification();
            } else if ("item_groups".equals(friend.getHxid())) {
                listener.onClickGroups();
            } else if (!"item_total".equals(friend.getHxid())){
                listener.onClickFriend(friend);
            }
        }
    }

    public void setListener(AddressBookController.onClickAddressListener listener) {
        this.listener = listener;
    }

    /**
     * Returning true consumes the long press, so onItemClick does not fire as well; the
     * notification and groups rows get no long-click action.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            DbFriend friend = (DbFriend) parent.getItemAtPosition(position);
            if (!"new_notification".equals(friend.getHxid())
                    && !"item_groups".equals(friend.getHxid())) {
                listener.onLongClickFriend(friend, view);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == addfriends.getId()) {
            listener.onClickAddFrends();
        } else if (v.getId() == clear.getId()) {
            search.setText("");
            search.clearFocus();
            SystemUtils.hideKeybord(getActivity());
        }
    }
}
