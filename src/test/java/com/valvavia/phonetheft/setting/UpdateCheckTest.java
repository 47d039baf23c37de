/*
 * Tests the update check started from settings and from the home screen against a local
 * StatServer. startServer writes a release file and points HttpClient.serverUrl at the new server.
 * Because that field is static, each call moves all later requests to the new server. waitUntil
 * polls the main looper until the dialog or toast appears. The release's isEnforcement value
 * decides whether Cancel on the update dialog closes the screen.
 */
package com.valvavia.phonetheft.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.android.suileyoo.opensdk.http.HttpClient;
import com.sun.net.httpserver.HttpServer;
import com.valvavia.phonetheft.home.HomeMainActivity;
import com.valvavia.phonetheft.service.DownloadApkService;
import com.valvavia.phonetheft.setting.bean.UpdateBean;
import com.valvavia.suileyoo.phonetheft.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.StatServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * Each test must call startServer, since stopServer stops this field after every test; only
	 * the server started last is stopped there.
	 */
	private HttpServer server;

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Starts the server stand-in with a release of the given version code, at the manifest setting's place. */
	private void startServer(int versionCode, String isEnforcement) throws Exception {
		File release = File.createTempFile("release", ".properties");
		Files.write(release.toPath(), ("versionCode=" + versionCode + "\nresName=phonetheft-2.0.apk\nupinfo=修复问题\n"
				+ "isEnforcement=" + isEnforcement + "\napk=target/resources.ap_\n").getBytes("UTF-8"));
		server = StatServer.start(0, release);
		// A static field, so the app's later requests go here until the next startServer changes
		// it.
		HttpClient.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds of 50 ms, about 5 s; if the condition is still false, the assertTrue
		// below fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A text of the latest ValvaviaDialog, or null when the latest dialog is another one. */
	private static String dialogText(int id) {
		TextView view = (TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id);
		// Returns null when the latest dialog has no view with that id.
		return view == null ? null : view.getText().toString();
	}

	@Test
	public void settingsCheckShowsUpdateDialogAndUpdateStartsTheDownload() throws Exception {
		startServer(2, "0");
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		activity.findViewById(R.id.tv_check_update).performClick();
		// Waits for the release's upinfo text in the dialog, not just for any dialog.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "修复问题".equals(dialogText(R.id.tv_dialog_info)));
		assertEquals(activity.getString(R.string.update_remind), dialogText(R.id.tv_dialog_title));

		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_ok).performClick();
		// OK starts DownloadApkService with the release in an UpdateBean. The resource path is
		// serverUrl plus "/apk/" plus resName.
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadApkService.class.getName(), service.getComponent().getClassName());
		UpdateBean bean = (UpdateBean) service.getSerializableExtra("UpdateBean");
		assertEquals(HttpClient.serverUrl + "/apk/phonetheft-2.0.apk", bean.getResPath());
	}

	@Test
	public void checkOutcomesOtherThanAnUpdate() throws Exception {
		// No network: the network toast, and no check.
		startServer(1, "0");
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept to restore after the no-network check, since the later checks need a network.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.findViewById(R.id.tv_check_update).performClick();
		// Read right after the click with no waiting, so the network check happens before any
		// request is started.
		assertEquals(activity.getString(R.string.network_disable), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		// No release newer than the app: the server's text as a toast.
		ShadowToast.reset();
		activity.findViewById(R.id.tv_check_update).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		// A forced update's Cancel closes the screen.
		server.stop(0);
		startServer(2, "1");
		activity.findViewById(R.id.tv_check_update).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "修复问题".equals(dialogText(R.id.tv_dialog_info)));
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_cancel).performClick();
		assertTrue(activity.isFinishing());

		// The home screen checks when it opens and shows the same dialog.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(HomeMainActivity.class).setup();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "修复问题".equals(dialogText(R.id.tv_dialog_info)));
	}
}
