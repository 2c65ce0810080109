/*
 * Declares an annotation kept at runtime for fields, pairing an int resource id with a ResType
 * saying what kind of resource it is.
 */
package com.obrenia.httpclient.view.annotation;

import com.obrenia.httpclient.view.ResType;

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
public @interface ResInject {
	int id();
	ResType type();
}
