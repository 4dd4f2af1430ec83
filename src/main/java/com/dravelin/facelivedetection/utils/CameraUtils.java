/*
 * Owns the single shared camera as static state. openCamera must run first: it opens the front
 * camera and sets it up onto a SurfaceHolder. startPreView then attaches the frame callback and
 * starts the preview. stopCamera releases everything, so a later openCamera opens the camera
 * afresh.
 */
package com.dravelin.facelivedetection.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

/**
 * 前置摄像头：640x480 NV21预览帧。摄像头在主线程打开，预览回调也在主线程
 */
public class CameraUtils {
	private static final String TAG = CameraUtils.class.getSimpleName();
	private static Camera mCamera;
	private static boolean hasForbidden;

	public static boolean checkCameraHardware(Context context) {
		return Camera.getNumberOfCameras() > 0;
	}

	public static boolean openCamera(Activity activity, SurfaceHolder holder) {
		try {
			if (mCamera == null) {
				// Falls back to camera 0 when no front-facing camera is found.
				int id = 0;
				Camera.CameraInfo info = new Camera.CameraInfo();
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						id = i;
						break;
					}
				}
				mCamera = Camera.open(id);
			}
			if (mCamera == null) {
				return false;
			}
			// Parameters are applied again on every call, even when an already open camera is
			// reused.
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPreviewSize(640, 480);
			parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
			mCamera.setParameters(parameters);
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			return true;
		} catch (Exception e) {
			LogUtil.i(TAG, "openCamera " + e);
			// Releases a half-configured camera so that the next attempt starts from null.
			stopCamera();
			return false;
		}
	}

	public static void startPreView(Activity activity, Camera.PreviewCallback callback, Handler handler) throws Exception {
		if (mCamera == null) {
			throw new IllegalStateException("camera not open");
		}
		mCamera.setPreviewCallback(callback);
		mCamera.startPreview();
	}

	public static void stopCamera() {
		if (mCamera != null) {
			// Clearing the callback first stops frame delivery before the camera is released.
			// Setting the field to null lets openCamera open the camera again.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public static void setHasForbidden(boolean forbidden) {
		hasForbidden = forbidden;
	}
}
