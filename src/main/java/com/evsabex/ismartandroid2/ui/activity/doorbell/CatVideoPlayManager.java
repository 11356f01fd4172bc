package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.rallaria.util.StreamView;

/**
 * Live view of the cat-eye doorbell of the current DoorBellCatManager session: one StreamView,
 * moved into whichever screen shows the doorbell, shown or hidden as that screen asks, plus the
 * talk-back state. The EasyCam SDK calls in the tree give no live stream or talk-back channel,
 * so the view stays empty and a snapshot finds no frame.
 */
public class CatVideoPlayManager {
	private static final String TAG = "CatVideoPlayManager";
	/**
	 * One instance for the whole process, kept across screens.
	 */
	private static CatVideoPlayManager mInstance;

	private Context mContext;
	private StreamView mStreamView;
	private boolean mNeedShow = true;
	private boolean mTalking;

	private CatVideoPlayManager(Context ctx) {
		// Keeps the application context so the singleton holds no Activity.
		mContext = ctx.getApplicationContext();
	}

	public static synchronized CatVideoPlayManager getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new CatVideoPlayManager(ctx);
		}
		return mInstance;
	}

	/**
	 * The view is created once and then moved. A View can have only one parent, so it is detached
	 * from the last screen before it is added here. The last setNeedShow choice is applied again.
	 */
	public void initView(FrameLayout container, ViewGroup.LayoutParams lp) {
		if (mStreamView == null) {
			mStreamView = new StreamView(mContext, Bitmap.Config.RGB_565);
		}
		if (mStreamView.getParent() != null) {
			((ViewGroup) mStreamView.getParent()).removeView(mStreamView);
		}
		container.addView(mStreamView, lp);
		mStreamView.setVisibility(mNeedShow ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Remembered so that a later initView applies it to the moved view.
	 */
	public void setNeedShow(boolean show) {
		mNeedShow = show;
		if (mStreamView != null) {
			mStreamView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void StartAudioRecordThread() {
		GLog.i(TAG, "talk on, session " + DoorBellCatManager.getInstance().getSessionHandle());
		mTalking = true;
	}

	public void StopAudioThread() {
		mTalking = false;
	}

	public void doSnapshot(Activity a) {
		Toast.makeText(a, R.string.cat_snapshot_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Drops the view; the next initView creates a new one.
	 */
	public void Relase() {
		StopAudioThread();
		if (mStreamView != null && mStreamView.getParent() != null) {
			((ViewGroup) mStreamView.getParent()).removeView(mStreamView);
		}
		mStreamView = null;
	}
}
