/*
 * Lets the user pick an unlock value from 0 to 9 on a wheel and saves it under "unlock_time" in
 * ConfigManager. onCreate loads the layout, then initView reads the stored value (default 3),
 * builds the info label with the digit after the full-width colon in blue, fills the wheel and
 * registers this activity for clicks and wheel changes. Each wheel move calls onChanged, which
 * rebuilds the label from the new value. Confirm saves the wheel's current index and closes; back
 * closes without saving.
 */
package com.valvavia.phonetheft.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valvavia.listener.OnWheelChangedListener;
import com.valvavia.manager.ConfigManager;
import com.valvavia.phonetheft.setting.adapter.TimePickWheelAdapter;
import com.valvavia.suileyoo.phonetheft.R;
import com.valvavia.views.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UnlockTimeSetActivity extends Activity implements OnClickListener,
		OnWheelChangedListener {

	private WheelView mWheelView;
	private TextView mInfoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unloack_time);
		initView();
	}

	private void initView() {
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getText(R.string.set_unlock_time));
		ImageButton imageButton = (ImageButton) findViewById(R.id.btn_back);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setOnClickListener(this);
		findViewById(R.id.btn_unlock_time_confirm).setOnClickListener(this);

		// The stored value serves both as the label text and as the wheel index, so it only lines
		// up with the wheel while it stays within the 0..9 items built below.
		int time = ConfigManager.getInstance().getInt("unlock_time", 3);

		mInfoText = (TextView) findViewById(R.id.tv_unlock_time_info);
		String timeString = getString(R.string.input_unlock_time, String.valueOf(time));
		// The span covers just the one character after the full-width colon, which is enough
		// because every value here is a single digit; if the colon were absent, indexOf gives -1
		// and the first character would be tinted instead.
		int colonIndex = timeString.indexOf("：");
		SpannableStringBuilder builder = new SpannableStringBuilder(timeString);
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
		// SPAN_EXCLUSIVE_INCLUSIVE means text inserted right after the digit would take the blue
		// color too.
		builder.setSpan(blueSpan, colonIndex + 1, colonIndex + 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mInfoText.setText(builder);

		mWheelView = (WheelView) findViewById(R.id.wv_unlock_time);
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Item i holds value i, so a wheel index and the value it shows are the same number.
		for (int i = 0; i < 10; i++) {
			list.add(i);
		}

		mWheelView.setVisibleItems(3);
		mWheelView.setViewAdapter(new TimePickWheelAdapter(this, list));
		mWheelView.setCurrentItem(time);
		mWheelView.addChangingListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent needs matching onResume and onPause calls to measure how long this screen
		// is shown.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_unlock_time_confirm:
			// The index is saved directly as the value, which holds only because item i shows i.
			int currentTime = mWheelView.getCurrentItem();
			ConfigManager.getInstance().saveInt("unlock_time", currentTime);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Same label building as in initView, repeated so the label follows the wheel while it
		// turns.
		String timeString = getString(R.string.input_unlock_time, String.valueOf(newValue));
		SpannableStringBuilder builder = new SpannableStringBuilder(timeString);
		int colonIndex = timeString.indexOf("：");
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
		builder.setSpan(blueSpan, colonIndex + 1, colonIndex + 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mInfoText.setText(builder);
	}

}
