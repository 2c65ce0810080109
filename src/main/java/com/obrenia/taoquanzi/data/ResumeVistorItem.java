/*
 * Holds one visitor of a resume as read from the reply: the visitor's uid and avatar picture
 * address, both read-only.
 */
package com.obrenia.taoquanzi.data;

/**
 * One visitor of a resume (inf_resume_getone).
 */
public class ResumeVistorItem {

	private String uid;
	private String avatarpic;

	public String getUid() {
		return uid;
	}

	public String getAvatarpic() {
		return avatarpic;
	}
}
