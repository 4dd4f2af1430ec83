// Stand-in for the face SDK's liveness states (com.dravelin.facedetectv1small), which can't be had here.
package com.dravelin.facedetectv1small;

public class LiveDetect {

	/** Detecting: one face, the action not (yet) seen; no callback fires for it. */
	public enum THIDMovementLiveState {
		Detecting, NoFace, NotSingleFace, IsLive, Bad3DStructure, BadColor, BadContinuity, FaceDetectError,
		BadMovementType, LiveDetectError
	}
}
