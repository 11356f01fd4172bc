/*
 * Runs a stored scene when an NDEF tag is scanned. onCreate closes the screen when the device has
 * no NFC adapter or NFC is switched off. For an NDEF-discovered intent, onResume reads the tag's
 * payload as a UTF-8 scene name, looks up that scene, and hands its loaded actions to a
 * SceneRunner through an adapter over that list. The screen finishes after each read, whether or
 * not a scene matched.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.scene.ActionData;
import com.ixdelor.sdk.scene.SceneAdapter;
import com.ixdelor.sdk.scene.SceneRunner;
import com.evsabex.ismartandroid2.manager.SceneActionManager;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class NFCActivity extends Activity {
	
	NfcAdapter nfcAdapter;
	private NetworkServiceConnector mNetService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNetService = NetworkServiceConnector.getInstance();
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // A null default adapter means the hardware has no NFC; the user is told and the screen
        // closes.
        if (nfcAdapter == null) {
        	GLog.d("xgw", "设备不支持NFC！");
            Toast.makeText(this, "设备不支持NFC！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (!nfcAdapter.isEnabled()) {
        	GLog.d("xgw", "请在系统设置中先启用NFC功能！");
            Toast.makeText(this, "请在系统设置中先启用NFC功能！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only intents with the NDEF-discovered action are read; other launches skip reading.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
			readTag(getIntent());
		}
	}
	
	
	public void readTag(Intent intent) {
		Parcelable[] rawMsgs = intent
                .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // Only the first record of the first NDEF message is used, and any further records on the
        // tag are ignored.
        NdefMessage msg = (NdefMessage) rawMsgs[0];
        NdefRecord record = msg.getRecords()[0];
        if (record != null) {
        		try {
					// The tag payload is the name of the scene to run
					String sceneName = new String(record.getPayload(),"UTF-8");
					GLog.d("xgw", sceneName);
					Scene scene = SceneManager.getInstance(this).getSceneByName(sceneName);
					if(scene!=null){
						// The list is final so the anonymous adapter can read it; the adapter's
						// count and indexed action data both come from this list.
						final List<PerformSceneActivity.ActionView> mActionList = SceneActionManager.getInstance(this).loadActions(scene);
						GLog.d("xgw", "场景动作个数："+mActionList.size());
						SceneRunner sceneRunner = new SceneRunner();
						sceneRunner.setAdapter(new SceneAdapter() {

							@Override
							public ActionData getActionData(int index) {
								return mActionList.get(index).status;
							}

							@Override
							public int getActionCount() {
								return mActionList.size();
							}
						});
						sceneRunner.execute(false);
						
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
        	
        }
        finish();
	}

}
