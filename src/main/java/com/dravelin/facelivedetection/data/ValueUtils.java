/*
 * Holds the live-detection settings as package-private static fields with public getters.
 * XmlParserHelper writes these fields by reflection and finds each config element by field name,
 * so a field's exact name is its config key. Renaming a field makes that key unknown. The fields
 * must stay static and non-final for the reflective write to work. Only the int, float, boolean
 * and String types are parsed. Values last for the whole process until the next config load.
 */
package com.dravelin.facelivedetection.data;

/**
 * 活体检测配置，由XmlParserHelper从assets中的配置文件填入；初值与配置文件的默认值相同
 */
public class ValueUtils {
	/**
	 * Loaded from config as a raw string, so its format is not checked at load time.
	 */
	static String actions = "0,1,2";// 动作序列：0凝视，1摇头，2点头，3左转，4右转
	static boolean randomable = false;// 是否打乱动作顺序
	static boolean needGuide = false;// 是否有引导过程
	static boolean needCheck = false;// 通过后是否等待外部确认
	/**
	 * This exact spelling is the config element name, so any change here changes the key.
	 */
	static boolean distingguishReason = true;// 是否区分3D、肤色、连续性失败
	static int maxImgNum = 3;// 正面照候选数量
	static int singleActionDectTime = 10;// 进度条每格毫秒数，单个动作约1001倍
	static boolean cuttable = false;
	static boolean waterable = false;
	/**
	 * Empty by default. A config element with blank text also sets it to an empty string after
	 * trimming.
	 */
	static String waterTitle = "";
	/**
	 * Kept as text, and the loader neither splits nor checks it.
	 */
	static String waterPositions = "10,30";
	static boolean addRectable = false;// 结果图片是否经EncData加密
	static boolean pgpSaveSdcard = false;
	static boolean saveSdcard = false;
	static boolean debug = false;
	static int processMaxFrames = 10;
	static int maxEyeDis = 200;
	static int curProcessMaxNum = 10;// 一个动作采集多少帧
	static int frameScale = 1;
	static int activeMovementScale = 1;
	static int unActiveMovementScale = 2;
	static int noFaceNum = 5;
	static boolean noFaceInterrupted = true;
	static int multiFaceNum = 5;
	static boolean multiFaceInterrupted = true;
	static int thresholdFacesNum = 3;
	/**
	 * Float fields use Float.parseFloat, so config values such as 70 and 70.5 both load.
	 */
	static float thresholdBrightMeanMin = 70f;
	static float thresholdBrightMeanMax = 200f;
	static float thresholdUnderExposure = 0.3f;
	static float thresholdOverExposure = 0.3f;

	public static String getActions() { return actions; }
	public static boolean isRandomable() { return randomable; }
	public static boolean isNeedGuide() { return needGuide; }
	public static boolean isNeedCheck() { return needCheck; }
	public static boolean isDistingguishReason() { return distingguishReason; }
	public static int getMaxImgNum() { return maxImgNum; }
	public static int getSingleActionDectTime() { return singleActionDectTime; }
	public static boolean isCuttable() { return cuttable; }
	public static boolean isWaterable() { return waterable; }
	public static String getWaterTitle() { return waterTitle; }
	public static String getWaterPositions() { return waterPositions; }
	public static boolean isAddRectable() { return addRectable; }
	public static boolean isPgpSaveSdcard() { return pgpSaveSdcard; }
	public static boolean isSaveSdcard() { return saveSdcard; }
	public static boolean isDebug() { return debug; }
	public static int getProcessMaxFrames() { return processMaxFrames; }
	public static int getMaxEyeDis() { return maxEyeDis; }
	public static int getCurProcessMaxNum() { return curProcessMaxNum; }
	public static int getFrameScale() { return frameScale; }
	public static int getActiveMovementScale() { return activeMovementScale; }
	public static int getUnActiveMovementScale() { return unActiveMovementScale; }
	public static int getNoFaceNum() { return noFaceNum; }
	public static boolean isNoFaceInterrupted() { return noFaceInterrupted; }
	public static int getMultiFaceNum() { return multiFaceNum; }
	public static boolean isMultiFaceInterrupted() { return multiFaceInterrupted; }
	public static int getThresholdFacesNum() { return thresholdFacesNum; }
	public static float getThresholdBrightMeanMin() { return thresholdBrightMeanMin; }
	public static float getThresholdBrightMeanMax() { return thresholdBrightMeanMax; }
	public static float getThresholdUnderExposure() { return thresholdUnderExposure; }
	public static float getThresholdOverExposure() { return thresholdOverExposure; }
}
