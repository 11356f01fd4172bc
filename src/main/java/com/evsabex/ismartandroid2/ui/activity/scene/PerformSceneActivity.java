package com.evsabex.ismartandroid2.ui.activity.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.scene.ActionData;
import com.ixdelor.sdk.scene.ActionListener;
import com.ixdelor.sdk.scene.SceneAdapter;
import com.ixdelor.sdk.scene.SceneRunner;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.SceneActionManager;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scene detail: lists the actions of the scene in extra "scene" with the state of each. Opened
 * with the states of a run already made (extra "devicesData", action id to state) it shows them;
 * otherwise it runs the scene at once. The run button runs it again.
 */
public class PerformSceneActivity extends BaseActivity implements View.OnClickListener, ActionListener, SceneAdapter {
	private static final String TAG = "PerformSceneActivity";

	/**
	 * One action of the scene: the stored action, the device it drives, the data the runner
	 * sends and reports on, and why it cannot run (key not learned, no IR box in the room).
	 */
	public static class ActionView {
		public SceneAction action;
		public Device deviceInfo;
		public ActionData status;
		public String cmdData;
		public boolean notStudy;
		public boolean noIRBox;
	}

	private Scene mScene;
	private List<ActionView> mActions = new ArrayList<ActionView>();
	private ArrayAdapter<ActionView> mAdapter;
	private SceneRunner mSceneRunner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perform_scene);
		mScene = (Scene) getIntent().getSerializableExtra("scene");
		// A null "devicesData" means the scene is run on arrival. A map, even an empty one, means
		// saved states are shown and nothing runs.
		final Map<Integer, Integer> devicesData = (Map<Integer, Integer>) getIntent().getSerializableExtra("devicesData");
		// A name starting with "ixdelor_" is looked up by name through SystemUtil. Any other name
		// is shown as stored.
		String name = mScene.getName();
		((TextView) findViewById(R.id.title)).setText(name.startsWith("ixdelor_") ? SystemUtil.getStringByName(this, name) : name);
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.editBtn).setOnClickListener(this);
		findViewById(R.id.addActionBtn).setOnClickListener(this);
		// super.getView fills text1 with the item's toString, which is then overwritten with the
		// device name. An action without a device shows an empty first line.
		mAdapter = new ArrayAdapter<ActionView>(this, android.R.layout.simple_list_item_2, android.R.id.text1, mActions) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				ActionView av = getItem(position);
				((TextView) v.findViewById(android.R.id.text1)).setText(av.deviceInfo == null ? "" : av.deviceInfo.getName());
				((TextView) v.findViewById(android.R.id.text2)).setText(stateText(av));
				return v;
			}
		};
		((ListView) findViewById(R.id.action_list)).setAdapter(mAdapter);
		// The runner reads actions through this activity as SceneAdapter and reports state changes
		// to it as ActionListener.
		mSceneRunner = new SceneRunner();
		mSceneRunner.setAdapter(this);
		mSceneRunner.setListener(this);
		load(devicesData);
	}

	/** Loading waits for lock credentials from the database, so it runs off the main thread. */
	private void load(final Map<Integer, Integer> devicesData) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<ActionView> actions = SceneActionManager.getInstance(getApplicationContext()).loadActions(mScene);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The adapter wraps mActions itself, so the list is refilled in place on
						// the main thread rather than replaced.
						mActions.clear();
						mActions.addAll(actions);
						if (devicesData != null) {
							for (ActionView av : mActions) {
								// Every loaded action must carry a non-null status. Actions
								// missing from the map keep their loaded state.
								Integer state = devicesData.get(av.status.getActionId());
								if (state != null) {
									av.status.setSendState(state);
								}
							}
							mAdapter.notifyDataSetChanged();
						} else {
							// perform() refreshes the list itself, so no notify is needed on this
							// branch.
							perform();
						}
					}
				});
			}
		}).start();
	}

	private String stateText(ActionView av) {
		// No IR box is checked before an unlearned key, so an action with both problems shows only
		// the IR box message.
		if (av.noIRBox) {
			return getString(R.string.perform_scene_no_irbox);
		}
		if (av.notStudy) {
			return getString(R.string.perform_scene_not_study);
		}
		switch (av.status.getSendState()) {
			case ActionData.STATUS_SENDING:
				return getString(R.string.perform_scene_sending);
			case ActionData.STATUS_SUCCESS:
				return getString(R.string.perform_scene_success);
			case ActionData.STATUS_FAILED:
			// A stopped action is shown as failed. STATUS_INIT and any unknown state show a blank
			// line.
			case ActionData.STATUS_STOP:
				return getString(R.string.perform_scene_failed);
			case ActionData.STATUS_NO_KEY:
				return getString(R.string.perform_scene_not_study);
			case ActionData.STATUS_NO_IRBOX:
				return getString(R.string.perform_scene_no_irbox);
			default:
				return "";
		}
	}

	private void perform() {
		// Taps during a run are ignored, so two runs never overlap. An empty scene does nothing.
		if (mSceneRunner.isRunning() || mActions.isEmpty()) {
			return;
		}
		for (ActionView av : mActions) {
			// States from an earlier run or from "devicesData" are cleared before the new run
			// starts.
			av.status.setSendState(ActionData.STATUS_INIT);
		}
		mAdapter.notifyDataSetChanged();
		mSceneRunner.execute(false);
	}

	@Override
	public void onActionStateChange(ActionData actiondata) {
		GLog.i(TAG, "action " + actiondata.getActionId() + " state " + actiondata.getSendState());
		// The list is only redrawn on the main thread, whichever thread reports the change.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public ActionData getActionData(int index) {
		// index runs from 0 to getActionCount() - 1 over the list as it stands now.
		return mActions.get(index).status;
	}

	@Override
	public int getActionCount() {
		return mActions.size();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		} else if (v.getId() == R.id.editBtn) {
			// This button runs the scene again, subject to the checks in perform().
			perform();
		} else if (v.getId() == R.id.addActionBtn) {
			// AddActionActivity reads the scene from "sceneInfo" and its title from "title".
			Intent intent = new Intent(this, AddActionActivity.class);
			intent.putExtra("title", mScene.getName());
			intent.putExtra("sceneInfo", mScene);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The actions added there are shown with their saved states, not run.
		if (requestCode == 1) {
			// The list reloads whatever the result code, so a cancelled add also refreshes it.
			load(new HashMap<Integer, Integer>());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A run still in progress is stopped when the screen is destroyed.
		mSceneRunner.stop();
	}
}
