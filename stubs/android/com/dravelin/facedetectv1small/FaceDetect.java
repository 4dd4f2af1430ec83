// Stand-in for the face SDK's face detector (com.dravelin.facedetectv1small), which can't be had here.
// Grey conversion is real; detection answers plainly: one face at the frame's centre, none in a blank frame.
package com.dravelin.facedetectv1small;

import android.graphics.Rect;

public class FaceDetect {

	public static class THIDFaceRect {
		public int left, top, right, bottom;

		public THIDFaceRect() {
		}
	}

	public static class THIDFaceQualityScore {
		/** Mean grey level inside the face box. */
		public float brightMean;
		/** Contrast (standard deviation of grey) inside the face box: the sharper frame scores higher. */
		public float quality;

		public THIDFaceQualityScore() {
		}
	}

	public int THIDInitFaceDetect() {
		return 0;
	}

	public static void THIDGetFaceDetectSDKVersion(long[] version) {
		version[0] = 1;
		version[1] = 0;
		version[2] = 0;
		version[3] = 0;
	}

	/** RGBA (4 bytes a pixel, as Bitmap.copyPixelsToBuffer gives) to 8-bit grey. */
	public int ARGBtoGray(byte[] rgba, byte[] gray, int w, int h) {
		if (rgba == null || gray == null) {
			return -1;
		}
		for (int i = 0, n = Math.min(w * h, Math.min(gray.length, rgba.length / 4)); i < n; i++) {
			int r = rgba[i * 4] & 0xff, g = rgba[i * 4 + 1] & 0xff, b = rgba[i * 4 + 2] & 0xff;
			gray[i] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
		}
		return 0;
	}

	/** count[0]: capacity in, faces found out. The one face sits at the centre of roi, 5/12 of its width by 3/8 of its height. */
	public int THIDFaceDetectVer(int mode, byte[] gray, int w, int h, Rect roi, int minFace, int maxFace,
			THIDFaceRect[] out, int[] count) {
		// mode and maxFace are ignored, and at most one face is reported whatever count[0] allows,
		// whereas the SDK's detector can return several faces.
		Rect r = roi != null ? roi : new Rect(0, 0, w, h);
		int fw = r.width() * 5 / 12, fh = r.height() * 3 / 8;
		if (count[0] < 1 || out.length < 1 || fw < minFace || isBlank(gray, w, h)) {
			count[0] = 0;
			return 0;
		}
		THIDFaceRect f = out[0];
		f.left = r.left + (r.width() - fw) / 2;
		f.top = r.top + (r.height() - fh) / 2;
		f.right = f.left + fw;
		f.bottom = f.top + fh;
		count[0] = 1;
		return 0;
	}

	/** ltrb: the face box. Fills brightMean and quality from the grey pixels inside it. */
	public int THIDGetFaceQualityFast(byte[] gray, int[] ltrb, THIDFaceQualityScore out, int w, int h) {
		int l = Math.max(0, ltrb[0]), t = Math.max(0, ltrb[1]), r = Math.min(w, ltrb[2]), b = Math.min(h, ltrb[3]);
		long sum = 0, sq = 0, n = 0;
		for (int y = t; y < b; y += 2) {
			for (int x = l; x < r; x += 2) {
				int v = gray[y * w + x] & 0xff;
				sum += v;
				sq += v * v;
				n++;
			}
		}
		if (n == 0) {
			out.brightMean = 0;
			out.quality = 0;
			return -1;
		}
		out.brightMean = (float) sum / n;
		out.quality = (float) Math.sqrt(Math.max(0, (double) sq / n - out.brightMean * out.brightMean));
		return 0;
	}

	static boolean isBlank(byte[] gray, int w, int h) {
		if (gray == null) {
			return true;
		}
		int min = 255, max = 0;
		for (int i = 0, n = Math.min(gray.length, w * h); i < n; i += 31) {
			int v = gray[i] & 0xff;
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		return max - min <= 8;
	}
}
