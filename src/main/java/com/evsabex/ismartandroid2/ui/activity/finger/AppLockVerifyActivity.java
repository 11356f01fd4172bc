/*
 * Guards entry with a fingerprint check, with the stored "login_name" shown on screen. One second
 * after creation it shows the popup and starts authentication. On success it shows a toast, waits
 * another second, sets result code 300 and finishes. Closing the popup in any way cancels a
 * running scan through its dismiss listener, and tapping the tip image retries. Back never
 * finishes the screen: a quick second press moves the whole task to the background.
 */
package com.evsabex.ismartandroid2.ui.activity.finger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.finger.core.FingerprintCore;

public class AppLockVerifyActivity extends Activity implements View.OnClickListener {
	private final static String TAG = AppLockVerifyActivity.class.getSimpleName();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private TextView mTvFingerTip;
	private ImageView mImageFingerTip;
	private TextView mTvUser;
	private SharedPreferences mSp;
	private Toast mToast;
	private PopupWindow mPopWindow;
	private ImageView mImagFinger;
	private View rootview;

	/**
	 * Posted so that consecutive toastTipMsg calls collapse into one show of the latest text.
	 */
	private Runnable mShowToastRunnable = new Runnable() {
		@Override
		public void run() {
			mToast.show();
		}
	};
	private FingerprintCore mFingerprintCore;
	/**
	 * A failed match only shows a toast and keeps the popup open. An error shows the guide tip and
	 * dismisses the popup, and that dismissal cancels authentication.
	 */
	private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {
		@Override
		public void onAuthenticateSuccess() {
			GLog.i("stefan:success");
			// 识别成功
			toastTipMsg(R.string.fingerprint_recognition_success);
			// The one-second delay leaves the success toast visible before the screen closes. If
			// the activity is destroyed first, onDestroy removes this runnable.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mTvFingerTip.setText(R.string.fingerprint_recognition_success);
					mPopWindow.dismiss();
					Intent intent = new Intent();
					// setResult(300) carries no data Intent.
					setResult(300);
					finish();
				}
			}, 1000);
		}

		@Override
		public void onStartAuthenticateResult(boolean isSuccess) {

		}

		@Override
		public void onAuthenticateFailed(int helpId) {
			// 未识别出指纹
			GLog.i("stefan:onAuthenticateFailed");
			toastTipMsg(R.string.fingerprint_recognition_failed);
		}

		@Override
		public void onAuthenticateError(int errMsgId) {
			// 识别出错，关闭指纹弹窗
			GLog.i("stefan:onAuthenticateError");
			resetGuideViewState();
			mPopWindow.dismiss();
		}

	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		GLog.i(TAG, "onCreate");
		setContentView(R.layout.activity_app_lock_verify);
		initView();
		initFingerprintCore();
		
	}

	private void initView() {
		mSp = getSharedPreferences("CONFIG", MODE_PRIVATE);
		mTvFingerTip = (TextView) findViewById(R.id.tv_finger_tip);
		mTvUser = (TextView) findViewById(R.id.tv_username);
		// Shows an empty string when no login name has been stored.
		String username = mSp.getString("login_name", "");
		mTvUser.setText(username);
		mImageFingerTip = (ImageView) findViewById(R.id.finger_home_tip);
		initFingerPop();
		mImageFingerTip.setOnClickListener(this);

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

	@Override
	protected void onResume() {
		super.onResume();
		GLog.i(TAG, "onResume");
	}

	/**
	 * Recognition starts one second after setup. If the activity is destroyed before then,
	 * onDestroy removes the runnable and no scan starts.
	 */
	private void initFingerprintCore() {
		mFingerprintCore = new FingerprintCore(this);
		mFingerprintCore.setFingerprintManager(mResultListener);
		// 延时一秒后指纹开始识别
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startFingerprintRecognition();
			}
		}, 1000);
	}

	private void initFingerPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_finger, null);
		// 创建一个PopupWindow
		mPopWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(view);
		mImagFinger = (ImageView) view.findViewById(R.id.image_finger);

		// The window's decor view is attached to the window. It is used only as the anchor view
		// for showAtLocation.
		rootview = getWindow().getDecorView();
		mPopWindow.setAnimationStyle(R.style.scaleStyle);
		mPopWindow.setOutsideTouchable(true);
		// The popup is focusable and outside touches are enabled, so touching outside it dismisses
		// it and stops the scan here.
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				cancelFingerprintRecognition();
			}
		});
	}

	private void resetGuideViewState() {
		toastTipMsg(R.string.fingerprint_recognition_guide_tip);

	}

	/**
	 * One Toast is reused, and its duration is fixed by whichever overload creates it first. Each
	 * call cancels the current toast and any pending show before posting a new one.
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

	/**
	 * Unlike AppLockActivity, an unsupported device gets only a toast, with no password fallback.
	 * With no enrolled fingerprints, the settings page opens and the popup is not shown.
	 */
	private void startFingerprintRecognition() {
		if (mFingerprintCore.isSupport()) {
			if (!mFingerprintCore.isHasEnrolledFingerprints()) {
				// 没有录入指纹，打开系统设置界面
				toastTipMsg(R.string.fingerprint_recognition_not_enrolled);
				SystemUtil.openFingerPrintSettingPage(this);
				return;
			}
			// If the popup is already showing, showFingerPop dismisses it instead of showing it
			// again, and the dismiss listener cancels the scan.
			showFingerPop();
			if (!mFingerprintCore.isAuthenticating()) {
				mFingerprintCore.startAuthenticate();
			}
		} else {
			toastTipMsg(R.string.fingerprint_recognition_not_support);
		}

	}

	@Override
	protected void onDestroy() {
		// The core is released after super.onDestroy. The delayed start, success and toast
		// runnables are removed first, so none of them runs afterwards.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		GLog.i(TAG, "onDestroy");
		if (mFingerprintCore != null) {
			mFingerprintCore.onDestroy();
			mFingerprintCore = null;
		}
		mResultListener = null;
		mShowToastRunnable = null;
		mToast = null;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.finger_home_tip) {
			startFingerprintRecognition();
		}

	}

	private long firstime = 0;

	/**
	 * Example: a press at t=10000 ms with firstime 0 gives 10000 > 2000, so the exit tip shows and
	 * firstime becomes 10000. A press at 11500 ms gives 1500, which is not over 2000, so the task
	 * moves to the background. Back is consumed either way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstime > 2000) {
				Toast.makeText(AppLockVerifyActivity.this,
						getResources().getString(R.string.exit_tip), Toast.LENGTH_SHORT)
						.show();
				firstime = secondTime;// 更新firstTime
				return true;
			} else { // 两次按键不超过2秒时，将应用移到后台
			moveTaskToBack(true);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancels only when the core reports a scan in progress, so dismissing an idle popup does
	 * nothing more.
	 */
	private void cancelFingerprintRecognition() {
		
		if (mFingerprintCore.isAuthenticating()) {
			mFingerprintCore.cancelAuthenticate();
		}
	}
}
