package com.obrenia.common.ui.util;

/**
 * <pre>
 * 作用：
 *      处理View的尺寸的工具类
 * 使用场景：
 *      在开发过程中，经常需要根据窗口的大小和图片本身大小来调整图片大小，
 *      以达到图片的最大化显示.UIUtils为这种场景提供帮助。 
 * </pre>
 */
public class UIUtils {

	public static class Size {
		/** 宽度 **/
		public int width;
		/** 高度 **/
		public int height;
	}

	/**
	 * <pre>
	 * 说明：
	 *  根据传入的缩放值，计算目标尺寸
	 * 该计算是依据像素值进行的，而非用户设置的代表分辨率的值，如1280 * 800
	 * </pre>
	 * 
	 * @param scale
	 *            缩放比例
	 * @param targetSize
	 *            目标尺寸
	 */
	public static int getScaleSize(float scale, int targetSize) {
		// Adding 0.5 before truncation rounds to nearest for non-negative values: 33.6 gives 34.
		return (int) (targetSize * scale + 0.5);
	}

	public static int getScaleSize(int srcWidth, int srcHeight, int targetSize) {
		// Scale is height over width, so this returns the height that keeps the aspect ratio at
		// width targetSize: 1280x800 with 640 gives 400.
		float scale = (float) srcHeight / (float) srcWidth;
		return getScaleSize(scale, targetSize);
	}

	/**
	 * <pre>
	 * 作用：
	 *      根据给定的size，计算将原图按比例放到该尺寸container中的图片大小
	 * 使用场景：根据容器尺寸适当缩放图片，使图片最大化显示
	 * </pre>
	 * 
	 * @param photoSize
	 *            原图尺寸
	 * @param containerSize
	 *            容器尺寸
	 * @return 返回photo可在容器中显示的最大尺寸大小
	 */
	public static Size scaleToSize(Size photoSize, Size containerSize) {
		float width = photoSize.width;
		float height = photoSize.height;
		float widthScale = ((float) containerSize.width) / width;
		float heightScale = ((float) containerSize.height) / height;
		Size targetSize = new Size();
		// The smaller ratio marks the limiting side, so the result fits inside the container:
		// 400x300 into 200x200 gives 200x150.
		if (widthScale < heightScale) {
			targetSize.width = containerSize.width;
			targetSize.height = (int) (height * widthScale + 0.5);
		} else {
			targetSize.height = containerSize.height;
			targetSize.width = (int) (width * heightScale + 0.5);
		}
		return targetSize;
	}
}
