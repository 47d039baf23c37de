/*
 * Relative layout that treats any later change in its height as the soft keyboard opening (when it
 * shrinks) or closing (when it grows), and reports this to a single listener.
 */
package com.valvavia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出与隐藏：软键盘弹出时布局高度变小，隐藏时恢复
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	private OnKeyboardStateChangedListener mListener;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 首次布局时 oldh 为 0，不是软键盘引起的变化
		if (mListener != null && oldh != 0 && h != oldh) {
			// For example, height 1200 to 700 reports SHOW and 700 back to 1200 reports HIDE; a
			// change in width alone reports nothing.
			mListener.onKeyboardStateChanged(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
		}
	}

	public interface OnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}
