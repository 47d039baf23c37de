/*
 * Shows a choice between the picture lock and the number lock. The button matching the value
 * stored under the ConfigManager key lock_way gets a mark, and tapping either button opens the
 * matching setup screen. The mark is redrawn on every onResume from the stored value, so any
 * change made in the config while a setup screen was in front shows on return. Tapping a button
 * only navigates; onClick writes nothing to the config itself.
 */
package com.valvavia.phonetheft.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvavia.manager.ConfigManager;
import com.valvavia.phonetheft.lockpattern.SetPicPasswordActivity;
import com.valvavia.suileyoo.phonetheft.R;

public class SetLockWayActivity extends Activity implements View.OnClickListener {

	private RadioButton mPictureLock;

	private RadioButton mNumberLock;

	/**
	 * Values compared with the lock_way setting here and in SettingActivity; any other value, or
	 * none, leaves both buttons unmarked.
	 */
	public final static String LOCK_WAY_NUM = "lock_way_num";
	public final static String LOCK_WAY_PIC = "lock_way_pic";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_set_way);
		init();
	}

	private void init() {
		// title
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.set_unlock_way));

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		mPictureLock = (RadioButton) findViewById(R.id.rb_set_pic_password);
		mPictureLock.setOnClickListener(this);
		mNumberLock = (RadioButton) findViewById(R.id.rb_set_num_password);
		mNumberLock.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDefaultLockState();
	}

	/**
	 * The mark is a right-hand compound drawable, not the RadioButton's own checked state, so each
	 * branch sets both buttons explicitly so that no old mark is left behind.
	 */
	private void refreshDefaultLockState() {
		String result = ConfigManager.getInstance().getStr("lock_way");
		if (LOCK_WAY_PIC.equals(result)) {
			setChecked(mPictureLock, true);
			setChecked(mNumberLock, false);
		} else if (LOCK_WAY_NUM.equals(result)) {
			setChecked(mPictureLock, false);
			setChecked(mNumberLock, true);
		} else {
			setChecked(mPictureLock, false);
			setChecked(mNumberLock, false);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rb_set_pic_password:
			Intent intent_setpicpassword = new Intent(this, SetPicPasswordActivity.class);
			startActivity(intent_setpicpassword);
			break;
		case R.id.rb_set_num_password:
			Intent intent_set_password = new Intent(this, PasswordSetActivity.class);
			startActivity(intent_set_password);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Picks the mark from the button's current isChecked state rather than from the stored
	 * setting.
	 */
	private void setChecked(RadioButton radioButton) {
		boolean isChecked = radioButton.isChecked();

		if (isChecked) {
			Drawable drawable_check = getResources().getDrawable(R.drawable.icon_mark);
			drawable_check.setBounds(0, 0, drawable_check.getMinimumWidth(), drawable_check.getMinimumHeight());
			radioButton.setCompoundDrawables(null, null, drawable_check, null);

		} else {
			radioButton.setCompoundDrawables(null, null, null, null);
		}
	}

	private void setChecked(RadioButton radioButton, boolean isChecked) {
		if (isChecked) {
			// setCompoundDrawables draws with the bounds already set on the drawable, so they are
			// set first; the minimum size keeps the icon at its own dimensions.
			Drawable drawable_check = getResources().getDrawable(R.drawable.icon_mark);
			drawable_check.setBounds(0, 0, drawable_check.getMinimumWidth(), drawable_check.getMinimumHeight());
			radioButton.setCompoundDrawables(null, null, drawable_check, null);

		} else {
			radioButton.setCompoundDrawables(null, null, null, null);
		}
	}
}
