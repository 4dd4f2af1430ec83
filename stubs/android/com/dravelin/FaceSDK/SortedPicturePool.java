// Stand-in for the face SDK (com.dravelin.FaceSDK), which can't be had here.
package com.dravelin.FaceSDK;

import java.util.TreeMap;

/** Keeps copies of the best maxNum frames, best first. */
public class SortedPicturePool {
	private final int maxNum;
	private final TreeMap<CompareScoreInterface, byte[]> pool = new TreeMap<CompareScoreInterface, byte[]>();

	public SortedPicturePool(int maxNum) {
		this.maxNum = Math.max(1, maxNum);
	}

	public synchronized boolean updatePicturePool(CompareScoreInterface key, byte[] frame) {
		pool.put(key, frame.clone());
		if (pool.size() > maxNum) {
			return pool.pollLastEntry().getKey() != key;
		}
		return true;
	}

	public TreeMap<CompareScoreInterface, byte[]> getPictruePool() {
		return pool;
	}

	public synchronized void clear() {
		pool.clear();
	}
}
