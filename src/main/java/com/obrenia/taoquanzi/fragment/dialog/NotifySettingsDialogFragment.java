/*
 * Provides a settings screen for message notifications, sound, vibration, a phone option and
 * clearing the cache. onCreateView reads the stored flags from the helper's model and
 * SharePreferenceUtils, attaches the switch listeners and only then sets the switches. Each
 * listener writes its flag back and, for the chat settings, pushes the shared chatOptions to
 * EMChatManager. The cache size is measured once when the screen opens. Clearing starts the AQuery
 * and ImageLoader cleanups, shows a loading dialog, and a delayed Runnable closes it and shows
 * "0".
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.util.CacheDetectUtil;
import com.androidquery.util.AQUtility;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.kyleduo.switchbutton.SwitchButton;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKHelper;
import com.obrenia.taoquanzi.utils.SharePreferenceUtils;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.ProgressWheel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NotifySettingsDialogFragment extends BaseDialogFragment implements View.OnClickListener{

	private SwitchButton notify,sound,virbater,verity,phone;
	private RelativeLayout soundlayout,virbaterlayout,cachelayout,phonelayout;
	private  boolean notifyenable,soundenable,virbaterenable,verityenable,phoneable;
	/**
	 * A handler created with no Looper argument binds to the thread that builds the fragment, and
	 * runnable is run there.
	 */
	private Handler mHandler = new Handler();
	private ProgressWheel progress;
	private EMChatOptions chatOptions;
	private Dialog pd;
	private TextView cacheValue;
	/**
	 * Depends on cleanCache having assigned pd first. It sets the label to "0" after the fixed
	 * delay, whether or not the asynchronous cleanup has finished.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			pd.dismiss();
			cacheValue.setText("0");
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0,
				android.R.style.Theme_Light_NoTitleBar);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_notify_setting, container,
				false);
		// A single options object is shared: each listener changes one field on it and then sends
		// the whole object back to the SDK.
		chatOptions = EMChatManager.getInstance().getChatOptions();
		progress = (ProgressWheel) view.findViewById(R.id.progressBar);
		progress.setVisibility(View.GONE);
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		back.setOnClickListener(this);
		soundlayout = (RelativeLayout) view.findViewById(R.id.sound_layout);
		virbaterlayout =(RelativeLayout) view.findViewById(R.id.vibater_layout);
		cachelayout =(RelativeLayout) view.findViewById(R.id.cache_layout);
		phonelayout =(RelativeLayout) view.findViewById(R.id.rl_phone);
		cachelayout.setOnClickListener(this);
		cacheValue = (TextView) view.findViewById(R.id.cache_tv);
		notify = (SwitchButton) view.findViewById(R.id.notify_togbtn);
		sound = (SwitchButton) view.findViewById(R.id.sound_togbtn);
		virbater = (SwitchButton) view.findViewById(R.id.virbate_togbtn);
		phone = (SwitchButton) view.findViewById(R.id.phone_togbtn);
		notifyenable = TaoPengYouHXSDKHelper.getInstance().getModel().getSettingMsgNotification();
		soundenable = TaoPengYouHXSDKHelper.getInstance().getModel().getSettingMsgSound();
		virbaterenable = TaoPengYouHXSDKHelper.getInstance().getModel().getSettingMsgVibrate();
		verityenable = SharePreferenceUtils.getInstance().getAcceptAlway();
		phoneable = SharePreferenceUtils.getInstance().getPhoneSetting();
		// Listeners are attached before the setChecked calls below, so the initial state changes
		// can reach them.
		phone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	SharePreferenceUtils.getInstance().savePhoneSetting(isChecked);
            }
        });
		notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	//注销所有通知接口，通知声音震动由我们自己来管理
            	TaoPengYouHXSDKHelper.getInstance().getModel().setSettingMsgNotification(isChecked);
            	// Whatever the switch says, the SDK's own notification stays off; only the model
            	// flag and the visibility of the sound and vibration rows follow isChecked.
            	chatOptions.setNotificationEnable(false);
				EMChatManager.getInstance().setChatOptions(chatOptions);
                if(isChecked){
                	soundlayout.setVisibility(View.VISIBLE);
                	virbaterlayout.setVisibility(View.VISIBLE);
                }else{
                	soundlayout.setVisibility(View.GONE);
                	virbaterlayout.setVisibility(View.GONE);
                }
            }
        });
		sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	TaoPengYouHXSDKHelper.getInstance().getModel().setSettingMsgSound(isChecked);
    			// Sound, and vibration below, are mirrored both into the model and into the SDK
    			// options, unlike the master switch.
    			chatOptions.setNoticeBySound(isChecked);
    			EMChatManager.getInstance().setChatOptions(chatOptions);
            }
        });
		virbater.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	TaoPengYouHXSDKHelper.getInstance().getModel().setSettingMsgVibrate(isChecked);
            	chatOptions.setNoticedByVibrate(isChecked);
    			EMChatManager.getInstance().setChatOptions(chatOptions);
            }
        });
		phone.setChecked(phoneable);
		notify.setChecked(notifyenable);
		// Visibility is set directly so the rows match the stored flag even if setChecked above
		// did not invoke the listener.
		if(notifyenable){
			soundlayout.setVisibility(View.VISIBLE);
        	virbaterlayout.setVisibility(View.VISIBLE);
		}else{
			soundlayout.setVisibility(View.GONE);
        	virbaterlayout.setVisibility(View.GONE);
		}
		
		sound.setChecked(soundenable);
		virbater.setChecked(virbaterenable);
		
		// If measuring the size throws, value stays 0, and the label shows the formatted zero
		// size.
		long value = 0;
		try {
			value = CacheDetectUtil.getAutoFileOrFilesSize(AQUtility
					.getCacheDir(ContextUtils.getInstance().getContext()).getPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String string = CacheDetectUtil.FormetFileSize(value);
		cacheValue.setText(string);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			dismiss();
			break;
		case R.id.cache_layout:
			cleanCache();
			break;
		}
		
	}
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void cleanCache() {
		
		// Clearing happens only after this confirmation; "no" has no handler and just closes the
		// box.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),3);
		builder.setMessage(R.string.are_you_sure_clear_clache);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
                            // pd is kept in the field so the delayed runnable can dismiss it.
                            pd = MyProgressBuilder.createLoadingDialog(getActivity(), "正在清除");
                            pd.show();
							AQUtility.cleanCacheAsync(getActivity(), 0, 0);
							// The image loader's disk and memory caches are cleared along with the
							// AQuery cache directory.
							ImageLoader.getInstance().clearDiskCache();
							ImageLoader.getInstance().clearMemoryCache();
					        // The loading dialog stays up for a fixed 2000 ms, not until the
					        // clears report completion.
					        mHandler.postDelayed(runnable, 2000);
					}
				});
		builder.setNegativeButton(R.string.no, null);
		AlertDialog adialog = builder.create();
		Window window = adialog.getWindow();
		adialog.setCanceledOnTouchOutside(true);
		// A fresh default LayoutParams replaces the window attributes before showing.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		window.setAttributes(params);
		adialog.show();
		
	}
}
