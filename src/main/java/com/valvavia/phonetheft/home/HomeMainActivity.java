/*
 * Runs the home screen, where the user arms one of four protection modes (USB, static, headset and
 * pocket), each backed by a boolean flag in ConfigManager. onCreate clears flags whose service is
 * not running and starts PhonetheftService. If a warning flag is stored, it jumps to
 * ClearWarningActivity, then builds the views and checks for an update. Button clicks go through
 * the open methods, which refuse a mode while another flag is set or a countdown runs, require the
 * password flag, and then either arm the mode or open ClearWarningActivity to clear it. The two
 * sensor modes show a six-second countdown dialog driven by the inner TimeCount, whose onFinish
 * saves the flag and starts the sensor service. A looping gallery of four images drives the page
 * dots and the title background.
 */
package com.valvavia.phonetheft.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.suileyoo.opensdk.common.STCallBack;
import com.android.suileyoo.opensdk.version.SDKVersion;
import com.valvavia.common.GsonHelper;
import com.valvavia.common.ToolHelper;
import com.valvavia.manager.ConfigManager;
import com.valvavia.phonetheft.PhoneTheftApplication;
import com.valvavia.phonetheft.home.adapter.SingleGalleryAdapter;
import com.valvavia.phonetheft.service.DownloadApkService;
import com.valvavia.phonetheft.service.GravitySensorService;
import com.valvavia.phonetheft.service.PhonetheftService;
import com.valvavia.phonetheft.service.ProximitySensorService;
import com.valvavia.phonetheft.setting.SetLockWayActivity;
import com.valvavia.phonetheft.setting.SettingActivity;
import com.valvavia.phonetheft.setting.bean.UpdateBean;
import com.valvavia.suileyoo.phonetheft.R;
import com.valvavia.views.SingleGallery;
import com.valvavia.views.ValvaviaDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, gallery-select and gallery-click listener, so onClick dispatches by view
 * id and the two gallery callbacks map huge gallery positions back to the four images.
 */
public class HomeMainActivity extends Activity implements OnClickListener, OnItemSelectedListener, OnItemClickListener {

	/** 静止按钮 */
	private Button mStaticModeBtn;

	/** USB按钮 */
	private Button mUsbModeBtn;

	/** 耳机按钮 */
	private Button mHeadsetPlugBtn;

	/** 口袋模式按钮 */
	private Button mPocketModeBtn;

	/** 重力传感器开关 */
	private boolean mStaticModeOpen;

	/** usb 开关 */
	private boolean mUSBModeOpen;

	/** 是否已设置密码 */
	private boolean mPasswordSet;

	/** 耳机开关 */
	private boolean mHeadsetPlugOpen;

	/** 口袋模式开关 */
	private boolean mPocketModeOpen;

	/** 是否警告中 */
	private boolean mIsWarning = false;

	/** 应用配置 */
	private ConfigManager mConfigManager;

	/**
	 * Gallery of focus images whose selection starts near Integer.MAX_VALUE / 2, so it can be
	 * scrolled a long way in either direction.
	 */
	private SingleGallery mSingeGallery;

	private SingleGalleryAdapter mSingleGalleryAdapter;
	/** 焦点图集合 */
	private List<Integer> mFocusList;
	/** 指示器图片集合 */
	private List<ImageView> mIndicatorList;

	/**
	 * Title bar whose background follows the selected gallery image through mTitleBg.
	 */
	private RelativeLayout mTitleLayout;

	private LinearLayout mIndicatorLayout;
	/** 传感 器计时开关 */
	private boolean mTimeCountStart = false;
	/** 计时器 */
	private TimeCount mTimeCount;

	/**
	 * Holds the update info parsed in the checkVersion callback before it is handed to
	 * showUpdateDialog.
	 */
	private UpdateBean mUpdateBean;

	/**
	 * Drawables shown in the gallery; the drawable at an image's index is also the id extra sent
	 * to ModeInstructionsActivity when that image is clicked.
	 */
	private int[] mFocusBg = new int[] {R.drawable.focus_bg1, R.drawable.focus_bg2, R.drawable.focus_bg3,
			R.drawable.focus_bg4 };

	/**
	 * Paired by index with mFocusBg and indexed modulo the indicator list size, so both arrays
	 * must keep the same length as the dot list built from mFocusBg.
	 */
	private int[] mTitleBg = new int[] {R.drawable.action_bar_bg1, R.drawable.action_bar_bg2, R.drawable.action_bar_bg3,
			R.drawable.action_bar_bg4 };

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_main);
		mConfigManager = ConfigManager.getInstance();
		// addGuideImage looks up R.id.layout_home, so it only finds it after setContentView has
		// inflated the layout.
		addGuideImage();

		boolean isPhonetheftServiceStart = ((PhoneTheftApplication) getApplication()).isPhonetheftServiceStart();
		// service未启动时 设置usb、耳机模式关闭且警告中数据为false
		if (!isPhonetheftServiceStart) {
			mConfigManager.saveBoolean("is_usb_mode_open", false);
			mConfigManager.saveBoolean("is_headset_plug_mode_open", false);
			mConfigManager.saveBoolean("is_warning", false);
		}

		// mTimeCountStart is still its initial false in a freshly created activity, so here only
		// the gravity service state decides whether the static flag is cleared.
		boolean isSensorServiceStart = ((PhoneTheftApplication) getApplication()).isGravitySensorServiceStart();

		// sensor未启动且未在计时 设置静止模式关闭
		if (!isSensorServiceStart && !mTimeCountStart) {
			mConfigManager.saveBoolean("is_static_mode_open", false);
		}

		boolean isProximitySensorServiceStart = ((PhoneTheftApplication) getApplication())
				.isProximitySensorServiceStart();

		System.out.println("口袋模式服务是否开启：" + isProximitySensorServiceStart);

		// Same rule for pocket mode: the flag is cleared when the proximity service is not
		// running.
		if (!isProximitySensorServiceStart && !mTimeCountStart) {
			mConfigManager.saveBoolean("is_pocket_mode_open", false);
		}

		// PhonetheftService is started on every launch, whether or not any mode is armed.
		Intent phonetheftService = new Intent(getApplicationContext(), PhonetheftService.class);
		startService(phonetheftService);

		mIsWarning = mConfigManager.getBolean("is_warning", false);

		// 如果在警告中进入主页面，则直接进入清除警告页面
		if (mIsWarning) {
			boolean isUsbMode = mConfigManager.getBolean("is_usb_mode_open", false);
			// Picks the mode to clear in a fixed priority: USB, then headset, then pocket, and
			// static when none of those flags is set. For example, with usb false, headset false
			// and pocket true, the result is POCKET_MODE.
			int protectType = 0;
			if (isUsbMode) {
				protectType = ProtectMode.USB_MODE;
			} else if (mConfigManager.getBolean("is_headset_plug_mode_open", false)) {
				protectType = ProtectMode.HEADSET_MODE;
			} else if (mConfigManager.getBolean("is_pocket_mode_open", false)) {
				protectType = ProtectMode.POCKET_MODE;
			} else {
				protectType = ProtectMode.STATIC_MODE;
			}
			Intent intent_clearprotect = new Intent(this, ClearWarningActivity.class);
			intent_clearprotect.putExtra(ClearWarningActivity.IS_WORNING, true);
			intent_clearprotect.putExtra(ProtectMode.PROTECT_TYPE, protectType);
			startActivity(intent_clearprotect);
		}
		// initView and checkVersion still run when the warning screen was just started above.
		initView();
		checkVersion();
	}

	@Override
	protected void onResume() {
		// Type -1 takes the default branch, which redraws all four buttons from the stored flags,
		// so flags changed while another screen was in front show up on return.
		MobclickAgent.onResume(this);
		refreshButtonState(-1, false);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// The settings entry reuses the title bar's forward button, given a settings icon and
		// routed to SettingActivity in onClick.
		ImageButton settingBtn = (ImageButton) findViewById(R.id.btn_go_ahead);
		settingBtn.setOnClickListener(this);
		settingBtn.setVisibility(View.VISIBLE);
		settingBtn.setImageResource(R.drawable.btn_set);
		mTitleLayout = (RelativeLayout) findViewById(R.id.layout_title);
		findViewById(R.id.view_line).setVisibility(View.VISIBLE);
		// 设置标题
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.app_name));
		// 隐藏返回键
		findViewById(R.id.btn_back).setVisibility(View.GONE);

		mStaticModeBtn = (Button) findViewById(R.id.btn_static_mode);
		mStaticModeBtn.setOnClickListener(this);
		mUsbModeBtn = (Button) findViewById(R.id.btn_usb_mode);
		mUsbModeBtn.setOnClickListener(this);
		mHeadsetPlugBtn = (Button) findViewById(R.id.btn_headsetplug_mode);
		mHeadsetPlugBtn.setOnClickListener(this);

		mPocketModeBtn = (Button) findViewById(R.id.btn_pocket_mode);
		mPocketModeBtn.setOnClickListener(this);
		refreshButtonState(-1, false);
		// Six seconds in one-second ticks. This single TimeCount is reused for both sensor modes,
		// and showSensorModeOpenDialog resets its dialog and type before each start.
		mTimeCount = new TimeCount(6000, 1000);

		mSingeGallery = (SingleGallery) findViewById(R.id.singlegallery);
		mIndicatorLayout = (LinearLayout) findViewById(R.id.layout_page_indicator);
		mSingeGallery.setOnItemSelectedListener(this);
		mFocusList = new ArrayList<Integer>();
		mIndicatorList = new ArrayList<ImageView>();

		for (int i = 0; i < mFocusBg.length; i++) {
			mFocusList.add(mFocusBg[i]);
		}
		initIndicatorContainer(mFocusList);

		mSingleGalleryAdapter = new SingleGalleryAdapter(mFocusList, this);

		mSingeGallery.setAdapter(mSingleGalleryAdapter);
		// Integer.MAX_VALUE / 2 is 1073741823, and with four images the remainder is 3, so the
		// selection is 1073741820. That is a multiple of 4, so it maps to image 0, matching the
		// first dot that is drawn selected.
		mSingeGallery.setSelection(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % mFocusList.size());
		mSingeGallery.setOnItemClickListener(this);
	}

	/**
	 * 初始化指示器容器 ,添加指示点
	 */
	private void initIndicatorContainer(List<Integer> list) {
		// Clearing both the layout and the list first keeps the dots and the list entries
		// one-to-one if this runs again.
		mIndicatorLayout.removeAllViews();
		mIndicatorList.clear();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		for (int i = 0; i < list.size(); i++) {
			ImageView imageView = (ImageView) layoutInflater.inflate(R.layout.focus_point_image, null);
			if (i == 0) {
				imageView.setImageResource(R.drawable.point_focus_selected);
			} else {
				imageView.setImageResource(R.drawable.point_focus_normal);
			}
			// Dots are disabled, so selection changes come only from the gallery through
			// onItemSelected.
			imageView.setEnabled(false);
			mIndicatorLayout.addView(imageView);
			mIndicatorList.add(imageView);
			// The gallery receives the same list object on each pass, so after the loop it holds
			// every dot.
			mSingeGallery.setIndicatorData(mIndicatorList);
		}

	}

	/**
	 * 刷新按钮状态
	 * 
	 * @param type
	 *            模式
	 * @param isOpen
	 *            是否打开
	 */
	private void refreshButtonState(int type, boolean isOpen) {

		ConfigManager configManager = ConfigManager.getInstance();

		// The type is one of the ProtectMode codes, matching the protect_type extras sent to
		// ClearWarningActivity. Any other value, such as -1, refreshes
		// all four buttons from the stored flags, and isOpen is then ignored.
		switch (type) {

			case ProtectMode.USB_MODE:// usb模式
				// For a single mode, isOpen can only turn the focus look on; with isOpen false,
				// the stored flag alone decides.
				if (configManager.getBolean("is_usb_mode_open", false) || isOpen) {
					mUsbModeBtn.setBackgroundResource(R.drawable.btn_usb_focus);
				} else {
					mUsbModeBtn.setBackgroundResource(R.drawable.btn_usb_selector);

				}

				break;
			case ProtectMode.STATIC_MODE:// 静止模式
				if (configManager.getBolean("is_static_mode_open", false) || isOpen) {
					mStaticModeBtn.setBackgroundResource(R.drawable.btn_static_focus);
				} else {
					mStaticModeBtn.setBackgroundResource(R.drawable.btn_static_selector);
				}

				break;
			case ProtectMode.HEADSET_MODE:// 耳机模式
				if (configManager.getBolean("is_headset_plug_mode_open", false) || isOpen) {
					mHeadsetPlugBtn.setBackgroundResource(R.drawable.btn_headset_focus);
				} else {
					mHeadsetPlugBtn.setBackgroundResource(R.drawable.btn_headset_selector);
				}

				break;
			case ProtectMode.POCKET_MODE:// 口袋模式
				if (configManager.getBolean("is_pocket_mode_open", false) || isOpen) {
					mPocketModeBtn.setBackgroundResource(R.drawable.btn_pocket_focus);
				} else {
					mPocketModeBtn.setBackgroundResource(R.drawable.btn_pocket_selector);
				}
				break;
			default:
				if (configManager.getBolean("is_usb_mode_open", false)) {
					mUsbModeBtn.setBackgroundResource(R.drawable.btn_usb_focus);

				} else {
					mUsbModeBtn.setBackgroundResource(R.drawable.btn_usb_selector);

				}
				if (configManager.getBolean("is_static_mode_open", false)) {
					mStaticModeBtn.setBackgroundResource(R.drawable.btn_static_focus);
				} else {
					mStaticModeBtn.setBackgroundResource(R.drawable.btn_static_selector);

				}
				if (configManager.getBolean("is_headset_plug_mode_open", false)) {
					mHeadsetPlugBtn.setBackgroundResource(R.drawable.btn_headset_focus);

				} else {
					mHeadsetPlugBtn.setBackgroundResource(R.drawable.btn_headset_selector);
				}
				boolean isModeOpen = configManager.getBolean("is_pocket_mode_open", false);
				System.out.println("口袋模式按钮刷新" + isModeOpen);
				if (isModeOpen) {

					mPocketModeBtn.setBackgroundResource(R.drawable.btn_pocket_focus);
				} else {
					mPocketModeBtn.setBackgroundResource(R.drawable.btn_pocket_selector);
				}
				break;
		}

	}

	@Override
	public void onClick(View view) {
		// Each mode click runs its open method before sending a MobclickAgent event named after
		// the button, so the event is sent whether or not the mode actually got armed.
		switch (view.getId()) {
			case R.id.btn_static_mode:// 静止模式
				openStaticMode();
				MobclickAgent.onEvent(this, "id_static_mode");
				break;
			case R.id.btn_headsetplug_mode:// 耳机模式
				openHeadsetPlugMode();
				MobclickAgent.onEvent(this, "id_headsetplug_mode");
				break;
			case R.id.btn_usb_mode:// usb防盗模式
				openUsbMode();
				MobclickAgent.onEvent(this, "id_usb_mode");
				break;
			case R.id.btn_pocket_mode:// 口袋模式
				openPocketMode();
				MobclickAgent.onEvent(this, "id_pocket_mode");
				break;
			case R.id.btn_go_ahead:// 进入设置页面
				Intent intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}

	}

	/**
	 * 提示对话框
	 * 
	 * @param message
	 *            提示信息
	 */
	private void showNotConnectDialog(String message) {
		// Single-button notice whose listener only dismisses it; it is used when the required USB
		// or headset is not connected.
		final ValvaviaDialog usbNotConnectDialog = new ValvaviaDialog(this);
		usbNotConnectDialog.setTitle(getString(R.string.open_mode_title));
		usbNotConnectDialog.setMessage(message);
		usbNotConnectDialog.setPositiveButton(getString(R.string.iknow), new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				usbNotConnectDialog.dismiss();
			}
		}, true);

	}

	/**
	 * 未设置密码对话框
	 */
	private void showPasswordNotSetDialog() {
		// Shown when is_set_password is false. The positive button opens SetLockWayActivity and
		// then dismisses, while the negative button only dismisses.
		final ValvaviaDialog passwordNotSetDialog = new ValvaviaDialog(this);
		passwordNotSetDialog.setTitle(getString(R.string.open_mode_title));
		passwordNotSetDialog.setMessage(getString(R.string.open_mode_info_set_password));
		passwordNotSetDialog.setPositiveButton(getString(R.string.setting), new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeMainActivity.this, SetLockWayActivity.class);
				startActivity(intent);
				passwordNotSetDialog.dismiss();
			}
		});
		passwordNotSetDialog.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				passwordNotSetDialog.dismiss();

			}
		});

	}

	/**
	 * 模式打开 对话框
	 * 
	 * @param message
	 */
	private void showModeOpenDialog(String message) {
		final ValvaviaDialog usbModeOpenDialog = new ValvaviaDialog(this);
		usbModeOpenDialog.setTitle(getString(R.string.remind));
		usbModeOpenDialog.setMessage(message);
		usbModeOpenDialog.setPositiveButton(getString(R.string.iknow), new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				usbModeOpenDialog.dismiss();
			}
		}, true);

	}

	/**
	 * 感应器模式打开 对话框
	 * 
	 * @param message
	 *            提示文字信息
	 */
	private void showSensorModeOpenDialog(String message) {
		// The dialog is handed to mTimeCount so each tick can rewrite its message with the
		// remaining seconds. The countdown then starts right away.
		final ValvaviaDialog modeOpenDialog = new ValvaviaDialog(this);
		modeOpenDialog.setTitle(getString(R.string.remind));
		modeOpenDialog.setMessage(message);
		modeOpenDialog.setPositiveButton(getString(R.string.iknow), new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				modeOpenDialog.dismiss();
			}
		}, true);
		mTimeCount.setDialog(modeOpenDialog);

		// The type is picked by comparing against the static remind text. Any other message counts
		// as pocket mode.
		if (message.equals(getString(R.string.static_mode_open_remind))) {
			mTimeCount.setType(ProtectMode.STATIC_MODE);
		} else {
			mTimeCount.setType(ProtectMode.POCKET_MODE);
		}
		mTimeCount.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running countdown still arms its mode; its dialog closes with this screen, so the
		// dismiss in onFinish has no window left to remove.
		if (mTimeCount.valvaviaDialog != null) {
			mTimeCount.valvaviaDialog.dismiss();
		}
	}

	/**
	 * 只支持一种模式 提示对话框
	 */
	private void showOneModeSupportDialog() {
		final ValvaviaDialog usbModeOpenDialog = new ValvaviaDialog(this);
		usbModeOpenDialog.setTitle(getString(R.string.remind));
		usbModeOpenDialog.setMessage(getString(R.string.one_mode_support_remind));
		usbModeOpenDialog.setPositiveButton(getString(R.string.iknow), new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				usbModeOpenDialog.dismiss();
			}
		}, true);

	}

	/**
	 * 检测版本
	 */
	private void checkVersion() {

		// The whole check is skipped without a network connection, and this class never retries
		// it.
		boolean isNetWorkEnable = ToolHelper.isNetWorkEnable(this);
		if (isNetWorkEnable) {
			PackageInfo packageInfo = ToolHelper.getPackageInfo(this);
			// versionCode stays 0 when no package info is returned.
			long versionCode = 0;
			if (packageInfo != null) {
				versionCode = packageInfo.versionCode;
			}
			SDKVersion.checkVersion(versionCode, getPackageName(), new STCallBack() {
				@Override
				public void onFinished(int code, String paramString) {
					// The progress dialog is dismissed through ToolHelper for every result code;
					// only code 2101 leads to parsing the payload into an UpdateBean and showing
					// the dialog.
					ToolHelper.dissProgressDialog();
					if (code == 2101) {
						mUpdateBean = GsonHelper.jsonToUpdateBean(paramString, UpdateBean.class);
						showUpdateDialog(mUpdateBean);
					}
				}

			});

		}

	}

	/**
	 * 升级显示对话框
	 * 
	 * @param updateBean
	 */

	private void showUpdateDialog(final UpdateBean updateBean) {
		// A null bean shows no dialog at all.
		if (updateBean != null) {
			final ValvaviaDialog upDateDialog = new ValvaviaDialog(this);
			upDateDialog.setTitle(getString(R.string.update_remind));
			upDateDialog.setMessage(updateBean.getUpinfo());
			upDateDialog.setPositiveButton(getString(R.string.update), new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					upDateDialog.dismiss();
					Toast.makeText(HomeMainActivity.this, getString(R.string.download_apk), Toast.LENGTH_SHORT).show();
					Intent intent_downloadApkService = new Intent(HomeMainActivity.this, DownloadApkService.class);
					// The whole bean goes to DownloadApkService under the key UpdateBean, so
					// UpdateBean must be a type an Intent extra can carry.
					intent_downloadApkService.putExtra("UpdateBean", updateBean);
					startService(intent_downloadApkService);
				}
			});
			upDateDialog.setNegativeButton(getString(R.string.cancel), new OnClickListener() {

				@Override
				public void onClick(View v) {
					// "1" 为强制更新，取消时关闭页面
					String isforceUpdate = updateBean.getIsEnforcement();
					// Calling equals on the literal avoids a null check, so a missing enforcement
					// value counts as not forced and the screen stays open.
					if ("1".equals(isforceUpdate)) {
						finish();
					}
					upDateDialog.dismiss();
				}
			});

		}
	}

	/**
	 * 打开usb模式
	 */
	private void openUsbMode() {
		// Unlike the sensor modes, USB mode is refused during any running countdown, whatever the
		// countdown's type.
		if (isOtherModeOpen("is_usb_mode_open") || mTimeCountStart) {
			showOneModeSupportDialog();
			return;
		}
		// Connection state is read from PhoneTheftApplication rather than queried here.
		boolean isUSBConnected = ((PhoneTheftApplication) getApplication()).isUSBConnected();
		if (isUSBConnected) {// 校验USB是否插入
			mPasswordSet = mConfigManager.getBolean("is_set_password", false);
			if (mPasswordSet) {
				mUSBModeOpen = mConfigManager.getBolean("is_usb_mode_open", false);
				if (mUSBModeOpen) {// 已开启usb防盗则跳转到清除警告界面
					Intent intent_clearprotect = new Intent(this, ClearWarningActivity.class);
					intent_clearprotect.putExtra(ClearWarningActivity.IS_WORNING, false);
					intent_clearprotect.putExtra(ProtectMode.PROTECT_TYPE, ProtectMode.USB_MODE);
					startActivity(intent_clearprotect);

				} else {// 未开启usb防盗则开启服务，并更新配置文件的值
					Intent phonetheftService = new Intent(getApplicationContext(), PhonetheftService.class);
					startService(phonetheftService);
					mConfigManager.saveBoolean("is_usb_mode_open", true);
					showModeOpenDialog(getString(R.string.usb_mode_open_remind));

				}
				// Redraws from the stored flag, which is true after arming in the branch above.
				refreshButtonState(ProtectMode.USB_MODE, false);
			} else {
				showPasswordNotSetDialog();
			}
		} else {// 未连接USB
			// Without USB but with a stored warning, the clear screen opens with IS_WORNING true
			// and no PROTECT_TYPE extra.
			boolean isWarning = mConfigManager.getBolean("is_warning", false);
			if (isWarning) {// 警告中
				Intent intent_clearprotect = new Intent(this, ClearWarningActivity.class);
				intent_clearprotect.putExtra(ClearWarningActivity.IS_WORNING, true);
				startActivity(intent_clearprotect);
			} else {// 未连接usb时弹出提示框
				showNotConnectDialog(getString(R.string.open_mode_info_connect_usb));
			}

		}

	}

	/**
	 * 打开静止模式
	 */
	private void openStaticMode() {
		System.out.println("打开静止模式");

		// Guards run in order. Another mode's flag or a countdown for the other sensor mode gives
		// the one-mode notice, while a countdown for this same mode gives a wait toast instead.
		if (isOtherModeOpen("is_static_mode_open")) {
			showOneModeSupportDialog();
			return;
		} else if (mTimeCountStart && mTimeCount.getProtectType() != ProtectMode.STATIC_MODE) {
			showOneModeSupportDialog();
			return;
		} else if (mTimeCountStart) {
			Toast.makeText(this, getString(R.string.clear_protect_wait), Toast.LENGTH_SHORT).show();
			return;
		}

		mPasswordSet = mConfigManager.getBolean("is_set_password", false);
		if (mPasswordSet) {
			mStaticModeOpen = mConfigManager.getBolean("is_static_mode_open", false);
			if (mStaticModeOpen) {// 已开启安全模式--静止模式--跳转到清除警告界面
				Intent intent_clearprotect = new Intent(this, ClearWarningActivity.class);
				intent_clearprotect.putExtra(ClearWarningActivity.IS_WORNING, false);
				intent_clearprotect.putExtra(ProtectMode.PROTECT_TYPE, ProtectMode.STATIC_MODE);
				startActivity(intent_clearprotect);
				refreshButtonState(ProtectMode.STATIC_MODE, false);
			} else if (mTimeCountStart) {
				Toast.makeText(this, getString(R.string.clear_protect_wait), Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The gravity service starts and the flag is saved at once, before the countdown.
				// TimeCount.onFinish later saves the flag again, marks the service started in the
				// application, and starts the service again.
				Intent sensorService = new Intent(this, GravitySensorService.class);
				startService(sensorService);
				mConfigManager.saveBoolean("is_static_mode_open", true);
				showSensorModeOpenDialog(getString(R.string.static_mode_open_remind));
				// isOpen true forces the focus drawable whatever the flag read returns.
				refreshButtonState(ProtectMode.STATIC_MODE, true);
			}

		} else {
			showPasswordNotSetDialog();
		}
	}

	/**
	 * 打开口袋模式
	 */
	private void openPocketMode() {
		// Follows the same guard order and arming steps as openStaticMode, using
		// ProximitySensorService, the pocket flag and the pocket remind text.
		System.out.println("打开口袋模式");

		if (isOtherModeOpen("is_pocket_mode_open")) {
			showOneModeSupportDialog();
			return;
		} else if (mTimeCountStart && mTimeCount.getProtectType() != ProtectMode.POCKET_MODE) {
			showOneModeSupportDialog();
			return;
		} else if (mTimeCountStart) {
			Toast.makeText(this, getString(R.string.clear_protect_wait), Toast.LENGTH_SHORT).show();
			return;
		}

		mPasswordSet = mConfigManager.getBolean("is_set_password", false);
		if (mPasswordSet) {
			mPocketModeOpen = mConfigManager.getBolean("is_pocket_mode_open", false);
			if (mPocketModeOpen) {// 已开启安全模式--口袋模式--跳转到清除警告界面
				Intent intent_clearprotect = new Intent(this, ClearWarningActivity.class);
				intent_clearprotect.putExtra(ClearWarningActivity.IS_WORNING, false);
				intent_clearprotect.putExtra(ProtectMode.PROTECT_TYPE, ProtectMode.POCKET_MODE);
				startActivity(intent_clearprotect);
				refreshButtonState(ProtectMode.POCKET_MODE, false);

			} else if (mTimeCountStart) {
				Toast.makeText(this, getString(R.string.clear_protect_wait), Toast.LENGTH_SHORT).show();
				return;
			} else {
				Intent sensorService = new Intent(this, ProximitySensorService.class);
				startService(sensorService);
				mConfigManager.saveBoolean("is_pocket_mode_open", true);
				showSensorModeOpenDialog(getString(R.string.pocket_mode_open_remind));
				refreshButtonState(ProtectMode.POCKET_MODE, true);
			}

		} else {
			showPasswordNotSetDialog();
		}
	}

	/**
	 * 打开耳机模式
	 */
	private void openHeadsetPlugMode() {
		// Like USB mode, this is refused during any countdown. Otherwise it mirrors openUsbMode
		// with the headset check, flag and remind text.
		if (isOtherModeOpen("is_headset_plug_mode_open") || mTimeCountStart) {
			showOneModeSupportDialog();
			return;
		}
		boolean isHeadsetConnected = ((PhoneTheftApplication) getApplication()).isHeadsetConnected();
		if (isHeadsetConnected) {// 校验耳机是否插入
			mPasswordSet = mConfigManager.getBolean("is_set_password", false);
			if (mPasswordSet) {
				mHeadsetPlugOpen = mConfigManager.getBolean("is_headset_plug_mode_open", false);
				if (mHeadsetPlugOpen) {// 已开启耳机防盗则跳转到清除警告界面
					Intent intent_clearprotect = new Intent(this, ClearWarningActivity.class);
					intent_clearprotect.putExtra(ClearWarningActivity.IS_WORNING, false);
					intent_clearprotect.putExtra(ProtectMode.PROTECT_TYPE, ProtectMode.HEADSET_MODE);
					startActivity(intent_clearprotect);
				} else {
					// 未开启耳机防盗则开启服务，并更新配置文件的值
					Intent phonetheftService = new Intent(getApplicationContext(), PhonetheftService.class);
					startService(phonetheftService);
					mConfigManager.saveBoolean("is_headset_plug_mode_open", true);
					showModeOpenDialog(getString(R.string.headset_mode_open_remind));

				}
				refreshButtonState(ProtectMode.HEADSET_MODE, false);
			} else {
				showPasswordNotSetDialog();
			}
		} else {
			// With no headset but a stored warning, the clear screen opens with IS_WORNING true
			// and no PROTECT_TYPE extra.
			boolean isWarning = mConfigManager.getBolean("is_warning", false);
			if (isWarning) {// 警告中
				Intent intent_clearprotect = new Intent(this, ClearWarningActivity.class);
				intent_clearprotect.putExtra(ClearWarningActivity.IS_WORNING, true);
				startActivity(intent_clearprotect);
			} else {
				showNotConnectDialog(getString(R.string.open_mode_info_connect_headset));
			}
		}

	}

	/**
	 * 判断除自己以外的模式是否开启
	 * 
	 * @param mode
	 *            当前模式
	 * @return 除自己以外的模式是否开启
	 */
	private boolean isOtherModeOpen(String mode) {
		// ORs the flags of every mode except the one named. For example, with mode
		// is_static_mode_open and only the USB flag true, it returns true, while only its own flag
		// being true returns false. A key matching none of the four checks all four.
		boolean isOpen = false;
		if (!mode.equals("is_usb_mode_open")) {
			isOpen |= mConfigManager.getBolean("is_usb_mode_open", false);
			System.out.println("usb 模式是否开启：" +
					mConfigManager.getBolean("is_usb_mode_open", false) +
					"            " + isOpen);
		}
		if (!mode.equals("is_static_mode_open")) {
			isOpen |= mConfigManager.getBolean("is_static_mode_open", false);
			System.out.println("静止 模式是否开启：" +
					mConfigManager.getBolean("is_static_mode_open", false) +
					"            " + isOpen);
		}
		if (!mode.equals("is_headset_plug_mode_open")) {
			isOpen |= mConfigManager.getBolean("is_headset_plug_mode_open", false);
			System.out.println("耳机 模式是否开启：" +
					mConfigManager.getBolean("is_headset_plug_mode_open", false) +
					"            " + isOpen);

		}
		if (!mode.equals("is_pocket_mode_open")) {
			isOpen |= mConfigManager.getBolean("is_pocket_mode_open", false);
			System.out.println("口袋 模式是否开启：" +
					mConfigManager.getBolean("is_pocket_mode_open", false) +
					"            " + isOpen);
		}
		return isOpen;
	}

	// 计时器 控制 感应器防盗模式显示时间和开启该模式
	class TimeCount extends CountDownTimer {
		private ValvaviaDialog valvaviaDialog;
		/**
		 * Stays 0 until setType is called; it selects both the tick text and the action taken in
		 * onFinish.
		 */
		private int mType = 0;

		/**
		 * @param millisInFuture
		 *            倒计时时间
		 * @param countDownInterval
		 *            间隔时间
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Clearing the running flag first lets the open methods accept a new request once the
			// countdown ends.
			mTimeCountStart = false;
			valvaviaDialog.dismiss();

			ConfigManager configManager = ConfigManager.getInstance();
			// The type decides which flag is saved and which sensor service starts. Any type other
			// than static or pocket mode only clears the flag and closes the dialog.
			switch (mType) {
				case ProtectMode.STATIC_MODE:

					configManager.saveBoolean("is_static_mode_open", true);
					Intent sensorService = new Intent(HomeMainActivity.this,
							GravitySensorService.class);
					((PhoneTheftApplication) getApplication()).setServiceStart(true);
					startService(sensorService);
					break;
				case ProtectMode.POCKET_MODE:

					configManager.saveBoolean("is_pocket_mode_open", true);
					Intent sensorService1 = new Intent(HomeMainActivity.this,
							ProximitySensorService.class);
					((PhoneTheftApplication) getApplication()).setServiceStart(true);
					startService(sensorService1);
					break;
				default:
					break;
			}
			System.out.println("计时器完毕");

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			System.out.println(millisUntilFinished);
			// The running flag is set on each tick, not at start, and it is the value the open
			// methods check to block other modes.
			mTimeCountStart = true;

			// Whole seconds left, truncated by integer division; for example, 4980 ms gives "4".
			String time = String.valueOf(millisUntilFinished / 1000);

			if (valvaviaDialog != null) {
				String text = null;
				switch (mType) {
					case ProtectMode.STATIC_MODE:
						// The format argument fills the remind text's placeholder with the seconds
						// count.
						text = getString(R.string.static_mode_open_remind, time);
						break;
					case ProtectMode.POCKET_MODE:
						text = getString(R.string.pocket_mode_open_remind, time);
						break;
					default:
						break;
				}

				SpannableStringBuilder style = new SpannableStringBuilder(text);
				// Colors red the single character just before the first 秒 in the text.
				int indexOf = text.indexOf("秒");
				style.setSpan(new ForegroundColorSpan(Color.RED), indexOf - 1, indexOf,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				if (valvaviaDialog != null) {
					valvaviaDialog.setMessage(style);
				}
			}

		}

		public void setDialog(ValvaviaDialog dialog) {
			valvaviaDialog = dialog;
		}

		public void setType(int type) {
			mType = type;
		}

		/**
		 * Lets openStaticMode and openPocketMode tell whether the running countdown belongs to
		 * their own mode.
		 */
		public int getProtectType() {
			return mType;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Resets every dot, then marks the one at position modulo the list size. For example,
		// 1073741822 % 4 = 2 selects the third dot.
		if (mIndicatorList != null && mIndicatorList.size() != 0) {
			for (int i = 0; i < mIndicatorList.size(); i++) {
				mIndicatorList.get(i).setImageResource(R.drawable.point_focus_normal);
			}
			mIndicatorList.get(position % mIndicatorList.size()).setImageResource(
					R.drawable.point_focus_selected);
		}

		// The same index picks the title background, keeping the title and the dot in step.
		int resid = mTitleBg[position % mIndicatorList.size()];
		mTitleLayout.setBackgroundResource(resid);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the clicked image's drawable id as the id extra, found with the same modulo
		// mapping as the dots.
		Intent intent = new Intent(this, ModeInstructionsActivity.class);
		System.out.println("position:" + position % mIndicatorList.size());
		intent.putExtra("id", mFocusBg[position % mIndicatorList.size()]);
		startActivity(intent);

	}

	/**
	 * 添加引导页
	 */
	private void addGuideImage() {
		// Looks up the home layout through the decor view and gives up when it is absent.
		View view = getWindow().getDecorView().findViewById(R.id.layout_home);
		if (view == null) {
			return;
		}
		// The default is true, so the guide shows on every launch until the flag is saved as
		// false.
		boolean showGuide = ConfigManager.getInstance().getBolean(
				"is_show_homepage_guide", true);
		if (showGuide) {
			ViewParent viewParent = view.getParent();
			// The overlay is only added when the layout's parent is a FrameLayout, which stacks
			// the full-size guide image over the home content.
			if (viewParent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) viewParent;
				final ImageView guideImage = new ImageView(this);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				guideImage.setLayoutParams(layoutParams);
				guideImage.setScaleType(ScaleType.CENTER);
				guideImage.setImageResource(R.drawable.guide_main_img);
				guideImage.setBackgroundColor(getResources().getColor(R.color.home_guide_bg));
				// Tapping the overlay removes it and saves the flag as false, so the guide never
				// returns after the first tap.
				guideImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							frameLayout.removeView(guideImage);
							ConfigManager.getInstance().saveBoolean(
									"is_show_homepage_guide", false);
						}
					});
				frameLayout.addView(guideImage);
			}
		}
	}

}
