// Stand-in for the face SDK (com.dravelin.FaceSDK), which can't be had here: ranks frames for SortedPicturePool.
package com.dravelin.FaceSDK;

/** A frame's rank in a SortedPicturePool: the best frame sorts first. */
public interface CompareScoreInterface extends Comparable<CompareScoreInterface> {
}
