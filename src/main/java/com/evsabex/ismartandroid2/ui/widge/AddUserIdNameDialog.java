/*
 * Dialog that takes a lock user id and a name and stores the pair for the lock given through
 * setData, which must be called before OK. On OK, DeviceManager looks up any existing entry for
 * that lock and id, a new one is made when none is found, and the entry is saved with the name.
 * The dialog closes only when the save callback runs.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;

/**
 * Names a user id of a lock: OK stores the name for that id (updating the row the lock already
 * has for it) and closes once it is stored; Cancel closes.
 */
public class AddUserIdNameDialog extends TextDialog {

	private String mLockMac;
	private TextView mUserId;
	private TextView mUserName;

	public AddUserIdNameDialog(Context context) {
		super(context, R.style.dialog);
		setText(R.id.widgets_dialog_message, context.getString(R.string.lock_config_user_id));
		mUserId = setText(R.id.widgets_dialog_input, "");
		mUserId.setHint(R.string.widgets_user_id_hint);
		mUserName = setText(R.id.widgets_dialog_input2, "");
		mUserName.setHint(R.string.widgets_user_name_hint);
	}

	/** The lock the names belong to. */
	public void setData(String lockMac) {
		mLockMac = lockMac;
	}

	@Override
	void onButton(int id) {
		// Any button other than OK closes the dialog without saving.
		if (id != R.id.widgets_dialog_ok) {
			dismiss();
			return;
		}
		final String userId = mUserId.getText().toString().trim();
		final String userName = mUserName.getText().toString().trim();
		// If either field is blank after trimming, OK does nothing and the dialog stays open.
		if (userId.isEmpty() || userName.isEmpty()) {
			return;
		}
		final DataModifyHandler<UserIdNameModel> stored = new DataModifyHandler<UserIdNameModel>() {
			@Override
			public void onResult(UserIdNameModel result, Exception e) {
				// Closes when the save reports back, whether or not e is set.
				dismiss();
			}
		};
		DeviceManager.getInstance().getSmartLockUserIDByUserId(mLockMac, userId, new DataModifyHandler<UserIdNameModel>() {
			@Override
			public void onResult(UserIdNameModel result, Exception e) {
				// With no stored entry, a new model gets the lock address and id, so the save adds
				// a row instead of updating one.
				if (result == null) {
					result = new UserIdNameModel();
					result.setDeviceAddr(mLockMac);
					result.setLockUserId(userId);
				}
				result.setUserName(userName);
				DeviceManager.getInstance().addOrUpdateSmartLockUserIdName(result, stored);
			}
		});
	}
}
