package com.obrenia.taoquanzi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program on this machine (mvn -q test -Dtest=AppLauncher): Robolectric is the host. It
 * starts the backend stand-in, opens the launcher activity the manifest names, and follows the
 * program's own flow screen by screen (a first start: the guide, whose last page leads to the
 * login screen), printing what each screen shows and writing a PNG of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Backend.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity start = launch(intent);
		show(1, start);
		Intent next = next(start);
		if (next == null) {
			System.out.println("(no next screen)");
		} else {
			show(2, launch(next));
		}
	}

	private static Activity launch(Intent intent) throws Exception {
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** what the user does on this screen to go on, and the screen the program opens then */
	private static Intent next(final Activity activity) throws Exception {
		ViewPager guide = (ViewPager) activity.findViewById(R.id.vp_guide);
		if (guide != null && guide.getVisibility() == View.VISIBLE) {
			// the guide: swipe to the last page and tap it
			guide.setCurrentItem(guide.getAdapter().getCount() - 1);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			for (int i = 0; i < guide.getChildCount(); i++) {
				if (guide.getChildAt(i).hasOnClickListeners()) {
					guide.getChildAt(i).performClick();
				}
			}
		}
		final Intent[] started = new Intent[1];
		Backend.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000);
		return started[0];
	}

	private static void show(int screen, Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + screen + ". " + name);
		print(activity.getWindow().getDecorView(), "  ");
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens/" + screen + "-" + name + ".png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  (picture: " + png.getPath() + ")");
	}

	/** the visible texts and pages of the screen, in layout order */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 ? idName(view) : "";
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? "\"" + text.getText() + "\""
					: text.getHint() != null ? "(hint \"" + text.getHint() + "\")" : "";
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + " " + shown);
		} else if (view instanceof ViewPager) {
			System.out.println(indent + "ViewPager " + id + ": page " + (((ViewPager) view).getCurrentItem() + 1) + " of "
					+ ((ViewPager) view).getAdapter().getCount());
		}
		if (view instanceof ViewGroup && !(view instanceof ViewPager)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return "";
		}
	}
}
