// Stand-in for the face SDK's skin-colour detector (com.dravelin.facedetectv1small), which can't be had here.
package com.dravelin.facedetectv1small;

public class SkinColorDetect {

	public int THIDInitSkinColorDectSDK(String path) {
		return 0;
	}
}
