/*
 * Draws a circular progress ring: a faint full circle with a colored arc sweeping clockwise from
 * 12 o'clock. setProgress can be called from any thread because it only stores the value and
 * schedules a redraw with postInvalidate. setProgressRunnable(false) freezes the ring.
 */
package com.dravelin.facelivedetection.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条，可在工作线程中设置进度
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private volatile int progress;
	private volatile boolean progressRunnable = true;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	/** false时不再更新进度（界面暂停） */
	public void setProgressRunnable(boolean progressRunnable) {
		this.progressRunnable = progressRunnable;
	}

	public synchronized void setMax(int max) {
		// A max of zero or less becomes 1, so onDraw's division by max never divides by zero.
		this.max = max > 0 ? max : 1;
	}

	public synchronized void setProgress(int progress) {
		if (!progressRunnable) {
			return;
		}
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.max(4, getWidth() / 30f);
		paint.setStrokeWidth(stroke);
		// The oval is inset by the stroke width so the ring stays inside the view bounds.
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.parseColor("#33FFFFFF"));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.parseColor("#FF2E9BFF"));
		// The sweep is 360 * progress / max, so 25 out of 100 gives 90 degrees, ending at 3
		// o'clock.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
