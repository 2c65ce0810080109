/*
 * An Activity subclass that declares nothing of its own.
 */
package com.obrenia.taoquanzi.activity;

import android.app.Activity;

public class MainActivity extends Activity {

}
