/*
 * Clips everything the ImageView draws to a rectangle with 6 dp corners, rebuilt from the current
 * size on every draw.
 */
package com.wm.realname.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class SelectableRoundedImageView extends ImageView {

	private final Path path = new Path();
	private final RectF rect = new RectF();
	private float radius;

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 6 dp converted to pixels; at density 3 the radius is 18 px.
		radius = 6 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		rect.set(0, 0, getWidth(), getHeight());
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Save and restore keep the clip limited to this view's own drawing.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
