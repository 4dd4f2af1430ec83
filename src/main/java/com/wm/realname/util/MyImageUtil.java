/*
 * Converts between Base64 text and Bitmap, and loads large image files at a reduced size;
 * bitmapToBase64 relies on ImageUtil for the JPEG encoding.
 */
package com.wm.realname.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyImageUtil {

	/** Base64字符串转图片，失败返回null */
	public static Bitmap stringtoBitmap(String string) {
		if (string == null || string.length() == 0) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(string, Base64.DEFAULT);
			// Returns null rather than throwing when the bytes decode but are not an image.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 图片转Base64（JPEG） */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Full-quality JPEG, so any transparency is lost; NO_WRAP keeps the text on a single line.
		return Base64.encodeToString(ImageUtil.compressImage(bitmap, 100, "jpg"), Base64.NO_WRAP);
	}

	/** 读取图片文件并按2的幂缩小到宽高都不超过1000 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so no pixel memory is allocated. The stream is
		// then reopened because this first read has consumed it.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Finds the smallest power-of-two shift that brings both sides to 1000 or less. For
		// example, 4000x3000 gives i=2 and inSampleSize 4, which decodes at about 1000x750.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
