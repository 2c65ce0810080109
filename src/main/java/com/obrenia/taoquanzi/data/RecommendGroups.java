/*
 * Two string fields that callers can only read. They are written to and read from the Parcel in
 * the same order, group_id then group_name.
 */
package com.obrenia.taoquanzi.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One group of the recommend_group list of inf_recommend_friends. Passed in an Intent, so
 * Parcelable.
 */
public class RecommendGroups implements Parcelable {

	private String group_id;
	private String group_name;

	public String getGroup_id() {
		return group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match createFromParcel; swapping these lines would swap the id and the
		// name on the receiving side.
		dest.writeString(group_id);
		dest.writeString(group_name);
	}

	public static final Parcelable.Creator<RecommendGroups> CREATOR = new Parcelable.Creator<RecommendGroups>() {

		@Override
		public RecommendGroups createFromParcel(Parcel source) {
			// Builds through the no-arg constructor and sets the private fields directly, which
			// the nested class is allowed to do.
			RecommendGroups group = new RecommendGroups();
			group.group_id = source.readString();
			group.group_name = source.readString();
			return group;
		}

		@Override
		public RecommendGroups[] newArray(int size) {
			return new RecommendGroups[size];
		}
	};
}
