/*
 * Downloads an update APK described by the UpdateBean extra and hands it to the installer, showing
 * progress in a notification. Only the first start after creation begins a download. The file goes
 * to the external download folder when the SD card is usable, and to the app cache otherwise.
 * After the download the archive is installed only if its package name and signatures match the
 * running app. On any failure a toast is shown and the service stops itself.
 */
package com.valvavia.phonetheft.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.valvavia.common.Constants;
import com.valvavia.common.ToolHelper;
import com.valvavia.phonetheft.home.HomeMainActivity;
import com.valvavia.phonetheft.setting.bean.UpdateBean;
import com.valvavia.suileyoo.phonetheft.R;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class DownloadApkService extends Service {
	private UpdateBean mUpdateBean;
	private FinalHttp mFinalHttp;
	private String mApkLocalPath;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	/**
	 * Fixed ID, so each update replaces the same notification entry and cancel removes it.
	 */
	private int mNotificationId = 4402;
	/**
	 * Set in onCreate and cleared by the first onStart with an intent, so later start calls on a
	 * living service are ignored.
	 */
	private boolean mIsCreate = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mFinalHttp = new FinalHttp();
		mIsCreate = true;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (null != intent) {
			// The notification must exist before downloadApk writes into its content view.
			if (null == mUpdateBean && mIsCreate) {
				initNotification();
				updateNotification();
				mUpdateBean = (UpdateBean) intent
						.getSerializableExtra("UpdateBean");
				downloadApk(mUpdateBean);
			}
			// Cleared even when no download began, so this instance accepts no further download
			// until the service is recreated.
			mIsCreate = false;
		}
	}

	private void downloadApk(final UpdateBean version) {
		if (null != version) {
			mNotification.contentView.setTextViewText(R.id.tv_apk_name,
					version.getResName());
			updateNotification();

			if (ToolHelper.isSDcardEnable()) {
				mApkLocalPath = Environment.getExternalStorageDirectory()
						+ Constants.DOWNLOAD_PATH;
			} else {
				// 文件在应用的cache目录下
				mApkLocalPath = getBaseContext().getCacheDir().toString()
						+ File.separator;
			}
			System.out.println("下载地址：" + version.getResPath() + "本地地址："
					+ mApkLocalPath);
			File destDir = new File(mApkLocalPath);
			// mkdir creates only the last directory level, so the parent directories must already
			// exist.
			if (!destDir.exists()) {
				destDir.mkdir();
			}
			System.out.println("version.getResName()" + version.getResName());
			// Keeps only the last path component of the resource name; for example, "a/b/app.apk"
			// becomes "app.apk".
			String apkFileName = new File(String.valueOf(version.getResName())).getName();
			mFinalHttp.download(version.getResPath(), mApkLocalPath
					+ apkFileName, false, new AjaxCallBack() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onLoading(long count, long current) {
					String size = ToolHelper.formatSize(count);
					// count is taken as the total and current as the amount received so far. For
					// example, 512 of 2048 gives 25.0, shown as a 25% bar.
					float progress = (float) current / count * 100.0F;
					int progressInt = (int) progress;
					mNotification.contentView.setProgressBar(R.id.pb_download,
							100, progressInt, false);
					mNotification.contentView.setTextViewText(
							R.id.tv_progress, String.valueOf(progressInt) + "%");
					mNotification.contentView.setTextViewText(R.id.tv_size,
							size);
					updateNotification();
				}

				@Override
				public void onSuccess(Object t) {
					// Removes the progress notification before any outcome is handled.
					mNotificationManager.cancel(mNotificationId);
					if (null == t) {
						Toast.makeText(getBaseContext(),
								getString(R.string.download_error),
								Toast.LENGTH_SHORT).show();
						stopSelf();
						onDestroy();
					} else {
						System.out.println("onSuccess" + t);
						// The result may be a File or an object whose string form is the path;
						// either way it becomes a File for the signature check.
						File apkFile = (t instanceof File) ? (File) t : new File(t.toString());
						// An archive that fails the check is deleted and never passed to the
						// installer.
						if (!isSignedLikeThisApp(apkFile)) {
							apkFile.delete();
							Toast.makeText(getBaseContext(),
									getString(R.string.download_error),
									Toast.LENGTH_SHORT).show();
							stopSelf();
							onDestroy();
							return;
						}
						// The same storage test as in downloadApk chooses between the
						// external-file install and the internal-path install.
						if (ToolHelper.isSDcardEnable()) {
							File file = (File) t;
							System.out
									.println("下载完成："
											+ (t == null ? "null"
											: file.getAbsoluteFile().toString()));
							ToolHelper.installApk(getBaseContext(), file);
						} else {
							String filePath = t.toString();
							ToolHelper.installApkFromInternal(
									getBaseContext(), filePath);
						}
						stopSelf();
						onDestroy();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					System.out.println("download error" + errorNo + "   "
							+ strMsg);
					Toast.makeText(getBaseContext(),
							getString(R.string.download_error),
							Toast.LENGTH_SHORT).show();
					stopSelf();
					onDestroy();
				}

			});
		}
	}

	/**
	 * Builds the custom-layout notification with a 0–100 progress bar; tapping it opens the home
	 * screen.
	 */
	private void initNotification() {
		mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		mNotification = new Notification(R.drawable.ic_launcher, "开始下载"
				+ getString(R.string.app_name), System.currentTimeMillis());
		mNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification);
		mNotification.contentView.setProgressBar(R.id.pb_download, 100, 0,
				false);
		mNotification.contentView.setTextViewText(R.id.tv_app_name,
				getString(R.string.app_name));

		Intent notificationIntent = new Intent(this, HomeMainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		mNotification.contentIntent = contentIntent;
	}

	private void updateNotification() {
		mNotificationManager.notify(mNotificationId, mNotification);
	}

	/**
	 * True only when the archive parses, has signatures, names this app's package, and has a
	 * signature array equal element by element to the installed app's. If this package is not
	 * found, the result is false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
