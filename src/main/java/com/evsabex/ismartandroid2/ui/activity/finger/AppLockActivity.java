/*
 * Lets the user switch app-lock on or off. The choice is stored under "open_finger" in the
 * "CONFIG" preferences and copied into the application object. Turning the switch on starts a
 * fingerprint scan behind a popup when the device supports it; otherwise it opens
 * AppKeyPassActivity for a result. Turning it off cancels any running scan. The flag becomes true
 * only after a successful scan or a KEY_SMAE result, because every outcome goes through
 * resetOpenFinger.
 */
package com.evsabex.ismartandroid2.ui.activity.finger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.finger.core.FingerprintCore;
import com.evsabex.ismartandroid2.ui.widge.Switch;

public class AppLockActivity extends Activity {
	public final static String FINGER = "open_finger";
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Switch mSwitchFinger;
	private Toast mToast;
	private PopupWindow mPopWindow;
	private ImageView mImagFinger;
	private View rootview;

	/**
	 * Posted rather than called directly, so a burst of toastTipMsg calls shows only the latest
	 * text; each call removes the pending post first.
	 */
	private Runnable mShowToastRunnable = new Runnable() {
		@Override
		public void run() {
			mToast.show();
		}
	};
	private FingerprintCore mFingerprintCore;
	/**
	 * Receives scan outcomes from FingerprintCore. Success and error both close the popup, while a
	 * failed match leaves it open so the user can try again.
	 */
	private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {
		@Override
		public void onAuthenticateSuccess() {
			resetOpenFinger(true);
			toastTipMsg(R.string.fingerprint_recognition_start);
			mPopWindow.dismiss();
		}

		@Override
		public void onStartAuthenticateResult(boolean isSuccess) {

		}

		@Override
		public void onAuthenticateFailed(int helpId) {
			// 未识别出指纹
			resetOpenFinger(false);
			toastTipMsg(R.string.fingerprint_recognition_failed);
		}

		@Override
		public void onAuthenticateError(int errMsgId) {
			resetOpenFinger(false);
			// 识别出错，关闭指纹弹窗
			resetGuideViewState();
			// Replaces the guide tip queued just above before its posted show runs, so only this
			// error text appears.
			toastTipMsg(R.string.fingerprint_recognition_error);
			mPopWindow.dismiss();
		}
	};
	private iSmartApplication isapp;
	/**
	 * In-memory copy of the stored flag. The popup's dismiss listener resets the switch to it, so
	 * it must be updated before the popup is dismissed, as onAuthenticateSuccess does.
	 */
	private boolean isOpenFinger;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_app_lock);
		initData();
		initView();
		initFingerprintCore();
	}

	private void initFingerprintCore() {
		mFingerprintCore = new FingerprintCore(this);
		mFingerprintCore.setFingerprintManager(mResultListener);
	}

	private void initData() {
		isapp = (iSmartApplication) getApplication();
		sharedPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
		isOpenFinger = sharedPreferences.getBoolean(FINGER, false);

	}

	private void initView() {
		// The window's decor view is attached to the window. It only
		// serves as the anchor view passed to showAtLocation.
		rootview = getWindow().getDecorView();
		initFingerPop();
		mSwitchFinger = (Switch) findViewById(R.id.vibratorBtn);
		GLog.i("stefan:isOpenFinger:"+isOpenFinger);
		// Set before the listener is attached, so restoring the saved state does not start or
		// cancel recognition.
		mSwitchFinger.setChecked(isOpenFinger);
		mSwitchFinger.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Switch switch1, boolean ischeck) {
				GLog.i("stefan:isChecked:"+ischeck);
				if (ischeck) {
					startFingerprintRecognition();

				} else {
					cancelFingerprintRecognition();
				}

			}
		});
	}

	private void initFingerPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_finger, null);
		// 创建一个PopupWindow
		mPopWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(view);
		mImagFinger = (ImageView) view.findViewById(R.id.image_finger);

		mPopWindow.setAnimationStyle(R.style.scaleStyle);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				
				GLog.i("stefan:isOpenFinger:"+isOpenFinger);
				// Any dismissal, including a touch outside, sets the switch back to the stored
				// flag, so closing the popup before a successful scan leaves it off when the flag
				// was false.
				mSwitchFinger.setChecked(isOpenFinger);
				
			}
		});
	}
	private void showFingerPop() {
		if (mPopWindow != null) {
			if (!mPopWindow.isShowing()) {
				mPopWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
			} else {
				mPopWindow.dismiss();
			}
		}
	}
	/**
	 * Single place that persists the flag: commit writes synchronously, then the application's
	 * enableFinger, the field and the switch all get the same value.
	 */
	private void resetOpenFinger(boolean is) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean(FINGER, is);
		edit.commit();
		isapp.enableFinger =is;
		isOpenFinger=is;
		mSwitchFinger.setChecked(is);
	}

	public void back(View view) {
		this.finish();
	}

	/**
	 * Reuses one Toast, and its duration comes from whichever overload created it first (SHORT
	 * here, LONG in the String overload). Later calls only change its text. This overload posts
	 * the show with no delay; the String overload waits 200 ms.
	 */
	private void toastTipMsg(int msgId) {
		if (mToast == null) {
			mToast = Toast.makeText(this, msgId, Toast.LENGTH_SHORT);
		}
		mToast.setText(msgId);
		mToast.cancel();
		mHandler.removeCallbacks(mShowToastRunnable);
		mHandler.postDelayed(mShowToastRunnable, 0);
	}

	private void toastTipMsg(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		}
		mToast.setText(msg);
		mToast.cancel();
		mHandler.removeCallbacks(mShowToastRunnable);
		mHandler.postDelayed(mShowToastRunnable, 200);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		if (mFingerprintCore != null) {
			mFingerprintCore.onDestroy();
			mFingerprintCore = null;
		}
		// These are cleared after the core is destroyed and the posted toast runnable is removed,
		// so none of them runs afterwards.
		mResultListener = null;
		mShowToastRunnable = null;
		mToast = null;
		super.onDestroy();

	}

	private void resetGuideViewState() {
		toastTipMsg(R.string.fingerprint_recognition_guide_tip);
	}

	/**
	 * Clears the flag first, so turning the switch off disables the lock even when no scan is
	 * running.
	 */
	private void cancelFingerprintRecognition() {
		resetOpenFinger(false);
		toastTipMsg(R.string.fingerprint_recognition_cancel);
		if (mFingerprintCore.isAuthenticating()) {
			mFingerprintCore.cancelAuthenticate();
		}
	}

	/**
	 * With no enrolled fingerprints, the flag is cleared and the system fingerprint settings open
	 * without the popup. On an unsupported device, the key-pass screen is used instead.
	 */
	private void startFingerprintRecognition() {
		if (mFingerprintCore.isSupport()) {
			if (!mFingerprintCore.isHasEnrolledFingerprints()) {
				resetOpenFinger(false);
				toastTipMsg(R.string.fingerprint_recognition_not_enrolled);
				// 没有录入指纹，打开系统设置界面
				SystemUtil.openFingerPrintSettingPage(this);
				return;
			}
			showFingerPop();
			if (!mFingerprintCore.isAuthenticating()) {
				mFingerprintCore.startAuthenticate();
			}
		} else {
			gotoKeyPass();
		}
	}

	private void gotoKeyPass() {
		Intent keyPass = new Intent(this, AppKeyPassActivity.class);
		startActivityForResult(keyPass, 0);
	}
	/**
	 * requestCode 0 is the one gotoKeyPass uses. Any other outcome, including a key-pass screen
	 * closed without KEY_SMAE, stores false.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==0&&resultCode==AppKeyPassActivity.KEY_SMAE) {
			//密码验证通过
			toastTipMsg(R.string.fingerprint_recognition_start);
			resetOpenFinger(true);
		}else {
			//密码验证未通过
			resetOpenFinger(false);
		}
	}
}
