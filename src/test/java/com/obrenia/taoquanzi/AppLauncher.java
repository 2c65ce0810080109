/*
 * Drives the whole app through Robolectric with native graphics, so every screen and dialog step
 * can be drawn to a bitmap. Control moves by finding what each screen started. next performs the
 * user's action and polls for the next started intent, launch builds that activity, dialog polls
 * for a tagged DialogFragment and keeps it in current, and tap and pick act on it. show numbers
 * each capture with the shared screen counter and prints the visible views before saving the
 * picture.
 */
package com.obrenia.taoquanzi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * Starts the program on this machine (mvn -q test -Dtest=AppLauncher): Robolectric is the host. It
 * starts the backend stand-in, opens the launcher activity the manifest names, and follows the
 * program's own flow as a user would: a first start (the guide, whose last page leads to the login
 * screen), a new account registered there (phone number, the code the stand-in texted to it, the
 * profile with a password, the business card skipped, the first login) up to the home screen, then
 * the next start, which logs in by itself. It prints what each screen shows and writes a PNG of it
 * to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	/**
	 * Counts captures for the printed heading and the file name, so the pictures sort in the order
	 * they were taken.
	 */
	private int screen;
	/** the dialog step on top */
	private DialogFragment current;

	@Test
	public void start() throws Exception {
		Backend.start();
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent comes from the package manager, so the first screen is whichever
		// activity the manifest declares.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity start = show(launch(launcher));
		Activity login = show(launch(next(start)));

		// A random number from 10000000 to 99999999 always gives 8 digits after the prefix, 11 in
		// all, and gives a new number on each run, so registration starts from an unused one.
		String phone = "139" + (10000000 + new Random().nextInt(90000000));
		login.findViewById(R.id.register_account).performClick();
		View step = dialog(login, "register");
		((TextView) step.findViewById(R.id.phonenum)).setText(phone);
		tap(step, R.id.next);
		// Confirms the alert raised by tapping next; only then does the code step appear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		step = dialog(login, "register2");
		((TextView) step.findViewById(R.id.auth)).setText(Backend.sms(phone));
		tap(step, R.id.finish);
		step = dialog(login, "completeuserinfo");
		((TextView) step.findViewById(R.id.nick_name_value)).setText("陶友" + phone.substring(7));
		((TextView) step.findViewById(R.id.name_value)).setText("张明");
		((TextView) step.findViewById(R.id.unit_value)).setText("景德镇陶瓷厂");
		((TextView) step.findViewById(R.id.passed_value)).setText("taoyou123");
		// Each of these layouts opens a list dialog. Identify needs one choice and area needs two
		// in turn, and row 0 is taken each time.
		step.findViewById(R.id.identify_layout).performClick();
		pick(0);
		step.findViewById(R.id.area_layout).performClick();
		pick(0);
		pick(0);
		tap(step, R.id.next);
		tap(dialog(login, "loadCard"), R.id.skip);
		tap(dialog(login, "loginpromit"), R.id.login);
		show(launch(next(login)));

		System.out.println("-- the next start");
		// A second launch: the account is now saved, so the start screen moves on by itself and
		// next only waits for the intent it starts.
		show(launch(next(show(launch(launcher)))));
	}

	/**
	 * The class named by the intent's component is loaded by name and built with the intent, so
	 * its extras reach the activity.
	 */
	private static Activity launch(Intent intent) throws Exception {
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** what the user does on this screen to go on, and the screen the program opens then */
	private static Intent next(final Activity activity) throws Exception {
		// Only a visible guide pager gets a tap. On any other screen the activity is expected to
		// start the next one by itself or by an earlier tap.
		ViewPager guide = (ViewPager) activity.findViewById(R.id.vp_guide);
		if (guide != null && guide.getVisibility() == View.VISIBLE) {
			// the guide: swipe to the last page and tap it
			guide.setCurrentItem(guide.getAdapter().getCount() - 1);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Every pager child that has a click listener is tapped.
			for (int i = 0; i < guide.getChildCount(); i++) {
				if (guide.getChildAt(i).hasOnClickListeners()) {
					guide.getChildAt(i).performClick();
				}
			}
		}
		// A one-element array lets the lambda hand the intent out; the poll becomes true once an
		// activity has been started.
		final Intent[] started = new Intent[1];
		Backend.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** the view of the dialog step the screen shows under that tag, once it is up */
	private View dialog(Activity activity, final String tag) throws Exception {
		final FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
		// Waits until the fragment exists and also has a view, because a dialog fragment is shown
		// asynchronously.
		Backend.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
		current = (DialogFragment) fm.findFragmentByTag(tag);
		return current.getView();
	}

	/** shows the dialog step as the user has filled it in, then taps the view to go on */
	private void tap(View view, int id) throws Exception {
		// The capture uses the dialog window's decor view, so current has to be a showing dialog,
		// set by the dialog call just before.
		show(current.getClass().getSimpleName(), current.getDialog().getWindow().getDecorView());
		view.findViewById(id).performClick();
	}

	/** taps the row of the list in the dialog on top (a choice) */
	private static void pick(int row) {
		// Takes the most recent dialog, so a second pick acts on the list that the first one
		// opened.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		list.performItemClick(null, row, row);
		// Idling lets the next dialog, if any, appear before the following pick.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private Activity show(Activity activity) throws Exception {
		show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
		return activity;
	}

	private void show(String name, View root) throws Exception {
		screen++;
		System.out.println("== " + screen + ". " + name);
		print(root, "  ");
		// The bitmap has the laid-out size of the root. createBitmap rejects a zero width or
		// height, so the view must have been laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file is named by counter and class, for example target/screens/3-LoginActivity.png
		// for the third capture, resolved against the working directory.
		File png = new File("target/screens/" + screen + "-" + name + ".png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  (picture: " + png.getPath() + ")");
	}

	/** the visible texts and pages of the screen, in layout order */
	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A view without an id has getId() of NO_ID, which is -1, and prints no name.
		String id = view.getId() > 0 ? idName(view) : "";
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Prints the text if there is any, otherwise the hint in parentheses, otherwise
			// nothing.
			String shown = text.getText().length() > 0 ? "\"" + text.getText() + "\""
					: text.getHint() != null ? "(hint \"" + text.getHint() + "\")" : "";
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + " " + shown);
		} else if (view instanceof ViewPager) {
			// The page number is 1-based: current item 0 prints as page 1 of the adapter's count.
			System.out.println(indent + "ViewPager " + id + ": page " + (((ViewPager) view).getCurrentItem() + 1) + " of "
					+ ((ViewPager) view).getAdapter().getCount());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				// of a pager, the page shown
				if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX() && child instanceof ViewGroup) {
					print(child, indent);
				}
			}
		}
	}

	private static String idName(View view) {
		try {
			// getResourceEntryName throws for an id with no resource entry, such as one generated
			// at runtime; such a view prints no name.
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return "";
		}
	}
}
