/*
 * Wraps FingerprintManager, which it gets only on API 23 and up. startAuthenticate starts one
 * attempt with a new CancellationSignal and reports through the listener. A recognized finger
 * calls onAuthenticateSuccess, a rejected one onAuthenticateFailed(0), a help message
 * onAuthenticateFailed with its id, and an error onAuthenticateError. Success and error end the
 * attempt. cancelAuthenticate stops it, and onDestroy also drops the listener.
 */
package com.evsabex.ismartandroid2.ui.activity.finger.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Runs fingerprint authentication through the system FingerprintManager (API 23+) and reports
 * the outcome to a listener. Where there is no fingerprint hardware, isSupport() is false.
 */
public class FingerprintCore {

	public interface IFingerprintResultListener {
		void onAuthenticateSuccess();

		void onAuthenticateFailed(int helpId);

		void onAuthenticateError(int errMsgId);

		void onStartAuthenticateResult(boolean isSuccess);
	}

	private FingerprintManager mFingerprintManager;
	private IFingerprintResultListener mListener;
	private CancellationSignal mCancellationSignal;
	private boolean isAuthenticating;

	public FingerprintCore(Context ctx) {
		// Below API 23 the manager stays null, so isSupport and isHasEnrolledFingerprints both
		// return false.
		if (Build.VERSION.SDK_INT >= 23) {
			mFingerprintManager = (FingerprintManager) ctx.getSystemService(Context.FINGERPRINT_SERVICE);
		}
	}

	/**
	 * Stores the listener for every result and start report; with null, results are not reported.
	 */
	public void setFingerprintManager(IFingerprintResultListener l) {
		mListener = l;
	}

	public boolean isSupport() {
		try {
			return mFingerprintManager != null && mFingerprintManager.isHardwareDetected();
		} catch (SecurityException e) {
			return false;
		}
	}

	public boolean isHasEnrolledFingerprints() {
		try {
			return mFingerprintManager != null && mFingerprintManager.hasEnrolledFingerprints();
		} catch (SecurityException e) {
			return false;
		}
	}

	public boolean isAuthenticating() {
		return isAuthenticating;
	}

	public void startAuthenticate() {
		// A new signal for each attempt, so cancelAuthenticate stops only the latest one.
		mCancellationSignal = new CancellationSignal();
		try {
			mFingerprintManager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
				@Override
				public void onAuthenticationError(int errMsgId, CharSequence errString) {
					isAuthenticating = false;
					if (mListener != null) {
						mListener.onAuthenticateError(errMsgId);
					}
				}

				@Override
				public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
					if (mListener != null) {
						mListener.onAuthenticateFailed(helpMsgId);
					}
				}

				@Override
				public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
					isAuthenticating = false;
					if (mListener != null) {
						mListener.onAuthenticateSuccess();
					}
				}

				@Override
				public void onAuthenticationFailed() {
					if (mListener != null) {
						mListener.onAuthenticateFailed(0);
					}
				}
			}, null);
			// Set only if authenticate returned without throwing.
			isAuthenticating = true;
		} catch (SecurityException e) {
			isAuthenticating = false;
		}
		if (mListener != null) {
			// Reports true if the attempt started and false on SecurityException.
			mListener.onStartAuthenticateResult(isAuthenticating);
		}
	}

	public void cancelAuthenticate() {
		if (mCancellationSignal != null) {
			mCancellationSignal.cancel();
			// Cleared so a second cancel does nothing.
			mCancellationSignal = null;
		}
		isAuthenticating = false;
	}

	public void onDestroy() {
		cancelAuthenticate();
		// The listener is dropped so that later callbacks reach no one.
		mListener = null;
	}
}
