/*
 * Draws the current month as a grid of day numbers, 7 columns by 6 rows, and turns a tap into a
 * date. The constructor records today, the month's length, the weekday of the 1st and the
 * signed-in day numbers. onDraw and onTouchEvent share the mapping cell = firstWeekday + day - 1,
 * so both must change together.
 */
package com.wm.realname.Calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.wm.realname.util.UserKeeper;

import java.util.HashSet;
import java.util.Set;

/**
 * 一个月的日历：已签到的日子（UserKeeper.getSign 里的日期）标成实心圆
 */
public class CalendarCard extends View {

	public interface OnCellClickListener {
		void clickDate(CustomDate date);

		void changeDate(CustomDate date);
	}

	private static final int ROWS = 6;
	private final OnCellClickListener listener;
	private final CustomDate showDate;
	private final int firstWeekday; // 本月1号是星期几，0为星期日
	private final int days;
	private final Set<Integer> signed = new HashSet<Integer>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint signPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarCard(Context context, OnCellClickListener listener) {
		super(context);
		this.listener = listener;
		java.util.Calendar c = java.util.Calendar.getInstance();
		// Calendar.MONTH starts at 0, so adding 1 stores months as 1 to 12.
		showDate = new CustomDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
		days = c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
		c.set(java.util.Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives 0 to 6.
		firstWeekday = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
		// Entries that do not parse as integers are skipped.
		for (String s : UserKeeper.getSign(context).split(",")) {
			try {
				signed.add(Integer.parseInt(s.trim()));
			} catch (NumberFormatException e) {
			}
		}
		textPaint.setTextAlign(Paint.Align.CENTER);
		signPaint.setColor(Color.rgb(0xff, 0x98, 0x00));
		// This fires during construction, so the listener must already be ready and non-null.
		listener.changeDate(showDate);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() / 7f, h = getHeight() / (float) ROWS;
		textPaint.setTextSize(h / 3);
		for (int d = 1; d <= days; d++) {
			int cell = firstWeekday + d - 1;
			// In a month starting on Wednesday, firstWeekday is 3, and day 10 lands in cell 12:
			// column 5, row 1.
			float x = w * (cell % 7 + 0.5f), y = h * (cell / 7 + 0.5f);
			if (signed.contains(d)) {
				canvas.drawCircle(x, y, Math.min(w, h) * 0.4f, signPaint);
				textPaint.setColor(Color.WHITE);
			} else {
				textPaint.setColor(d == showDate.day ? Color.rgb(0xe6, 0x51, 0x00) : Color.DKGRAY);
			}
			canvas.drawText(String.valueOf(d), x, y + textPaint.getTextSize() / 3, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Reverses the drawing math: a tap in row 1, column 5 gives cell 12, and with
			// firstWeekday 3 that is day 12 - 3 + 1 = 10. Taps on empty cells are ignored.
			int cell = (int) (event.getY() / (getHeight() / (float) ROWS)) * 7 + (int) (event.getX() / (getWidth() / 7f));
			int d = cell - firstWeekday + 1;
			if (d >= 1 && d <= days)
				listener.clickDate(new CustomDate(showDate.year, showDate.month, d));
		}
		// Returning true for every event keeps the whole gesture, so ACTION_UP is delivered here.
		return true;
	}
}
