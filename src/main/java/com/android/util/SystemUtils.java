/*
 * Gathers platform queries: version data from the package manager, showing and hiding the soft
 * keyboard through the input method service, and phone numbers read from the contacts provider.
 * Both version getters share one package lookup that yields null on failure, and each turns that
 * null into "" or 0. The contact scan fills a caller's map while it builds the returned list.
 */
package com.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 系统相关: 版本信息，软键盘，通讯录
 */
public class SystemUtils {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks for the basic package record, which already holds versionName and
			// versionCode.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 版本名称(manifest的versionName)，取不到时为""
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * 版本号(manifest的versionCode)，取不到时为0
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 隐藏软键盘: the one of the activity's focused view; other contexts have none to hide.
	 */
	public static void hideKeybord(Context context) {
		if (context instanceof Activity) {
			View view = ((Activity) context).getCurrentFocus();
			if (view != null) {
				// Delegates to the two-argument form with the focused view, whose window token
				// identifies the window to hide the keyboard from.
				hideKeybord(context, view);
			}
		}
	}

	public static void hideKeybord(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Hiding needs the window token of a view attached to a window; flags 0 sets no
			// limiting option on the request.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 显示软键盘，view得到焦点
	 */
	public static void showKeyboard(Context context, View view) {
		// Focus is requested first because the input method shows only for the view that has
		// focus.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// SHOW_IMPLICIT marks the request as not made explicitly by the user.
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 通讯录中的手机号: the numbers, digits only, each once; people gets number to contact name.
	 */
	public static List<String> getPhoneList(Context context, HashMap<String, String> people) {
		List<String> phones = new ArrayList<String>();
		Cursor c = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				// Column 1 is NUMBER and column 0 is DISPLAY_NAME, following the order of the
				// projection above.
				String number = c.getString(1);
				if (number == null) {
					continue;
				}
				// Everything but digits is stripped, so "(12) 34-56" becomes "123456", and a
				// number with no digits ends up empty and is skipped.
				number = number.replaceAll("[^0-9]", "");
				// contains scans the list, so n numbers cost about n² comparisons; the first name
				// seen for a number is kept, since later duplicates are skipped.
				if (number.length() > 0 && !phones.contains(number)) {
					phones.add(number);
					// people must not be null; it is filled in place, keyed by the cleaned number.
					people.put(number, c.getString(0));
				}
			}
			c.close();
		}
		return phones;
	}
}
