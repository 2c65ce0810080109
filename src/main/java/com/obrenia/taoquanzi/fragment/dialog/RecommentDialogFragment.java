/*
 * Shows a full-screen dialog that loads recommended users and groups for the current user and
 * lists them. When the view is created, an empty adapter is attached and a background request is
 * started. The request's result is passed to post, which fills the adapter or shows a toast. Taps
 * on list rows come back through the adapter's listener: a group opens a simple group-detail
 * screen, and a user opens an info dialog.
 */
package com.obrenia.taoquanzi.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.util.thread.EasyRunnable;
import com.easemob.chat.EMGroupInfo;
import com.obrenia.common.ui.fragment.dialog.BaseDialogFragment;
import com.obrenia.common.ui.widget.GuideBar;
import com.obrenia.taoquanzi.ContextUtils;
import com.obrenia.taoquanzi.MyApplication;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.ThreadPoolManager;
import com.obrenia.taoquanzi.activity.GroupSimpleDetailActivity;
import com.obrenia.taoquanzi.adapter.RecommendAdapter;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.RecommendGroups;
import com.obrenia.taoquanzi.data.RecommendList;
import com.obrenia.taoquanzi.data.RecommendUsers;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.HashMap;

/**
 * Registers itself as the adapter's click listener, so row taps arrive in addGroup and addUser.
 */
public class RecommentDialogFragment extends BaseDialogFragment implements RecommendAdapter.onClickRecommendListener
{
	private ListView listview;
	private RecommendAdapter adapter;
	private MyApplication app;
	private GuideBar bar;
	private ShowInfoController infoController;
	private TaoPengYouHttpHelper httpHelper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A light theme without a title bar gives a full-screen window, and the GuideBar takes the
		// place of the title.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_fragment_recommend, container, false);
		infoController = new ShowInfoController(getActivity() ,getFragmentManager());
		listview = (ListView) view.findViewById(R.id.listview);
		bar = (GuideBar) view.findViewById(R.id.guide_bar);
		bar.setCenterText(R.string.recommend);
		bar.setLeftViewVisible(false);
		bar.setRightText("关闭");
		bar.setOnRightViewClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		// The adapter starts with both lists null and only gets data later through setDatas, so it
		// has to handle being empty at first.
		adapter = new RecommendAdapter(ContextUtils.getInstance().getContext(),null, null, this);
		listview.setAdapter(adapter);
		app = MyApplication.getInstance();
		httpHelper = new TaoPengYouHttpHelper(ContextUtils.getInstance().getContext());
		// This call comes after the adapter and httpHelper are assigned, because the runnable and
		// its callbacks use both of them.
		getRecommendData();
		return view;
	}
	
	private void getRecommendData()
	{
		ThreadPoolManager.getInstance().execute(new EasyRunnable(){

			@Override
			protected void runBody(Object... params)
			{
				// The request carries the current user's name and an op code read from a string
				// resource.
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("username", app.getUser_2().getUserName());
				param.put("op",getString(R.string.inf_recommend_friends));
				httpHelper.post(param, RecommendList.class, new TaoPengYouListener<RecommendList>(){

					@Override
					public void onError(int requestId, int ajaxStatusCode, String error)
					{
						post(new Runnable(){

							@Override
							public void run()
							{
								// The dialog may have been closed while the request ran.
								if (getActivity() == null)
								{
									return;
								}
								MyToast.makeText(getActivity(), 1, null, getString(R.string.bad_network), 0);
							}
						});
					}

					@Override
					public void onGetData(int requestId, final RecommendList object)
					{
						post(new Runnable(){

							@Override
							public void run()
							{
								// Statuses 1 and -2 both count as a usable result, and any other
								// status gets the same "no new recommendations" toast as an empty
								// result.
								if(object.getStatus() == 1 || object.getStatus() == -2){
									// The toast appears only when both lists are null or empty.
									// For example, no groups but three users still reaches
									// setDatas with the three users.
									if((object.getRecommend_group() == null || object.getRecommend_group().size() == 0) && (object.getRecommendList() == null || object.getRecommendList().size() == 0)){
										MyToast.makeText(getActivity(), 1, null, "无最新推荐", 0);
									}else{
										adapter.setDatas(object.getRecommendList(), object.getRecommend_group());
									}
								}else{
									MyToast.makeText(getActivity(), 1, null, "无最新推荐", 0);
								}
							}
						});
					}
				});
			}
			
		});
	}

	@Override
	public void addGroup(RecommendGroups item)
	{
		Toast.makeText(ContextUtils.getInstance().getContext(), item.getGroup_name(), Toast.LENGTH_SHORT).show();
		// A minimal EMGroupInfo is built from just the recommendation's id and name and is handed
		// over as the "groupinfo" extra.
		EMGroupInfo emGroupInfo = new EMGroupInfo(item.getGroup_id(), item.getGroup_name());
		Intent i = new Intent();
		i.setClass(getActivity(), GroupSimpleDetailActivity.class);
		i.putExtra("groupinfo",emGroupInfo);
		startActivity(i);
	}
	
	@Override
	public void addUser(RecommendUsers item)
	{
		// The info dialog is looked up by username alone, and the other two arguments are null.
		infoController.showInfoDialogFragment(null, item.getUsername(), null);
	}

}
