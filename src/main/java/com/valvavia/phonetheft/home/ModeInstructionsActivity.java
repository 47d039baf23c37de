/*
 * Explains how to turn on one protection mode. The title, the two icons and three instruction
 * texts are picked by the drawable id passed in the int extra "id". The four accepted ids,
 * focus_bg1 to focus_bg4, map to the static, usb, headset and pocket strings and icons. Any other
 * id, including the -1 used when the extra is missing, leaves the layout's own texts in place. The
 * back button and btn_iknow both close the screen.
 */
package com.valvavia.phonetheft.home;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valvavia.suileyoo.phonetheft.R;

/**
 * 功能说明，指导使用
 */
public class ModeInstructionsActivity extends Activity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mode_instructions);
		init();
	}

	private void init() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		// The back button is made visible and wired here; it and btn_iknow both go to onClick in
		// this activity.
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		TextView closeIcon = (TextView) findViewById(R.id.tv_icon_mode_close);
		TextView openIcon = (TextView) findViewById(R.id.tv_icon_mode_open);

		TextView modeOpenInstruction = (TextView) findViewById(R.id.tv_mode_open_instruction);
		TextView modeOpenTitle = (TextView) findViewById(R.id.tv_mode_open_title);
		TextView modeWarningInstruction = (TextView) findViewById(R.id.tv_mode_warn_instruction);

		findViewById(R.id.btn_iknow).setOnClickListener(this);

		// 根据模式设置标题、图标和说明
		int id = getIntent().getIntExtra("id", -1);
		// Each case fills the same five views, so adding a mode means one more case with its own
		// icon pair and three strings.
		switch (id) {
		case R.drawable.focus_bg1:
			// The title joins a fixed prefix with the mode name from resources; the four cases
			// differ only in which resources they use.
			title.setText("如何开启" + getString(R.string.static_protect_mode));
			// The default drawable goes on the closed-state view and the focus drawable on the
			// open-state view.
			setModeIcon(closeIcon, R.drawable.btn_static_default);
			setModeIcon(openIcon, R.drawable.btn_static_focus);
			modeOpenInstruction.setText(R.string.static_mode_instruction);
			modeOpenTitle.setText(R.string.static_mode_open);
			modeWarningInstruction
					.setText(R.string.static_mode_warning_instruction);
			break;
		case R.drawable.focus_bg2:
			title.setText("如何开启" + getString(R.string.usb_protect_mode));
			setModeIcon(closeIcon, R.drawable.btn_usb_default);
			setModeIcon(openIcon, R.drawable.btn_usb_focus);
			modeOpenInstruction.setText(R.string.usb_mode_instruction);
			modeOpenTitle.setText(R.string.usb_mode_open);
			modeWarningInstruction.setText(R.string.usb_mode_warning_instruction);
			break;
		case R.drawable.focus_bg3:
			title.setText("如何开启" + getString(R.string.headset_protect_mode));
			setModeIcon(closeIcon, R.drawable.btn_headset_default);
			setModeIcon(openIcon, R.drawable.btn_headset_focus);
			modeOpenInstruction.setText(R.string.headset_mode_instruction);
			modeOpenTitle.setText(R.string.headset_mode_open);
			modeWarningInstruction
					.setText(R.string.headset_mode_warning_instruction);
			break;
		case R.drawable.focus_bg4:
			title.setText("如何开启" + getString(R.string.pocket_protect_mode));
			setModeIcon(closeIcon, R.drawable.btn_pocket_default);
			setModeIcon(openIcon, R.drawable.btn_pocket_focus);
			modeOpenInstruction.setText(R.string.pocket_mode_instruction);
			modeOpenTitle.setText(R.string.pocket_mode_open);
			modeWarningInstruction
					.setText(R.string.pocket_mode_warning_instruction);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Both ids close the screen the same way; a click from any other view does nothing.
		switch (v.getId()) {
		case R.id.btn_iknow:
			finish();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * 设置图标
	 * 
	 * @param textView
	 *            要显示图标的TextView
	 * @param resId
	 *            图标的资源id
	 */
	private void setModeIcon(TextView textView, int resId) {
		// 设置图标
		Drawable drawable_icon = getResources().getDrawable(resId);
		// setCompoundDrawables draws nothing useful without bounds, so the bounds are set to the
		// drawable's minimum size first. For example, a 48 by 48 drawable gets bounds 0, 0, 48,
		// 48.
		drawable_icon.setBounds(0, 0, drawable_icon.getMinimumWidth(),
				drawable_icon.getMinimumHeight());
		// Only the top slot is filled, placing the icon above the text; the nulls clear the left,
		// right and bottom slots.
		textView.setCompoundDrawables(null, drawable_icon, null, null);
	}
}
