/*
 * Tests two helpers that place UI near the bottom of the screen: BottomDialogBuilder wraps a
 * caller's view in a dialog, and ToastUtils builds a toast from a layout and a text id. The dialog
 * test checks that each item's click reaches its own listener, that clicking the container's
 * second child cancels and closes the dialog, and that the builder gives the content view a fixed
 * id.
 */
package com.obrenia.common.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrenia.common.ui.R;
import com.obrenia.common.ui.util.ToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomDialogBuilderTest {

	final List<String> events = new ArrayList<String>();

	@Test
	public void showsItsItemsAtTheBottomAndCancelsOnATapAbove() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout menu = new LinearLayout(activity);
		menu.setOrientation(LinearLayout.VERTICAL);
		// Each item's listener records its own label, so the event list shows which item was
		// clicked.
		for (final String item : new String[] { "发布供应", "发布求购" }) {
			TextView tv = new TextView(activity);
			tv.setText(item);
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					events.add(item);
				}
			});
			menu.addView(tv);
		}
		Dialog dlg = new BottomDialogBuilder(activity).showTitle(false).setContentView(menu)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						events.add("cancel");
					}
				}).build();
		dlg.show();
		assertTrue(menu.isShown());
		// The builder sets the caller's content view id to its own fixed id.
		assertEquals(R.id.dialog_content_view, menu.getId());

		menu.getChildAt(1).performClick();
		ViewGroup container = (ViewGroup) menu.getParent();
		// The content's parent has a second child besides the menu; clicking it cancels the
		// dialog.
		container.getChildAt(1).performClick();
		// Drain the looper so the cancel callback has run before the events are compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[发布求购, cancel]", events.toString());
		assertFalse(dlg.isShowing());
	}

	@Test
	public void toastUsesTheGivenLayoutNearTheBottom() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Toast toast = ToastUtils.makeText(activity, R.layout.fragment_dialog_progress, R.id.message, "已收藏", Toast.LENGTH_SHORT);
		assertEquals("已收藏", ((TextView) toast.getView().findViewById(R.id.message)).getText().toString());
		// The toast shows the given text in the given view and uses bottom gravity.
		assertEquals(Gravity.BOTTOM, toast.getGravity());
	}
}
