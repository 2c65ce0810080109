/*
 * Has no fields, so a serialized copy holds only its class.
 */
package com.obrenia.taoquanzi.data;

import java.io.Serializable;

/**
 * One comment push, kept in ListCommentJpush.
 */
public class JpushCommentData implements Serializable {

	private static final long serialVersionUID = 1L;

}
