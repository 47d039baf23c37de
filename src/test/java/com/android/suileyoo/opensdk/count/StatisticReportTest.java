/*
 * Robolectric tests of the statistic reporting path against local HTTP servers started through
 * StatServer. A class-wide server listens on a fixed port for the start-up reports, and one test
 * starts its own server to control when reports fail. Received reports accumulate in the shared
 * StatServer.REPORTS list as strings prefixed with the event type and a space. waitForReports
 * polls that list, and teardown after each test clears it. The tests check four behaviours:
 * start-up reports, caching and resending of a failed report, the reported in-app time, and the
 * merge of cached and new reports into one JSON array.
 */
package com.android.suileyoo.opensdk.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.android.suileyoo.opensdk.http.HttpClient;
import com.android.suileyoo.opensdk.util.AesUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.StatServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticReportTest {

	/** Up before the application starts, at the address the manifest names. */
	private static HttpServer manifestServer;
	private HttpServer server;

	@BeforeClass
	public static void startManifestServer() throws Exception {
		manifestServer = StatServer.start(8765, new File("stubs/server/release.properties"));
	}

	@AfterClass
	public static void stopManifestServer() {
		manifestServer.stop(0);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
		// Cleared after every test so one test's reports cannot satisfy another test's wait; the
		// class-wide server keeps running.
		StatServer.REPORTS.clear();
	}

	private static List<String> waitForReports(String type, int count) throws InterruptedException {
		List<String> reports = new ArrayList<String>();
		// Polls every 100 ms for at most 100 rounds, about ten seconds, and rebuilds the list each
		// round so it always reflects everything received. The loop stops early once enough
		// reports of the type have arrived.
		for (int i = 0; i < 100 && reports.size() < count; i++) {
			Thread.sleep(100);
			reports.clear();
			// Reads under the list's lock because server threads may add reports at the same time.
			synchronized (StatServer.REPORTS) {
				for (String report : StatServer.REPORTS) {
					if (report.startsWith(type + " ")) {
						// Strips the type and the space; for example "res_down_setup {...}" yields
						// "{...}".
						reports.add(report.substring(type.length() + 1));
					}
				}
			}
		}
		// The failure message lists every report received, to show what arrived instead.
		assertTrue("reports received: " + StatServer.REPORTS, reports.size() >= count);
		return reports;
	}

	private static void waitFor(File file, boolean exists) throws InterruptedException {
		// Same 100 by 100 ms polling, waiting for the file to appear or disappear.
		for (int i = 0; i < 100 && file.exists() != exists; i++) {
			Thread.sleep(100);
		}
		assertEquals(file.getPath(), exists, file.exists());
	}

	/** The reports PhoneTheftApplication sends on start reach the server named in the manifest. */
	@Test
	public void applicationStartReportsReachTheManifestServer() throws Exception {
		// This is the value StatisticInfo read from the manifest meta-data.
		assertEquals("http://127.0.0.1:8765", HttpClient.serverUrl);
		List<String> types = new ArrayList<String>();
		// Their order is not checked; each start report must carry the manifest's key, name,
		// channel and version, and types 0, 1 and 2 must all appear among them.
		for (String report : waitForReports("res_active_stay", 3)) {
			JSONObject data = new JSONObject(report);
			assertEquals("phonetheft-local-key", data.getString("appkey"));
			assertEquals("手机防盗", data.getString("res_name"));
			assertEquals("local", data.getString("channel_id"));
			assertEquals("1.0", data.getString("field1"));
			types.add(data.getString("type"));
		}
		assertTrue(types.toString(), types.containsAll(java.util.Arrays.asList("0", "1", "2")));
	}

	/** A report that fails is cached encrypted and sent again inside the next report of that event. */
	@Test
	public void failedReportIsCachedThenResentWithTheNextOne() throws Exception {
		// Starting and then stopping a server on port 0 gives a free port with nothing listening,
		// so the first report fails with a connection error. The same port is used later for the
		// real server.
		server = StatServer.start(0, new File("stubs/server/release.properties"));
		int port = server.getAddress().getPort();
		server.stop(0);
		HttpClient.serverUrl = "http://127.0.0.1:" + port;
		// The cache file is named after the event and kept under the reporter's cache directory.
		File cache = new File(StatisticReporter.cacheDir, "com.android.loadstar.activity.download");

		SuiLeYoo.download("res-1", "user-1", "channel-a");
		waitFor(cache, true);
		String stored = new String(Files.readAllBytes(cache.toPath()), "UTF-8");
		// A cache that does not start with "[" is encrypted and not a plain JSON array.
		assertFalse(stored.startsWith("["));
		// Decrypts with the same fixed key used for the IMEI and expects exactly the one failed
		// report.
		assertEquals(1, new JSONArray(AesUtil.aesDecrypt("YOUR_AES_KEY_16B", stored)).length());

		server = StatServer.start(port, new File("stubs/server/release.properties"));
		SuiLeYoo.download("res-2", "user-2", "channel-b");
		// The cached report is sent ahead of the new one, so res-1 comes before res-2, and a
		// successful send removes the cache file.
		List<String> reports = waitForReports("res_down_setup", 2);
		assertTrue(reports.get(0), reports.get(0).contains("\"resid\":\"res-1\""));
		assertTrue(reports.get(1), reports.get(1).contains("\"resid\":\"res-2\""));
		waitFor(cache, false);

		// A cache that no longer decrypts is dropped and the new report still goes out.
		Files.write(cache.toPath(), "bm90IGEgcmVwb3J0".getBytes("UTF-8"));
		SuiLeYoo.download("res-3", "user-3", "channel-c");
		// A third res_down_setup report shows the broken cache was dropped and did not block the
		// send.
		reports = waitForReports("res_down_setup", 3);
		assertTrue(reports.get(2), reports.get(2).contains("\"resid\":\"res-3\""));
	}

	/** The time in the app is reported once it has gone to the background. */
	@Test
	public void gameLengthIsThePlayTimeBeforeGoingToTheBackground() throws Exception {
		// A single foreground process with the app's package makes the first check see the app in
		// the foreground.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(SuiLeYoo.activityManager).setProcesses(Collections.singletonList(process));
		ForegroundCheckTask check = new ForegroundCheckTask();
		check.run();
		// Backdating the start by 120000 ms makes the expected reported length 120 seconds.
		SuiLeYoo.foregroundStartTime = System.currentTimeMillis() - 120000; // two minutes in the app
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// The second check sees the process as cached, that is, in the background, which triggers
		// the time_in_game report.
		check.run();
		List<String> lengths = new ArrayList<String>(); // each test's end also reports a length
		// Asks for one more report each round until a length of 120 shows up; waitForReports fails
		// the test if a count is not reached in time.
		for (int i = 1; !lengths.contains("120"); i++) {
			lengths.clear();
			for (String report : waitForReports("time_in_game", i)) {
				lengths.add(new JSONObject(report).getString("time_length"));
			}
		}

		// A device without a mobile radio is connected through Wi-Fi alone.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile network info, Wi-Fi is the only way left to be connected, so both checks
		// must agree.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(SuiLeYoo.isWifiConnected(), SuiLeYoo.isConnected());
	}

	@Test
	public void mergeJsonArrayBuildsValidJsonWithAndWithoutCache() throws Exception {
		String report = "mq=res_active_stay&data={\"a\":\"b\"}";
		// With no cache, the result is a one-element array holding the report as a string.
		JSONArray first = new JSONArray(StatisticReporter.mergeJsonArray(null, report));
		assertEquals(1, first.length());
		assertEquals(report, first.getString(0));

		// With a cache holding an array, the new report is appended after the existing items.
		JSONArray merged = new JSONArray(StatisticReporter.mergeJsonArray(first.toString(), "mq=x&data={}"));
		assertEquals(2, merged.length());
		assertEquals(report, merged.getString(0));
		assertEquals("mq=x&data={}", merged.getString(1));

		// a cache holding one bare report, not an array, is kept as the first item
		merged = new JSONArray(StatisticReporter.mergeJsonArray(report, "mq=x&data={}"));
		assertEquals(report, merged.getString(0));
		assertEquals("mq=x&data={}", merged.getString(1));
	}
}
