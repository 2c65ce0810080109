/*
 * Collects steps shared by tests that act as a user. They register an account on the backend
 * through the app's own request channel, sign in through the login screen, and find fragments,
 * rows, views and toasts on the resulting screens. Lookups that depend on asynchronous work wrap a
 * plain search in Backend.waitFor, so the main looper keeps running until the view appears. The
 * read set is static and shared by every call to toast, so a toast view seen once is never matched
 * again.
 */
package com.obrenia.taoquanzi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.EncryptUtils;
import com.android.util.provider.data.Status;
import com.obrenia.taoquanzi.activity.ActivityHome;
import com.obrenia.taoquanzi.activity.Activitylogin;
import com.obrenia.taoquanzi.data.UseridStatus;
import com.obrenia.taoquanzi.easemob.TaoPengYouHXSDKHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Steps of the "me" jobs' tests (issue 20): accounts made and signed in as the app's screens do. */
public final class MeSession {

	/** toasts already read (toast) */
	private static final Set<TextView> read = new HashSet<TextView>();

	private MeSession() {
	}

	/** Registers the account on the stand-in as the register screens do (code, verify, info). */
	public static void register(String mobile, String nick, String password) throws Exception {
		Backend.start();
		// The three requests must run in this order: the code request, then the verify request
		// that answers the new user id, then the info update that uses that id.
		post(R.string.inf_mobile_code, Status.class, "mobile", mobile);
		UseridStatus id = post(R.string.inf_mobile_verify, UseridStatus.class, "mobile", mobile);
		// The password is sent hashed twice (see md5md5). The true name is 王 plus the nick's first
		// character, so nick must not be empty.
		post(R.string.inf_update_info, Status.class, "userid", id.getUserid(), "password", md5md5(password),
				"nickname", nick, "truename", "王" + nick.substring(0, 1), "aid", 0, "identity", "厂家");
	}

	public static String md5md5(String password) {
		// Hashes the password, lowercases the hex, hashes that text again and lowercases the
		// result, so register and login send the same value.
		return EncryptUtils.toMD5(EncryptUtils.toMD5(password).toLowerCase()).toLowerCase();
	}

	/** Sends one op through the app's channel; the reply (or the error text). */
	public static <T> T post(int op, Class<T> type, Object... nameValues) throws Exception {
		return TradeSteps.send(RuntimeEnvironment.getApplication().getString(op), type, nameValues);
	}

	/** Logs out, then logs in on the login screen: the screen it opens next (the home screen). */
	public static Activitylogin loginScreen(String mobile, String password) throws Exception {
		// Logging out first lets a test sign in a second account in the same process. The click
		// only starts the login; the screen it opens comes later and is read with next.
		TaoPengYouHXSDKHelper.getInstance().logout(null);
		Activitylogin login = Robolectric.buildActivity(Activitylogin.class).setup().get();
		((EditText) login.findViewById(R.id.account)).setText(mobile);
		((EditText) login.findViewById(R.id.passwd)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	public static ActivityHome login(String mobile, String password) throws Exception {
		Intent home = next(loginScreen(mobile, password));
		return Robolectric.buildActivity(ActivityHome.class, home).setup().get();
	}

	/** The activity the given one starts next. */
	public static Intent next(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		// Each poll takes the next started activity, so an intent started before this call is
		// returned too and is consumed.
		assertTrue(Backend.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		return next[0];
	}

	/** Starts the activity and lets half a second pass (a list starts to load after 500 ms). */
	public static <A extends Activity> A start(Class<A> type, Intent intent) {
		A a = Robolectric.buildActivity(type, intent).setup().get();
		// idleFor advances the looper clock by 500 ms, which runs the delayed load the screen
		// posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return a;
	}

	/** The view of the fragment shown under the tag (in the activity or in one of its fragments), once it is there. */
	public static View dialog(FragmentActivity a, final String tag) throws Exception {
		final FragmentManager fm = a.getSupportFragmentManager();
		assertTrue(tag, Backend.waitFor(() -> tagged(fm, tag) != null && tagged(fm, tag).getView() != null));
		return tagged(fm, tag).getView();
	}

	public static Fragment tagged(FragmentManager fm, String tag) {
		Fragment found = fm.findFragmentByTag(tag);
		for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
			// Searches depth first. Once a match is found it is kept, and fragments that are null
			// or not added are skipped, so their child managers are never searched.
			found = found != null || f == null || !f.isAdded() ? found : tagged(f.getChildFragmentManager(), tag);
		}
		return found;
	}

	public static <F extends Fragment> F fragment(FragmentManager fm, Class<F> type) {
		for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
			F child = f == null || !f.isAdded() ? null : fragment(f.getChildFragmentManager(), type);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * Waits until a toast (MyToast) not read before shows the text; then every toast on screen is
	 * read. Toasts are told apart as views: they leave the screen after 1 to 3 s of the clock, and
	 * the progress dialog (MyProgressBuilder) shows its text in the same view type.
	 */
	public static void toast(String text) throws Exception {
		// A toast counts only when its view is not in read and shows exactly the text. Afterwards
		// every tip view on screen is marked read, including ones with other texts, so a repeated
		// identical toast needs a fresh view to match.
		boolean shown = Backend.waitFor(() -> tips().stream().anyMatch(t -> !read.contains(t) && text.equals(t.getText().toString())));
		assertTrue(text + " in " + toasts(), shown);
		read.addAll(tips());
	}

	public static List<String> toasts() {
		List<String> texts = new ArrayList<String>();
		for (TextView tip : tips()) {
			texts.add(tip.getText().toString());
		}
		return texts;
	}

	private static List<TextView> tips() {
		List<TextView> tips = new ArrayList<TextView>();
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			// Every window whose view holds a tv_tip text view counts, and this includes the
			// progress dialog, so toasts() may list its text too.
			TextView tip = (TextView) v.findViewById(R.id.tv_tip);
			if (tip != null) {
				tips.add(tip);
			}
		}
		return tips;
	}

	/** The views under root, depth first. */
	public static View find(View root, Class<?> type, String text) {
		// With text null, any view of the type matches; otherwise the view's text must contain the
		// given text.
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().contains(text))) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static void click(View root, String text) {
		View v = find(root, TextView.class, text);
		assertNotNull(text, v);
		v.performClick();
	}

	/** The first row of the first list under root that shows the text, once it is there. */
	public static View row(View root, String text) throws Exception {
		final View[] row = new View[1];
		assertTrue(text, Backend.waitFor(() -> (row[0] = rowNow(root, text)) != null));
		return row[0];
	}

	/** The first row of the first list under root that shows the text now, or null. */
	public static View rowNow(View root, String text) {
		ListView list = (ListView) find(root, ListView.class, null);
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Rows are built fresh from the adapter with no recycled view, so they reflect the
			// adapter's data even for rows that are scrolled off screen.
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, TextView.class, text) != null) {
				return row;
			}
		}
		return null;
	}

	/** The position of the first row of the list that shows the text, -1 when none does. */
	public static int index(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (find(list.getAdapter().getView(i, null, list), TextView.class, text) != null) {
				return i;
			}
		}
		return -1;
	}
}
