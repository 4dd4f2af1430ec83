/*
 * Runs face liveness detection and pre-capture quality checks on camera frames. State is held in
 * static fields: lazily created detectors, the action sequence, frame counters and one listener
 * slot per outcome. initSdk must run first, because it creates the detectors and the 10-entry face
 * and landmark arrays that the other methods read. startLiveDetect classifies each frame and
 * reports the result through the registered listeners. The two qualityCheckForGuide overloads test
 * whether a face sits inside a guide box with enough brightness, and count good frames in
 * guidePassNum before reporting success. The remaining helpers detect the first face in a bitmap,
 * crop it, convert it to gray or save it.
 */
package com.dravelin.facelivedetection.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.dravelin.FaceSDK.FaceLiveDetect;
import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facedetectv1small.IllumineDetect;
import com.dravelin.facedetectv1small.LiveDetect;
import com.dravelin.facedetectv1small.SkinColorDetect;
import com.dravelin.facelivedetection.data.ValueUtils;
import com.dravelin.facelivedetection.utils.FileUtils;
import com.dravelin.facelivedetection.utils.LogUtil;
import com.dravelin.matching.UvcInputAPI;

import java.io.File;
import java.nio.ByteBuffer;

public class LiveDetectHelper {
	/**
	 * Only the deprecated qualityCheckForGuide overload writes this, using the detector's face
	 * count.
	 */
	private static int faceNum = 0; // 人脸的数目
	private static int fps = 0; // 活检累计帧数
	/**
	 * Replaced by the array passed to initSdk, which then sends only its first element to the
	 * detector.
	 */
	private static int[] positions = {0, 1, 2}; // 动作序列
	/**
	 * Starts at 10 and is reset to 10 after a pass. No ACTION_ constant equals 10, so the gaze
	 * shortcut in startLiveDetect cannot fire until liveDetectSetMethod sets a real action.
	 */
	private static int curActionIndex = 10; // 当前动作索引值
	private static boolean hasSetMethod = false; // 活检选择开始标志
	private static FaceLiveDetectWrapper mFaceLiveDetectWrapper ;
	private static BadMovementCallback badMovementCallback = null;
	private static NotSingleFaceCallback notSingleFaceCallback = null;
	private static NoFaceCallBack noFaceCallback = null;
	private static BadColorCallback badColorCallback = null;
	private static Bad3DStructureCallback bad3dStructureCallback = null;
	private static BadContinuityCallback badContinuityCallback = null;
	private static NotLiveCallback notLiveCallback = null;
	private static LiveDetectPassCallback liveDetectPassCallback = null;
	private static QualityCheckValidCallback qualityCheckValidCallback = null;
	private static UnderExposureCallback underExposureCallback = null;
	private static OverExposureCallback overExposureCallback = null;
	private static QualityCheckFailCallback qualityCheckFailCallback = null;
	private static QualityCheckSucessCallback qualityCheckSucessCallback = null;
	/**
	 * Makes the pass listener fire only once per action. initSdk and liveDetectSetMethod clear it,
	 * and liveDetectSetMethod sets it again for ACTION_IDLE.
	 */
	private static boolean isActioned = false;//活检通过回调是否已触发
	private static FaceDetect mFaceDetect = null;
	private static IllumineDetect mIllumineDetect = null;//光照检测
	private static SkinColorDetect mSkinColorDetect = null;//皮肤检测
	/**
	 * The entries stay null until initSdk fills them. After that they are reused as output buffers
	 * for every liveDetecting call.
	 */
	private static PointF[] point = new PointF[10];
	/**
	 * Exposed through getRect. The newer qualityCheckForGuide overload replaces this array with a
	 * fresh 20-entry one, so callers should not keep an old reference.
	 */
	private static FaceDetect.THIDFaceRect[] rect = new FaceDetect.THIDFaceRect[10];
	private static final String TAG = LiveDetectHelper.class.getSimpleName();
	private static boolean gazeSucceed = false;//目测阶段抬眼动作 
	/**
	 * 获得当前检测到的人脸个数
	 * @return
	 */
	public static int getFaceNum() {
		return faceNum;
	}

	/**
	 * 摇头动作
	 */
	public static final int ACTION_SHAKE = 1;
	/**
	 * 点头动作
	 */
	public static final int ACTION_NOD = 2;
	/**
	 * 向左转动
	 */
	public static final int ACTION_LEFT = 3;
	/**
	 * 向右转动
	 */
	public static final int ACTION_RIGHT = 4;
	/**
	 * 空闲动作
	 */
	public static final int ACTION_IDLE = 6;
	/**
	 * 远近动作
	 */
	public static final int ACTION_3DDECT_IN_MOVE = 5;
	/**
	 * 抬眼动作
	 */
	public static final int ACTION_GAZE = 0;

	/**
	 * Callback type passed to startLiveDetect. The shown code never calls its methods, because
	 * results go out through the single-purpose listeners below.
	 */
	public interface LiveDetectHelperNewCallback {
		public void onResult(int result);

		public void onResult(int result, Object data);
	}

	public interface UnderExposureCallback {
		public void onUnderExposure();
	}

	public interface OverExposureCallback {
		public void onOverExposure();
	}

	public interface QualityCheckFailCallback {
		public void onQualityCheckFail();
	}

	public interface QualityCheckValidCallback {
		public void onQualityCheckValid();
	}

	public interface QualityCheckSucessCallback {
		public void onQualityCheckSucess();
	}

	public interface QualityCheckCallback {
		public void onResult(int result);

		public void onResult();
	}

	public interface BadMovementCallback {
		public void onBadMovementTypeResult();
	}

	public interface NotSingleFaceCallback {
		public void onNotSingleFaceResult();
	}

	public interface Bad3DStructureCallback {
		public void onBad3DStructureResult() ;
	}

	public interface BadColorCallback {
		public void onBadColorResult() ;
	}
	public interface BadContinuityCallback{
		public void onBadContinuityResult();
	}
	public interface NoFaceCallBack {
		public void onNoFaceResult();
	}

	public interface NotLiveCallback {
		public void onNotLiveCallback();
	}

	public interface LiveDetectPassCallback {
		public void onLiveDetectPass();
	}
	/**
	 *初始化
	 * @param context
	 * @param methods 动作序列 如{0,1,2}
	 * @return 初始化返回的成功或失败的标示码
	 */
	public static int initSdk(Context context, int[] methods) {
		// The caller's array is stored as is. An empty array fails below at positions[0] with
		// ArrayIndexOutOfBoundsException.
		positions = methods;
		for (int i = 0; i < positions.length; i++) {
			LogUtil.i(TAG, "48 positions[" + i + "] = " + positions[i]);
		}
		// Fresh PointF and face-rect objects are allocated on every call, even when the detectors
		// already exist.
		for (int i = 0; i < 10; i++) {
			point[i] = new PointF();
		}
		for (int i = 0; i < 10; i++) {
			rect[i] = new FaceDetect.THIDFaceRect();
		}
		// Each detector is created only once and kept across calls to initSdk, so a second initSdk
		// call only resets the parameters and the action.
		if (mFaceDetect == null) {//初始化人脸检测
			mFaceDetect = new FaceDetect();
			mFaceDetect.THIDInitFaceDetect();
		}
		if (mIllumineDetect == null) {//初始化光照检测
			mIllumineDetect = new IllumineDetect();
		}
		if(mSkinColorDetect == null){//初始化皮肤检测
			mSkinColorDetect = new SkinColorDetect();
			mSkinColorDetect.THIDInitSkinColorDectSDK("./");
		}
		if (mFaceLiveDetectWrapper == null) {//实例化人脸活检sdk类
			mFaceLiveDetectWrapper = new FaceLiveDetectWrapper();
		}
		//实例化活检参数设置类
		FaceLiveDetectWrapper.LiveDetectParamStruct paramData = new FaceLiveDetectWrapper.LiveDetectParamStruct();
		// The frame size is fixed at 480x640, matching the hard-coded clamps in getFaceCutImage
		// and the buffers in the newer qualityCheckForGuide.
		paramData.imageWidth = 480;
		paramData.imageHeight = 640;
		paramData.ProcessMaxFrames = ValueUtils.getProcessMaxFrames(); //采集多少帧
		paramData.MaxEyeDis = ValueUtils.getMaxEyeDis(); //最大人眼距离
		
		// Only the first action in the sequence is given to the wrapper here. Later actions have
		// to be switched in through liveDetectSetMethod.
		int[] tempPositions = {positions[0]};
		LogUtil.i(TAG,"LiveDetectHelperNew---第一个动作--" + tempPositions[0]);
		isActioned = false;
		// 动作值：0为抬眼，1为摇头，2为点头，3为左转，4为右转, 5为远近，6为无规定动作，只做3D
		int ret = mFaceLiveDetectWrapper.liveDetectInit(context, paramData, tempPositions);
		// Only slots 0 to 4 are filled. The other five stay 0.
		int[] activeMove = new int[10];
		activeMove[0] = tempPositions[0]; // active_move 第一个动作
		activeMove[1] = ValueUtils.getCurProcessMaxNum(); // cur_process_max_frames 当前动作采集多少帧
		activeMove[2] = ValueUtils.getFrameScale(); // framescale 采检时间间隔
		activeMove[3] = ValueUtils.getActiveMovementScale(); // active_movement_scale 目测采集帧率
		activeMove[4] = ValueUtils.getUnActiveMovementScale(); // unactive_movement_scale 目测空闲帧率
		mFaceLiveDetectWrapper.liveDetectResetMethod(activeMove);
		// The init status from liveDetectInit is returned. Whatever liveDetectResetMethod returns
		// is not reported.
		return ret;
	}
   /**
    * 反初始化
    */
	public static void unInitSdk() {
	}
   /**
    * 开启活检 
    * 
    * @param dataByte
    *            图像数据
    * @param callback
    *            回调对象
    */
	public static void startLiveDetect(byte[] dataByte, LiveDetectHelperNewCallback callback) {
		FaceLiveDetectWrapper.RetValueFromAlgo result = new FaceLiveDetectWrapper.RetValueFromAlgo();
		if(null == mFaceLiveDetectWrapper){
			Log.d(TAG, "startLiveDetect(), mFaceLiveDetectWrapper is null");
		}
		// Fills result, rect and point for this frame. If initSdk has not run,
		// mFaceLiveDetectWrapper is null and this call throws even though the line above logs the
		// condition.
		mFaceLiveDetectWrapper.liveDetecting(dataByte, result, rect, point);
		int actionCode = getCurActionIndex();
		// No-face and multi-face frames are counted, not reported at once. The listener fires only
		// when the count passes the configured limit and interruption is enabled, and then the
		// count restarts. For example, with a limit of 5 the sixth such frame fires the listener.
		// A counter is cleared only by a single-face frame, so a multi-face frame does not reset
		// noFaceNum.
		if (LiveDetect.THIDMovementLiveState.NoFace == result.movementLiveState) {
			noFaceNum++;
			if (noFaceNum > ValueUtils.getNoFaceNum() && ValueUtils.isNoFaceInterrupted()) {
				Log.e("result", "活检不通过，无人脸");
				if (noFaceCallback != null)
					noFaceCallback.onNoFaceResult();
				noFaceNum = 0;
			}
		} else if (LiveDetect.THIDMovementLiveState.NotSingleFace == result.movementLiveState) {
			multiFaceNum++;
			if (multiFaceNum > ValueUtils.getMultiFaceNum() && ValueUtils.isMultiFaceInterrupted()) {
				Log.e("result", "活检不通过，多人脸");
				if (notSingleFaceCallback != null)
					notSingleFaceCallback.onNotSingleFaceResult();
				multiFaceNum = 0;
			}
		} else if (1 == result.faceNum) {
			noFaceNum = 0;
			multiFaceNum = 0;
			// A gaze action also passes once setGazeSucceed(true) has been called, even when the
			// detector does not yet report IsLive.
			if (LiveDetect.THIDMovementLiveState.IsLive == result.movementLiveState || (ACTION_GAZE == actionCode && gazeSucceed)) {
				if (!isActioned) {
					isActioned = true;
					Log.e("result", "活检通过");
					Log.e("gaze", "活检通过   gazeSucceed = " + gazeSucceed +" , ACTION_GAZE = " + ACTION_GAZE);
					// On a pass, the frame counter, current action and FileUtils temp index are
					// reset before the listener runs. The listener therefore sees a cleared state.
					fps = 0;
					setCurActionIndex(10);
					FileUtils.setTmpIndex(0);
					if (liveDetectPassCallback != null) {
						liveDetectPassCallback.onLiveDetectPass();
					}
				}
			} else if (LiveDetect.THIDMovementLiveState.Bad3DStructure == result.movementLiveState) {
				Log.e("result", "活检不通过，3d检测失败");
				if (bad3dStructureCallback != null)
					bad3dStructureCallback.onBad3DStructureResult();
			} else if (LiveDetect.THIDMovementLiveState.BadColor == result.movementLiveState) {
				Log.e("result", "活检不通过，肤色检测失败");
				if (badColorCallback != null)
					badColorCallback.onBadColorResult();
			} else if (LiveDetect.THIDMovementLiveState.BadContinuity == result.movementLiveState) {
				Log.e("result", "活检不通过，连续性检测失败");
				if (badContinuityCallback != null)
					badContinuityCallback.onBadContinuityResult();
			} else if (LiveDetect.THIDMovementLiveState.FaceDetectError == result.movementLiveState || 
					LiveDetect.THIDMovementLiveState.BadMovementType == result.movementLiveState || LiveDetect.THIDMovementLiveState.LiveDetectError == result.movementLiveState) {
				Log.e("result", "活检不通过，互斥动作" + " result.movementLiveState = " + result.movementLiveState.ordinal());
				if (badMovementCallback != null)
					badMovementCallback.onBadMovementTypeResult();
			}
		}
	}
	public static FaceDetect.THIDFaceRect[] getRect() {
		return LiveDetectHelper.rect;
	}

	/**
	 * Counts consecutive good guide frames. Both qualityCheckForGuide overloads share it, and
	 * resetGuilderCount clears it.
	 */
	private static int guidePassNum = 0;
	private static int noFaceNum = 0;
	private static int multiFaceNum = 0;

	/**
	 * 此方法已经废弃
	 * @param mbyte
	 * @param guideTHIDFaceRect
	 * @param callback
	 */
	@Deprecated
	public static void qualityCheckForGuide(byte[] mbyte, FaceDetect.THIDFaceRect guideTHIDFaceRect, QualityCheckCallback callback) {
		// Saves the frame to 0.jpg in the cache directory and reads it back as a bitmap. If
		// decoding fails, the method returns before any callback or cleanup.
		FileUtils.setmSaveBitmapIndex(0);
		FileUtils.savePicByBlur(mbyte, mFileCallback);
		Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getCachePath() + File.separator + 0 + ".jpg");
		if (null == bitmap) {
			return;
		}
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		byte[] grayByte = bitmapToGrayByteArray(bitmap, bitmapWidth, bitmapHeight);
		System.gc();
		Rect rect = new Rect();
		rect.left = 0;
		rect.top = 0;
		rect.right = bitmapWidth;
		rect.bottom = bitmapHeight;
		int minFaceSize = 40;
		int maxFaceSize = bitmapWidth;
		// Serves as both input and output: it is set to the capacity of rcFace (20), and the code
		// afterwards reads element 0 as the number of faces found.
		int[] maxFaceNumArr = new int[1];
		int maxFaceNum = 20;
		maxFaceNumArr[0] = maxFaceNum;
		FaceDetect.THIDFaceRect[] rcFace = new FaceDetect.THIDFaceRect[maxFaceNum];
		for (int i = 0; i < maxFaceNum; i++) {
			rcFace[i] = new FaceDetect.THIDFaceRect();
		}
		int nRet = mFaceDetect.THIDFaceDetectVer(1, grayByte, bitmapWidth, bitmapHeight, rect, minFaceSize, maxFaceSize, rcFace, maxFaceNumArr);
		faceNum = maxFaceNumArr[0];
		LogUtil.i(TAG, "233 faceNum[0] = " + maxFaceNumArr[0]);
		if (maxFaceNumArr[0] > 0) {
			// The face box is mirrored horizontally before it is compared with the guide box. For
			// example, with width 480 and a face from left 100 to right 300, the mirrored span is
			// 180 to 380. Top and bottom are compared unchanged.
			int l = bitmapWidth - rcFace[0].right;
			int r = bitmapWidth - rcFace[0].left;
			LogUtil.i(TAG, "198 left= " + l + " right =  " + r);
			if (guideTHIDFaceRect.left <= l && guideTHIDFaceRect.top <= rcFace[0].top && guideTHIDFaceRect.right >= r && guideTHIDFaceRect.bottom >= rcFace[0].bottom) {
				// getCuttedBitmap runs face detection again on the saved file and crops the first
				// face. Brightness is therefore measured on the face area, not on the whole frame.
				Bitmap cuttedBitmap = getCuttedBitmap(FileUtils.getCachePath() + File.separator + 0 + ".jpg");
				if (null == cuttedBitmap) {
					return;
				}
				int cutBitmapWidth = cuttedBitmap.getWidth();
				int cutBitmapHeight = cuttedBitmap.getHeight();
				byte[] gray = bitmapToGrayByteArray(cuttedBitmap, cutBitmapWidth, cutBitmapHeight);
				System.gc();
				
				float[] brightMean = new float[1];//引导图片的平均亮度
				brightMean[0] = 0;
				float[] brightStd = new float[1];//引导图片的亮度方差
				brightStd[0] = 0;
				float[] overExposure = new float[1];//过爆值，光照的过度曝光率 
				overExposure[0] = 0; 
				float[] underExposure = new float[1];//欠爆值，光照的欠暴露率
				underExposure[0] = 0;
				mIllumineDetect.THIDIllumineDetect(gray, cutBitmapWidth, cutBitmapHeight, brightMean, brightStd, overExposure, underExposure);
				LogUtil.i(TAG, "平均=" + brightMean[0] + " 方差=" + brightStd[0] + " 过曝=" + overExposure[0] + " 欠曝=" + underExposure[0]);
				// On the MX4 model the underexposure test is looser: the minimum mean brightness
				// is lowered by 10 and the underexposure limit is raised by 0.1. The overexposure
				// test is the same on every model.
				boolean isMX4 = Build.MODEL.equals("MX4");
				if(isMX4){
					if (brightMean[0] < ValueUtils.getThresholdBrightMeanMin() - 10.0F || underExposure[0] > ValueUtils.getThresholdUnderExposure() + 0.1) {
						guidePassNum = 0;
						if (underExposureCallback != null) {
							underExposureCallback.onUnderExposure();
						}
					} else if (brightMean[0] > ValueUtils.getThresholdBrightMeanMax() || overExposure[0] > ValueUtils.getThresholdOverExposure()) {
						guidePassNum = 0;
						if (overExposureCallback != null) {
							overExposureCallback.onOverExposure();
						}
					} else {
						if (qualityCheckValidCallback != null) {
							qualityCheckValidCallback.onQualityCheckValid();
						}
						guidePassNum++;
					}
					
				} else {
					if (brightMean[0] < ValueUtils.getThresholdBrightMeanMin() || underExposure[0] > ValueUtils.getThresholdUnderExposure()) {
						guidePassNum = 0;
						if (underExposureCallback != null) {
							underExposureCallback.onUnderExposure();
						}
					} else if (brightMean[0] > ValueUtils.getThresholdBrightMeanMax() || overExposure[0] > ValueUtils.getThresholdOverExposure()) {
						guidePassNum = 0;
						if (overExposureCallback != null) {
							overExposureCallback.onOverExposure();
						}
					} else {
						if (qualityCheckValidCallback != null) {
							qualityCheckValidCallback.onQualityCheckValid();
						}
						guidePassNum++;
					}
				}
				// Any failing frame resets the counter to 0, so success requires
				// getThresholdFacesNum consecutive good frames. After a success the counter
				// restarts from 0.
				if (guidePassNum >= ValueUtils.getThresholdFacesNum()) {
					guidePassNum = 0;
					Log.e("result", "引导通过");
					if (qualityCheckSucessCallback != null) {
						qualityCheckSucessCallback.onQualityCheckSucess();
					}
				}
			} else {
				guidePassNum = 0;
				Log.e("result", "引导不通过，矩形框不在指定范围内");
				if (qualityCheckFailCallback != null) {
					qualityCheckFailCallback.onQualityCheckFail();
				}
			}
		} else {
			guidePassNum = 0;
			Log.e("result", "引导不通过，无人脸");
			if (qualityCheckFailCallback != null) {
				qualityCheckFailCallback.onQualityCheckFail();
			}
		}
		LogUtil.i(TAG, "198 rect[0].left = " + rcFace[0].left + " rect[0].top = " + rcFace[0].top + " rect[0].right = " + rcFace[0].right + " rect[0].bottom = " + rcFace[0].bottom
				+ "faceDetectSDK nRet=" + nRet + " FaceNum=" + maxFaceNumArr[0]);
		bitmap.recycle();
		grayByte = null;
		System.gc();
		FileUtils.setmSaveBitmapIndex(0);
		// Removes the cached frame so the next call writes a fresh 0.jpg. Early returns above skip
		// this step.
		FileUtils.deleteFile(FileUtils.getCachePath(), "0.jpg");
		LogUtil.i(TAG, "198 guideTHIDFaceRect.left = " + guideTHIDFaceRect.left + " guideTHIDFaceRect.top = " + guideTHIDFaceRect.top + " guideTHIDFaceRect.right = " + guideTHIDFaceRect.right
				+ " guideTHIDFaceRect.bottom = " + guideTHIDFaceRect.bottom);
	}

	/**
	 * @param guideTHIDFaceRect 引导框的位置
	 * @param mbyte 图像数据的字节数组
	 * @param isGuide 是否执行引导阶段的回调
	 * @return THIDFaceQualityScore 质量评分结构体
	 */
	public static FaceDetect.THIDFaceQualityScore qualityCheckForGuide(FaceDetect.THIDFaceRect guideTHIDFaceRect, byte[] mbyte, boolean isGuide) {
		int width = 480;
		int height = 640;
		byte[] rgbDataArray = null;
		// RGB data is produced only when the UVC native library is loaded. The conversion to gray
		// below depends on that buffer.
		if (UvcInputAPI.isSoLoaded) {// uvc
			rgbDataArray = FileUtils.getByteForUVCYuvtoRgb();
			UvcInputAPI.UVCYuvtoRgb(width, height, mbyte, rgbDataArray);
		}
		byte[] truncGrayFrame = new byte[width * height];
		mFaceDetect.ARGBtoGray( rgbDataArray, truncGrayFrame, width, height);
		FaceLiveDetectWrapper.RetValueFromAlgo result = new FaceLiveDetectWrapper.RetValueFromAlgo();
		mFaceLiveDetectWrapper.liveDetecting(mbyte, result, rect, point);
		rgbDataArray = null;
		Rect rect = new Rect();
		rect.left = 0;
		rect.top = 0;
		rect.right = width;
		rect.bottom = height;
		int minFaceSize = 40;
		int maxFaceSize = width;
		int[] maxFaceNumArr = new int[1];
		int maxFaceNum = 20;
		maxFaceNumArr[0] = maxFaceNum;
		// Replaces the shared static array with 20 new entries, so getRect now returns this
		// detection rather than the one filled by liveDetecting.
		LiveDetectHelper.rect = new FaceDetect.THIDFaceRect[maxFaceNum];
		for (int i = 0; i < maxFaceNum; i++) {
			LiveDetectHelper.rect[i] = new FaceDetect.THIDFaceRect();
		}
		mFaceDetect.THIDFaceDetectVer(1, truncGrayFrame, width, height, rect, minFaceSize, maxFaceSize, LiveDetectHelper.rect, maxFaceNumArr);
		FaceDetect.THIDFaceQualityScore mTHIDFaceQualityScore = new FaceDetect.THIDFaceQualityScore();
		int[] FaceRet = { LiveDetectHelper.rect[0].left, LiveDetectHelper.rect[0].top, LiveDetectHelper.rect[0].right,  LiveDetectHelper.rect[0].bottom };
		// The quality score is computed from rect[0] even when no face was found. In that case the
		// rectangle holds whatever the detector left in the fresh entry.
		mFaceDetect.THIDGetFaceQualityFast(truncGrayFrame, FaceRet, mTHIDFaceQualityScore, width, height);
		// When isGuide is false, no callback fires, guidePassNum is untouched, and the score is
		// always returned.
		if (isGuide) {
			if (maxFaceNumArr[0] > 0 && LiveDetect.THIDMovementLiveState.BadContinuity!=result.movementLiveState) {
				int l = width - LiveDetectHelper.rect[0].right;
				int r = width - LiveDetectHelper.rect[0].left;
				if (guideTHIDFaceRect.left <= l && guideTHIDFaceRect.top <= LiveDetectHelper.rect[0].top && guideTHIDFaceRect.right >= r && guideTHIDFaceRect.bottom >= LiveDetectHelper.rect[0].bottom) {
					// Here only mean brightness is tested. A frame needs a value above 70, and
					// there is no overexposure branch as in the deprecated overload.
					if (mTHIDFaceQualityScore.brightMean > 70.0F) {//亮度
						if (qualityCheckValidCallback != null) {
							qualityCheckValidCallback.onQualityCheckValid();
						}
						guidePassNum++;
					} else {
						guidePassNum = 0;
						if (underExposureCallback != null) {
							underExposureCallback.onUnderExposure();
						}
					}
					
					if (guidePassNum >= ValueUtils.getThresholdFacesNum()) {
						guidePassNum = 0;
						Log.e("result", "引导通过");
						if (qualityCheckSucessCallback != null) {
							qualityCheckSucessCallback.onQualityCheckSucess();
						}
					}
				} else {
					guidePassNum = 0;
					Log.e("result", "引导不通过，矩形框不在指定范围内");
					if (qualityCheckFailCallback != null) {
						qualityCheckFailCallback.onQualityCheckFail();
					}
					// The guide path returns null on failure, so callers must check for null
					// before reading the score.
					mTHIDFaceQualityScore = null;
				}
			} else {
				guidePassNum = 0;
				Log.e("result", "引导不通过，无人脸");
				if (qualityCheckFailCallback != null) {
					qualityCheckFailCallback.onQualityCheckFail();
				}
				mTHIDFaceQualityScore = null;
			}
		}
		return mTHIDFaceQualityScore;
	}
	/**
	 * 质量检测
	 * @param callback
	 * @return 检测到的人脸数量
	 */
	public static int qualityCheck(QualityCheckCallback callback) {
		// Works on the saved best picture, not on a live frame, and returns the number of faces
		// found there, or 0 if the picture cannot be loaded.
		Bitmap tmpbmp = FileUtils.getBitmapByPathAndScale(FileUtils.getBestPicPathForSdcard(), 1);
		if (null != tmpbmp) {
			int bitmapWidth = tmpbmp.getWidth();
			int bitmapHeight = tmpbmp.getHeight();
			byte[] grayByte = bitmapToGrayByteArray(tmpbmp, bitmapWidth, bitmapHeight);
			System.gc();
			Rect rect = new Rect();
			rect.left = 0;
			rect.top = 0;
			rect.right = bitmapWidth;
			rect.bottom = bitmapHeight;
			int minFaceSize = 40;
			int maxFaceSize = bitmapWidth;
			int[] maxFaceNumArr = new int[1];
			int maxFaceNum = 20;
			maxFaceNumArr[0] = maxFaceNum;
			FaceDetect.THIDFaceRect[] rcFace = new FaceDetect.THIDFaceRect[maxFaceNum];
			for (int i = 0; i < maxFaceNum; i++) {
				rcFace[i] = new FaceDetect.THIDFaceRect();
			}
			int nRet = mFaceDetect.THIDFaceDetectVer(1, grayByte, bitmapWidth, bitmapHeight, rect, minFaceSize, maxFaceSize, rcFace, maxFaceNumArr);
			LogUtil.i(TAG, "197 faceDetectSDK nRet=" + nRet + "FaceNum=" + maxFaceNumArr + " rect[0].left = " + rcFace[0].left + " rect[0].top = " + rcFace[0].top + " rect[0].right = "
					+ rcFace[0].right + " rect[0].bottom = " + rcFace[0].bottom);
			if (maxFaceNumArr[0] > 0) {
				
				float[] brightMean = new float[1];
				brightMean[0] = 0;
				float[] brightStd = new float[1];
				brightStd[0] = 0;
				float[] overExposure = new float[1];
				overExposure[0] = 0;
				float[] underExposure = new float[1];
				underExposure[0] = 0;
				Bitmap dealedBitmap = null;
				// ValueUtils.isCuttable chooses whether illumination is measured on the cropped
				// face or on the whole picture.
				if (ValueUtils.isCuttable()) {
					dealedBitmap = FileUtils.getCutImage(FileUtils.getBestPicPathForSdcard(), rcFace[0]);
				} else {
					dealedBitmap = FileUtils.getBitmapByPathAndScale(FileUtils.getBestPicPathForSdcard(), 1);
				}
				int dealedBitmapWidth = dealedBitmap.getWidth();
				int dealedBitmapHeight = dealedBitmap.getHeight();
				byte[] gray = bitmapToGrayByteArray(dealedBitmap, dealedBitmapWidth, dealedBitmapHeight);
				mIllumineDetect.THIDIllumineDetect(gray, dealedBitmapWidth, dealedBitmapHeight, brightMean, brightStd, overExposure, underExposure);//照明检测
				LogUtil.i(TAG, "平均=" + brightMean[0] + "方差=" + brightStd[0] + "\n过曝=" + overExposure[0] + " 欠曝=" + underExposure[0]);
				
				// Copies the 4-byte-per-pixel buffer into a packed 3-byte-per-pixel array by
				// dropping every fourth byte. A 480x640 picture gives 1,228,800 bytes in and
				// 921,600 bytes out.
				ByteBuffer ByteBufferForSkin = ByteBuffer.allocate(bitmapWidth * bitmapHeight * 4);
				tmpbmp.copyPixelsToBuffer(ByteBufferForSkin);
				byte[] truncRGBFrame = new byte[bitmapWidth * bitmapHeight * 3];
				for (int i = 0; i < bitmapWidth * bitmapHeight; i++) {
					System.arraycopy(ByteBufferForSkin.array(), i * 4, truncRGBFrame, i * 3, 3);
				}
				
				dealedBitmap.recycle();
			}
			tmpbmp.recycle();
			grayByte = null;
			System.gc();
			return maxFaceNumArr[0];
		}
		return 0;
	}
	
	/**
	 * 读取图片并截取检测到的第一个人脸区域
	 * @param path
	 * @return 截取后的图片，未检测到人脸时为null
	 */
	public static Bitmap getCuttedBitmap(String path) {
		Bitmap ret = null;
		Bitmap tmpbmp = FileUtils.getBitmapByPath(path);
		if (null != tmpbmp) {
			
			int bitmapWidth = tmpbmp.getWidth();
			int bitmapHeight = tmpbmp.getHeight();
			byte[] grayByte = bitmapToGrayByteArray(tmpbmp, bitmapWidth, bitmapHeight);
			// In debug mode the gray buffer and the cropped result are also written to fixed paths
			// on external storage.
			if (ValueUtils.isDebug()) {
				FileUtils.saveImageByByteAndPath(grayByte, "/sdcard/raw_pic");
			}
			
			Rect rect = new Rect();
			rect.left = 0;
			rect.top = 0; 
			rect.right = bitmapWidth;
			rect.bottom = bitmapHeight;
			int minFaceSize = 40;
			int maxFaceSize = bitmapWidth;
			int[] maxFaceNumArr = new int[1];
			int maxFaceNum = 20;
			maxFaceNumArr[0] = maxFaceNum;
			FaceDetect.THIDFaceRect[] rcFace = new FaceDetect.THIDFaceRect[maxFaceNum];
			for (int i = 0; i < maxFaceNum; i++) {
				rcFace[i] = new FaceDetect.THIDFaceRect();
			}
			mFaceDetect.THIDFaceDetectVer(1, grayByte, bitmapWidth, bitmapHeight, rect, minFaceSize, maxFaceSize, rcFace, maxFaceNumArr);
			if (maxFaceNumArr[0] > 0) {
				LogUtil.i(TAG, " +++ 341 ++++ faceNum[0] = " + maxFaceNumArr[0]);
				// Only the first detected face is cropped. FileUtils.getCutImage loads the image
				// again from path instead of reusing tmpbmp.
				ret = FileUtils.getCutImage(path, rcFace[0]);
				if (ValueUtils.isDebug()) {
					FileUtils.bitmapToJpeg(ret, "/sdcard/Pictures/1.jpg");
				}
			}
			tmpbmp.recycle();
			grayByte = null;
			rcFace = null;
		}
		return ret;
	}
	/**
	 * 对图片执行活检处理
	 * @param bitmap
	 * @return 活检结果数组中下标为2的值
	 */
	public static int liveDetectForCheck(Bitmap bitmap) {
		int result = 0;
		if (bitmap != null) {
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			byte[] grayByte = bitmapToGrayByteArray(bitmap, bitmapWidth, bitmapHeight);
			Rect rect = new Rect();
			rect.left = 0;
			rect.top = 0;
			rect.right = bitmapWidth;
			rect.bottom = bitmapHeight;
			int[] maxFaceNumArr = new int[1];
			int maxFaceNum = 20;
			maxFaceNumArr[0] = maxFaceNum;
			FaceDetect.THIDFaceRect[] rcFace = new FaceDetect.THIDFaceRect[maxFaceNum];
			for (int i = 0; i < maxFaceNum; i++) {
				rcFace[i] = new FaceDetect.THIDFaceRect();
			}
			// The native call reads and writes this 34-slot array. Slots 0 to 2 are preset as a
			// mode flag and two result flags, and only slot 2 is returned.
			int[] LiveDetectResult = new int[34];
			LiveDetectResult[0] = 1;// 1表示是单目
			LiveDetectResult[1] = 0;// 活检不通过
			LiveDetectResult[2] = 0; // 活检时是否条件不好(太亮、太暗)
			FaceLiveDetect.jniLiveDetectProcess(grayByte, LiveDetectResult);
			return LiveDetectResult[2];
		}
		return result;
	}
	/**
	 * Assumes 4 bytes per pixel, as in ARGB_8888. Bitmap.copyPixelsToBuffer throws if the buffer
	 * is smaller than the pixel data. The result holds one gray byte per pixel, in row order.
	 */
	private static byte[] bitmapToGrayByteArray(Bitmap bitmap, int bitmapWidth, int bitmapHeight) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(bitmapWidth * bitmapHeight * 4);
		bitmap.copyPixelsToBuffer(byteBuffer);
		byte[] rgbByteArray = byteBuffer.array();
		byte[] grayByteArray = new byte[bitmapWidth * bitmapHeight];
		mFaceDetect.ARGBtoGray(rgbByteArray, grayByteArray, bitmapWidth, bitmapHeight);
		rgbByteArray = null;
		System.gc();
		return grayByteArray;
	}
	/**
	 * 设置后台算法活检动作 0 为 抬眼,1 为摇头,2 为点头,3 为左转,4 为右转 5为远近，6 为无动作值,
	 */
	public static void liveDetectSetMethod(int[] method) {
		LogUtil.i(TAG, "328  methodIdx[0] = " + method[0]);
		// The idle action sets isActioned, so startLiveDetect will not fire the pass listener
		// while idle. Any other action clears it so that a pass can be reported again.
		if (ACTION_IDLE == method[0]) {
			isActioned = true;
		} else {
			isActioned = false;
		}
		// The current action is recorded even when the wrapper is missing. startLiveDetect's gaze
		// check reads this value.
		setCurActionIndex(method[0]);
		if (mFaceLiveDetectWrapper != null) {
			mFaceLiveDetectWrapper.liveDetectSetMethod(method);
		}else{
			LogUtil.i(TAG, "mFaceLiveDetectWrapper is null");
		}
	}
	public static int getFps() {
		return fps;
	}
	public static void setFps(int fps) {
		LiveDetectHelper.fps = fps;
	}
	/**
	 * 获得当前动作索引值
	 * @return
	 */
	public static int getCurActionIndex() {
		return curActionIndex;
	}
	/**
	 * 设置当前的动作索引值
	 * @param curActionIndex
	 */
	public static void setCurActionIndex(int curActionIndex) {
		LiveDetectHelper.curActionIndex = curActionIndex;
	}
	public static boolean isHasSetMethod() {
		return hasSetMethod;
	}
	public static void setHasSetMethod(boolean hasSetMethod) {
		LiveDetectHelper.hasSetMethod = hasSetMethod;
	}
	public static FaceLiveDetectWrapper getmFaceLiveDetectWrapper() {
		return mFaceLiveDetectWrapper;
	}
	public static void setmFaceLiveDetectWrapper(FaceLiveDetectWrapper mFaceLiveDetectWrapper) {
		LiveDetectHelper.mFaceLiveDetectWrapper = mFaceLiveDetectWrapper;
	}
	
	/**
	 * The setters are instance methods, but each writes a static field. The last listener set
	 * through any instance replaces the previous one for all callers.
	 */
	public void setNoFaceCallback(NoFaceCallBack noFaceCallback) {
		LiveDetectHelper.noFaceCallback = noFaceCallback;
	}
	public void setNotSingleFaceCallback(NotSingleFaceCallback notSingleFaceCallback) {
		LiveDetectHelper.notSingleFaceCallback = notSingleFaceCallback;
	}
	
	public void setBadMovementCallback(BadMovementCallback badMovementCallback) {
		LiveDetectHelper.badMovementCallback = badMovementCallback;
	}
	
	public void setBadColorCallback(BadColorCallback badColorCallback) {
		LiveDetectHelper.badColorCallback = badColorCallback;
	}
	
	public void setBad3dStructureCallback(Bad3DStructureCallback bad3dStructureCallback) {
		LiveDetectHelper.bad3dStructureCallback = bad3dStructureCallback;
	}
	
	public void setBadContinuityCallback(BadContinuityCallback badContinuityCallback) {
		LiveDetectHelper.badContinuityCallback = badContinuityCallback;
	}
	
	public void setNotLiveCallback(NotLiveCallback notLiveCallback) {
		LiveDetectHelper.notLiveCallback = notLiveCallback;
	}
	
	public void setLiveDetectPassCallback(LiveDetectPassCallback liveDetectPassCallback) {
		LiveDetectHelper.liveDetectPassCallback = liveDetectPassCallback;
	}
	
	public void setUnderExposureCallback(UnderExposureCallback underExposureCallback) {
		LiveDetectHelper.underExposureCallback = underExposureCallback;
	}
	public void setOverExposureCallback(OverExposureCallback overExposureCallback) {
		LiveDetectHelper.overExposureCallback = overExposureCallback;
	}
	public void setQualityCheckFailCallback(QualityCheckFailCallback qualityCheckFailCallback) {
		LiveDetectHelper.qualityCheckFailCallback = qualityCheckFailCallback;
	}
	public void setQualityCheckSucessCallback(QualityCheckSucessCallback qualityCheckSucessCallback) {
		LiveDetectHelper.qualityCheckSucessCallback = qualityCheckSucessCallback;
	}
	public void setQualityCheckValidCallback(QualityCheckValidCallback qualityCheckValidCallback) {
		LiveDetectHelper.qualityCheckValidCallback = qualityCheckValidCallback;
	}
	/**
	 * Given to FileUtils.savePicByBlur, which needs a callback. This one does nothing.
	 */
	static FileUtils.FileCallback mFileCallback = new FileUtils.FileCallback() {//本地文件回调，空实现

		@Override
		public void onResult() {

		}
	};
	/**
	 * 按人脸框放大后截取人脸图片
	 * @param bmp
	 * @param rect
	 * @return
	 */
	private static Bitmap getFaceCutImage(Bitmap bmp, FaceDetect.THIDFaceRect rect) {
		if(null == bmp || null == rect){
			return null;
		}
		Bitmap inputFile = bmp;
		FaceDetect.THIDFaceRect faceRect = rect;
		int L = faceRect.left;
		int T = faceRect.top;
		int R = faceRect.right;
		int B = faceRect.bottom;
		int nTop = faceRect.top;
		int nBottom = faceRect.bottom;
		int nLeft = faceRect.left;
		int nRight = faceRect.right;
		LogUtil.i("info","人脸特征框t=" + nTop + "b=" + nBottom + "l=" + nLeft + "r=" + nRight);
		// 矩形的高 宽边长
		int Rect_W = nRight - nLeft ; 
		int Rect_H = nBottom - nTop ;
		int TotalWith = (int) (Rect_W * 1.2);
		int TotalHight = (int) (Rect_H * 1.5);
		int nNewTop = nTop - (TotalHight - Rect_H) / 2 - 10;
		int nNewBottom =  (TotalHight - Rect_H) / 2 + nBottom - 10;
		int nNewLeft = nLeft - (TotalWith - Rect_W) / 2;
		int nNewRight = nRight + (TotalWith - Rect_W) / 2;
		// When the box would extend past the top, it is pinned at 0 and keeps its full height. For
		// example, with a face top of 20 and H of 200, nNewTop is -40, which becomes 0, and
		// nNewBottom becomes 300.
		if (nNewTop < 0){
			nNewTop = 0;
			nNewBottom = TotalHight;
		}
		// When the box is pinned at the bottom or right edge, it moves back by the full size but
		// never below 0. A face bigger than the frame is therefore cropped to the frame.
		if (nNewBottom > 640){
			nNewBottom = 640;
			nNewTop = nNewBottom - TotalHight;
			if(nNewTop < 0){
				nNewTop = 0;
			}
		}
		if (nNewLeft < 0){
			nNewLeft = 0;
			nNewRight = TotalWith;
		}
		
		if (nNewRight > 480){
			nNewRight = 480;
			nNewLeft =  nNewRight - TotalWith;
			if(nNewLeft < 0){
				nNewLeft = 0;
			}
		}
		// Assumes bmp is at least as large as the clamped box. Bitmap.createBitmap throws if the
		// region falls outside the bitmap.
		return Bitmap.createBitmap(inputFile, nNewLeft, nNewTop, nNewRight - nNewLeft, nNewBottom - nNewTop);
	}
	/**
	 * 检测人脸并将截取的人脸图片保存到指定路径
	 * @param bmp
	 * @param strSaveFile
	 * @return 是否检测到人脸
	 */
	public static boolean faceClipping(Bitmap bmp, String strSaveFile) {
		Bitmap bmpFile = bmp;
		ByteBuffer tmpBuffer = ByteBuffer.allocate(bmpFile.getWidth() * bmpFile.getHeight() * 4);
		bmpFile.copyPixelsToBuffer(tmpBuffer);
		byte[] rgbData = tmpBuffer.array();
		byte[] truncGrayFrame = new byte[bmpFile.getWidth() * bmpFile.getHeight()];

		mFaceDetect.ARGBtoGray(rgbData, truncGrayFrame, bmpFile.getWidth(), bmpFile.getHeight());
		rgbData=null;
		Rect rect = new Rect();
		rect.left = 0;
		rect.top = 0;
		rect.right = bmpFile.getWidth();
		rect.bottom = bmpFile.getHeight();
		int nMinFaceSize = 40;
		int nMaxFaceSize = bmpFile.getWidth();

		int[] faceNum = new int[1];
		int MaxFaceNum = 20;
		faceNum[0] = MaxFaceNum;
		FaceDetect.THIDFaceRect[] FaceRect = new FaceDetect.THIDFaceRect[MaxFaceNum];
		for (int i = 0; i < MaxFaceNum; i++) {
			FaceRect[i] = new FaceDetect.THIDFaceRect();
		}
		mFaceDetect.THIDFaceDetectVer(1, truncGrayFrame, bmpFile.getWidth(), bmpFile.getHeight(), rect, nMinFaceSize, nMaxFaceSize, FaceRect, faceNum);
		// An all-zero first rectangle is treated as meaning no face was found. The face count
		// returned in faceNum is not checked.
		if (FaceRect[0].left == 0 && FaceRect[0].top == 0 && FaceRect[0].right == 0 && FaceRect[0].bottom == 0) {
			return false;
		} else {
			int nFaceLeft;
			nFaceLeft = FaceRect[0].left;
			float[] SrcImgMean = new float[1];
			SrcImgMean[0] = 0;
			float[] SkinMean = new float[1];
			SkinMean[0] = 0;
			float[] SrcImgVarience = new float[1];
			SrcImgVarience[0] = 0;
			float[] SkinVarience = new float[1];
			SkinVarience[0] = 0;
		
			Bitmap newBmp = getFaceCutImage(bmpFile, FaceRect[0]);
			// Saves the expanded crop to the caller's path through FileUtils, with 6 as its size
			// argument.
			FileUtils.savePicBySizeAndPath(newBmp, 6, strSaveFile);
			
			truncGrayFrame = null;
			
			System.gc();
			return true;
		}
	}

	/**
	 * 设置是否通过了目测阶段
	 * @param gazeSucceed
	 */
	public static void setGazeSucceed(boolean gazeSucceed) {
		LiveDetectHelper.gazeSucceed = gazeSucceed;
	}
	public static boolean isGazeSucceed() {
		return gazeSucceed;
	}
	
	/**
	 * Clears the count of consecutive good guide frames, so the next qualityCheckForGuide sequence
	 * starts from zero.
	 */
	public static void resetGuilderCount(){
		guidePassNum = 0;
	}
	
}
