/*
 * Shows a countdown above the lock screen after a protection mode trips, then raises an alarm
 * unless the user unlocks with a numeric password, a drawn pattern or a sequence of volume-key
 * presses. Triggers arrive either in the launching Intent or as messages on the static mHandler;
 * each records its ProtectMode type and calls refreshData, which starts TimeCount. If the
 * countdown ends with the warning still pending, it vibrates, plays the looping sound prepared
 * earlier, sets is_warning and asks the bound remote service to alarm. clearWarning undoes all of
 * this, turns off the mode that tripped and finishes; settings go through ConfigManager
 * throughout.
 */
package com.valvavia.phonetheft.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavia.common.ToolHelper;
import com.valvavia.manager.ConfigManager;
import com.valvavia.phonetheft.lockpattern.LocusPassWordView;
import com.valvavia.phonetheft.service.GravitySensorService;
import com.valvavia.phonetheft.service.ProximitySensorService;
import com.valvavia.phonetheft.setting.SetLockWayActivity;
import com.valvavia.suileyoo.phonetheft.R;
import com.valvavia.views.KeyboardListenRelativeLayout;
import com.valvavia.views.PasswordInputView;
import com.suileyoo.usbhelper.ServiceInterface;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 取消报警
 */
public class ClearWarningActivity extends Activity implements PasswordInputView.OnInputFinishListener, View.OnClickListener {
	private TextView mInputPasswordTV, mInputPasswordTimeTV;
	private ScrollView mInputScrollView;
	private PasswordInputView mPasswordInputView;
	private Vibrator mVibrator;
	/**
	 * True while a trigger is pending or alarming; TimeCount.onFinish alarms only if it is still
	 * true, and onKeyDown consumes keys while it is set.
	 */
	private boolean mIsPrepareWarning = false;
	/**
	 * ProtectMode type of the latest trigger, used by clearWarning to pick which mode flag to
	 * switch off; a value matching none of the four types turns off no mode.
	 */
	private int mProtectType = 0;
	private int mUnlockTime = 0;
	private TimeCount mTimeCount;
	private String mSoundId = null;
	private int mStreamType = 0;

	public MediaPlayer mMediaPlayer;
	private boolean mIsNewTask = false;// 是否创建新的任务
	private PowerManager.WakeLock mWakeLock;// 屏幕唤醒设置

	public static final String IS_WORNING = "is_worning";
	public static final String IS_NEW_TASK = "is_new_task";
	public static final int USB_OUT = 4401;
	public static final int POCKET_SENSOR_WARNING = 4404;// 口袋模式：光线、距离传感器
	public static final int HEADSET_OUT = 4405;// 耳机拔出
	public static final int GRAVITY_SENSOR_WARNING = 4403;// 重力感器监听
	public static final int SHOW_SOFTWARE = 4402;// 弹出软键盘
	/**
	 * Static, so it can be reached without a reference to this activity; it is replaced in each
	 * initView and set to null in onDestroy, which is why onResume checks it first.
	 */
	public static Handler mHandler;
	private LocusPassWordView mLocusPassWordView;// 图片验证
	private String mLockWay;// 解锁方式
	private String mPysicalPassword;// 物理密码
	/**
	 * Volume presses since the last alarm start, "a" for up and "b" for down; only
	 * TimeCount.onFinish clears it.
	 */
	private List<String> mPysicalPasswordList = new ArrayList<String>();

	private KeyboardListenRelativeLayout mKeyboardListenRelativeLayout;
	private boolean mIsSoftWareShow = false;// 软键盘是否显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mIsNewTask = getIntent().getBooleanExtra(IS_NEW_TASK, false);
		Window win = getWindow();
		// These flags let the activity appear over the keyguard and wake the screen, so the
		// countdown is visible on a locked phone.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.input_password);

		try {
			Intent intent = new Intent();
			intent.setAction("org.crazyit.aidl.action.AIDL_SERVICE");
			// Binding completes asynchronously, so mServiceInterface stays null until
			// onServiceConnected runs; every remote call checks for that, and a failure to bind is
			// only logged.
			bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initView();
	}
	
	/**
	 * 输入密码
	 */
	private void initInputView() {
		mKeyboardListenRelativeLayout = (KeyboardListenRelativeLayout) findViewById(R.id.keyboardRelativeLayout);
		mKeyboardListenRelativeLayout
				.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.OnKeyboardStateChangedListener() {
					@Override
					public void onKeyboardStateChanged(int state) {
						switch (state) {
						case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:// 软键盘隐藏
							mIsSoftWareShow = false;
							System.out.println("软键盘隐藏");
							break;
						case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:// 软键盘显示
							mIsSoftWareShow = true;
							System.out.println("软键盘显示");
							break;
						}
					};
				});

		mPasswordInputView = (PasswordInputView) findViewById(R.id.et_password);
		mPasswordInputView.setOnInputFinishListener(this);
	}

	/**
	 * 图片解锁
	 */
	private void initPicturePwdView() {
		mLocusPassWordView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String password) {
				if (mLocusPassWordView.verifyPassword(password)) {
					clearWarning();
					finish();
				} else {
					// 密码错误
					mLocusPassWordView.clearPassword();
					Toast.makeText(ClearWarningActivity.this, getResources().getString(R.string.password_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initView() {
		// The launching Intent may already carry a pending warning and its type; if IS_WORNING is
		// absent, refreshData starts nothing until a trigger message arrives.
		mIsPrepareWarning = getIntent().getBooleanExtra(IS_WORNING, false);
		mProtectType = getIntent().getIntExtra(ProtectMode.PROTECT_TYPE, 0);
		TextView titleTV = (TextView) findViewById(R.id.tv_title);
		titleTV.setText(getString(R.string.protect_clear));

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);

		mInputScrollView = (ScrollView) findViewById(R.id.sv_input_password);
		mLocusPassWordView = (LocusPassWordView) findViewById(R.id.locuspassordview);
		mInputPasswordTV = (TextView) findViewById(R.id.tv_input_password);
		mInputPasswordTV.setText(getString(R.string.input_password));

		mInputPasswordTimeTV = (TextView) findViewById(R.id.tv_input_password_time);
		ConfigManager configManager = ConfigManager.getInstance();
		mLockWay = configManager.getStr("lock_way");
		// The pattern lock is used for LOCK_WAY_PIC. Otherwise the numeric input is shown only
		// if a password is set, so with none set neither input appears.
		if (SetLockWayActivity.LOCK_WAY_PIC.equals(mLockWay)) {
			mLocusPassWordView.setVisibility(View.VISIBLE);
			initPicturePwdView();
		} else {
			boolean isSetUp = configManager.getBolean("is_set_password", false);
			System.out.println("是否设置了密码：" + isSetUp);
			if (isSetUp) {
				mInputScrollView.setVisibility(View.VISIBLE);
				initInputView();
			}
		}

		// While a warning is pending, the back button is hidden, and onKeyDown also consumes the
		// hardware back key.
		if (mIsPrepareWarning) {
			backBtn.setVisibility(View.GONE);
		} else {
			backBtn.setVisibility(View.VISIBLE);
		}
		mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);

		// 报警音乐
		mSoundId = configManager.getStr("warning_sound");
		mStreamType = AudioManager.STREAM_MUSIC;
		// Null or "default_ringtone" gives the music stream, "is_notification" the notification
		// stream and "is_ringtone" the ring stream; any other text keeps the music stream.
		String configRingtone = configManager.getStr("warning_sound_type");
		if (configRingtone != null) {
			if (configRingtone.equals("default_ringtone")) {// 默认铃声
				mStreamType = AudioManager.STREAM_MUSIC;
			} else {
				if (configRingtone.equals("is_notification")) { // 通知
					mStreamType = AudioManager.STREAM_NOTIFICATION;
				} else if (configRingtone.equals("is_ringtone")) {// 手机铃声
					mStreamType = AudioManager.STREAM_RING;
				}
			}
		} else {
			mStreamType = AudioManager.STREAM_MUSIC;
		}
		// prepareSounds releases and replaces this instance when the music stream is used.
		mMediaPlayer = new MediaPlayer();
		prepareSounds();
		// The countdown length is in seconds: the default of 3 gives a 3000 ms timer ticking every
		// 1000 ms.
		mUnlockTime = configManager.getInt("unlock_time", 3);
		mTimeCount = new TimeCount(mUnlockTime * 1000, 1000);
		// 接受USB模块信息更新UI显示

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Each trigger marks a warning as pending and sets the mode type before
				// refreshData; a repeat trigger while the countdown runs only updates the type.
				case USB_OUT:
					// Each trigger records its ProtectMode type; clearWarning uses it to pick which
					// mode to turn off.
					mIsPrepareWarning = true;
					mProtectType = ProtectMode.USB_MODE;// USB模式
					refreshData();
					break;
				case POCKET_SENSOR_WARNING:
					mIsPrepareWarning = true;
					mProtectType = ProtectMode.POCKET_MODE;// 口袋模式
					refreshData();
					break;
				case GRAVITY_SENSOR_WARNING:
					mIsPrepareWarning = true;
					mProtectType = ProtectMode.STATIC_MODE;// 静止模式
					refreshData();
					break;
				case HEADSET_OUT:
					mIsPrepareWarning = true;
					mProtectType = ProtectMode.HEADSET_MODE;// 耳机模式
					refreshData();
					break;
				// Posted with a 200 ms delay from onResume, so the keyboard opens after the window
				// is shown.
				case SHOW_SOFTWARE:
					ToolHelper.showSoftInput(ClearWarningActivity.this, mPasswordInputView);
					break;
				}
			}
		};

		refreshData();
	}

	@Override
	protected void onResume() {
		PowerManager pManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// A new wake lock is made on every onResume and released in onPause, so each resume and
		// pause pair holds one lock; ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is
		// taken.
		mWakeLock = pManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,"SimpleTimer");
		mWakeLock.acquire();// 保持锁
		// The keyboard is requested only for the numeric lock way and only when it isn't already
		// showing, as tracked by the keyboard state listener.
		if (mHandler != null && !mIsSoftWareShow && SetLockWayActivity.LOCK_WAY_NUM.equals(mLockWay)) {
			Message message = mHandler.obtainMessage(SHOW_SOFTWARE);
			mHandler.sendMessageDelayed(message, 200);// 延迟弹出软键盘
		}

		super.onResume();
    	MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Releases the lock taken in the matching onResume.
		mWakeLock.release();// 释放锁
		super.onPause();
    	MobclickAgent.onPause(this);
	}

	/**
	 * Does nothing while an alarm is already sounding (is_warning true) or when no warning is
	 * pending; TimeCount.isStart keeps a running countdown from restarting, and it becomes true
	 * only at the first tick.
	 */
	private void refreshData() {
		ConfigManager configManager = ConfigManager.getInstance();
		boolean is_warning = configManager.getBolean("is_warning", false);
		if (!is_warning) {
			if (mIsPrepareWarning) {// 提醒用户先输入密码
				if (!mTimeCount.isStart()) {
					mTimeCount.start();
				}
			}
		}
	}

	@Override
	public void inputFinish() {
		String password = mPasswordInputView.getText().toString();
		if (password == null || password.length() == 0) {
			return;
		}
		String inputPassword = ConfigManager.getInstance().getStr("password_number");
		if (password.equals(inputPassword)) {
			clearWarning();
		} else {// 密码不匹配
			Toast.makeText(ClearWarningActivity.this, getString(R.string.password_error), Toast.LENGTH_SHORT).show();
			mPasswordInputView.clearText();
		}
	}

	private void clearWarning() {
		ConfigManager configManager = ConfigManager.getInstance();
		mIsPrepareWarning = false;
		// Only the mode that tripped is switched off; the static and pocket modes also stop the
		// sensor services that feed their triggers.
		if (mProtectType == ProtectMode.USB_MODE) {
			configManager.saveBoolean("is_usb_mode_open", false);
		} else if (mProtectType == ProtectMode.STATIC_MODE) {
			configManager.saveBoolean("is_static_mode_open", false);
			Intent intent = new Intent(this, GravitySensorService.class);
			stopService(intent);
		} else if (mProtectType == ProtectMode.HEADSET_MODE) { // 耳机拔出
			configManager.saveBoolean("is_headset_plug_mode_open", false);
		} else if(mProtectType == ProtectMode.POCKET_MODE){
			// 关闭口袋模式
			configManager.saveBoolean("is_pocket_mode_open", false);
			Intent intent = new Intent(this, ProximitySensorService.class);
			stopService(intent);
		}
		Toast.makeText(this, getString(R.string.clear_protect_success), Toast.LENGTH_SHORT).show();
		// 隐藏输入法软键盘
		ToolHelper.hideSoftInput(this, mPasswordInputView);

		if (mVibrator != null) {
			mVibrator.cancel();
		}
		// Playback is only stopped, not released, so the player stays valid until onDestroy
		// releases it.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		// Resetting is_warning lets a later trigger start a new countdown in refreshData.
		configManager.saveBoolean("is_warning", false);

		try {
			if (mServiceInterface != null) {
				// Tells the remote side to stop the alarm it started through alarmPc; this is
				// skipped if the service never connected.
				mServiceInterface.clearAlarm();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		this.finish();
	}

	/**
	 * Countdown between a trigger and the alarm: onTick updates the remaining-seconds text, and
	 * onFinish raises the alarm only if nothing has cleared the warning.
	 */
	class TimeCount extends CountDownTimer {

		private boolean isStart = false;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// If an unlock came first, mIsPrepareWarning is false and the timer ends with no
			// effect.
			if (mIsPrepareWarning) {
				mPysicalPasswordList.clear();
				// The pattern is off and on pairs in milliseconds, repeated from index 0 until
				// clearWarning calls mVibrator.cancel.
				mVibrator.vibrate(new long[] { 100, 10, 100, 1000 }, 0);
				playSounds();
				mInputPasswordTV.setText(getString(R.string.input_password));
				mInputPasswordTimeTV.setVisibility(View.GONE);
				// With is_warning true, refreshData skips, so further triggers don't start another
				// countdown while the alarm sounds.
				ConfigManager.getInstance().saveBoolean("is_warning", true);
				isStart = false;
				try {
					if (mServiceInterface != null) {
						// 启动报警
						mServiceInterface.alarmPc();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			isStart = true;
			// Integer division truncates, so 2400 ms left shows as 2.
			String tStr = String.valueOf(millisUntilFinished / 1000);
			String inputPasswordStr = getString(R.string.input_password_before_warning, tStr);
			mInputPasswordTimeTV.setVisibility(View.VISIBLE);
			mInputPasswordTV.setText(inputPasswordStr);
			mInputPasswordTimeTV.setText(tStr);
		}

		public boolean isStart() {
			return isStart;
		}

	}

	@Override
	protected void onDestroy() {
		// The static handler is dropped and the timer cancelled first, so no trigger or onFinish
		// can alarm through a destroyed activity.
		mHandler = null;
		mTimeCount.cancel();
		releaseService();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// 隐藏输入法软键盘
			ToolHelper.hideSoftInput(this, mPasswordInputView);
			finish();
			break;
		}

	}

	private void playSounds() {
		try {
			mMediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The physical password is read again on every key press, so a change takes effect
		// immediately.
		mPysicalPassword = ConfigManager.getInstance().getStr("physical_password_volume_list");
		System.out.println("onkeydown");
		switch (keyCode) {
		// Volume keys add to the press history only when a physical password is set, and a match
		// clears the warning; otherwise they are consumed without changing the volume.
		case KeyEvent.KEYCODE_VOLUME_UP:
			System.out.println("音量+");
			if (mPysicalPassword != null && mPysicalPassword.length() != 0) {
				mPysicalPasswordList.add("a");
				if (checkPysicalPassword()) {// 验证密码
					clearWarning();
				}
				break;
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			System.out.println("音量-");
			if (mPysicalPassword != null && mPysicalPassword.length() != 0) {
				mPysicalPasswordList.add("b");
				if (checkPysicalPassword()) {
					clearWarning();
				}
				break;
			}
			return true;

		}
		// Keys that reach here, including volume keys once a physical password exists, are
		// consumed while a warning is pending, so back does nothing; otherwise default handling
		// applies.
		if (!mIsPrepareWarning) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}

	/**
	 * The check is containment, not equality, so extra presses before the right sequence don't
	 * prevent a match; with no stored sequence it always fails.
	 */
	private boolean checkPysicalPassword() {
		String password = ToolHelper.listToString(mPysicalPasswordList);
		if (mPysicalPassword == null || mPysicalPassword.length() == 0) {
			return false;
		} else if (password != null && password.contains(mPysicalPassword)) {
			return true;
		}
		return false;
	}

	/**
	 * 准备要播放的音频
	 */
	private void prepareSounds() {
		try {
			// 如果使用默认的音乐作为报警提醒音乐
			if (mStreamType == AudioManager.STREAM_MUSIC) {
				// MediaPlayer.create builds a new player from the bundled raw sound, so the one
				// made in initView is released first.
				mMediaPlayer.release();
				mMediaPlayer = MediaPlayer.create(this, R.raw.alarmsound);
			} else {
				// Otherwise the stored warning_sound id is appended to the internal audio URI and
				// used as the data source.
				Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, mSoundId);
				mMediaPlayer.setDataSource(this, uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// The ringer is forced to normal and the music stream to its maximum, and the volume keys
		// are bound to the music stream.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The player is set to the chosen stream and looped only when that stream's volume is
		// nonzero; otherwise it is left unprepared, and the catch in playSounds absorbs a failed
		// start.
		int volume = audioManager.getStreamVolume(mStreamType);
		if (volume != 0) {
			mMediaPlayer.setAudioStreamType(mStreamType);
			mMediaPlayer.setLooping(true);
			try {
				mMediaPlayer.prepare();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {

				}
			});
		}
	}

	private ServiceInterface mServiceInterface;
	
	/**
	 * onServiceConnected supplies the interface used for alarmPc and clearAlarm; nothing is reset
	 * on disconnect.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) { 
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mServiceInterface = ServiceInterface.Stub.asInterface(service); 
		}
	};

    /**
     * Setting the connection to null makes later calls skip unbinding, and any error from
     * unbindService is only logged.
     */
    private void releaseService(){  
        try {  
            if (null != mServiceConnection) {  
                unbindService(mServiceConnection);  
                mServiceConnection = null;  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }   
    }  

}
