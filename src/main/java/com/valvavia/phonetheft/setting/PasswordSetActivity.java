/*
 * Screen for setting or changing the numeric password through a PasswordInputView. Each completed
 * entry calls inputFinish, which steps a counter through a fixed sequence. With no stored password
 * the steps are new password, then confirmation; with a stored one they are old password, new
 * password, then confirmation. Prompt changes are posted to mHandler with a 500 ms delay. A
 * matching confirmation saves the password, marks it as set, clears the picture password, selects
 * the numeric lock way in ConfigManager, and finishes.
 */
package com.valvavia.phonetheft.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavia.common.ToolHelper;
import com.valvavia.manager.ConfigManager;
import com.valvavia.suileyoo.phonetheft.R;
import com.valvavia.views.PasswordInputView;

public class PasswordSetActivity extends Activity implements
		PasswordInputView.OnInputFinishListener, View.OnClickListener {

	/**
	 * Handler message codes that switch the prompt to confirmation or to new-password entry.
	 */
	private static final int INPUT_AGAIN = 0X1102;

	private static final int INPUT_NEW_PASSWORD = 0X1103;

	/**
	 * First entry of the new password; the confirmation entry must equal it.
	 */
	private String mPasswordBefore;

	private String mPasswordConfirm;

	/**
	 * Password stored in config when the screen opened. A non-empty value selects the change flow
	 * instead of first-time setup.
	 */
	private String mSavePassword;

	private String mVerifySavePassword;

	private Handler mHandler;

	private PasswordInputView mPasswordInputView;

	/**
	 * Counts accepted entries in the current flow. It is decremented when an entry is rejected, so
	 * the same step is repeated.
	 */
	private int mPasswordInputCount = 0;

	private TextView mTipText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password_set);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getText(R.string.password_set));

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		mTipText = (TextView) findViewById(R.id.tv_set_password_tip);
		mTipText.setText(getText(R.string.set_password));

		mPasswordInputView = (PasswordInputView) findViewById(R.id.et_password);
		mPasswordInputView.setOnInputFinishListener(this);

		findViewById(R.id.btn_set_physical_password).setOnClickListener(this);
		ToolHelper.showSoftInput(this, mPasswordInputView);

		// Both messages swap the prompt and clear the field, so the next entry starts empty.
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case INPUT_AGAIN:
					mTipText.setText(getString(R.string.set_password_confirm));
					mPasswordInputView.clearText();
					break;
				case INPUT_NEW_PASSWORD:
					mTipText.setText(getString(R.string.input_new_password));
					mPasswordInputView.clearText();
					break;

				default:
					break;
				}
			}
		};

		// Read once here. inputFinish relies on this snapshot to choose between the change flow
		// and the first-set flow.
		mSavePassword = ConfigManager.getInstance().getStr(
				"password_number");
		if (mSavePassword != null && mSavePassword.length() != 0) {
			mTipText.setText(getString(R.string.input_old_password));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void inputFinish() {
		if (mSavePassword != null && mSavePassword.length() != 0) {
			reSetPassword();
		} else {
			setPassword();
		}
	}

	/**
	 * Example: stored 1234. Entering 1234 makes the count 1 and prompts for a new password; 5678
	 * makes it 2; 5678 again makes it 3 and saves. A wrong old password drops the count back to 0,
	 * so step 1 repeats.
	 */
	private void reSetPassword() {
		mPasswordInputCount++;
		if (mPasswordInputCount == 1) {
			mVerifySavePassword = mPasswordInputView.getText().toString();
			if (mVerifySavePassword != null
					&& mVerifySavePassword.length() != 0) {
				if (mVerifySavePassword.equals(mSavePassword)) {
					Message msg = mHandler.obtainMessage(INPUT_NEW_PASSWORD);
					mHandler.sendMessageDelayed(msg, 500);
				} else {
					mPasswordInputCount--;
					mPasswordInputView.clearText();
					Toast.makeText(this, getString(R.string.password_error), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// An empty entry is undone the same way, so the old password is asked again.
				mPasswordInputCount--;
			}
		} else if (mPasswordInputCount == 2) {
			mPasswordBefore = mPasswordInputView.getText().toString();
			if (mPasswordBefore != null && mPasswordBefore.length() != 0) {
				Message msg = mHandler.obtainMessage(INPUT_AGAIN);
				mHandler.sendMessageDelayed(msg, 500);
			} else {
				mPasswordInputCount--;
			}
		} else if (mPasswordInputCount == 3) {
			mPasswordConfirm = mPasswordInputView.getText().toString();
			if (mPasswordConfirm != null && mPasswordConfirm.length() != 0) {
				if (mPasswordConfirm.equals(mPasswordBefore)) {
					Toast.makeText(getApplicationContext(),
							getText(R.string.password_set_success),
							Toast.LENGTH_SHORT).show();
					ToolHelper.hideSoftInput(this, mPasswordInputView);
					ConfigManager configManager = ConfigManager.getInstance();
					configManager.saveStr("password_number",
							mPasswordConfirm);
					configManager.saveBoolean("is_set_password", true);
					configManager.saveStr("pic_password", "");
					configManager.saveStr("lock_way",
							SetLockWayActivity.LOCK_WAY_NUM);
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							getText(R.string.password_verify_failed),
							Toast.LENGTH_SHORT).show();
					// The count is reset to 1, not 0: the old password stays verified, and the
					// next entry is taken as the new password at step 2.
					mPasswordInputCount = 1;
					mPasswordBefore = null;
					mPasswordConfirm = null;
					mTipText.setText(getText(R.string.input_new_password));
					mPasswordInputView.clearText();
				}
			} else {
				mPasswordInputCount--;
			}
		}
	}

	/**
	 * Same new-then-confirm steps as reSetPassword, but without the old-password check.
	 */
	private void setPassword() {
		mPasswordInputCount++;
		if (mPasswordInputCount == 1) {
			mPasswordBefore = mPasswordInputView.getText().toString();
			if (mPasswordBefore != null && mPasswordBefore.length() != 0) {
				Message msg = mHandler.obtainMessage(INPUT_AGAIN);
				mHandler.sendMessageDelayed(msg, 500);
			}
		} else if (mPasswordInputCount == 2) {
			mPasswordConfirm = mPasswordInputView.getText().toString();
			if (mPasswordConfirm != null && mPasswordConfirm.length() != 0) {
				if (mPasswordConfirm.equals(mPasswordBefore)) {
					Toast.makeText(getApplicationContext(),
							getText(R.string.password_set_success),
							Toast.LENGTH_SHORT).show();

					ToolHelper.hideSoftInput(this, mPasswordInputView);

					ConfigManager configManager = ConfigManager.getInstance();
					configManager.saveStr("password_number",
							mPasswordConfirm);
					configManager.saveBoolean("is_set_password", true);
					configManager.saveStr("pic_password", "");
					configManager.saveStr("lock_way",
							SetLockWayActivity.LOCK_WAY_NUM);
					finish();

				} else {
					Toast.makeText(getApplicationContext(),
							getText(R.string.password_verify_failed),
							Toast.LENGTH_SHORT).show();
					// The count returns to 0 and both entries are cleared, so the user starts over
					// with the first-entry prompt.
					mPasswordInputCount = 0;
					mPasswordBefore = null;
					mPasswordConfirm = null;
					mTipText.setText(getText(R.string.set_password));
					mPasswordInputView.clearText();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set_physical_password:

			// The keyboard is hidden before leaving for the volume-key password screen.
			ToolHelper.hideSoftInput(this, mPasswordInputView);
			Intent intent = new Intent(this, PhysicalPasswordSetActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_back:
			ToolHelper.hideSoftInput(this, mPasswordInputView);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Hides the keyboard before the view goes away, covering exits other than the back button.
		ToolHelper.hideSoftInput(this, mPasswordInputView);
		super.onDestroy();
	}

}
