/*
 * Settings menu that sends most rows to their own setup screens, labels the unlock-way row with
 * the stored lock type, and runs an update check on demand. The update check tests the network,
 * reads the installed version code and opens a progress dialog. It then waits for an SDK callback,
 * which either builds an update dialog from the returned JSON or toasts the returned text.
 * Choosing to update hands the parsed UpdateBean to DownloadApkService. Umeng analytics calls are
 * paired in onResume and onPause.
 */
package com.valvavia.phonetheft.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.suileyoo.opensdk.common.STCallBack;
import com.android.suileyoo.opensdk.version.SDKVersion;
import com.valvavia.common.GsonHelper;
import com.valvavia.common.ToolHelper;
import com.valvavia.manager.ConfigManager;
import com.valvavia.phonetheft.lockpattern.SetPicPasswordActivity;
import com.valvavia.phonetheft.service.DownloadApkService;
import com.valvavia.phonetheft.setting.bean.UpdateBean;
import com.valvavia.suileyoo.phonetheft.R;
import com.valvavia.views.ValvaviaDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	private TextView mSetPassordWay;
	/**
	 * Holds the last parsed update response; it is set inside the version-check callback.
	 */
	private UpdateBean mUpdateBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initView();
	}

	private void initView() {
		// title
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.setting));

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		mSetPassordWay = (TextView) findViewById(R.id.tv_set_password_way);
		mSetPassordWay.setOnClickListener(this);
		findViewById(R.id.tv_set_pic_password).setOnClickListener(this);
		findViewById(R.id.tv_set_number_password).setOnClickListener(this);
		findViewById(R.id.tv_set_physical_password).setOnClickListener(this);
		findViewById(R.id.tv_set_unlock_time).setOnClickListener(this);
		findViewById(R.id.tv_set_warning_ringtones).setOnClickListener(this);
		findViewById(R.id.tv_check_update).setOnClickListener(this);
		findViewById(R.id.tv_about_us).setOnClickListener(this);
		findViewById(R.id.tv_feedback).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		System.out.println("setting onresume");
		// Runs on every resume so the label picks up any change to lock_way made while another
		// screen was in front.
		refreshDefaultLockState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void refreshDefaultLockState() {

		// Appends a numeric-password or pattern-password suffix for the two known values; anything
		// else, including no value, shows the bare label.
		String result = ConfigManager.getInstance().getStr("lock_way");
		if (SetLockWayActivity.LOCK_WAY_NUM.equals(result)) {
			mSetPassordWay.setText(getString(R.string.set_unlock_way) + "（数字密码）");
		} else if (SetLockWayActivity.LOCK_WAY_PIC.equals(result)) {
			mSetPassordWay.setText(getString(R.string.set_unlock_way) + "（图形密码）");
		} else {
			mSetPassordWay.setText(getString(R.string.set_unlock_way));
		}
	}

	@Override
	public void onClick(View v) {

		// Every row except the update check and feedback opens a separate activity; back closes
		// this screen.
		switch (v.getId()) {

		case R.id.tv_set_password_way:
			Intent intent_setlockway = new Intent(this, SetLockWayActivity.class);
			startActivity(intent_setlockway);
			break;
		case R.id.tv_set_pic_password:
			Intent intent_setPic_pwd = new Intent(this, SetPicPasswordActivity.class);
			startActivity(intent_setPic_pwd);
			break;
		case R.id.tv_set_number_password:
			Intent intent_set_password = new Intent(this, PasswordSetActivity.class);
			startActivity(intent_set_password);
			break;
		case R.id.tv_set_physical_password:
			Intent intent_set_physical_password = new Intent(this, PhysicalPasswordSetActivity.class);
			startActivity(intent_set_physical_password);
			break;
		case R.id.tv_set_unlock_time:
			Intent intent_set_unlock_time = new Intent(this, UnlockTimeSetActivity.class);
			startActivity(intent_set_unlock_time);
			break;
		case R.id.tv_set_warning_ringtones:
			Intent intent_set_sound = new Intent(this, SoundSetActivity.class);
			startActivity(intent_set_sound);
			break;
		case R.id.tv_check_update:
			boolean isNetWorkEnable = ToolHelper.isNetWorkEnable(this);
			// Without a network a toast is shown and the break leaves the switch before any
			// progress dialog or request.
			if (!isNetWorkEnable) {
				ToolHelper.Toast(this, getString(R.string.network_disable));
				break;
			}
			PackageInfo packageInfo = ToolHelper.getPackageInfo(this);
			// Falls back to version code 0 when package info is unavailable, so the check is sent
			// with 0 as the installed version.
			long versionCode = 0L;
			if (packageInfo != null) {
				versionCode = packageInfo.versionCode;
			}
			ToolHelper.showProgressDialog(this, getString(R.string.check_update_progress_tip));
			SDKVersion.checkVersion(versionCode, getPackageName(), new STCallBack() {

				@Override
				public void onFinished(int code, String paramString) {
					System.out.println("升级返回:" + paramString);
					// The progress dialog opened before the request is dismissed first, whatever
					// result code arrives.
					ToolHelper.dissProgressDialog();
					// Only result code 2101 is parsed as an update payload; for every other code
					// the callback's string is shown directly as a long toast.
					if (code == 2101) {
						mUpdateBean = GsonHelper.jsonToUpdateBean(paramString, UpdateBean.class);
						showUpdateDialog(mUpdateBean);
					} else {
						Toast.makeText(SettingActivity.this, paramString, Toast.LENGTH_LONG).show();
					}
				}
			});
			break;
		case R.id.tv_about_us:
			Intent intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_feedback:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}

	}

	private void showUpdateDialog(final UpdateBean version) {

		// A null bean produces no dialog and no message.
		if (version != null) {
			final ValvaviaDialog upDateDialog = new ValvaviaDialog(this);
			upDateDialog.setTitle(getString(R.string.update_remind));
			upDateDialog.setMessage(version.getUpinfo());
			upDateDialog.setPositiveButton(getString(R.string.update), new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					upDateDialog.dismiss();
					Toast.makeText(SettingActivity.this, getString(R.string.download_apk), Toast.LENGTH_SHORT).show();
					Intent intent_updateService = new Intent(SettingActivity.this, DownloadApkService.class);
					// The whole UpdateBean travels as an Intent extra under the key UpdateBean, so
					// the bean type must be storable in an Intent.
					intent_updateService.putExtra("UpdateBean", version);
					startService(intent_updateService);
				}
			});
			upDateDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String isforceUpdate = version.getIsEnforcement();
					// When getIsEnforcement returns the string 1, declining also closes the
					// settings screen; any other value, including null, only dismisses the dialog.
					if ("1".equals(isforceUpdate)) {
						SettingActivity.this.finish();
					}
					upDateDialog.dismiss();
				}
			});

		}
	}

	private void showSetPasswordDialog() {
	}
}
