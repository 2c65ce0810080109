/*
 * Robolectric tests of three utilities: CountDownButtonHelper with the main looper's clock moved
 * forward, EmojiFilter.containsEmoji on mixed text and null, and SmileUtils turning one known code
 * into an ImageSpan.
 */
package com.obrenia.taoquanzi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LeafUtilsTest {

	/** The code button stays locked while it counts down, then is enabled again and the listener runs. */
	@Test
	public void countDownLocksTheButtonThenReleasesIt() {
		Button button = new Button(RuntimeEnvironment.getApplication());
		final boolean[] finished = { false };
		// The timings below read as a 3-second count in 1-second steps: after 1.5 s one step has
		// passed and the text shows "重发(2)".
		CountDownButtonHelper helper = new CountDownButtonHelper(button, "重发", 3, 1);
		helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
			@Override
			public void finish() {
				finished[0] = true;
			}
		});
		helper.start();
		assertFalse(button.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
		assertEquals("重发(2)", button.getText().toString());
		assertFalse(button.isEnabled());
		// With 1.5 + 2 = 3.5 s gone, past the 3 seconds, the button is enabled again and the
		// finish listener has run.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertTrue(button.isEnabled());
		assertTrue(finished[0]);
	}

	/** Publishing refuses titles with emoji; Chinese text, digits and punctuation pass. */
	@Test
	public void emojiFilterTellsEmojiFromText() {
		// A character outside the BMP, written as a surrogate pair, and one inside the BMP both
		// count.
		assertTrue(EmojiFilter.containsEmoji("抛光砖\uD83D\uDE00"));
		assertTrue(EmojiFilter.containsEmoji("好\u2764"));
		assertFalse(EmojiFilter.containsEmoji("仿古砖 800x800，60元/片！"));
		// null gives false, not an exception.
		assertFalse(EmojiFilter.containsEmoji(null));
	}

	/** Chat text shows each emoji code of emoji.xml as its picture; other text stays text. */
	@Test
	public void smileCodesBecomePictures() {
		Spannable text = SmileUtils.getSmiledText(RuntimeEnvironment.getApplication(), "好[微笑]啊[没有]");
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(1, text.getSpanStart(spans[0]));
		// "好" takes index 0 and "[微笑]" is 4 chars, so the span covers 1 to 5. "[没有]" gets no span
		// and stays text.
		assertEquals(5, text.getSpanEnd(spans[0]));
	}
}
