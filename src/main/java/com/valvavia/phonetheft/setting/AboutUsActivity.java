/*
 * Shows an about screen with a back button and the app's version name, read through
 * ToolHelper.getPackageInfo. Page resume and pause are reported to MobclickAgent analytics.
 */
package com.valvavia.phonetheft.setting;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valvavia.common.ToolHelper;
import com.valvavia.suileyoo.phonetheft.R;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends Activity implements View.OnClickListener {

	private TextView mVersionTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);

		initView();

		String versionName = null;
		PackageInfo packageInfo = ToolHelper.getPackageInfo(this);
		if (packageInfo != null) {
			versionName = packageInfo.versionName;
		}

		// The version text is set only when package info exists and its version name is non-empty;
		// otherwise the layout's default text stays.
		if (versionName != null && versionName.length() != 0) {
			mVersionTV.setText("版本号：" + versionName);
		}
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getText(R.string.about_us));

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		mVersionTV = (TextView) findViewById(R.id.tv_about_us_version);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent needs matching onResume and onPause calls to measure each page visit.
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

		default:
			break;
		}
	}

}
