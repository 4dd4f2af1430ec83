// Stand-in for the face SDK's frame conversions (com.dravelin.matching.UvcInputAPI), which can't be had here.
// The conversions do their real work on NV21 buffers.
package com.dravelin.matching;

public class UvcInputAPI {
	/** The stand-in's conversions are plain Java, so they are always available. */
	public static boolean isSoLoaded = true;

	/** Rotates a w x h NV21 frame by 90 degrees clockwise in place (h x w after), mirrored left-right when mirror is 1. */
	public static void UVCYuvSPMirror(int w, int h, byte[] nv21, int degree, int mirror) {
		byte[] src = nv21.clone();
		int nw = h; // new width
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int nx = h - 1 - y, ny = x;
				if (mirror == 1) nx = nw - 1 - nx;
				nv21[ny * nw + nx] = src[y * w + x];
			}
		}
		int uv = w * h, cw = w / 2, ch = h / 2, ncw = ch;
		for (int y = 0; y < ch; y++) {
			for (int x = 0; x < cw; x++) {
				int nx = ch - 1 - y, ny = x;
				if (mirror == 1) nx = ncw - 1 - nx;
				nv21[uv + (ny * ncw + nx) * 2] = src[uv + (y * cw + x) * 2];
				nv21[uv + (ny * ncw + nx) * 2 + 1] = src[uv + (y * cw + x) * 2 + 1];
			}
		}
	}

	/** Flips a w x h NV21 frame upside down in place. */
	public static void UVCYuvFlip(int w, int h, byte[] nv21) {
		flipRows(nv21, 0, w, h);
		flipRows(nv21, w * h, w, h / 2);
	}

	private static void flipRows(byte[] buf, int off, int rowLen, int rows) {
		byte[] tmp = new byte[rowLen];
		for (int i = 0; i < rows / 2; i++) {
			int a = off + i * rowLen, b = off + (rows - 1 - i) * rowLen;
			System.arraycopy(buf, a, tmp, 0, rowLen);
			System.arraycopy(buf, b, buf, a, rowLen);
			System.arraycopy(tmp, 0, buf, b, rowLen);
		}
	}

	/** NV21 (w x h) to RGBA, 4 bytes a pixel. */
	public static void UVCYuvtoRgb(int w, int h, byte[] nv21, byte[] rgba) {
		int uv = w * h;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int Y = (nv21[y * w + x] & 0xff) - 16;
				int p = uv + (y >> 1) * w + (x & ~1);
				int V = (nv21[p] & 0xff) - 128, U = (nv21[p + 1] & 0xff) - 128;
				if (Y < 0) Y = 0;
				int c = 1192 * Y;
				int i = (y * w + x) * 4;
				rgba[i] = (byte) clamp((c + 1634 * V) >> 10);
				rgba[i + 1] = (byte) clamp((c - 833 * V - 400 * U) >> 10);
				rgba[i + 2] = (byte) clamp((c + 2066 * U) >> 10);
				rgba[i + 3] = (byte) 0xff;
			}
		}
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
