/*
 * Draws an EditText as a row of PIN cells: a white rounded box split by divider lines into
 * mMaxLength cells, with a bitmap in each filled cell in place of the characters. onTextChanged
 * stores the text and the last filled index, tells the listener when the length reaches
 * mMaxLength, and asks for a redraw; onDraw reads that state. clearText empties the input and
 * redraws.
 */
package com.valvavia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valvavia.suileyoo.phonetheft.R;

public class PasswordInputView extends EditText{
	
	/**
	 * Sets only how many cells are drawn and when the finish listener fires; setMaxLength adds no
	 * input filter.
	 */
	private int mMaxLength = 4;
	private int mStart;
	
	private Bitmap mPasswordBitmap;
	private String mText;
	private OnInputFinishListener mOnInputFinishListener;
	
	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default cell icon is decoded once here; setPasswordBitmap can replace it.
		mPasswordBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_password);
	}
	
	public Bitmap getPasswordBitmap() {
		return mPasswordBitmap;
	}
	public void setPasswordBitmap(Bitmap passwordBitmap) {
		this.mPasswordBitmap = passwordBitmap;
	}
	public int getMaxLength() {
		return mMaxLength;
	}
	public void setMaxLength(int maxLength) {
		mMaxLength = maxLength;
	}
	
	@SuppressLint("DrawAllocation") 
	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is never called, so the typed characters and cursor are never painted, only
		// the cells and bitmaps.
		int width = getWidth();
		int height = getHeight();
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		RectF rectTemp = new RectF(0, 0, width, height);
		// The box is inset 2 pixels on every side.
		RectF rectTemp1 = new RectF(rectTemp.left + 2, rectTemp.top + 2, rectTemp.right -2, rectTemp.bottom -2);
		Paint paint = getPaint();
		// getPaint returns the view's own text paint, so its color is saved here and restored once
		// the dividers are drawn.
		int color = paint.getColor();
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(rectTemp1, 10, 10, paint);
		paint.setColor(getContext().getResources().getColor(R.color.line));
		// Dividers sit at i/mMaxLength of the inner width: width 400, no padding, 4 cells gives
		// lines at x = 100, 200 and 300.
		for (int i = 1; i < mMaxLength; i++) {
			canvas.drawLine((width - paddingLeft - paddingRight) * i / mMaxLength + paddingLeft,paddingTop, 
					(width - paddingLeft - paddingRight) * i / mMaxLength + paddingLeft, height - paddingBottom, paint);
		}
		paint.setColor(color);
		// Centers the bitmap in a cell: cell width 100 and bitmap width 40 give an offset of 30.
		int padding = ((width - paddingLeft - paddingRight) / mMaxLength - mPasswordBitmap.getWidth()) / 2;
		// With one character mStart is 0, so this draws a single bitmap in cell 0; with no text
		// mStart is -1 and the loop below draws nothing.
		if (mStart <= 0 && mText != null && mText.length() > 0) {
			canvas.drawBitmap(mPasswordBitmap, (width - paddingLeft - paddingRight) * mStart / mMaxLength + paddingLeft + padding , (height -mPasswordBitmap.getHeight()) / 2, paint);
		} else {
			// Draws cells 0 through mStart, e.g. text "12" gives mStart 1 and bitmaps in cells 0
			// and 1.
			for (int i = 0; i <= mStart; i++) {
				if (mText != null && mText.length() > mStart) {
					canvas.drawBitmap(mPasswordBitmap, (width - paddingLeft - paddingRight) * i / mMaxLength + paddingLeft + padding , (height -mPasswordBitmap.getHeight()) / 2, paint);
				}
			}
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		mText = text.toString();
		// mStart marks the last filled cell: with three characters it is 2, with none -1.
		mStart = mText.length() - 1;
		// Fires when the text reaches mMaxLength characters.
		if (mText.length() == mMaxLength) {
			// Fires on every change that lands on exactly mMaxLength characters, so deleting and
			// retyping the last character fires again; text longer than that does not fire.
			if (mOnInputFinishListener != null) {
				mOnInputFinishListener.inputFinish();
			}
		}
		invalidate();
	}
	
	public void setOnInputFinishListener(OnInputFinishListener onInputFinishListener) {
		mOnInputFinishListener = onInputFinishListener;
	}
	
	/**
	 * setText("") also runs onTextChanged, which sets mStart to -1 so no bitmaps are drawn.
	 */
	public void clearText() {
		setText("");
		 mText = "";
		invalidate();
	}
	
	 /**
	  * Called from onTextChanged each time the text length reaches mMaxLength.
	  */
	 public interface OnInputFinishListener{
		 void inputFinish();
	 }

}
