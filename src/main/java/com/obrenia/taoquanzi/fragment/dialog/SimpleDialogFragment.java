/*
 * Edits one profile field, chosen by type, in a full-screen dialog and saves it to the server.
 * setParams has to run before the view is built, because onCreateView reads type, title and
 * content to set up the box. Saving skips the request if the text is unchanged. Otherwise it
 * validates by type, checks the network and posts the change on a pool thread, then comes back to
 * the fragment through post for the result. On success the dialog closes and the listener receives
 * the type and the new value.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.DeviceUtils;
import com.android.util.SystemUtils;
import com.android.util.provider.data.Status;
import com.android.util.thread.EasyRunnable;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.ActivityUserInfo;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.utils.DataVerifyUtils;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;

public class SimpleDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	private String title;
	private String content;
	/**
	 * Field selector: 1, 2 and 3 choose the length limit, the validator and the request key; any
	 * other value gets none of these.
	 */
	private int type;
	private String username;
	private ActivityUserInfo.changeInfoListener listener;
	/**
	 * Created in onCreateView, so handleCommit depends on the view having been built.
	 */
	private TaoPengYouHttpHelper httpHelper;
	private EditText editText;

	public void setParams(int type, String title, String content, String username) {
		this.title = title;
		this.content = content;
		this.type = type;
		this.username = username;
	}

	public void setListener(ActivityUserInfo.changeInfoListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_simple, container, false);
		httpHelper = new TaoPengYouHttpHelper(ContextUtils.getInstance().getContext());
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		back.setOnClickListener(this);
		TextView titletv = (TextView) view.findViewById(R.id.title);
		titletv.setText(title);
		editText = (EditText) view.findViewById(R.id.edtext);
		switch (type) {
		case 1:// 昵称15字
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
			break;
		case 2:// 姓名6字
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			break;
		case 3:// 公司15字
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
			break;
		default:
			break;
		}
		// Seeds the box with the current value; the cursor is then moved to the end so edits
		// append.
		editText.setText(content);
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		// Opens the soft keyboard as soon as the dialog appears.
		SystemUtils.showKeyboard(ContextUtils.getInstance().getContext(), editText);
		LinearLayout save = (LinearLayout) view.findViewById(R.id.save);
		save.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.dismiss();
			break;
		case R.id.save:
			// content must be non-null here. An unchanged value closes the dialog without sending
			// a request.
			if (content.equals(editText.getText().toString())) {
				this.dismiss();
				return;
			}
			switch (type) {
			case 1:
				// A failed check shows the rule, empties the box and returns, so no request is
				// made.
				if (!DataVerifyUtils.isNickname(editText.getText().toString())) {
					MyToast.makeText(getActivity(), 1, null, "请输入1-15个字符，可使用汉字、字母、数字", 0);
					MyToast.show();
					editText.setText("");
					editText.clearFocus();
					return;
				}
				break;
			case 2:
				if (!DataVerifyUtils.isTruename(editText.getText().toString())) {
					MyToast.makeText(getActivity(), 1, null, "请输入2-6个中文字符", 0);
					MyToast.show();
					editText.setText("");
					editText.clearFocus();
					return;
				}
				break;
			case 3:
				if (!DataVerifyUtils.isCompany(editText.getText().toString())) {
					MyToast.makeText(getActivity(), 1, null, "请输入4-15个字符，可使用汉字、字母", 0);
					MyToast.show();
					editText.setText("");
					editText.clearFocus();
					return;
				}
				break;
			default:
				break;
			}
			// The network is checked only after validation, so invalid input is reported even when
			// offline.
			if (!DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())) {
				MyToast.makeText(getActivity(), 1, null, ContextUtils.getInstance().getContext().getString(R.string.bad_network), 0);
				MyToast.show();
				return;
			}
			handleCommit(editText.getText().toString());
			break;
		}
	}

	/**
	 * The parameter shadows the content field, so the request and the listener get the new text
	 * while the field keeps the original value.
	 */
	private void handleCommit(final String content) {
		final Dialog pd = MyProgressBuilder.createLoadingDialog(getActivity(), "正在修改");
		pd.show();
		ThreadPoolManager.getInstance().execute(new EasyRunnable() {

			@Override
			protected void runBody(Object... arg0) {
				// Example: type 1 with new text "abc" sends username, nickname=abc and the op
				// string from resources. A type outside 1 to 3 sends only username and op.
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("username", username);
				if (type == 1) {
					param.put("nickname", content);
				} else if (type == 2) {
					param.put("truename", content);
				} else if (type == 3) {
					param.put("company", content);
				}
				param.put("op", ContextUtils.getInstance().getContext().getString(R.string.inf_change_info));
				// Both callbacks go back through the fragment's post before touching the dialog or
				// showing toasts.
				httpHelper.post(param, Status.class, new TaoPengYouListener<Status>() {

					@Override
					public void onError(int RequestCode, int statusCode, String msg) {
						SimpleDialogFragment.this.post(new Runnable() {

							@Override
							public void run() {
								pd.dismiss();
								MyToast.makeText(getActivity(), 1, null, ContextUtils.getInstance().getContext().getString(R.string.bad_server), 0);
								MyToast.show();
							}
						});
					}

					@Override
					public void onGetData(int RequestCode, final Status status) {
						SimpleDialogFragment.this.post(new Runnable() {

							@Override
							public void run() {
								// The loading dialog is dismissed first, whatever the outcome.
								pd.dismiss();
								// Status 1 means the change was saved, and the dialog closes
								// before the listener is told. -4 shows a duplicate-nickname
								// message and any other status a server error; both leave the
								// dialog open for another try.
								if (status.getStatus() == 1) {
									SimpleDialogFragment.this.dismiss();
									if (listener != null) {
										listener.onChangeListener(type, content);
									}
								} else if (status.getStatus() == -4) {
									MyToast.makeText(getActivity(), 1, null, "昵称重复", 0);
									MyToast.show();
								} else {
									MyToast.makeText(getActivity(), 1, null, ContextUtils.getInstance().getContext().getString(R.string.bad_server), 0);
									MyToast.show();
								}
							}
						});
					}
				});
			}
		});
	}

}
