// Stand-in for the face SDK's lighting check (com.dravelin.facedetectv1small), which can't be had here.
package com.dravelin.facedetectv1small;

public class IllumineDetect {

	/** Mean and deviation of grey, and the share of over-bright (>230) and under-lit (<30) pixels. */
	public int THIDIllumineDetect(byte[] gray, int w, int h, float[] mean, float[] std, float[] over, float[] under) {
		int n = Math.min(gray.length, w * h);
		if (n == 0) {
			return -1;
		}
		double sum = 0, sq = 0;
		int hi = 0, lo = 0;
		for (int i = 0; i < n; i++) {
			int v = gray[i] & 0xff;
			sum += v;
			sq += v * v;
			if (v > 230) hi++;
			if (v < 30) lo++;
		}
		mean[0] = (float) (sum / n);
		std[0] = (float) Math.sqrt(Math.max(0, sq / n - mean[0] * mean[0]));
		over[0] = (float) hi / n;
		under[0] = (float) lo / n;
		return 0;
	}
}
