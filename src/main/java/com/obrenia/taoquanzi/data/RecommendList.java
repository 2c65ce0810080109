/*
 * Extends Status with two independent lists: RecommendUsers in recommendList and RecommendGroups
 * in recommend_group. Each is null until its own setter runs, and the getters return the stored
 * references.
 */
package com.obrenia.taoquanzi.data;

import com.android.util.provider.data.Status;

import java.util.List;

public class RecommendList extends Status {
	
	private List<RecommendUsers> recommendList;
	
	private List<RecommendGroups> recommend_group;
	
	public void setRecommend_group(List<RecommendGroups> recommend_group) {
		this.recommend_group = recommend_group;
	}
	public List<RecommendGroups> getRecommend_group() {
		return recommend_group;
	}

	public List<RecommendUsers> getRecommendList(){		
		return recommendList;
	}
	public void setRecommendList(List<RecommendUsers> recommendList){
		this.recommendList = recommendList;
	}
}
