/*
 * Screen for setting the pattern lock. When a pattern is already stored, the first finished
 * drawing is checked against it, and only after it matches does a later drawing count as the new
 * pattern. With no stored pattern, drawing starts at once and the save button is shown. Each
 * finished drawing is kept in mPicPassword. The save button writes that drawing into the pattern
 * view and records in ConfigManager that a password is set and that the lock way is the pattern.
 */
package com.valvavia.phonetheft.lockpattern;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavia.common.StringUtil;
import com.valvavia.manager.ConfigManager;
import com.valvavia.phonetheft.setting.SetLockWayActivity;
import com.valvavia.suileyoo.phonetheft.R;

public class SetPicPasswordActivity extends Activity implements View.OnClickListener,LocusPassWordView.OnCompleteListener {
	private LocusPassWordView mLocusPassWordView;
	private TextView mTitleTip;
	private Toast mToast;
	/**
	 * True while the stored pattern still has to be confirmed. init clears it when nothing is
	 * stored, and onComplete clears it once the old pattern matches.
	 */
	private boolean mNeedverify = true;
	/**
	 * Last finished drawing. It is emptied after a failed check, so pressing save right after a
	 * wrong pattern is refused.
	 */
	private String mPicPassword;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_pic_password);
		
		init();
	}

	private void init() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.set_pic_password));

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		mTitleTip = (TextView) findViewById(R.id.tv_set_pwd_title);
		mLocusPassWordView = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		mLocusPassWordView.setOnCompleteListener(this);
		
		Button buttonSave = (Button) findViewById(R.id.tv_save);
		buttonSave.setOnClickListener(this);
		Button tvReset = (Button) findViewById(R.id.tv_reset);
		tvReset.setOnClickListener(this);

		//尚未保存过图案时无需验证原来的密码
		if (mLocusPassWordView.isPasswordEmpty()) {
			mNeedverify = false;
			showToast("请绘制解锁图案");
			mTitleTip.setText("请绘制解锁图案");
			buttonSave.setVisibility(View.VISIBLE);
		} else {
			mTitleTip.setText("请绘制保存的解锁图案");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reset:
			mLocusPassWordView.clearPassword();
			break;
		case R.id.tv_save:
			// Saves only a non-empty drawing; otherwise the view is cleared and the user is told
			// the password cannot be empty.
			if(StringUtil.isNotEmpty(mPicPassword)){
				mLocusPassWordView.resetPassWord(mPicPassword);
				mLocusPassWordView.clearPassword();
				showToast("密码设置成功,请记住密码");
				ConfigManager configManager  = ConfigManager.getInstance();
				// Blanks the password_number entry in the same step that marks a password as set
				// and the lock way as pattern.
				configManager.saveStr("password_number", "");
				configManager.saveBoolean("is_set_password", true);
				configManager.saveStr("lock_way", SetLockWayActivity.LOCK_WAY_PIC);
				finish();
			}else{
				mLocusPassWordView.clearPassword();
				showToast("密码不能为空,请输入密码");
			}
			break;
		case R.id.btn_back:
			finish();
			System.out.println("back onclick");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onComplete(String password) {
		mPicPassword = password;
		// With no check pending, the drawing is only stored and waits for the save button.
		if (mNeedverify) {
			if (mLocusPassWordView.verifyPassword(password)) {//原密码验证通过
				showToast("密码输入正确,请输入新密码!");
				mTitleTip.setText("请绘制新图案");
				mLocusPassWordView.clearPassword();
				mNeedverify = false;
			} else {
				showToast("密码错误,请重新输入!");
				mLocusPassWordView.clearPassword();
				mPicPassword = "";
			}
		} 
	}
	
	
	private void showToast(CharSequence message) {
		// Reuses one Toast, so a new message replaces the one on screen instead of queuing behind
		// it.
		if (null == mToast) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}
}
