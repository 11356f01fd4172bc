/*
 * Shows release notes for an available app update, then downloads and installs the package. Update
 * data is read from the "CONFIG" preferences (verCode, description, url), and the download button
 * is hidden unless verCode is greater than the installed versionCode. Downloads go through
 * DownloadManager, whose callbacks save the target path and length to the same preferences, update
 * a progress line and switch the button to install. The activity registers as a network and
 * download listener in onCreate and removes itself in onDestroy, so the two registrations must
 * stay paired. Before installing, the downloaded archive's package name and signatures are
 * compared with the installed app.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.android.network.NetworkManager;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.DownloadManager;

import java.io.File;
import java.util.Arrays;

public class VersionUpdateActivity extends Activity implements View.OnClickListener,
		NetworkManager.NetworkListener, DownloadManager.DownloadListener {
	public static final String DL_ID = "downloadId";

	private static final String TAG = "VersionUpdateActivity";

	private TextView webView;

	private ImageButton backBtn;
	private Button downloadButton;
	private int ver;
	iSmartApplication isapp;
	private SharedPreferences prefs;
	private String url = "";
	/**
	 * Set on the UI thread by onDownloadComplete. It decides whether the button installs or
	 * downloads.
	 */
	private boolean isDownloadFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_update_layout);
		isapp = (iSmartApplication) getApplication();
		prefs = getSharedPreferences("CONFIG",
				Activity.MODE_PRIVATE);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		downloadButton = (Button) findViewById(R.id.downloadBtn);
		webView = (TextView) findViewById(R.id.webView);
		ver = prefs.getInt("verCode", 0);
		String description = prefs.getString("description", "");
		// Each literal backslash-n pair in the stored text becomes a blank line. For example,
		// stored a\nb shows as "a", an empty line, then "b".
		description = description.replace("\\n", "\n\n");
		url = prefs.getString("url", "");
		if (!isNewVersion()) {
			downloadButton.setVisibility(View.GONE);
		}
		description += "\n\n" + ver;
		webView.setText(description);
		downloadButton.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		NetworkManager.getInstance(this).addListener(this);
		DownloadManager.getInstance().addDownloadListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DownloadManager.getInstance().removeDownloadListenr(this);
		NetworkManager.getInstance(this).removeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downloadBtn:
			if (isDownloadFinish) {
				String updatePath = prefs.getString("updatePath", "");
				// A file that fails the check is deleted and fetched again, so a mismatched
				// package is never passed to installApp.
				if (isSignedLikeThisApp(updatePath)) {
					SystemUtil.installApp(this, updatePath);
				} else {
					GLog.i(TAG, "package signature mismatch: " + updatePath);
					new File(updatePath).delete();
					isDownloadFinish = false;
					downloadApk();
				}
			} else {
				downloadApk();
			}
			break;
		case R.id.backBtn:
			finish();
			break;
		}
	}

	@Override
	public void onDownloadStart(String uri, long length, String path) {
		// Length and path are stored in preferences so that downloadApk, even in a later instance,
		// can tell whether a file at the same path is already complete.
		prefs.edit().putLong("urlFileLength", length).commit();
		prefs.edit().putString("updatePath", path).commit();
	}

	@Override
	public void onDownloadProgress(String uri, final float progress) {
		GLog.i("uri:" + uri + "progress:" + progress);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The text is rebuilt from preferences each time, so the percentage replaces the
				// previous one instead of being appended to it.
				String description = prefs.getString("description", "");
				description = description.replace("\\n", "\n\n");
				description += "\n\n" + ver;
				description += "\n\n" + progress + "%";
				webView.setText(description);
			}
		});

	}

	@Override
	public void onDownloadComplete(String uri, String path) {
		GLog.i(TAG, "onDownloadComplete");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isDownloadFinish = true;
				// Makes the button clickable again and relabels it as install. runOnUiThread also
				// handles the direct call from downloadApk on the UI thread, where the Runnable
				// runs at once.
				downloadButton.setClickable(true);
				downloadButton.setText(getString(R.string.install));
			}
		});

	}

	@Override
	public void onNetworkStateChange(GConstant.NetworkType networkType) {
	}

	private boolean isNewVersion() {
		try {
			int verCode = prefs.getInt("verCode", 0);
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			GLog.i("ver:" + verCode + "   versionCode:" + pi.versionCode);
			// Only a strictly greater code counts as new; equal codes mean no update.
			if (verCode > pi.versionCode) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void downloadApk() {
		try {
			int verCode = prefs.getInt("verCode", 0);
			PackageInfo pi = getApplication().getPackageManager()
					.getPackageInfo(getApplication().getPackageName(), 0);
			GLog.i("ver:" + verCode + "   versionCode:" + pi.versionCode);
			// Nothing is downloaded unless the stored code is strictly newer than the installed
			// one.
			if (verCode > pi.versionCode) {

			} else {
				return;
			}
			// getExternalCacheDir returns null when external storage is unavailable, and the
			// download is then skipped without any message.
			File cacheDir = getExternalCacheDir();
			if (cacheDir == null) {
				return;
			}
			// The file name includes verCode, so a file left from another update does not match
			// this path. For example, verCode 12 ends the path in "-12.apk".
			String filePath = cacheDir.getAbsolutePath() + File.separator
					+ getString(R.string.app_name) + "-" + verCode + ".apk";
			String url = prefs.getString("url", "");
			GLog.i("   url:" + url);
			String updatePath = prefs.getString("updatePath", "");
			long length = prefs.getLong("urlFileLength", 0);
			// 已下载完整的安装包则直接进入安装状态
			if (updatePath.equals(filePath)) {
				// If the stored length is 3000000 and the file already holds 3000000 bytes,
				// onDownloadComplete is called directly and no request is made.
				long l = getLocalFileSize(updatePath);
				if (l >= length) {
					onDownloadComplete(url, updatePath);
					return;
				}
			}
			DownloadManager.getInstance().download(url, filePath);
			// The button stays unclickable during the download; onDownloadComplete makes it
			// clickable again.
			downloadButton.setClickable(false);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private boolean isSignedLikeThisApp(String path) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path,
				PackageManager.GET_SIGNATURES);
		// Archives that cannot be read, have no signatures or name a different package are
		// rejected before any signature comparison.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same number of signatures, in the same order, each one
			// equal.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * A missing file counts as 0 bytes.
	 */
	private long getLocalFileSize(String path) {
		File f = new File(path);
		if (f.exists()) {
			return f.length();
		}
		return 0;
	}
}
