/*
 * Declares an annotation kept at runtime for fields, holding a single String value for reflection
 * to read.
 */
package com.obrenia.httpclient.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于注解屬性
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface PreferenceInject {
	String value();
}
