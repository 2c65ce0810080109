/*
 * Creates a chat group in two steps. Save first checks that the name is non-empty, the network is
 * available and EMChatManager is connected. It then opens GroupPickContactsActivity for a result,
 * passing the group name. When that returns RESULT_OK with a "newmembers" array, the name,
 * introduction and members are sent to ChatHelper on the thread pool while a loading dialog shows.
 * The outcome is reported on the UI thread, where status 0 means success and closes the screen
 * with RESULT_OK.
 */
package com.obrenia.taoquanzi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.util.DeviceUtils;
import com.android.util.thread.EasyRunnable;
import com.easemob.chat.EMChatManager;
import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.taoquanzi.ChatHelper;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

/**
 * 创建群组
 *
 */
public class NewGroupActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private EditText groupNameEditText;
	private Dialog progressDialog;
	private EditText introductionEditText;
	private CheckBox checkBox;
	/**
	 * Written by the worker thread and read in the UI runnable. It is -1 before any attempt, and 0
	 * after a successful create.
	 */
	private int status=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group);
		checkBox = (CheckBox) findViewById(R.id.checkbox_group);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		LinearLayout save = (LinearLayout) findViewById(R.id.save);
		save.setOnClickListener(this);
		groupNameEditText = (EditText) findViewById(R.id.edit_group_name);
		introductionEditText = (EditText) findViewById(R.id.edit_group_introduction);
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without members returns before any field is read.
		if (data == null || data.getStringArrayExtra("newmembers") == null) {
			return;
		}
		final String[] members = data.getStringArrayExtra("newmembers");

		final String groupName = groupNameEditText.getText().toString().trim();
		final String desc = introductionEditText.getText().toString();

		// Any result code other than RESULT_OK is ignored, even when members were returned.
		if (resultCode == RESULT_OK) {
			progressDialog = MyProgressBuilder.createLoadingDialog(this,"正在创建");
			progressDialog.show();

			ThreadPoolManager.getInstance().execute(new EasyRunnable() {

				@Override
				protected void runBody(Object... params) {
					// public or private group, depending on the checkbox
					if (checkBox.isChecked()) {
						// The checked checkbox chooses a public group; otherwise a private group
						// is created.
						status=ChatHelper.getInstance().createPublicGruoup(groupName, desc, members, true);
					} else {
						status=ChatHelper.getInstance().createPrivateGruoup(groupName, desc, members, false);
					}

					// Dismissing the dialog, showing toasts and finishing are UI work, so they are
					// posted back to the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
								if(status==0){
									MyToast.makeText(NewGroupActivity.this,1, null, "群组创建成功", 0);
									MyToast.show();
									// Tells the caller that a group was created.
									setResult(RESULT_OK);
									finish();
								}else{
									MyToast.makeText(NewGroupActivity.this,1,null, "群组创建失败,请重试", 0);
									MyToast.show();
								}
						}
					});

				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			String name = groupNameEditText.getText().toString();
			if (TextUtils.isEmpty(name)) {
				MyToast.makeText(this, 1, null, "群组名不能为空", 0);
				MyToast.show();
			} else {
				// select from contact list
				if (!DeviceUtils.isNetworkAvailable(this)) {
					MyToast.makeText(this, 1, null, getString(R.string.bad_network), 0);
					MyToast.show();
					return;
				}
				if (!EMChatManager.getInstance().isConnected()) {
					MyToast.makeText(this, 1, null, getString(R.string.bad_server), 0);
					MyToast.show();
					return;
				}
				// Request code 0 is sent, and onActivityResult does not check it.
				startActivityForResult(new Intent(this,GroupPickContactsActivity.class)
								.putExtra("groupName", name), 0);
				break;
			}	}
	}

}
