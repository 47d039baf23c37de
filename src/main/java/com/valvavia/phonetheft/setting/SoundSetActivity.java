/*
 * Lets the user pick the warning sound from three sources: one built-in alarm, notification
 * sounds, or ringtones from the internal media store. Notification and ringtone lists are queried
 * on a background thread the first time they are needed. The results come back to the main thread
 * through mHandler and are kept in fields for later taps. Each source opens the same dialog, which
 * preselects the stored choice and previews a tapped sound with the one shared MediaPlayer. On OK
 * it writes warning_sound_type and, for the two media lists, warning_sound to ConfigManager.
 */
package com.valvavia.phonetheft.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavia.common.ToolHelper;
import com.valvavia.manager.ConfigManager;
import com.valvavia.phonetheft.setting.adapter.ChooseSoundAdapter;
import com.valvavia.phonetheft.setting.bean.RingtonesBean;
import com.valvavia.suileyoo.phonetheft.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 警告音设置页面
 * 
 */
public class SoundSetActivity extends Activity implements View.OnClickListener {

	/**通知铃声列表集合*/
	private List<RingtonesBean> mSmsRingtonesList;
	/**电话铃声列表集合*/
	private List<RingtonesBean> mPhoneRingtonesList;
	/**默认铃声列表集合*/
	private List<RingtonesBean> mDefaultRingtonesList;
	/**媒体播放器*/
	private MediaPlayer mMediaPlayer;
	/**铃声加载完成消息*/
	private static final int LOAD_SMS_RINGTONES_FINISH = 0x1101;
	/**
	 * Message codes posted by the loader threads; the handler only needs them to differ, so it
	 * knows which list and stream to open.
	 */
	private static final int LOAD_PHONE_RINGTONES_FINISH = 0x1102;
	/**记录当前选择的铃声位置*/
	private int mChoosedPosition = 0;
	/**
	 * Created in initView on the main thread, so handleMessage runs on the UI thread, where the
	 * progress dialog is dismissed and the chooser is built.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_set);
		initView();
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

	@Override
	protected void onDestroy() {
		// playSound may have swapped in a new player instance, so this releases whichever instance
		// is current.
		mMediaPlayer.release();
		super.onDestroy();
	}

	private void initView() {
		// title
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.set_warning_ringtones));

		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		TextView tvSetDefaultSound = (TextView) findViewById(R.id.tv_set_default_sound);
		tvSetDefaultSound.setOnClickListener(this);

		TextView tvSetSmsSound = (TextView) findViewById(R.id.tv_set_sms_ringtones);
		tvSetSmsSound.setOnClickListener(this);

		TextView tvSetPhoneSound = (TextView) findViewById(R.id.tv_set_phone_ringtones);
		tvSetPhoneSound.setOnClickListener(this);

		mSmsRingtonesList = new ArrayList<RingtonesBean>();
		mPhoneRingtonesList = new ArrayList<RingtonesBean>();
		mDefaultRingtonesList = new ArrayList<RingtonesBean>();
		mMediaPlayer = new MediaPlayer();
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_SMS_RINGTONES_FINISH:
					ToolHelper.dissProgressDialog();
					showChooseSoundDialog(getString(R.string.choose_sms_ringtones), AudioManager.STREAM_NOTIFICATION,
							mSmsRingtonesList);
					break;
				case LOAD_PHONE_RINGTONES_FINISH:
					ToolHelper.dissProgressDialog();
					showChooseSoundDialog(getString(R.string.choose_phone_ringtones), AudioManager.STREAM_RING,
							mPhoneRingtonesList);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_set_default_sound:
			// The default source is a one-entry list holding only a title, built once; its entry
			// has no id because the raw alarm resource is played instead.
			if (mDefaultRingtonesList == null || mDefaultRingtonesList.size() == 0) {
				List<RingtonesBean> ringtonesBeans = new ArrayList<RingtonesBean>();
				RingtonesBean ringtonesBean = new RingtonesBean();
				ringtonesBean.setTitle(getString(R.string.default_warnning_sound));
				ringtonesBeans.add(ringtonesBean);
				mDefaultRingtonesList = ringtonesBeans;
			}
			showChooseSoundDialog(getString(R.string.choose_default_sound), AudioManager.STREAM_MUSIC,
					mDefaultRingtonesList);
			break;
		case R.id.tv_set_sms_ringtones:
			// A null or empty list triggers a reload, so a query that produced null is retried on
			// the next tap.
			if (mSmsRingtonesList == null || mSmsRingtonesList.size() == 0) {
				ToolHelper.showProgressDialog(this);
				new Thread() {
					public void run() {
						mSmsRingtonesList = getSound(Audio.Media.IS_NOTIFICATION);
						Message message = mHandler.obtainMessage(LOAD_SMS_RINGTONES_FINISH);
						mHandler.sendMessage(message);
					}
				}.start();
			} else {
				showChooseSoundDialog(getString(R.string.choose_sms_ringtones), AudioManager.STREAM_NOTIFICATION,
						mSmsRingtonesList);
			}
			break;
		case R.id.tv_set_phone_ringtones:
			if (mPhoneRingtonesList == null || mPhoneRingtonesList.size() == 0) {
				ToolHelper.showProgressDialog(this);
				new Thread() {

					public void run() {
						mPhoneRingtonesList = getSound(Audio.Media.IS_RINGTONE);
						Message message = mHandler.obtainMessage(LOAD_PHONE_RINGTONES_FINISH);
						mHandler.sendMessage(message);
					};
				}.start();
			} else {
				showChooseSoundDialog(getString(R.string.choose_phone_ringtones), AudioManager.STREAM_RING,
						mPhoneRingtonesList);
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取指定类型的铃声
	 * 
	 * @param type
	 * @return
	 */
	private List<RingtonesBean> getSound(String type) {
		// Returns null only when the query yields no cursor; an exception during reading is logged
		// and the rows read so far are returned.
		List<RingtonesBean> ringtonesBeans = new ArrayList<RingtonesBean>();
		RingtonesBean ringtonesBean;
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = null;
		try {
			// Selects internal audio whose flag column for the requested type is not 0, ordered by
			// _ID ascending, so the order repeats between loads while the store is unchanged.
			cursor = contentResolver.query(Audio.Media.INTERNAL_CONTENT_URI, new String[] { Audio.Media._ID,
					Audio.Media.DATA, Audio.Media.TITLE }, type + " != ?", new String[] { "0" }, Audio.Media._ID
					+ " asc");
			if (cursor == null) {
				return null;
			}
			while (cursor.moveToNext()) {
				ringtonesBean = new RingtonesBean();
				ringtonesBean.setId(cursor.getString(cursor.getColumnIndex(Audio.Media._ID)));
				ringtonesBean.setData(cursor.getString(cursor.getColumnIndex(Audio.Media.DATA)));
				ringtonesBean.setTitle(cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE)));
				ringtonesBeans.add(ringtonesBean);
				System.out.println("data:" + ringtonesBean.getData());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closing after the try covers both normal completion and an exception thrown while
		// reading rows.
		if (cursor != null) {
			cursor.close();
		}
		return ringtonesBeans;
	}

	/**
	 * 点击铃声时，播放对应铃声
	 * 
	 * @param streamType
	 * @param id
	 */
	private void playSound(int streamType, String id) {
		Uri uri = Uri.withAppendedPath(Audio.Media.INTERNAL_CONTENT_URI, id);
		System.out.println(uri.toString());
		try {
			if (streamType == AudioManager.STREAM_MUSIC) {
				// The default sound replaces the player: the old one is released and a new one is
				// built from the raw alarm resource.
				mMediaPlayer.release();
				mMediaPlayer = MediaPlayer.create(this, R.raw.alarmsound);
			} else {
				mMediaPlayer.setDataSource(this, uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Nothing is played when the target stream's volume is 0.
		if (audioManager.getStreamVolume(streamType) != 0) {
			// 设置播放类型
			mMediaPlayer.setAudioStreamType(streamType);
			// 设置播放音不为循环播放
			mMediaPlayer.setLooping(false);
			// 设置播放起始音量
			float volume = (float) audioManager.getStreamVolume(streamType) / audioManager.getStreamMaxVolume(streamType);
			// Volume is the stream's current level over its maximum, for example level 5 of 15
			// gives about 0.333 on both channels.
			mMediaPlayer.setVolume(volume, volume);
			// 准备音效
			try {
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示警告铃声列表对话框
	 * 
	 * @param title
	 */
	private void showChooseSoundDialog(CharSequence title, final int streamType, final List<RingtonesBean> ringtonesBeans) {
		// A null or empty list only shows a not-found toast; no dialog opens and no config is
		// written.
		if (ringtonesBeans == null || ringtonesBeans.size() == 0) {
			Toast.makeText(this, getString(R.string.ringtones_not_found), Toast.LENGTH_SHORT).show();
			return;
		}
		final ConfigManager configManager = ConfigManager.getInstance();

		String soundType = configManager.getStr("warning_sound_type");
		mChoosedPosition = 0;
		for (int i = 0; i < ringtonesBeans.size(); i++) {
			RingtonesBean ringtonesBean = ringtonesBeans.get(i);
			ringtonesBean.setDefaultSet(false);
		}
		// The first time, with no stored type, opening the default dialog saves default_ringtone
		// at once, before OK is pressed.
		if (soundType == null && streamType == AudioManager.STREAM_MUSIC) {
			configManager.saveStr("warning_sound_type", "default_ringtone");
			ringtonesBeans.get(0).setDefaultSet(true);
		}
		if (soundType != null) {
			if (soundType.equals("default_ringtone")) {
				if (streamType == AudioManager.STREAM_MUSIC) {
					ringtonesBeans.get(0).setDefaultSet(true);
				}
			} else if (streamType != AudioManager.STREAM_MUSIC) {
				// For a stored notification or ringtone choice, only the two media dialogs look up
				// warning_sound and preselect the entry with the matching id; the default dialog
				// then shows nothing marked.
				String soundId = configManager.getStr("warning_sound");
				for (int i = 0; i < ringtonesBeans.size(); i++) {
					RingtonesBean ringtonesBean = ringtonesBeans.get(i);
					if (soundId != null && soundId.equals(ringtonesBean.getId())) {
						ringtonesBean.setDefaultSet(true);
						// If no id matches, mChoosedPosition stays 0, so OK without a tap saves
						// the first entry's id.
						mChoosedPosition = i;
					}
				}
			}
		}

		/** 弹出警告音选择对话框 */
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// show runs before setContentView because AlertDialog installs its own layout when first
		// shown, which would replace a custom view set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.choose_sound_dialog);
		TextView dialog_title = (TextView) window.findViewById(R.id.tv_dialog_title);
		dialog_title.setText(title);
		ListView listView = (ListView) window.findViewById(R.id.lv_sound);
		final ChooseSoundAdapter chooseSoundAdapter = new ChooseSoundAdapter(SoundSetActivity.this, ringtonesBeans);
		listView.setAdapter(chooseSoundAdapter);
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				// Each stream saves its own type tag; only the notification and ringtone streams
				// also save the id at mChoosedPosition, for example tapping row 3 of the ringtone
				// list saves is_ringtone and that row's id.
				if (streamType == AudioManager.STREAM_MUSIC) {
					configManager.saveStr("warning_sound_type", "default_ringtone");
				} else if (streamType == AudioManager.STREAM_NOTIFICATION) {
					configManager.saveStr("warning_sound_type", "is_notification");
					configManager.saveStr("warning_sound",
							ringtonesBeans.get(mChoosedPosition).getId());
				} else if (streamType == AudioManager.STREAM_RING) {
					configManager.saveStr("warning_sound_type", "is_ringtone");
					configManager.saveStr("warning_sound",
							ringtonesBeans.get(mChoosedPosition).getId());
				}
				dlg.dismiss();
			}
		});
		// Cancel stops any preview and writes nothing; marks changed by taps stay on the cached
		// beans until the next open clears them.
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				dlg.dismiss();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mChoosedPosition = position;
				for (int i = 0; i < ringtonesBeans.size(); i++) {
					RingtonesBean ringtonesBean = ringtonesBeans.get(i);
					ringtonesBean.setDefaultSet(false);
				}
				// Reset returns the player to its idle state, so the setDataSource call in
				// playSound is accepted; after playback starts, the tapped row is marked and the
				// adapter redrawn.
				mMediaPlayer.reset();
				playSound(streamType, ringtonesBeans.get(position).getId());
				ringtonesBeans.get(position).setDefaultSet(true);
				chooseSoundAdapter.notifyDataSetChanged();
			}
		});
	}

}
