/*
 * Manages a full-screen business-card page. It shows either the card already at url or an "add
 * card" prompt. Tapping the prompt or the image asks the listener to pick a card, and the caller
 * then passes the chosen file to reflesh. The upload button sends that file to listener.next only
 * when a new file exists, a listener is set and the network is available. setUrl has to be called
 * before the view is created to change what is shown first.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.DeviceUtils;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.activity.ActivityUserInfo;
import com.obrenia.taoquanzi.widget.MyToast;

import java.io.File;

/**
 * 
 *   添加/读取名片dialog
 *   
 *
 */
public class AddCardDialogFragment extends BaseDialogFragment implements
		View.OnClickListener {
	private LinearLayout add_card; // 添加名片
	private Button load; // 上传名片
	private ImageView card; // 扼要显示图片
	private File cardFile;
	private AQuery aq;
	private ActivityUserInfo.onAddCardListener listener; // 名片操作接口

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_load_business_card, container, false);
		aq = new AQuery(ContextUtils.getInstance().getContext());
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		TextView skip = (TextView) view.findViewById(R.id.skip);
		// The shared layout's skip control is hidden, and its id has no case in onClick.
		skip.setVisibility(View.INVISIBLE);
		add_card = (LinearLayout) view.findViewById(R.id.add_name_card);
		load = (Button) view.findViewById(R.id.next);
		load.setText("上传");
		card = (ImageView) view.findViewById(R.id.name_card_iv);
		card.setOnClickListener(this);
		add_card.setOnClickListener(this);
		skip.setOnClickListener(this);
		load.setOnClickListener(this);
		// With no url, the prompt shows and the image stays invisible. Otherwise the image loads
		// from url without memory or file caching, falling back to default_avator.
		if (TextUtils.isEmpty(url)) {
			card.setVisibility(View.INVISIBLE);
			add_card.setVisibility(View.VISIBLE);
		} else {
			card.setVisibility(View.VISIBLE);
			add_card.setVisibility(View.GONE);
			aq.id(card).image(url, false, false, 0, R.drawable.default_avator);
		}
				return view;
	}
	/**
	 * 刷新图片
	 */
	public void reflesh(final File file) {
		// Needs onCreateView to have run, since it touches add_card and card. Storing the file in
		// cardFile is what lets the upload button proceed.
		post(new Runnable() {

			@Override
			public void run() {
				cardFile = file;
				add_card.setVisibility(View.GONE);
				card.setVisibility(View.VISIBLE);
				BitmapAjaxCallback abc = new BitmapAjaxCallback();
				abc.file(file);
				// The callback carries the local file, so the bitmap is decoded from it with file
				// caching at a target width of 200.
				aq.id(card).image(file.getAbsolutePath(), false, true, 200, 0,
						abc);
			}
		});
	}

	     /**
	      * Set through setUrl. A non-empty value shows the existing card first and changes which
	      * message the upload button gives when no new file is chosen.
	      */
	     private String url;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.dismiss();
			break;
		case R.id.name_card_iv:    //扼要图片
		case R.id.add_name_card:
			if (listener != null) {
				listener.addCard();  
			}
			break;
		case R.id.next:           
			// With no new file and no url, the user is asked to add a card. With a url but no new
			// file, the existing card is treated as awaiting verification. Only a new file reaches
			// listener.next.
			if (cardFile==null && TextUtils.isEmpty(url)) {
				MyToast.makeText(getActivity(), 1, null, "请添加新名片", 0);
				MyToast.show();
			}else if (cardFile==null && !TextUtils.isEmpty(url)) {
				MyToast.makeText(getActivity(), 1, null, "请等待验证..\n或重新添加新名片", 0);
				MyToast.show();
			} else {
				// The bad-network message is also shown when no listener is set.
				if (listener != null && DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())) {
					listener.next(cardFile);
				} else {
					MyToast.makeText(getActivity(), 1, null, ContextUtils.getInstance().getContext().getString(R.string.bad_network), 0);
					MyToast.show();
				}
			}
			break;
		default:
			break;
		}
	}

	public void setListener(ActivityUserInfo.onAddCardListener listener) {
		this.listener = listener;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
