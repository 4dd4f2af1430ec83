/*
 * Encodes a Bitmap into an in-memory byte array as PNG or JPEG.
 */
package com.wm.realname.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	/**
	 * 按质量压缩图片
	 *
	 * @param format "png"为PNG，其余为JPEG
	 */
	public static byte[] compressImage(Bitmap bitmap, int quality, String format) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap.CompressFormat f = "png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		// PNG is lossless, so quality only has an effect for JPEG; the bitmap itself is left
		// unchanged.
		bitmap.compress(f, quality, baos);
		return baos.toByteArray();
	}
}
