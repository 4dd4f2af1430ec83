/*
 * Turns touches on a 3x3 grid into an ordered list of distinct cells. onTouchEvent hit-tests every
 * current and historical sample through hit, and add appends the cells, filling in a skipped
 * middle cell. onDraw paints the shared pattern list plus a line to the live finger position.
 * Listeners receive copies of the list, never the list itself. The pattern stays drawn after the
 * finger lifts, until clearPattern or the next touch-down.
 */
package com.wm.realname.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件：手指依次划过的点组成密码，抬起时回调 onPatternDetected
 */
public class LockPatternView extends View {

	/** 九宫格中的一个点，编号 1-9（按行从左到右） */
	public static class Cell {
		final int row;
		final int column;

		Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getNum() {
			// Numbering runs by rows: row 1, column 2 gives 1*3+2+1 = 6.
			return row * 3 + column + 1;
		}
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * The cells are created once and reused, which lets pattern.contains work by identity, since
	 * Cell does not override equals.
	 */
	private final Cell[][] cells = new Cell[3][3];
	private final ArrayList<Cell> pattern = new ArrayList<Cell>();
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;
	private boolean tactileFeedback;
	/**
	 * -1 means no finger is on the grid, which suppresses the trailing line in onDraw.
	 */
	private float touchX = -1, touchY = -1;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				cells[r][c] = new Cell(r, c);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(4);
		circlePaint.setColor(Color.GRAY);
		selectedPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
		linePaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
		linePaint.setStrokeWidth(8);
	}

	public void setOnPatternListener(OnPatternListener l) {
		listener = l;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedback = enabled;
	}

	public void clearPattern() {
		pattern.clear();
		touchX = touchY = -1;
		invalidate();
		// Only clearPattern reports onPatternCleared; the reset on touch-down does not.
		if (listener != null)
			listener.onPatternCleared();
	}

	private float cellW() {
		return getWidth() / 3f;
	}

	private float cellH() {
		return getHeight() / 3f;
	}

	private float centerX(Cell c) {
		return cellW() * (c.column + 0.5f);
	}

	private float centerY(Cell c) {
		return cellH() * (c.row + 0.5f);
	}

	/**
	 * Circles use 30% of the smaller cell side, so a 300x300 view has a radius of 30.
	 */
	private float radius() {
		return Math.min(cellW(), cellH()) * 0.3f;
	}

	/** 触点落在某个点的圆内时返回该点 */
	private Cell hit(float x, float y) {
		// Truncation maps small negative coordinates to index 0, but the circle test still rejects
		// them. In a 300x300 view, a touch at (160,140) gives column 1 and row 1 with centre
		// (150,150); the distance squared is 200, which is at most 900, so the centre cell is hit.
		int c = (int) (x / cellW()), r = (int) (y / cellH());
		if (r < 0 || r > 2 || c < 0 || c > 2)
			return null;
		Cell cell = cells[r][c];
		float dx = x - centerX(cell), dy = y - centerY(cell);
		return dx * dx + dy * dy <= radius() * radius() ? cell : null;
	}

	private void add(Cell cell) {
		// Each cell appears at most once, so passing over a visited cell again adds nothing.
		if (pattern.contains(cell))
			return;
		if (!pattern.isEmpty()) {
			// 跨过中间点时把中间点也连上
			Cell last = pattern.get(pattern.size() - 1);
			int dr = cell.row - last.row, dc = cell.column - last.column;
			// Both offsets even means a straight jump across one cell: 1 to 9 adds 5, and 1 to 3
			// adds 2. Java's % keeps -2 % 2 at 0, so backward jumps work too. Neighbouring and
			// knight-like moves have an odd offset and add nothing.
			if ((dr % 2 == 0) && (dc % 2 == 0)) {
				Cell mid = cells[last.row + dr / 2][last.column + dc / 2];
				if (!pattern.contains(mid))
					pattern.add(mid);
			}
		} else if (listener != null) {
			// Fires only for the first cell of a gesture, before that cell is added.
			listener.onPatternStart();
		}
		pattern.add(cell);
		if (tactileFeedback)
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
		// A copy is passed so that listeners cannot alter the internal list.
		if (listener != null)
			listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// There is no break: after clearing, the down event is handled like a move, so the
			// first touched cell is hit-tested.
			pattern.clear();
		case MotionEvent.ACTION_MOVE:
			// Historical samples batched into one move event are checked too, so a fast swipe does
			// not skip the cells between them.
			for (int i = 0; i < event.getHistorySize(); i++) {
				Cell h = hit(event.getHistoricalX(i), event.getHistoricalY(i));
				if (h != null)
					add(h);
			}
			Cell cell = hit(event.getX(), event.getY());
			if (cell != null)
				add(cell);
			touchX = event.getX();
			touchY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// Only the trailing line is dropped; the pattern itself is kept.
			touchX = touchY = -1;
			invalidate();
			// A gesture that touched no cell reports nothing.
			if (!pattern.isEmpty() && listener != null)
				listener.onPatternDetected(new ArrayList<Cell>(pattern));
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			return true;
		}
		// Unhandled actions, including secondary pointers (getAction is not masked), return false.
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Lines are drawn first so that the circles are painted over them.
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1), b = pattern.get(i);
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
		}
		if (!pattern.isEmpty() && touchX >= 0) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
		}
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				Cell cell = cells[r][c];
				canvas.drawCircle(centerX(cell), centerY(cell), radius(), circlePaint);
				// Selected cells also get a filled dot one third the size of the ring's radius.
				if (pattern.contains(cell))
					canvas.drawCircle(centerX(cell), centerY(cell), radius() / 3, selectedPaint);
			}
		}
	}
}
