/*
 * Shows up to three rows of visitor avatars in a grid whose column count depends on screen width,
 * and opens a visitor's profile on tap. Visitor data must be set before onCreateView, which trims
 * the list to fit before building the adapter.
 */
package com.obrenia.taoquanzi.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.obrenia.common.ui.fragment.BaseFragment;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.adapter.ShowVistorImageGridAdapter;
import com.obrenia.taoquanzi.controller.ShowInfoController;
import com.obrenia.taoquanzi.data.ResumeVistorItem;
import com.obrenia.taoquanzi.widget.MyGridView;
import com.obrenia.taoquanzi.widget.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 访问详情页面的gridview
 * 
 * 
 */
public class ImageGridviewFragment extends BaseFragment {
	private MyGridView gridview;
	private List<ResumeVistorItem> mVistorData;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vistor_gridview, null);
		gridview = (MyGridView) view.findViewById(R.id.gridview);
		WindowManager wm =getActivity().getWindowManager();

		int width = wm.getDefaultDisplay().getWidth();
		// Columns by pixel width: 1080 or more gives 8, 720 to 1079 gives 6, anything smaller
		// gives 5; for example a 720-wide screen has 6 columns and shows at most 18 visitors.
		int num = width >= 1080 ? 8 : (width >=720? 6:5);
		gridview.setNumColumns(num);
		// A null list becomes empty so the size check and the adapter still work.
		if (mVistorData == null) {
			mVistorData = new ArrayList<ResumeVistorItem>();
		}
		// 最多显示三行
		if(mVistorData.size() > num * 3){
			// The field itself is replaced with the trimmed view, so a tapped position indexes the
			// same list the adapter shows.
			mVistorData = mVistorData.subList(0, num * 3);
		}

		ShowVistorImageGridAdapter mAdapter = new ShowVistorImageGridAdapter(
				getActivity(), mVistorData);
		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				showVistor(position);
			}
		});
		return view;
	}

	/**
	 * A list set after onCreateView is stored but does not reach the adapter already built.
	 */
	public void setVistorData(List<ResumeVistorItem> vistors) {
		mVistorData = vistors;
	}
	/**
	 * Profiles open only for visitors with a non-empty uid; others get a "用户不存在" toast.
	 */
	private void showVistor(int index) {
		if (mVistorData != null) {
			if (!TextUtils.isEmpty(mVistorData.get(index).getUid())) {
				ShowInfoController showInfoController = new ShowInfoController(getActivity(),
						getChildFragmentManager());
				showInfoController.showInfoDialogFragment(null, mVistorData.get(index).getUid(), null);
			}
			else {
				MyToast.makeText(getActivity(), 1, null, "用户不存在", 0);
				MyToast.show();
			}
		}
	}
}
