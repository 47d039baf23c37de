/*
 * Tests that the update download either hands a matching apk to the installer or ends in the error
 * toast. Each test starts a local StatServer whose release file serves target/resources.ap_ as the
 * apk. It then starts DownloadApkService with an UpdateBean pointing at that server and pumps the
 * main looper until a toast or a started activity appears. The installed app is given
 * APP_SIGNATURE in setUp. archiveIs sets the package and signature the downloaded file reports, so
 * each test decides whether the apk matches the app.
 */
package com.valvavia.phonetheft.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valvavia.phonetheft.setting.bean.UpdateBean;
import com.valvavia.suileyoo.phonetheft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.StatServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadApkServiceTest {

	/**
	 * The same bytes go to the installed package in setUp and to the archive in the success test;
	 * only a package name and signature both equal to the app's are expected to reach the
	 * installer.
	 */
	private static final Signature APP_SIGNATURE = new Signature("0102030405");

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private File apk;

	@Before
	public void setUp() throws Exception {
		// The test expects the service to write here, in the cache dir, because external storage
		// is marked removed below; both tests check this file's existence or length.
		apk = new File(app.getCacheDir(), "phonetheft-2.0.apk");
		File release = File.createTempFile("release", ".properties");
		Files.write(release.toPath(), "versionCode=2\nresName=phonetheft-2.0.apk\napk=target/resources.ap_\n".getBytes("UTF-8"));
		// Port 0 lets the system choose a free port, which the tests read back through
		// getAddress().
		server = StatServer.start(0, release);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Changes the installed package's info in place, so the service's signature lookup sees
		// APP_SIGNATURE.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { APP_SIGNATURE };
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Starts the download and runs the main looper until the download ends; returns the last percent shown. */
	private String download(String resPath) throws Exception {
		UpdateBean bean = new UpdateBean();
		bean.setResName("phonetheft-2.0.apk");
		bean.setResPath(resPath);
		Robolectric.buildService(DownloadApkService.class, new Intent().putExtra("UpdateBean", bean)).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String percent = null;
		// At most 100 rounds of 50 ms, about 5 s, and it stops early once a toast or a started
		// activity exists. peek does not consume the intent, so the caller can still take it with
		// getNextStartedActivity.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null && shadowOf(app).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			// Tasks run one at a time so the notification is read after each posted progress
			// update, and percent ends as the last value shown.
			while (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				Notification notification = shadowOf(nm).getNotification(4402);
				if (notification != null) {
					FrameLayout parent = new FrameLayout(app);
					// The RemoteViews are inflated into a throwaway parent only to read the text
					// of tv_progress.
					percent = ((TextView) notification.contentView.apply(app, parent).findViewById(R.id.tv_progress)).getText().toString();
				}
			}
		}
		return percent;
	}

	private void archiveIs(String packageName, Signature signature) {
		PackageInfo archive = new PackageInfo();
		archive.packageName = packageName;
		archive.signatures = new Signature[] { signature };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
	}

	@Test
	public void downloadedApkSignedLikeTheAppGoesToTheInstaller() throws Exception {
		archiveIs(app.getPackageName(), APP_SIGNATURE);
		String percent = download("http://127.0.0.1:" + server.getAddress().getPort() + "/apk/phonetheft-2.0.apk");
		assertEquals("100%", percent);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		// The server serves target/resources.ap_, so equal lengths show that the whole body was
		// written to the apk file.
		assertEquals(new File("target/resources.ap_").length(), apk.length());
	}

	@Test
	public void anyOtherApkOrAFailedDownloadGivesTheErrorToast() throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/apk/phonetheft-2.0.apk";
		String error = app.getString(R.string.download_error);
		// another package, this package with another signature, then the server down
		archiveIs("com.example.other", APP_SIGNATURE);
		download(url);
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertFalse(apk.exists());

		// Needed because the download loop stops as soon as any toast exists; without the reset
		// the next download would return at once on the previous toast.
		ShadowToast.reset();
		archiveIs(app.getPackageName(), new Signature("0a0b0c"));
		download(url);
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertFalse(apk.exists());

		ShadowToast.reset();
		// With the server stopped, the connection fails instead of returning a file, so no
		// installer intent may follow.
		server.stop(0);
		download(url);
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app).peekNextStartedActivity() == null);
	}
}
