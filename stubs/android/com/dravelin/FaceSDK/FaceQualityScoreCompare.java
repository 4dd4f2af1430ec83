// Stand-in for the face SDK (com.dravelin.FaceSDK), which can't be had here.
package com.dravelin.FaceSDK;

import com.dravelin.facedetectv1small.FaceDetect;

/** Ranks a frame by its face quality score: higher quality first, earlier frame first on a tie. */
public class FaceQualityScoreCompare implements CompareScoreInterface {
	private static long counter;
	private final float quality;
	private final long seq;

	public FaceQualityScoreCompare(FaceDetect.THIDFaceQualityScore score) {
		quality = score == null ? 0 : score.quality;
		synchronized (FaceQualityScoreCompare.class) {
			seq = counter++;
		}
	}

	@Override
	public int compareTo(CompareScoreInterface o) {
		FaceQualityScoreCompare other = (FaceQualityScoreCompare) o;
		int c = Float.compare(other.quality, quality);
		return c != 0 ? c : Long.compare(seq, other.seq);
	}
}
