// Stand-in for the face SDK (com.dravelin.FaceSDK), which can't be had here.
package com.dravelin.FaceSDK;

import java.util.ArrayList;
import java.util.List;

/** Keeps copies of the last capacity frames, oldest first (the newest at size()-1). */
public class QueuePicturePool {
	private final int capacity;
	private final List<byte[]> pool = new ArrayList<byte[]>();

	public QueuePicturePool(int capacity) {
		this.capacity = capacity;
	}

	public synchronized void updatePicturePool(byte[] frame) {
		pool.add(frame.clone());
		while (pool.size() > capacity) {
			pool.remove(0);
		}
	}

	public List<byte[]> getPictruePool() {
		return pool;
	}

	public synchronized void clear() {
		pool.clear();
	}
}
