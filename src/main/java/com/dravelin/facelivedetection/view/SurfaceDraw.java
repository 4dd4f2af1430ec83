/*
 * Draws overlays on a transparent surface that sits above the camera preview: a corner-marked
 * guide square, face boxes, a coloured dot and a prompt line. Each public draw method locks the
 * holder's canvas while synchronized on the holder, wipes the whole canvas, draws, then posts. So
 * every call replaces the previous frame rather than adding to it. Preview coordinates are scaled
 * by one ratio on both axes and shifted right by `offset_x`, which centres the scaled preview
 * width on the canvas. Drawing can only happen once the surface exists, because `lockCanvas`
 * returns null before that.
 */
package com.dravelin.facelivedetection.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.facelivedetection.utils.LogUtil;

public class SurfaceDraw extends SurfaceView implements SurfaceHolder.Callback {
	
	private static final String TAG = "SurfaceDraw";
    /**
     * Shared by every draw method, and also used as their lock so that lock, draw and post from
     * different threads do not interleave.
     */
    protected SurfaceHolder surfacehldr_;
    
	public SurfaceDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		surfacehldr_ = getHolder();
		surfacehldr_.addCallback(this);
		// A translucent format plus `setZOrderOnTop` puts this surface above other surfaces such
		// as a camera preview, and the cleared pixels let the preview show through.
		surfacehldr_.setFormat(PixelFormat.TRANSLUCENT);
		setZOrderOnTop(true);
	}

	/**
	 * The callbacks are empty, so drawing is driven only by callers and not by the surface
	 * lifecycle.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
    /**
     * Erases the whole canvas to transparent and posts it, which leaves nothing drawn on the
     * overlay.
     */
    void clearDraw(){
    	
    	Canvas canvas = surfacehldr_.lockCanvas();  
      	Paint p = new Paint(); 
    	p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); 
    	canvas.drawPaint(p); 
    	p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC)); 
        
      	surfacehldr_.unlockCanvasAndPost(canvas);
    }

	/**
	 * `faceRect` holds boxes in preview pixels and must hold at least `mFaceNumber` entries.
	 * `xRatio` maps preview pixels to canvas pixels.
	 */
	public void drawRectSurfaceView(Bitmap fModeBmp1,FaceDetect.THIDFaceRect[] faceRect,int mFaceNumber,int previewWidth_, int previewHeight_,float xRatio) {
		  
		  synchronized (surfacehldr_)
		  {

			  try {
				  Canvas canvas = surfacehldr_.lockCanvas();		    		  
				if (canvas != null) {
					
					// Example: a 640x480 preview with `xRatio` 1.5 gives w=960 and h=720. On a
					// canvas 1080 wide, `offset_x` = (1080-960)/2 = 60.
					int w = Math.round(previewWidth_*xRatio);
					int h = Math.round(previewHeight_*xRatio);
					// The y axis reuses the x ratio, so the preview keeps its aspect ratio and is
					// not centred vertically.
					float yRatio = xRatio;
					int right_ = w;
					int bottom_ = h;
					int offset_x =  (canvas.getWidth() - w)/2;
					canvas.drawColor(Color.TRANSPARENT);
					
					Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);  
					// The CLEAR mode zeroes every pixel so that nothing from the last posted frame
					// remains. The mode is then set back to SRC so the following strokes replace
					// pixels.
					paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); 
					canvas.drawPaint(paint_);
					paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

					paint_.setAntiAlias(true);
		            
		          			    		            
		            paint_.setStyle(Paint.Style.STROKE);
		            paint_.setColor(0xFF33FF33);
		            paint_.setTextSize(15);
		            paint_.setStrokeWidth(3);
		            
		            // Half the side of the guide square, 128 preview pixels scaled. With the
		            // numbers above, rectsize is 192, so the square runs from (348,168) to
		            // (732,552).
		            int rectsize = Math.round(128.0f*xRatio);
		            
		            // Corner ticks stay 30 canvas pixels long whatever the ratio.
		            int cornerLength = 30;
		          
		            Rect guideRect = new Rect(right_ / 2 - rectsize + offset_x,bottom_ / 2 - rectsize,
								      right_ / 2 + rectsize + offset_x, bottom_ / 2 + rectsize);
		            
		            // Each corner is drawn as two 30 px lines running inward. These four lines are
		            // the top-left and top-right corners.
		            canvas.drawLine(guideRect.left, guideRect.top, guideRect.left + cornerLength, guideRect.top, paint_);
		            canvas.drawLine(guideRect.left, guideRect.top, guideRect.left, guideRect.top + cornerLength, paint_);
		            canvas.drawLine(guideRect.right, guideRect.top, guideRect.right - cornerLength, guideRect.top , paint_);
		            canvas.drawLine(guideRect.right, guideRect.top, guideRect.right, guideRect.top + cornerLength, paint_);	            
		            
		            // These four lines are the bottom-right and bottom-left corners.
		            canvas.drawLine(guideRect.right, guideRect.bottom, guideRect.right, guideRect.bottom - cornerLength , paint_);
		            canvas.drawLine(guideRect.right, guideRect.bottom, guideRect.right - cornerLength, guideRect.bottom , paint_);
		            canvas.drawLine(guideRect.left, guideRect.bottom, guideRect.left, guideRect.bottom - cornerLength, paint_);
		            canvas.drawLine(guideRect.left, guideRect.bottom, guideRect.left + cornerLength, guideRect.bottom, paint_);
		            
		            // Faces and the bitmap are drawn only for a count of 1 to 5. Zero or more than
		            // five leaves just the guide square.
		            if (mFaceNumber <= 5 && mFaceNumber > 0) {
		            	if (fModeBmp1 != null) {
		            		// The bitmap is scaled into a 70x20 box 10 px from the top. Its x
		            		// position is measured from the scaled preview width `right_` without
		            		// `offset_x`.
		            		canvas.drawBitmap(fModeBmp1, null, new Rect(right_-100, 10, right_-100+70, 10+20), paint_);
						}

		            	for (int index = 0; index < mFaceNumber; index++) {

			            	int left = faceRect[index].left;
							int top = faceRect[index].top;
							int right = faceRect[index].right;
							int bottom = faceRect[index].bottom;

							paint_.setColor(Color.GREEN);		           
							// Example: a face left of 100 maps to 100*1.5+60 = 210 on the canvas.
							canvas.drawRect(left*xRatio + offset_x ,top*yRatio,
									right*xRatio + offset_x,bottom*yRatio,paint_);
						}
		            }

		            // Posting sits inside the null check, so it only runs for a canvas that was
		            // actually locked.
		            surfacehldr_.unlockCanvasAndPost(canvas);
				}

			} catch (Exception e) {
				// Exceptions are logged and not rethrown, for example an index past the end of
				// `faceRect`.
				Log.e(TAG, "Exception:" + e);
			}

		  }

	  }
	
	//视频检测文字绘制点以及文字绘制
	public void drawText(String str_,int ts_l,int y_l,int color_l,int sz_l,int circleR) {
		  
		  synchronized (surfacehldr_)
		  {

			  try {
				  Canvas canvas = surfacehldr_.lockCanvas();		    		  
				if (canvas != null)
				{
					canvas.drawColor(Color.TRANSPARENT);
					Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					canvas.drawPaint(paint_);
					paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
					paint_.setAntiAlias(true);         
		            if (circleR>0) {
		            	paint_.setColor(0xFFFF3333);
		            	paint_.setStrokeWidth(10);
		            	// The dot centre sits half a text size right of the text start. Example:
		            	// `ts_l` 40 and `sz_l` 30 give x=55, on the text baseline `y_l`.
		            	canvas.drawCircle(sz_l/2+ts_l, y_l, circleR, paint_);
					}
		            // A null or empty string skips the text, so a call can draw just the dot or
		            // nothing at all.
		            if (str_ != null && str_.length() > 0) {
						paint_.setTextSize(sz_l);
						paint_.setColor(color_l);
						paint_.setStyle(Paint.Style.FILL);
			            paint_.setStrokeWidth(2);
		            	canvas.drawText(str_, ts_l, y_l, paint_);
					}
				}

		        surfacehldr_.unlockCanvasAndPost(canvas);

			} catch (Exception e) {
				Log.e(TAG, "drawText Exception:" + e);
			}

		  }

	  }
	//绘制取景框、人脸框、圆点以及文字
	public void drawSurfaceView(FaceDetect.THIDFaceRect[] faceRect,int mFaceNumber,PointF[] eyePointDist,int previewWidth_, int previewHeight_,float xRatio,String str_,int ts_l,int y_l,int color_l,int sz_l,int circleR,int fLeft, int fTop, int fRight, int fBottom) {
		  
		  synchronized (surfacehldr_)
		  {

			  try {
				  Canvas canvas = surfacehldr_.lockCanvas();
				if (canvas != null) {
					int w = Math.round(previewWidth_*xRatio);
					int h = Math.round(previewHeight_*xRatio);
					float yRatio = xRatio;
					int right_ = w;
					int bottom_ = h;
					int offset_x =  (canvas.getWidth() - w)/2;

					canvas.drawColor(Color.TRANSPARENT);
					
					Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					canvas.drawPaint(paint_);
					paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

					paint_.setAntiAlias(true);
		            
		          			    		            
		            paint_.setStyle(Paint.Style.STROKE);
		            paint_.setColor(0xFF33FF33);
		            paint_.setStrokeWidth(2);
		            
		            int rectsize = Math.round(128.0f*xRatio);
		            
		            int cornerLength = 30;
		          
		            Rect guideRect = new Rect(right_ / 2 - rectsize + offset_x,bottom_ / 2 - rectsize,
								      right_ / 2 + rectsize + offset_x, bottom_ / 2 + rectsize);
		            
		            canvas.drawLine(guideRect.left, guideRect.top, guideRect.left + cornerLength, guideRect.top, paint_);
		            canvas.drawLine(guideRect.left, guideRect.top, guideRect.left, guideRect.top + cornerLength, paint_);
		            canvas.drawLine(guideRect.right, guideRect.top, guideRect.right - cornerLength, guideRect.top , paint_);
		            canvas.drawLine(guideRect.right, guideRect.top, guideRect.right, guideRect.top + cornerLength, paint_);	            
		            
		            canvas.drawLine(guideRect.right, guideRect.bottom, guideRect.right, guideRect.bottom - cornerLength , paint_);
		            canvas.drawLine(guideRect.right, guideRect.bottom, guideRect.right - cornerLength, guideRect.bottom , paint_);
		            canvas.drawLine(guideRect.left, guideRect.bottom, guideRect.left, guideRect.bottom - cornerLength, paint_);
		            canvas.drawLine(guideRect.left, guideRect.bottom, guideRect.left + cornerLength, guideRect.bottom, paint_);
		            
		            // The count is logged before the range check, so values outside 1..5 are
		            // logged too.
		            Log.d(TAG, "drawSurfaceView mFaceNumber:"+mFaceNumber);
		            if (mFaceNumber <= 5 && mFaceNumber > 0) {

		            	for (int index = 0; index < mFaceNumber; index++) {

			            	int left = faceRect[index].left;
							int top = faceRect[index].top;
							int right = faceRect[index].right;
							int bottom = faceRect[index].bottom;

							paint_.setColor(Color.GREEN);
							canvas.drawRect(left*xRatio + offset_x ,top*yRatio,
									right*xRatio + offset_x,bottom*yRatio,paint_);
							LogUtil.i(TAG, "208 left = "+left+" top = "+top+" right = "+right+" bottom = "+bottom);


							paint_.setColor(Color.RED);

							// The red box uses the same scale and offset as the face boxes.
							// Because it is drawn inside the loop, it appears only when the face
							// count is 1 to 5.
							canvas.drawRect(fLeft*xRatio + offset_x ,fTop*yRatio,
									fRight*xRatio + offset_x,fBottom*yRatio,paint_);
							LogUtil.i(TAG, "208 fLeft = "+fLeft+" fTop = "+fTop+" fRight = "+fRight+" fBottom = "+fBottom);
						}
		            }

		            //圆点绘制
					if (circleR>0) {
						// The paint is still in STROKE style here, so the dot is drawn as a ring.
						// Its width is 10 when there is text and 20 when there is not.
						paint_.setColor(color_l);
						if (str_ != null) {
							paint_.setStrokeWidth(10);
						}
						else {
							paint_.setStrokeWidth(20);
						}

		            	// Lifting the centre by half the text size lines the ring up with the
		            	// middle of the text. Example: `ts_l` 20, `sz_l` 40 and `y_l` 200 give
		            	// centre (40,180).
		            	canvas.drawCircle(sz_l/2+ts_l, y_l-sz_l/2, circleR, paint_);
					}
		            //文字绘制
		            if (str_ != null) {
						// The style switches to FILL only after the ring is drawn, so the ring
						// stays an outline while the glyphs are filled.
						paint_.setTextSize(sz_l);
						paint_.setColor(color_l);
						paint_.setStyle(Paint.Style.FILL);
			            paint_.setStrokeWidth(2);
		            	canvas.drawText(str_, ts_l, y_l, paint_);
					}
		            surfacehldr_.unlockCanvasAndPost(canvas);
				}

			} catch (Exception e) {
				Log.e(TAG, "Exception:" + e);
			}

		  }

	  }

	/**
	 * Draws up to two red boxes straight in canvas coordinates, with no scaling, offset or guide
	 * square. A null argument just skips its box.
	 */
	public void drawSurfaceView(FaceDetect.THIDFaceRect mRect,FaceDetect.THIDFaceRect _faceRect) {

		  synchronized (surfacehldr_)
		  {
			  try {
				  Canvas canvas = surfacehldr_.lockCanvas();
				if (canvas != null)
				{
					canvas.drawColor(Color.TRANSPARENT);
					Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					canvas.drawPaint(paint_);
					paint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

					paint_.setAntiAlias(true);

					paint_.setStyle(Paint.Style.STROKE);
					paint_.setColor(Color.RED);//红色框
					paint_.setStrokeWidth(2);

					if (mRect != null) {
						Rect _rect = new Rect(mRect.left, mRect.top, mRect.right, mRect.bottom);
						canvas.drawRect(_rect, paint_);
					}
					if (_faceRect !=null) {
						Rect _rect2 = new Rect(_faceRect.left, _faceRect.top, _faceRect.right, _faceRect.bottom);
						canvas.drawRect(_rect2, paint_);
					}

		            surfacehldr_.unlockCanvasAndPost(canvas);
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception:" + e);
			}

		  }

	  }
}
