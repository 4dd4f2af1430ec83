/*
 * Turns camera frames into JPEG files in a cache folder on external storage and provides file and
 * bitmap helpers around them. A frame save converts NV21 to ARGB, compresses it through toJpeg and
 * writes it with saveImageByByteAndPath. It then records the new path in the shared picPath list.
 * Two counters number the file names, and rgbBuffer is one reusable array. mContext must be set
 * through init or setmContext before resource lookups, which otherwise return 0.
 */
package com.dravelin.facelivedetection.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.dravelin.facedetectv1small.FaceDetect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 活体检测的文件、图片与资源工具。帧数据为480x640的NV21；保存的JPEG为标准JFIF（SOI后紧接16字节APP0），
 * PgpUtil.encPhotoInfo在第20字节处插入注释段。
 */
public class FileUtils {
	private static final String TAG = FileUtils.class.getSimpleName();
	private static final int WIDTH = 480;
	private static final int HEIGHT = 640;
	private static Context mContext;
	/**
	 * These counters name the saved files. Each save attempt uses the current value and then
	 * increments it, even when the save fails. The setters reset them.
	 */
	private static int mSaveBitmapIndex = 0;
	private static int tmpIndex = 0;
	/** 最近保存的图片路径；调用方先清空，保存后读取get(0) */
	private static final List<String> picPath = new ArrayList<String>();
	/**
	 * Allocated on the first request; after that, every caller gets the same array.
	 */
	private static byte[] rgbBuffer;

	public interface FileCallback {
		void onResult();
	}

	public static void init(Context context) {
		mContext = context;
	}

	public static void setmContext(Context context) {
		mContext = context;
	}

	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getCachePath() {
		return getSdcardPath() + "/facelivedetection/cache";
	}

	public static String getCrashLogPath() {
		return getSdcardPath() + "/facelivedetection/Log/";
	}

	public static String getBestPicPathForSdcard() {
		return getCachePath() + File.separator + "bestPic.jpg";
	}

	/** 按类型和名称查找本应用的资源id，找不到为0 */
	public static int getResIdByTypeAndName(String type, String name) {
		if (mContext == null) {
			return 0;
		}
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	public static void setmSaveBitmapIndex(int index) {
		mSaveBitmapIndex = index;
	}

	public static void setTmpIndex(int index) {
		tmpIndex = index;
	}

	public static List<String> getPicPath() {
		return picPath;
	}

	/** 动作帧保存为缓存目录下的action_<序号>.jpg，路径加入getPicPath() */
	public static void saveActionPic(byte[] nv21) {
		String path = getCachePath() + File.separator + "action_" + (tmpIndex++) + ".jpg";
		if (savePicFromYuvData(nv21, path)) {
			picPath.add(path);
		}
	}

	/** 帧保存为缓存目录下的<序号>.jpg，路径加入getPicPath() */
	public static void savePicByBlur(byte[] nv21, FileCallback callback) {
		String path = getCachePath() + File.separator + (mSaveBitmapIndex++) + ".jpg";
		if (savePicFromYuvData(nv21, path)) {
			picPath.add(path);
		}
		if (callback != null) {
			callback.onResult();
		}
	}

	public static boolean savePicFromYuvData(byte[] nv21, String path) {
		// Expects nv21 to hold a full 480x640 NV21 frame of at least 460800 bytes: the Y plane
		// followed by interleaved V/U rows. Shorter input throws ArrayIndexOutOfBoundsException.
		int[] argb = new int[WIDTH * HEIGHT];
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int Y = Math.max(0, (nv21[y * WIDTH + x] & 0xff) - 16);
				// Each 2x2 block of pixels shares one V,U pair. For example, pixel (5,3) reads V
				// at 307200 + 1*480 + 4 = 307684 and U from the next byte.
				int p = WIDTH * HEIGHT + (y >> 1) * WIDTH + (x & ~1);
				int V = (nv21[p] & 0xff) - 128, U = (nv21[p + 1] & 0xff) - 128;
				// Uses BT.601 coefficients scaled by 1024 (1192 stands for 1.164). Y=235 with
				// neutral chroma gives c=261048, and 261048>>10 = 254 in each channel.
				int c = 1192 * Y;
				argb[y * WIDTH + x] = Color.rgb(clamp((c + 1634 * V) >> 10), clamp((c - 833 * V - 400 * U) >> 10),
						clamp((c + 2066 * U) >> 10));
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(argb, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		boolean ok = bitmapToJpeg(bitmap, path);
		// The JPEG bytes are already written out, so the bitmap's pixel memory is freed right
		// away.
		bitmap.recycle();
		return ok;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	public static byte[] imageToByte(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// Reads in a loop because a single read may return fewer bytes than requested.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
				off += n;
			}
			return data;
		} catch (IOException e) {
			LogUtil.i(TAG, "imageToByte " + e);
			return null;
		} finally {
			close(in);
		}
	}

	public static boolean saveImageByByteAndPath(byte[] data, String path) {
		if (data == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			File file = new File(path);
			// Creates any missing parent folders, so callers can write into a fresh cache path.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			LogUtil.i(TAG, "saveImageByByteAndPath " + e);
			return false;
		} finally {
			close(out);
		}
	}

	public static Bitmap getBitmapByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getBitmapByPathAndScale(String path, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// An inSampleSize of 2 decodes at half the width and height, which is a quarter of the
		// pixels.
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getBitmapByBytesAndScale(byte[] data, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** 截取图片中的人脸框区域 */
	public static Bitmap getCutImage(String path, FaceDetect.THIDFaceRect rect) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		// Clips the rect to the bitmap, so left -10 and right 500 on a 480-wide image give columns
		// 0 to 480. An empty or inverted result returns null.
		int l = Math.max(0, rect.left), t = Math.max(0, rect.top);
		int r = Math.min(bitmap.getWidth(), rect.right), b = Math.min(bitmap.getHeight(), rect.bottom);
		if (r <= l || b <= t) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, l, t, r - l, b - t);
	}

	public static boolean bitmapToJpeg(Bitmap bitmap, String path) {
		return bitmap != null && saveImageByByteAndPath(toJpeg(bitmap, 90), path);
	}

	/** 保存JPEG，降低质量直到不超过size*10KB（PgpUtil的注释段最多65533字节） */
	public static boolean savePicBySizeAndPath(Bitmap bitmap, int size, String path) {
		if (bitmap == null) {
			return false;
		}
		byte[] data = null;
		for (int quality = 90; quality >= 10; quality -= 10) {
			data = toJpeg(bitmap, quality);
			// A size of 3 allows 30720 bytes. Quality steps down from 90 to 10; if even quality 10
			// is too large, that last attempt is saved anyway.
			if (data.length <= size * 10 * 1024) {
				break;
			}
		}
		return saveImageByByteAndPath(data, path);
	}

	/** 编码为JPEG，并保证SOI后是标准的16字节JFIF APP0段 */
	private static byte[] toJpeg(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		byte[] jpg = out.toByteArray();
		// Standard means bytes 2-3 hold the APP0 marker FFE0 and its length field is 16.
		boolean jfif = jpg.length > 20 && (jpg[2] & 0xff) == 0xFF && (jpg[3] & 0xff) == 0xE0 && jpg[4] == 0 && jpg[5] == 16;
		if (jfif || jpg.length < 4) {
			return jpg;
		}
		byte[] app0 = {(byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0};
		int skip = 2;
		if ((jpg[2] & 0xff) == 0xFF && (jpg[3] & 0xff) == 0xE0) {// 长度不标准的APP0换掉
			// The segment covers the marker plus its length field, so a length of 20 gives a skip
			// of 24 and drops the old APP0. Otherwise a skip of 2 keeps everything after SOI.
			skip = 4 + (((jpg[4] & 0xff) << 8) | (jpg[5] & 0xff));
		}
		// The new size is the old size minus the skipped bytes, plus the rewritten SOI and the
		// 18-byte APP0 segment.
		byte[] res = new byte[jpg.length - skip + 2 + app0.length];
		res[0] = (byte) 0xFF;
		res[1] = (byte) 0xD8;
		System.arraycopy(app0, 0, res, 2, app0.length);
		System.arraycopy(jpg, skip, res, 2 + app0.length, jpg.length - skip);
		return res;
	}

	/** 在图片上加文字水印（或图片水印mark），位置positions为{x, y}，覆盖原文件 */
	public static boolean addWatermark(String path, Bitmap mark, String title, int[] positions) {
		Bitmap src = BitmapFactory.decodeFile(path);
		if (src == null) {
			return false;
		}
		// Decoded bitmaps are immutable, so the Canvas needs a mutable ARGB_8888 copy.
		Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		// Missing coordinates default to 0. For text, y is the baseline, so a y of 0 puts most of
		// the text above the image.
		float x = positions.length > 0 ? positions[0] : 0, y = positions.length > 1 ? positions[1] : 0;
		// A non-null mark takes priority, and title is then ignored.
		if (mark != null) {
			canvas.drawBitmap(mark, x, y, null);
		} else {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextSize(24);
			canvas.drawText(title, x, y, paint);
		}
		return bitmapToJpeg(bitmap, path);
	}

	/** name为null时删除整个目录 */
	public static void deleteFile(String dir, String name) {
		File file = name == null ? new File(dir) : new File(dir, name);
		delete(file);
	}

	private static void delete(File file) {
		// Works depth-first, deleting children before their folder, because a folder must be empty
		// to be deleted. listFiles returns null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static boolean copyFile(String from, String to) {
		// An unreadable source gives null bytes, so the copy returns false without creating
		// anything.
		return saveImageByByteAndPath(imageToByte(from), to);
	}

	/** UVCYuvtoRgb的输出缓冲区，480x640x4字节 */
	public static byte[] getByteForUVCYuvtoRgb() {
		if (rgbBuffer == null) {
			rgbBuffer = new byte[WIDTH * HEIGHT * 4];
		}
		return rgbBuffer;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
