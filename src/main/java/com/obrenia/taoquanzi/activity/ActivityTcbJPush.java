/*
 * Opens a single news page from a push payload passed as the serializable "data" extra. Without a
 * page url the activity closes at once. Otherwise it builds a news item from the payload, shows it
 * in a detail fragment whose finish callback closes the activity, and broadcasts an unread-column
 * action.
 */
package com.obrenia.taoquanzi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.obrenia.common.ui.activity.BaseFragmentActivity;
import com.obrenia.taoquanzi.R;
import com.obrenia.taoquanzi.data.JpushListExtras;
import com.obrenia.taoquanzi.data.TcbNewsList;
import com.obrenia.taoquanzi.fragment.TcbDetailFragment;

public class ActivityTcbJPush extends BaseFragmentActivity {
	private FragmentManager fm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_tcb);
		fm = getSupportFragmentManager();
		Intent intent = getIntent();
		JpushListExtras data = (JpushListExtras) intent.getSerializableExtra("data");
		if (TextUtils.isEmpty(data.getTcburl())) {
			finish();
		} else {
			// TcbNews is an inner class, so it needs an enclosing TcbNewsList instance.
			TcbNewsList.TcbNews tcbNews = (new TcbNewsList()).new TcbNews();
			tcbNews.setUrl(data.getTcburl());
			tcbNews.setTitle(data.getTitle());
			tcbNews.setThumb(data.getThumb());
			tcbNews.setId(data.getId());
			TcbDetailFragment tcbDetailFragment = new TcbDetailFragment(data.getTcburl());
			tcbDetailFragment.setTcbNews(tcbNews);
			tcbDetailFragment.setListener(new TcbDetailFragment.onFinishListener() {
				@Override
				public void onfinish() {
					finish();
				}
			});
			fm.beginTransaction().add(R.id.content, tcbDetailFragment ).commit();
			
			Intent intenotread = new Intent("com.taoquanzi.unread_LanMu");
			sendBroadcast(intenotread);
		}
	}

}
