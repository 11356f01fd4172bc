/*
 * Scans a QR code either from a live camera preview or from a picture picked in the system
 * gallery, and returns the decoded text with the device type to the caller through setResult.
 * onCreate reads the "type" extra and starts the matching device search in the parent class. It
 * also posts the creation of a SurfaceView, whose surfaceCreated callback opens the camera through
 * initCamera and builds the CaptureActivityHandler. The activeHolder field links the surface
 * callbacks to onResume so the camera can be reopened after a pause, while onPause and onDestroy
 * quit the handler and close the driver. Gallery picks are decoded on a worker thread by
 * scanningImage and fed into handleDecode, which ends every scan by finishing the activity.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.SearchDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.decoding.RGBLuminanceSource;
import com.mining.app.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class MipcaActivityCapture extends SearchCameraControlActivity implements Callback, OnClickListener {

	private static final String TAG = MipcaActivityCapture.class.getSimpleName();
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * decodeFormats and characterSet are reset to null on each onResume and passed unchanged to
	 * CaptureActivityHandler, so every handler built here gets null for both.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	/**
	 * True only when the ringer mode was normal at the last onResume; it gates both creating the
	 * MediaPlayer and starting it.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private MediaPlayer mediaPlayer;
	private InactivityTimer inactivityTimer;
	/**
	 * Distinguishes the gallery pick from request code 1, which is the camera-failure dialog, in
	 * onActivityResult.
	 */
	private final int ALBUM_REQUEST_CODE = 2;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed, so onResume reopens the camera only
	 * while a surface exists.
	 */
	private SurfaceHolder activeHolder;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_device_barcodescanner);

		// May be null; every comparison puts the literal first, so a null type matches no branch
		// instead of throwing.
		devicesType = this.getIntent().getStringExtra("type");
		GLog.i(TAG, "devicesType:" + devicesType);
		// This test is case-sensitive, unlike the search dispatch below; for any other type
		// needWifiConfig is left as it was.
		if ("CAT_DOORBELL".equals(devicesType)) {
			needWifiConfig = this.getIntent().getBooleanExtra("needWifiConfig",
					false);
		}

		// Runs before any CameraManager.get() call in this class, which happen in initCamera,
		// onPause and onDestroy.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		Button editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setVisibility(View.GONE);
		Button btn_input = (Button) findViewById(R.id.btn_input);
		TextView searchTips = (TextView) findViewById(R.id.text_input);
		Button btn_cancle = (Button) findViewById(R.id.btn_cancle);
		ImageButton btn_Back = (ImageButton) findViewById(R.id.backBtn);
		// Types other than CAMERA, DOORBELL and CAT_DOORBELL, including MINI_DOORBELL and null,
		// get the auto-scan label; onClick applies the same test and sends these types to
		// SearchDeviceActivity.
		if (!"CAMERA".equals(devicesType)
				&& !"DOORBELL".equals(devicesType)
				&& !"CAT_DOORBELL".equalsIgnoreCase(devicesType)) {
			btn_input.setText(R.string.auto_scan_device);
		}
		searchTips.setVisibility(View.GONE);

		btn_input.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		btn_Back.setOnClickListener(this);
		editBtn.setOnClickListener(this);

		inactivityTimer = new InactivityTimer(this);
		// The preview surface is built in a posted Runnable, so it is added after onCreate
		// returns; its surfaceCreated callback then opens the camera.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				SurfaceView surfaceView = new SurfaceView(
						MipcaActivityCapture.this);
				SurfaceHolder holder = surfaceView.getHolder();
				holder.setFormat(PixelFormat.OPAQUE);
				holder.addCallback(MipcaActivityCapture.this);
				holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				((LinearLayout) findViewById(R.id.preview_view_container))
						.addView(surfaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

				viewfinderView.startAnimation(AnimationUtils.loadAnimation(
						MipcaActivityCapture.this, R.anim.alpha_in));
				surfaceView.startAnimation(AnimationUtils.loadAnimation(
						MipcaActivityCapture.this, R.anim.alpha_in));

			}
		});
		// CAMERA is matched case-sensitively and the three doorbell types ignoring case; any other
		// type starts no search.
		if ("CAMERA".equals(devicesType))
			super.startSearchCamera();
		else if ("DOORBELL".equalsIgnoreCase(devicesType))
			startSearchRTDoorbell();
		else if ("MINI_DOORBELL".equalsIgnoreCase(devicesType))
			startSearchZenbeVan();
		else if ("CAT_DOORBELL".equalsIgnoreCase(devicesType))
			startSearchCatDoorBell();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_input:
			// The manual-entry path forwards the type and, for CAT_DOORBELL only, needWifiConfig
			// to AddCameraDevicesActivity; both branches finish the scanner, so back does not
			// return here.
			if ("CAMERA".equals(devicesType)
					|| "DOORBELL".equals(devicesType)
					|| "CAT_DOORBELL"
							.equalsIgnoreCase(devicesType)) {
				Intent intent = new Intent(this,
						AddCameraDevicesActivity.class);
				intent.putExtra("from", AddCameraDevicesActivity.FROM_OTHER);
				if("CAT_DOORBELL".equalsIgnoreCase(devicesType)) {
					intent.putExtra("needWifiConfig", needWifiConfig);
				}
				intent.putExtra("type", devicesType);
				startActivity(intent);
				finish();
			} else {
				startActivity(new Intent(this, SearchDeviceActivity.class));
				finish();
			}
			break;
		case R.id.btn_cancle:
		case R.id.backBtn:
			finish();
			break;
		// editBtn is hidden in onCreate, so the gallery pick only runs if that button is made
		// visible.
		case R.id.editBtn:
			startSystemAlbum();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before initCamera so that a handler rebuilt on resume gets null formats and
		// charset.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate modes turn the beep off; playBeepSoundAndVibrate still vibrates.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}

		initBeepSound();
		// On the first resume activeHolder is still null because the surface is added by a posted
		// Runnable, so surfaceCreated opens the camera instead; after a pause with the surface
		// still alive, the camera is reopened here.
		if (activeHolder != null && !isFinishing()) {
			initCamera(activeHolder);
		}
	}

	@Override
	protected void onPause() {
		// The handler is quit before the driver closes and is nulled so that initCamera builds a
		// fresh one on the next open.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		// The inactivity timer is shut down only here, not in onPause.
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * 处理扫描结果
	 * 
	 * @param result
	 * @param barcode
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// A null result, for example from a gallery image without a QR code, toasts and finishes
		// without setting a result; a non-empty text is returned under "result" and "devicesType"
		// with RESULT_OK.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		if (result == null) {
			SystemUtil.toast(this, "Scan failed!", 0);
			finish();
			return;
		}
		String resultString = result.getText();
		// An empty text also toasts and finishes without setResult, so the caller sees the default
		// canceled result.
		if (resultString != null && !resultString.equals("")) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", resultString);
			bundle.putString("devicesType", devicesType);
			// The needWifiConfig flag is added only when it is true and the type is exactly
			// CAT_DOORBELL.
			if ("CAT_DOORBELL".equals(devicesType)
					&& needWifiConfig) {
				bundle.putBoolean("needWifiConfig", true);
			}
			intent.putExtras(bundle);
			this.setResult(Activity.RESULT_OK, intent);
		} else {
			SystemUtil.toast(this, "Scan failed!", 0);
		}
		finish();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Both failure kinds show the same CustomDialog with request code 1 and return before a
		// handler is built; onActivityResult then finishes the scanner.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			GLog.v("LZP", ioe.toString());
			Bundle bundle = new Bundle();
			bundle.putString("replaceTip", getResources().getString(R.string.open_camera_failed));
			bundle.putString("cancleText", getResources().getString(R.string.ok));
			Intent intent = new Intent(getApplicationContext(),
					CustomDialog.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			return;
		} catch (RuntimeException e) {
			GLog.v("LZP", e.toString());
			Bundle bundle = new Bundle();
			bundle.putString("replaceTip", getResources().getString(R.string.open_camera_failed));
			bundle.putString("cancleText", getResources().getString(R.string.ok));
			Intent intent = new Intent(getApplicationContext(),
					CustomDialog.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			return;
		}
		// The handler is kept across calls while non-null; onPause and onDestroy null it so the
		// next open creates a new one.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		activeHolder = holder;
		// initCamera runs later on mHandler rather than inside the surface callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				initCamera(holder);
			}
		});

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		activeHolder = null;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null before the first camera open and after onPause until the camera is reopened.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private void initBeepSound() {
		// The player is created once; if the ringer was not normal on an earlier resume, it is
		// created on a later resume where the ringer is normal.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// Dropping the player on failure makes playBeepSoundAndVibrate skip the sound but
				// still vibrate.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}

		InteractionUtils.vibrator(this);

	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding after each play lets the same prepared player beep again on the next
			// start.
			mediaPlayer.seekTo(0);
		}
	};

	/** 启动系统相册 */
	private void startSystemAlbum() {
		Intent camera = new Intent();
		// Picks from the external image store; the result comes back under ALBUM_REQUEST_CODE.
		camera.setAction(Intent.ACTION_PICK);
		camera.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(camera, ALBUM_REQUEST_CODE);
	}

	/** 通过Uri获取文件的绝对路径 */
	@SuppressWarnings("deprecation")
	private String getImagePath(Uri uri) {
		// Reads the DATA column of the first row; with no rows the empty string is returned, which
		// the caller treats as nothing picked.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		String path = "";
		if (cursor.moveToFirst()) {
			path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
		}
		cursor.close();
		return path;
	}

	/** 扫描图片中的二维码 */
	private Result scanningImage(String photo_path) {
		// An empty path returns null, which handleDecode treats as a failed scan.
		if (TextUtils.isEmpty(photo_path)) {
			return null;
		}
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); // 设置二维码内容的编码
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds are decoded first, so outHeight gives the sample size for the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo_path, options);
		options.inJustDecodeBounds = false; // 获取新的大小
		// The sample size scales the height to about 200 pixels: a 1000-pixel-tall image gives
		// 1000 / 200 = 5, which BitmapFactory rounds down to a power of two, 4, so about 250 rows
		// are decoded. Images shorter than 200 pixels give 0, which is raised to 1 (full size).
		int sampleSize = (int) (options.outHeight / (float) 200);
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inSampleSize = sampleSize;
		Bitmap scanBitmap = BitmapFactory.decodeFile(photo_path, options);
		// Unreadable or non-image files decode to null here and are reported as a failed scan.
		if (scanBitmap == null) {
			return null;
		}

		// Pixels become luminance, are thresholded by HybridBinarizer, and only QR codes are
		// tried, with the content read as UTF8.
		RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		try {
			return reader.decode(binaryBitmap,hints);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		GLog.i(TAG, " requestCode:" + requestCode + "    resultCode:" + resultCode);
		switch (requestCode) {
		// Request 1 is the camera-failure dialog; any result from it closes the scanner.
		case 1:
			finish();
			break;
		case ALBUM_REQUEST_CODE: // 处理选择相册的二维码
			// A canceled pick leaves the scanner open and unchanged.
			if (resultCode == RESULT_OK) {
				final String photo_path = getImagePath(intent.getData());
				GLog.i(TAG, " photo_path:" + photo_path);
				if (!TextUtils.isEmpty(photo_path)) {
					// Decoding runs on a new thread, and handleDecode is called from that thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							Result result = scanningImage(photo_path);
							GLog.i(TAG, " result:" + result);
							handleDecode(result, null);
						}
					}).start();
				}

			}
			break;

		default:
			break;
		}

		
	}

}
