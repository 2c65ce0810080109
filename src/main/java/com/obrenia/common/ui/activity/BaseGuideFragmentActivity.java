/*
 * Overlays a caller-supplied guide view on a fragment activity. setGuideResId stores the view, the
 * id of a view whose parent must be a FrameLayout, and a close listener; onStart then adds the
 * guide to that parent once. Tapping the guide removes it, clears its state so that later onStart
 * calls don't add it again, and notifies the listener.
 */
package com.obrenia.common.ui.activity;

import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * 
 * @ClassName: BaseGuideFragmentActivity 
 * @Description: 自定义使用图像引导的类、支持的布局必须为FrameLayout 
 *
 */
public class BaseGuideFragmentActivity extends BaseFragmentActivity{

	private FrameLayout frameLayout;
	private View gview;							//引导图像的view
	private boolean isShowGuide = false; 		//是否启用图像引导
	private int rootvid = 0;					//当前的顶级布局控件rootview
	private boolean isGuide = false;			//引导图像是否已添加
	private onGuideListener listener;
	
	@Override
	protected void onStart() {
		super.onStart();
		if(isShowGuide){
			// isGuide stops a second copy being added when onStart runs again; a rootvid of 0
			// means no id was set.
			if(rootvid != 0 && gview != null && !isGuide){
				addGuideImage();
			}
		}
	}
	
	/**
	 * 添加引导使用的图片
	 */
	public void addGuideImage(){
		View v = getWindow().getDecorView().findViewById(rootvid);
		if(v != null){
			ViewParent viewparent = v.getParent();
			// If the parent is not a FrameLayout, the guide is not added and isGuide stays false.
			if(viewparent instanceof FrameLayout){
				frameLayout = (FrameLayout) viewparent;
				if(frameLayout != null && gview !=null){
					gview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeGuide();
						}
					});
					frameLayout.addView(gview);
					isGuide = true;
				}
			}
		}
	}
	
	/**
	 * 删除图像使用引导
	 */
	public void removeGuide(){
		if(isShowGuide){
			// If the guide was never attached, frameLayout is still null, so nothing is removed
			// and the listener is not called.
			if(frameLayout != null && gview != null){
				frameLayout.removeView(gview);
				isShowGuide = false;
				isGuide = false;
				gview = null;
				if(listener != null){
					listener.onCloseGuide();
				}
			}
		}
	}
	
	/**
	 * Call this before onStart, for example from onCreate, for the guide to appear on the first
	 * start.
	 */
	protected void setGuideResId(boolean isShowGuide,View gview, int rootvid, onGuideListener listener){
		this.isShowGuide = isShowGuide;
		this.gview = gview;
		this.rootvid = rootvid;
		this.listener = listener;
	}
	
	public static interface onGuideListener{
		public void onCloseGuide();
	}
}
