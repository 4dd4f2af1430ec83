/*
 * Maps a fixed guide rectangle, defined for a 480-pixel-wide layout, onto the real screen width
 * and shows it together with the current face rectangle on a SurfaceDraw. The constructor reads
 * the display width to get xRatio, then runs initRect, which measures the navigation bar and
 * builds the scaled screen rectangle mRect. setSurfaceDraw must be called before drawRectRange, or
 * drawGuidRange with true, because drawing uses mSurfaceDraw directly.
 */
package com.dravelin.facelivedetection.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facelivedetection.api.LiveDetectHelper;
import com.dravelin.facelivedetection.view.SurfaceDraw;

public class DrawRectRange {
	private static final String TAG = DrawRectRange.class.getSimpleName();
	// 图片目标框
	// 截取图片大小：左:51, 上:85, 右:424, 下:493
	public static final int RECT_LEFT = 51;
	public static final int RECT_TOP = 85;
	public static final int RECT_RIGHT = 424;
	public static final int RECT_BOTTOM = 493;
	private SurfaceDraw mSurfaceDraw;
	private int widthPixels;
	/**
	 * Screen width divided by 480; for example, 1080 pixels gives 2.25, so RECT_LEFT 51 maps to
	 * (int) 114.75 = 114.
	 */
	private float xRatio;
	private FaceDetect.THIDFaceRect mRect;
	private FaceDetect.THIDFaceRect mGuidRect;

	/**
	 * drawGuidRange takes a parameter of the same name, so that method reads its argument and not
	 * this static flag.
	 */
	public static boolean isDrawRect = false;

	/**
	 * Stays 0 unless checkDeviceHasNavigationBar reports a bar; both guide rectangles raise their
	 * bottom edge by 4/7 of this value.
	 */
	private int navigationBarHeight = 0;

	public DrawRectRange(Context context) {
		super();

		final DisplayMetrics metric = new DisplayMetrics();
		final WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		wm.getDefaultDisplay().getMetrics(metric);
		widthPixels = metric.widthPixels;
		xRatio = (widthPixels * 1f / 480);
		Log.d(TAG, "widthPixels = " + widthPixels + " , xRatio = " + xRatio);

		initRect(context);

	}

	public void setSurfaceDraw(SurfaceDraw mSurfaceDraw) {
		this.mSurfaceDraw = mSurfaceDraw;
	}

	public FaceDetect.THIDFaceRect getGuidRect() {

		// Built once, then cached, in the unscaled 480-wide space: with a 126-pixel bar and xRatio
		// 2.25, 126 * 4 / 7 = 72 becomes 72 / 2.25 = 32, so bottom is 493 - 32 = 461.
		if (mGuidRect == null) {
			mGuidRect = new FaceDetect.THIDFaceRect();

			mGuidRect.left = RECT_LEFT;
			mGuidRect.top = RECT_TOP;
			mGuidRect.right = RECT_RIGHT;

			int bottom = navigationBarHeight * 4 / 7 ;
			bottom = (int) (bottom / xRatio);

			Log.d(TAG, "getGuidRect,bottom = " + bottom);

			mGuidRect.bottom = RECT_BOTTOM - bottom;
		}

		return mGuidRect;
	}

	/**
	 * Scales all four edges by xRatio with truncation and makes no navigation bar adjustment,
	 * unlike mRect.
	 */
	public FaceDetect.THIDFaceRect getFaceRectShowSize(int left, int top, int right,
			int bottom) {
		FaceDetect.THIDFaceRect rect = new FaceDetect.THIDFaceRect();

		rect.left = (int) (left * xRatio);
		rect.right = (int) (right * xRatio);
		rect.top = (int) (top * xRatio);
		rect.bottom = (int) (bottom * xRatio);
		return rect;
	}

	private void initRect(Context mContext) {

		boolean hasNavigationBar = checkDeviceHasNavigationBar(mContext);
		Log.d(TAG, "initRect() , hasNavigationBar = " + hasNavigationBar);

		if (hasNavigationBar) {
			navigationBarHeight = getNavigationBarHeight(mContext);
		}

		Log.d(TAG, "navigationBarHeight = " + navigationBarHeight);

		mRect = new FaceDetect.THIDFaceRect();
		mRect.left = (int) (RECT_LEFT * xRatio);
		mRect.top = (int) (RECT_TOP * xRatio);
		mRect.right = (int) (RECT_RIGHT * xRatio);
		// Here the bar offset is subtracted in screen pixels after scaling: (int) (493 * 2.25) =
		// 1109, minus 72 for a 126-pixel bar, gives 1037.
		mRect.bottom = (int) (RECT_BOTTOM * xRatio) - navigationBarHeight * 4 / 7;

	}

	/**
	 * 获取虚拟按键的高度
	 */
	public static int getNavigationBarHeight(Context mContext) {
		int height = 0;
		Resources resources = mContext.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height",
				"dimen", "android");

		height = resources.getDimensionPixelSize(resourceId);
		Log.d(TAG, "getNavigationBarHeight , height = " + height);
		return height;
	}

	/**
	 * A device counts as having an on-screen bar only when it has neither a permanent menu key nor
	 * a hardware back key.
	 */
	@SuppressLint("NewApi")
	public static boolean checkDeviceHasNavigationBar(Context activity) {

		boolean hasNavigationBar = false;
		boolean hasMenuKey = ViewConfiguration.get(activity)
				.hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap
				.deviceHasKey(KeyEvent.KEYCODE_BACK);

		if (!hasMenuKey && !hasBackKey) {
			hasNavigationBar = true;
		}

		return hasNavigationBar;
	}

	public void drawGuidRange(boolean isDrawRect) {

		if (isDrawRect) {
			drawRectRange();
		}
	}

	public void drawRectRange() {

		// Only the first entry of LiveDetectHelper.getRect() is drawn, and the view is made
		// visible again before each draw.
		FaceDetect.THIDFaceRect mFaceRect = LiveDetectHelper.getRect()[0];

		mSurfaceDraw.setVisibility(View.VISIBLE);
		mSurfaceDraw.drawSurfaceView(mRect, mFaceRect);

	}
}
