/*
 * Collects free-text feedback and posts it to the server as a Bug_feedback operation with the
 * current user's name. A click first checks for empty text and network access. It then shows a
 * loading dialog and starts a 20-second timer. The server reply or an error closes the loading
 * dialog and cancels the timer, so the timeout toast appears only when no answer arrives within 20
 * seconds.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.util.DeviceUtils;
import com.android.util.provider.data.Status;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyProgressBuilder;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;

public class FeedbackDialogFragment extends BaseDialogFragment implements View.OnClickListener {

	private GuideBar bar;
	private EditText et_description;
	private MyApplication app;
	private TaoPengYouHttpHelper httper;
	private Dialog myPd;
	/**
	 * Created along with the fragment, so it is bound to the looper of the thread that builds the
	 * fragment; it runs the timeout.
	 */
	private Handler handler=new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		setStyle(BaseDialogFragment.STYLE_NORMAL,android.R.style.Theme_Light_NoTitleBar);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_feedback, container,false);
		bar = (GuideBar) view.findViewById(R.id.bar);
		httper=new TaoPengYouHttpHelper(ContextUtils.getInstance().getContext());
		bar.setCenterText("意见反馈");
		bar.setOnLeftViewClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		et_description = (EditText) view.findViewById(R.id.et_description);
		Button comfirm = (Button) view.findViewById(R.id.comfirm);
		comfirm.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (TextUtils.isEmpty(et_description.getText().toString())) {
			MyToast.makeText(getActivity(), 1, null, "反馈内容为空", 0);
			MyToast.show();
		} else if(DeviceUtils.isNetworkAvailable(ContextUtils.getInstance().getContext())){
			// 20000 ms is the wait before runable reports a timeout; the timer starts before the
			// request is sent.
			handler.postDelayed(runable, 20000);
			myPd=MyProgressBuilder.createLoadingDialog(getActivity(), "正在提交");
			myPd.show();
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("op", "Bug_feedback");
			params.put("msg", et_description.getText().toString());
			// The application's user supplies the name sent with the message.
			params.put("username", app.getUser_2().getUserName());
			httper.post(params, Status.class, new TaoPengYouListener<Status>() {
				
				@Override
				public void onGetData(int requestId, final Status object) {
					// The UI work goes through the inherited post instead of running directly in
					// the callback.
					post(new Runnable() {
						
						@Override
						public void run() {
							myPd.dismiss();
							handler.removeCallbacks(runable);
							// Status 1 thanks the user and closes the form; -1 keeps the form open
							// for another try; any other status only closes the loading dialog.
							if (object.getStatus()==1) {
								MyToast.makeText(getActivity(), 1, null, "反馈成功，谢谢您的宝贵意见", 0);
								MyToast.show();
								dismiss();
							}else if (object.getStatus()==-1) {
								MyToast.makeText(getActivity(), 1, null, "反馈失败，请重试", 0);
								MyToast.show();
							}
						}
					});
				}
				
				@Override
				public void onError(int requestId,int ajaxStatusCode, String error) {
					post(new Runnable() {
						
						@Override
						public void run() {
							myPd.dismiss();
							handler.removeCallbacks(runable);
							MyToast.makeText(getActivity(), 1, null, getString(R.string.bad_network), 0);
							MyToast.show();
						}
					});
				}
			});
		}else{
			MyToast.makeText(getActivity(), 1, null, ContextUtils.getInstance().getContext().getString(R.string.bad_network), 0);
			MyToast.show();
		}
	}
	
	  /**
	   * The timeout action closes the loading dialog if one exists and shows a timeout toast; it
	   * leaves the form open.
	   */
	  Runnable runable= new Runnable() {
		
			@Override
			public void run() {
				if (myPd!=null) {
					myPd.dismiss();
				}
				MyToast.makeText(getActivity(), 1, null, "提交超时", 0);
				MyToast.show();
				
			}
		};
	
}
