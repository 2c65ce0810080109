/*
 * Helpers that drive the app as a user would, for the trade tests. signIn registers or reuses an
 * account through send, the same request channel the screens use, then stores the resulting User
 * in MyApplication so later screens act as that user. publishBuy and the other request helpers
 * build alternating key/value params for send. The screen helpers open activities with
 * Robolectric, follow started intents, type into fields, pick photos, wait for toasts and tap
 * dialogs. Most of them call Backend.waitFor, so Backend.start must have run first, which signIn
 * does.
 */
package com.obrenia.taoquanzi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.android.util.EncryptUtils;
import com.android.util.provider.data.Status;
import com.obrenia.photo.FragmentChoosePhoto;
import com.obrenia.photo.activity.ActivityChoosePhoto;
import com.obrenia.taoquanzi.data.BuyListData;
import com.obrenia.taoquanzi.data.User;
import com.obrenia.taoquanzi.data.UserStatus;
import com.obrenia.taoquanzi.data.UseridStatus;
import com.obrenia.taoquanzi.http.TaoPengYouHttpHelper;
import com.obrenia.taoquanzi.http.TaoPengYouListener;
import com.obrenia.widget.FillInformation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Steps shared by the trade tests (issue 18): an account registered on the stand-in through the
 * app's request channel (the ops and params the registration screens send) and kept as the login
 * screen keeps it; requests sent as the screens send them; what a user does and sees.
 */
public final class TradeSteps {

	private TradeSteps() {
	}

	/**
	 * Calls mobile_code, then mobile_verify, and sends the profile only when verify answers status
	 * 1. Otherwise the existing account is reused with its old nickname and names, and "pw" is
	 * assumed to be its password.
	 */
	public static User signIn(String mobile, String nickname, String truename) throws Exception {
		Backend.start();
		send("mobile_code", Status.class, "mobile", mobile);
		UseridStatus id = send("mobile_verify", UseridStatus.class, "mobile", mobile);
		if (id.getStatus() == 1) {
			send("update_info", Status.class, "userid", id.getUserid(), "truename", truename, "jid", "",
					"password", "pw", "aid", 0, "identity", "", "nickname", nickname);
		}
		// as the login screen: from now on the token stands for the account
		send("login", Status.class, "username", mobile, "password", "pw");
		// The ticket is the lowercase MD5 hex of "tqz" followed by the mobile, so for 13900000021
		// it is the hash of "tqz13900000021".
		UserStatus info = send("get_user_info", UserStatus.class, "username", mobile,
				"ticket", EncryptUtils.toMD5("tqz" + mobile).toLowerCase(Locale.CHINA));
		User user = new User();
		user.setUserName(info.getUsername());
		user.setNick(info.getNickname());
		user.setMobile(info.getMobile());
		user.setTurename(info.getTruename());
		// The numeric user id is stored as a string by concatenating it with an empty string.
		user.setUserId(info.getUserid() + "");
		user.setHxid(info.getHxid());
		user.setAvatar(info.getAvatarpic());
		// Every screen opened after this reads the user set here, so the latest signIn decides who
		// the screens act for.
		MyApplication.getInstance().setUser(user);
		return user;
	}

	/**
	 * A purchase request of the user, published with the params ActivityPublishApply sends (no
	 * pictures, phone open; buy2 when second); its itemid.
	 */
	public static int publishBuy(User user, String title, boolean second) throws Exception {
		// Keys and values alternate. All picture slots are empty and is_open_phone is 1, so the
		// phone number can be shown.
		Object[] params = { "username", user.getUserName(), "thumb", "", "thumb1", "", "thumb2", "", "thumb3", "",
				"thumb4", "", "thumb5", "", "delivery_place", "景德镇", "origin", "", "amount", "10件", "title", title,
				"truename", user.getTurename(), "telephone", user.getMobile(), "introduce", "要老料", "is_open_phone", 1 };
		if (second) {
			// Grows the array by one key/value pair, buy_class = 1, which files the request in the
			// second list.
			params = java.util.Arrays.copyOf(params, params.length + 2);
			params[params.length - 2] = "buy_class";
			params[params.length - 1] = 1;
		}
		send("buy_public", Status.class, params);
		// Lists the same category the request was published to, so the new entry is on page 1.
		BuyListData list = second ? send("buy_list", BuyListData.class, "page", 1, "size", 15, "buy_class", 1)
				: send("buy_list", BuyListData.class, "page", 1, "size", 15);
		// Takes the first entry of page 1 as the request just published.
		return list.getList().get(0).getItemid();
	}

	/** One op through the app's request channel; its reply. */
	public static <T> T send(String op, Class<T> type, Object... params) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("op", op);
		// params must have an even length with String keys. An odd count throws
		// ArrayIndexOutOfBoundsException on params[i + 1], and a non-String key throws
		// ClassCastException.
		for (int i = 0; i < params.length; i += 2) {
			map.put((String) params[i], params[i + 1]);
		}
		// A one-slot array lets the anonymous listener hand its result back, because the captured
		// local must be effectively final.
		final Object[] reply = new Object[1];
		new TaoPengYouHttpHelper(RuntimeEnvironment.getApplication()).post(map, type, new TaoPengYouListener<T>() {
			@Override
			public void onGetData(int requestId, T data) {
				reply[0] = data;
			}

			@Override
			public void onError(int requestId, int code, String error) {
				// An error is stored as text such as "error 500". The cast below then throws
				// ClassCastException instead of returning a reply.
				reply[0] = "error " + code;
			}
		});
		Backend.waitFor(() -> reply[0] != null);
		return type.cast(reply[0]);
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen the activity started last (started with the intent it sent). */
	public static Activity next(Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call to next sees a later
		// start.
		Backend.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Loads the class named by the intent's component and opens it with that same intent, so
		// its extras reach the new screen.
		return open(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
	}

	public static void type(Activity a, int fillInformation, String text) {
		((FillInformation) a.findViewById(fillInformation)).getInformation().setText(text);
	}

	/**
	 * In a publish form: taps the photo grid's add cell and picks the first n pictures of the
	 * folder the picker shows (count pictures are written there first).
	 */
	public static void pickPhotos(Activity form, int count, int n) throws Exception {
		File dir = new File(FragmentChoosePhoto.PIC_PATH);
		// The pictures are written to the folder the picker reads, before the picker is opened.
		dir.mkdirs();
		for (int i = 0; i < count; i++) {
			FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".jpg"));
			// Each file is a blank 40×30 bitmap compressed to JPEG at quality 90.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		((GridView) form.findViewById(R.id.grdView_showpic)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		Activity chooser = open(ActivityChoosePhoto.class, request.intent);
		// Runs the pending main-looper work so the picker's grid has its children before they are
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) chooser.findViewById(R.id.photoGrally);
		// Clicks children 1 to n and skips child 0. For example, n = 2 selects the children at
		// positions 1 and 2.
		for (int i = 1; i <= n; i++) {
			grid.getChildAt(i).findViewById(R.id.id_item_image).performClick();
		}
		chooser.findViewById(R.id.btn_commit).performClick();
		// Hands the picker's result code and data back to the form as if the picker had returned.
		shadowOf(form).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	/** Waits until the app shows that toast (MyToast), then takes it away. */
	public static boolean toast(String text) throws Exception {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		final View[] shown = new View[1];
		Backend.waitFor(() -> {
			// Looks through every view added to the window manager for a tv_tip whose text equals
			// the wanted text.
			for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
				TextView tip = (TextView) v.findViewById(R.id.tv_tip);
				if (tip != null && text.equals(tip.getText().toString())) {
					shown[0] = v;
				}
			}
			return shown[0] != null;
		});
		if (shown[0] != null) {
			// Removing the matched view keeps a later toast call for the same text from matching
			// this one again.
			wm.removeView(shown[0]);
		}
		return shown[0] != null;
	}

	/** Taps the text in the dialog shown last. */
	public static void tapInDialog(String text) {
		// Runs the pending main-looper work so the latest dialog is shown before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first view whose text matches. An empty result throws
		// IndexOutOfBoundsException.
		found.get(0).performClick();
	}

	/** The first view of that type in the tree, or null. */
	public static <T extends View> T first(View root, Class<T> type) {
		// Depth-first search in pre-order: root first, then each child's subtree in child order,
		// so the first match in that order wins.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
