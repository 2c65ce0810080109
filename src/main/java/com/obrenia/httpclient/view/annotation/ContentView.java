/*
 * Declares an annotation kept at runtime for types, holding one int value that names a layout
 * resource.
 */
package com.obrenia.httpclient.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于注解在Activity上，设置显示内容的布局
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface ContentView {
	int value();
}
