package com.valvavia.phonetheft.lockpattern;

import android.view.MotionEvent;

/** Draws a pattern on a laid-out LocusPassWordView with a finger drag over the given points (0 to 8). */
public final class PatternDrawing {

	public static void draw(LocusPassWordView view, int... points) {
		float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
		float left = (view.getWidth() - cell * 3) / 2;
		float top = (view.getHeight() - cell * 3) / 2;
		for (int i = 0; i < points.length; i++) {
			float x = left + cell * (points[i] % 3) + cell / 2;
			float y = top + cell * (points[i] / 3) + cell / 2;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
