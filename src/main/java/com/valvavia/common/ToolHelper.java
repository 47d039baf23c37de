/*
 * Unrelated static helpers shared by the app's screens. Only the progress dialog keeps state: one
 * static reference. Each show closes the previous dialog before opening a new one, so at most one
 * dialog from these methods is open at a time.
 */
package com.valvavia.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valvavia.suileyoo.phonetheft.R;

import java.io.File;
import java.util.List;

/**
 * 常用工具方法
 */
public class ToolHelper {

	/**
	 * The dialog opened by the last showProgressDialog call, or null after dissProgressDialog.
	 */
	private static ProgressDialog mProgressDialog;

	/**
	 * 网络是否可用
	 */
	public static boolean isNetWorkEnable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives false, and so does a network that exists but is still
		// connecting.
		return info != null && info.isConnected();
	}

	/**
	 * 本应用的包信息，取不到时返回 null
	 */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void showProgressDialog(Context context) {
		// Falls back to the app's loading string as the message.
		showProgressDialog(context, context.getString(R.string.loading));
	}

	public static void showProgressDialog(Context context, String message) {
		// Closing first means a second show does not leave the earlier dialog stranded on screen.
		dissProgressDialog();
		// The title is null, so only the message is shown.
		mProgressDialog = ProgressDialog.show(context, null, message);
	}

	/**
	 * 关闭进度框，没有显示时不做任何事
	 */
	public static void dissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			// 所在页面已关闭时 dismiss 会抛异常，与 ValvaviaDialog 一样捕获
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cleared even when the dialog was already hidden, so the next show starts from nothing.
		mProgressDialog = null;
	}

	public static void Toast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showSoftInput(Context context, View view) {
		// A null view is ignored instead of throwing.
		if (view == null) {
			return;
		}
		// Focus comes first because the keyboard attaches to the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks the request as one the user did not ask for explicitly.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInput(Context context, View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window for the keyboard
		// to close.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 按顺序拼接列表中的字符串，例如 [a, b, a] 得到 "aba"
	 */
	public static String listToString(List<String> list) {
		StringBuilder builder = new StringBuilder();
		// A null item is appended as the text "null", and an empty list gives "".
		for (String item : list) {
			builder.append(item);
		}
		return builder.toString();
	}

	public static boolean isSDcardEnable() {
		// Only the fully mounted state counts; a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 文件大小文字，例如 1536 得到 "1.50KB"
	 */
	public static String formatSize(long size) {
		// Thresholds use 1024. For example, 1023 gives "1023B" and 1048576 gives "1.00MB". The
		// decimal separator follows the default locale.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format("%.2fKB", size / 1024f);
		}
		return String.format("%.2fMB", size / (1024f * 1024f));
	}

	/**
	 * 交给系统安装器安装
	 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK allows starting the installer from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 安装应用 cache 目录中的安装包，安装器需能读取该文件
	 */
	public static void installApkFromInternal(Context context, String path) {
		File file = new File(path);
		// setReadable with ownerOnly false grants read access to every user, so the installer
		// process can open a file in the app's private storage.
		file.setReadable(true, false);
		installApk(context, file);
	}
}
