/*
 * Turns emoji codes in chat text into pictures. getEmoticons parses the emoji XML from assets once
 * into a shared ordered map of code to image name. getSmiledText scans the text for each code and
 * covers every occurrence with an ImageSpan. loadImage reads one picture from the emoji image
 * folder and scales it. The map is built on first use and kept for the life of the process.
 */
package com.obrenia.taoquanzi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.obrenia.taoquanzi.Constant;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 聊天文字中的表情：assets 中 emoji/emoji.xml 列出每个表情的文字代码（如 "[微笑]"）和图片，
 * 显示时把代码换成图片。
 */
public class SmileUtils {

	private static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
	/** code -> image file name in Constant.Path.emoji_img_dir, read once */
	private static Map<String, String> emoticons = null;

	/**
	 * Returns the text with every emoji code covered by an ImageSpan of its picture (20dp square).
	 * Codes without a picture, and all other text, stay as they are.
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = spannableFactory.newSpannable(text);
		String str = text.toString();
		for (Map.Entry<String, String> entry : getEmoticons(context).entrySet()) {
			String key = entry.getKey();
			Bitmap bitmap = null;
			// A picture is loaded only for a code that occurs in the text, once per code, and that
			// one bitmap backs every span of the code; if it cannot be loaded, the break leaves
			// all occurrences of the code as text.
			int index = str.indexOf(key);
			while (index != -1) {
				if (bitmap == null) {
					bitmap = loadImage(context, entry.getValue());
					if (bitmap == null) {
						break;
					}
				}
				spannable.setSpan(new ImageSpan(context, bitmap), index, index + key.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes after the match, so occurrences never overlap: in "[a][a]"
				// with the three-character code "[a]", spans cover 0 to 3 and 3 to 6.
				index = str.indexOf(key, index + key.length());
			}
		}
		return spannable;
	}

	/**
	 * code -> image, in the order of emoji.xml (the chat input lists them so)
	 */
	public static synchronized Map<String, String> getEmoticons(Context context) {
		if (emoticons == null) {
			// The map is assigned before parsing, so a read that fails keeps the entries read
			// before the error, and the XML is never read again.
			emoticons = new LinkedHashMap<String, String>();
			InputStream in = null;
			try {
				in = context.getAssets().open(Constant.Path.emoji_xml);
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(in, "UTF-8");
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && "emoji".equals(parser.getName())) {
						emoticons.put(parser.getAttributeValue(null, "key"),
								parser.getAttributeValue(null, "image"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return emoticons;
	}

	private static Bitmap loadImage(Context context, String image) {
		InputStream in = null;
		try {
			in = context.getAssets().open(Constant.Path.emoji_img_dir + "/" + image);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			// 20dp in pixels, e.g. 40 at density 2; the picture is stretched to that square
			// whatever its own proportions.
			int size = (int) (20 * context.getResources().getDisplayMetrics().density);
			return Bitmap.createScaledBitmap(bitmap, size, size, true);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
