/*
 * Holds the string name of the app's custom JPush message permission.
 */
package com.obrenia.taoquanzi;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.obrenia.taoquanzi.permission.JPUSH_MESSAGE";
    }
}
