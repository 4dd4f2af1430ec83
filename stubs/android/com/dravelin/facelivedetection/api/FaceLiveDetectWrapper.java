// Stand-in for the face SDK's liveness glue (FaceLiveDetectWrapper over the native algorithm), which can't be had here.
// Its licence check stays in force: liveDetectInit reports the licence expired (-10) every time.
package com.dravelin.facelivedetection.api;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facedetectv1small.LiveDetect;

public class FaceLiveDetectWrapper {
	/** Licence expired. */
	public static final int LICENCE_EXPIRED = -10;

	public static class LiveDetectParamStruct {
		public int imageWidth, imageHeight, ProcessMaxFrames;
		public int MaxEyeDis;
	}

	public static class RetValueFromAlgo {
		public LiveDetect.THIDMovementLiveState movementLiveState;
		public int faceNum;
	}

	private final FaceDetect detect = new FaceDetect();
	private int width = 480, height = 640;
	private int method = 6;
	/** Frames with one face that an action (1-4) needs before it counts as done. */
	private int framesNeeded = 10;
	private int frames;

	public int liveDetectInit(Context context, LiveDetectParamStruct param, int[] firstAction) {
		if (param.imageWidth > 0 && param.imageHeight > 0) {
			width = param.imageWidth;
			height = param.imageHeight;
		}
		method = firstAction[0];
		frames = 0;
		return LICENCE_EXPIRED;
	}

	/** [0] action, [1] frames an action needs. */
	public void liveDetectResetMethod(int[] activeMove) {
		method = activeMove[0];
		if (activeMove[1] > 0) {
			framesNeeded = activeMove[1];
		}
		frames = 0;
	}

	public void liveDetectSetMethod(int[] method) {
		this.method = method[0];
		frames = 0;
	}

	/** One face at the centre of any frame with content: actions 1-4 pass after framesNeeded such frames; 0, 5 and 6 never do here. */
	public void liveDetecting(byte[] nv21, RetValueFromAlgo out, FaceDetect.THIDFaceRect[] rects, PointF[] points) {
		int[] count = {rects.length};
		detect.THIDFaceDetectVer(1, nv21, width, height, new Rect(0, 0, width, height), 40, width, rects, count);
		out.faceNum = count[0];
		if (count[0] == 0) {
			out.movementLiveState = LiveDetect.THIDMovementLiveState.NoFace;
			return;
		}
		if (method >= 1 && method <= 4 && ++frames >= framesNeeded) {
			out.movementLiveState = LiveDetect.THIDMovementLiveState.IsLive;
		} else {
			out.movementLiveState = LiveDetect.THIDMovementLiveState.Detecting;
		}
	}
}
