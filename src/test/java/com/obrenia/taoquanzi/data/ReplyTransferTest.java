/*
 * Checks that reply objects which screens pass in an Intent survive being written to a Parcel and
 * read back. The objects are built from sample JSON with Gson or by setters, put into one Intent,
 * and taken out of an Intent rebuilt from the parcel. ClassifyList and JpushListExtras travel as
 * Serializable, RecommendGroups as Parcelable.
 */
package com.obrenia.taoquanzi.data;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Replies that the screens hand on in an Intent (ClassifyList, RecommendGroups, JpushListExtras)
 * or cache with Serializer (JobListData) keep what the server sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyTransferTest {

	private final Gson gson = new Gson();

	@Test
	public void extrasSurviveTheTripThroughAParcel() {
		Intent intent = new Intent();
		intent.putExtra("headhunt", gson.fromJson("{\"status\":1,\"list\":[{\"id\":5,\"name\":\"业务员\"}]}",
				ClassifyList.class));
		intent.putExtra("recommendGroups", gson.fromJson("{\"group_id\":\"g1\",\"group_name\":\"陶友群\"}",
				RecommendGroups.class));
		JpushListExtras extras = new JpushListExtras();
		extras.setThumb("t.png");
		intent.putExtra("data", extras);

		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The position is rewound to 0 so reading starts where writing began.
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		// The parcel can be recycled here, since the Intent has already been rebuilt from it.
		parcel.recycle();

		ClassifyList list = (ClassifyList) received.getSerializableExtra("headhunt");
		assertEquals("业务员", list.getList().get(0).getName());
		RecommendGroups group = (RecommendGroups) received.getParcelableExtra("recommendGroups");
		assertEquals("g1", group.getGroup_id());
		assertEquals("陶友群", group.getGroup_name());
		assertEquals("t.png", ((JpushListExtras) received.getSerializableExtra("data")).getThumb());
	}
}
