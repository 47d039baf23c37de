/*
 * First-launch guide screen. Tapping the enter button stores is_show_guide as false, opens the
 * main screen, and finishes itself so that Back does not return here.
 */
package com.valvavia.phonetheft.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valvavia.manager.ConfigManager;
import com.valvavia.suileyoo.phonetheft.R;

/**
 * 第一次启动的引导页，点击进入后不再显示
 */
public class HomeGuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_guide);
		findViewById(R.id.btn_enter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// ConfigManager must already be initialised, because getInstance returns null before init.
		ConfigManager.getInstance().saveBoolean("is_show_guide", false);
		startActivity(new Intent(this, HomeMainActivity.class));
		finish();
	}
}
