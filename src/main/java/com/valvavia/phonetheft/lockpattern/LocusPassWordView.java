/*
 * Three-by-three pattern lock view. onSizeChanged lays out the nine points in a centred square.
 * Touch events add each point the finger passes inside, and onDraw draws connecting lines in
 * selection order, then the circles. When the finger lifts, the selected indices are reported as a
 * digit string. The saved pattern is kept under pic_password in ConfigManager, which must be
 * initialised before the verify, empty-check or reset methods run.
 */
package com.valvavia.phonetheft.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valvavia.common.StringUtil;
import com.valvavia.manager.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图案密码：手指拖过的点依次相连，抬起时以点的序号串回调
 */
public class LocusPassWordView extends View {

	/**
	 * Point centres indexed 0 to 8 row by row, top-left first; they are all zero until the first
	 * onSizeChanged.
	 */
	private final float[] mPointX = new float[9];
	private final float[] mPointY = new float[9];
	private float mRadius;
	/** 已连接的点序号，按连接顺序 */
	private final List<Integer> mSelected = new ArrayList<Integer>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener mCompleteListener;

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(6);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The square grid fits the shorter side and is centred on the longer one. For a 600 by 900
		// view, cell is 200, left is 0 and top is 150, so point 4 sits at (300, 450) with radius
		// 50.
		float cell = Math.min(w, h) / 3f;
		float left = (w - cell * 3) / 2;
		float top = (h - cell * 3) / 2;
		for (int i = 0; i < 9; i++) {
			mPointX[i] = left + cell * (i % 3) + cell / 2;
			mPointY[i] = top + cell * (i / 3) + cell / 2;
		}
		mRadius = cell / 4;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(Color.rgb(0x33, 0x99, 0xff));
		// Lines are drawn before circles so the circles cover the line ends.
		for (int i = 1; i < mSelected.size(); i++) {
			int from = mSelected.get(i - 1);
			int to = mSelected.get(i);
			canvas.drawLine(mPointX[from], mPointY[from], mPointX[to], mPointY[to], mPaint);
		}
		for (int i = 0; i < 9; i++) {
			boolean selected = mSelected.contains(i);
			mPaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
			mPaint.setColor(selected ? Color.rgb(0x33, 0x99, 0xff) : Color.GRAY);
			canvas.drawCircle(mPointX[i], mPointY[i], mRadius, mPaint);
		}
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch starts a new pattern and discards the previous one.
			mSelected.clear();
			selectPointAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			selectPointAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// No callback fires when no point was touched. Otherwise the indices are joined in
			// selection order, so the top row followed by the centre gives "0124".
			if (!mSelected.isEmpty() && mCompleteListener != null) {
				StringBuilder password = new StringBuilder();
				for (int index : mSelected) {
					password.append(index);
				}
				mCompleteListener.onComplete(password.toString());
			}
			break;
		default:
			break;
		}
		// The view redraws on every event, including moves that select nothing.
		invalidate();
		return true;
	}

	private void selectPointAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - mPointX[i];
			float dy = y - mPointY[i];
			// A point is taken only when the touch is inside its circle and it is not already
			// chosen, so each index appears at most once. A point the finger crosses between two
			// chosen ones is not added unless the touch lands inside it.
			if (dx * dx + dy * dy <= mRadius * mRadius && !mSelected.contains(i)) {
				mSelected.add(i);
			}
		}
	}

	/**
	 * 与保存的图案比较
	 */
	public boolean verifyPassword(String password) {
		String saved = ConfigManager.getInstance().getStr("pic_password");
		// With no saved pattern nothing matches, not even an empty input.
		return StringUtil.isNotEmpty(saved) && saved.equals(password);
	}

	public boolean isPasswordEmpty() {
		return !StringUtil.isNotEmpty(ConfigManager.getInstance().getStr("pic_password"));
	}

	/**
	 * 保存新图案
	 */
	public void resetPassWord(String password) {
		// Overwrites any saved pattern without checking the old one.
		ConfigManager.getInstance().saveStr("pic_password", password);
	}

	/**
	 * 清除已绘制的图案
	 */
	public void clearPassword() {
		mSelected.clear();
		invalidate();
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	public interface OnCompleteListener {
		void onComplete(String password);
	}
}
