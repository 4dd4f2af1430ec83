// Stand-in for the face SDK's native part (com.dravelin.FaceSDK.FaceLiveDetect), which can't be had here.
package com.dravelin.FaceSDK;

public class FaceLiveDetect {

	/** The stand-in has no encryption: it copies src into out and returns the length written (<=0 on failure). */
	public static int EncData(byte[] src, int srcLen, byte[] key, byte[] out) {
		if (src == null || out == null || srcLen <= 0 || srcLen > src.length || srcLen > out.length) {
			return -1;
		}
		System.arraycopy(src, 0, out, 0, srcLen);
		return srcLen;
	}

	/** Single-picture live check: result[1] live, result[2] conditions usable; a picture with content passes. */
	public static void jniLiveDetectProcess(byte[] gray, int[] result) {
		int min = 255, max = 0;
		for (int i = 0; gray != null && i < gray.length; i += 97) {
			int v = gray[i] & 0xff;
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		int ok = max - min > 8 ? 1 : 0;
		result[1] = ok;
		result[2] = ok;
	}
}
