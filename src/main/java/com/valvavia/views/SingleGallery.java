/*
 * Gallery whose fling moves exactly one item in the fling's direction, instead of scrolling with
 * momentum.
 */
package com.valvavia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * 每次滑动只移动一张图片的 Gallery
 */
public class SingleGallery extends Gallery {

	private List<ImageView> mIndicatorList;

	public SingleGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置指示点
	 */
	public void setIndicatorData(List<ImageView> indicatorList) {
		mIndicatorList = indicatorList;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 按方向键的方式移动一张，代替惯性滑动
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// A fling with positive velocityX moves to the previous item; any other fling, including
		// zero velocity, moves to the next.
		onKeyDown(keyCode, null);
		// Returning true marks the fling as handled, so the default momentum scroll does not run.
		return true;
	}
}
