/*
 * Screen for recording a sequence of up to four volume-key presses, stored in ConfigManager under
 * physical_password_volume_list as a string of letters. mPasswordList holds one letter per press,
 * and four check boxes mirror it in order. On open, the saved string is split into letters to
 * rebuild both the list and the boxes. Each key button fills the first unchecked box. Confirm
 * joins the list and saves it, while clear empties the list, the boxes and the saved value at
 * once.
 */
package com.valvavia.phonetheft.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavia.manager.ConfigManager;
import com.valvavia.suileyoo.phonetheft.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PhysicalPasswordSetActivity extends Activity implements
		View.OnClickListener {

	// "a" 表示音量加键，"b" 表示音量减键
	private List<String> mPasswordList = new ArrayList<String>();

	/**
	 * Four slots in press order; a checked box means that slot already holds a key.
	 */
	private CheckBox[] mCheckBoxs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.physical_password_set);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getText(R.string.set_physical_password));

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		Button volumePlusBtn = (Button) findViewById(R.id.btn_volume_plus);
		volumePlusBtn.setOnClickListener(this);

		Button volumeSubtractBtn = (Button) findViewById(R.id.btn_volume_subtract);
		volumeSubtractBtn.setOnClickListener(this);

		Button confirmBtn = (Button) findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(this);

		Button clearSetBtn = (Button) findViewById(R.id.btn_clear_set);
		clearSetBtn.setOnClickListener(this);

		mCheckBoxs = new CheckBox[4];
		mCheckBoxs[0] = (CheckBox) findViewById(R.id.cb_0);
		mCheckBoxs[1] = (CheckBox) findViewById(R.id.cb_1);
		mCheckBoxs[2] = (CheckBox) findViewById(R.id.cb_2);
		mCheckBoxs[3] = (CheckBox) findViewById(R.id.cb_3);

		initPysicalSetState();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initPysicalSetState() {
		ConfigManager configManager = ConfigManager.getInstance();
		// Replaces the list from the field initializer with a fresh one filled from config.
		mPasswordList = new ArrayList<String>();
		String keyList = configManager
				.getStr("physical_password_volume_list");
		// Each character becomes one list entry; for example, a saved "abba" gives [a, b, b, a].
		if (keyList != null) {
			char[] chars = new char[keyList.length()];
			for (int i = 0; i < keyList.length(); i++) {
				chars[i] = keyList.charAt(i);
				mPasswordList.add(String.valueOf(chars[i]));
			}
		}

		// Box i is checked and shows the icon for entry i. A letter other than a or b leaves its
		// box checked with the default background.
		for (int i = 0; i < mPasswordList.size(); i++) {
			CheckBox checkBox = mCheckBoxs[i];
			checkBox.setChecked(true);
			if ("a".equals(mPasswordList.get(i))) {
				checkBox.setBackgroundResource(R.drawable.icon_volume_plus_small);
			} else if ("b".equals(mPasswordList
					.get(i))) {
				checkBox.setBackgroundResource(R.drawable.icon_volume_subtract_small);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_volume_plus:
			setNextCheck(R.id.btn_volume_plus);
			break;
		case R.id.btn_volume_subtract:
			setNextCheck(R.id.btn_volume_subtract);
			break;
		case R.id.btn_confirm:
			// Saves the letters joined in press order; an empty list saves an empty string.
			ConfigManager configManager = ConfigManager.getInstance();
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < mPasswordList.size(); i++) {
				stringBuilder.append(mPasswordList.get(i));
			}
			configManager.saveStr("physical_password_volume_list",
					stringBuilder.toString());
			finish();
			break;
		case R.id.btn_clear_set:
			// Clearing also saves an empty value right away, without waiting for confirm.
			mPasswordList.clear();
			int size = mCheckBoxs.length;
			for (int i = 0; i < size; i++) {
				CheckBox checkBox = mCheckBoxs[i];
				checkBox.setChecked(false);
				checkBox.setBackgroundDrawable(null);
				// Removes the tags that setNextCheck attached when a key was recorded.
				if (checkBox.getTag(R.id.key_tag_volume_plus) != null) {
					checkBox.setTag(R.id.key_tag_volume_plus, null);
				}
				if (checkBox.getTag(R.id.key_tag_volume_subtract) != null) {
					checkBox.setTag(R.id.key_tag_volume_subtract, null);
				}
			}
			ConfigManager.getInstance().saveStr(
					"physical_password_volume_list", "");
			break;
		case R.id.btn_back:
			finish();
			return;
		default:
			break;
		}
	}

	/**
	 * Walks the boxes in order and fills the first unchecked one, appending the matching letter.
	 * The toast appears only when the last box is already checked, meaning all four are full.
	 * Example: with [a, b] recorded, a volume-minus press checks box 2 and the list becomes [a, b,
	 * b].
	 */
	private void setNextCheck(int id) {
		int size = mCheckBoxs.length;
		for (int i = 0; i < size; i++) {
			CheckBox checkBox = mCheckBoxs[i];
			if (checkBox.isChecked()) {
				if (i == size - 1) {
					Toast.makeText(this, getString(R.string.set_four_key_toast),
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				switch (id) {
				case R.id.btn_volume_plus:
					checkBox.setChecked(true);
					checkBox.setBackgroundResource(R.drawable.icon_volume_plus_small);
					checkBox.setTag(R.id.key_tag_volume_plus,
							R.id.btn_volume_plus);
					mPasswordList.add("a");
					return;
				case R.id.btn_volume_subtract:
					checkBox.setChecked(true);
					checkBox.setTag(R.id.key_tag_volume_subtract,
							R.id.btn_volume_subtract);
					checkBox.setBackgroundResource(R.drawable.icon_volume_subtract_small);
					mPasswordList.add("b");
					return;
				default:
					break;
				}
			}
		}
	}

}
