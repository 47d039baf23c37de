/*
 * Wraps an AlertDialog that shows a custom layout with a title, message, two buttons and a
 * divider. The constructor creates and shows the dialog at once, then swaps in view_dialog and
 * caches those views, so every setter works on a visible dialog. The setters only set text and
 * click listeners; the isSingle overloads also hide the cancel button and divider. dismiss closes
 * it if it is showing.
 */
package com.valvavia.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valvavia.suileyoo.phonetheft.R;

public class ValvaviaDialog {
	
	private AlertDialog mAlertDialog;		// 总的弹窗
	
	private TextView mTitle;					// 标题
	private TextView mMessage;				// 内容
	private Button mPositiveButton;		// 确定键
	private Button mNegativeButton;	// 取消键
	private View mLine;

	public ValvaviaDialog(Context context) {
		// On a new instance the field is still null here, so this branch runs every time.
		if (mAlertDialog == null) {
			mAlertDialog = new AlertDialog.Builder(context).create();
			// show() comes before initView because AlertDialog installs its own layout when first
			// shown, which would replace content set earlier.
			mAlertDialog.show();
			initView();
		}		
	}

	private void initView() {
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.view_dialog);
		mTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
		mMessage = (TextView) window.findViewById(R.id.tv_dialog_info);
		mPositiveButton = (Button) window.findViewById(R.id.btn_ok);
		mNegativeButton = (Button) window.findViewById(R.id.btn_cancel);
		mLine = window.findViewById(R.id.view_btn_line);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
	}
	
	public String getMessage() {
		return mMessage.getText().toString();
	}
	
	public void setMessage(CharSequence message) {
		mMessage.setText(message);
	}

	/**
	 * The listener is set straight on the Button, so a click does not close the dialog unless the
	 * listener calls dismiss.
	 */
	public void setPositiveButton(String text, OnClickListener listener) {
		mPositiveButton.setText(text);
		mPositiveButton.setOnClickListener(listener);
	}
	
	public void setPositiveButton(CharSequence text, OnClickListener listener) {
		mPositiveButton.setText(text);
		mPositiveButton.setOnClickListener(listener);
	}


	public void setNegativeButton(String text, OnClickListener listener) {
		mNegativeButton.setText(text);
		mNegativeButton.setOnClickListener(listener);
	}
	
	public void setNegativeButton(CharSequence text, OnClickListener listener) {
		mNegativeButton.setText(text);
		mNegativeButton.setOnClickListener(listener);
	}

	/**
	 * Passing false leaves visibility as it is; it does not bring back a cancel button hidden
	 * earlier.
	 */
	public void setPositiveButton(String text, OnClickListener listener, boolean isSingle) {
		mPositiveButton.setText(text);
		mPositiveButton.setOnClickListener(listener);
		if (isSingle){
			mNegativeButton.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
		}
	}
	
	public void setPositiveButton(CharSequence text, OnClickListener listener, boolean isSingle) {
		mPositiveButton.setText(text);
		mPositiveButton.setOnClickListener(listener);
		if (isSingle){
			mNegativeButton.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Safe to call more than once; any exception from closing is printed and swallowed so the
	 * caller continues.
	 */
	public void dismiss() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			try {
				mAlertDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
}
