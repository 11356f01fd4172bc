/*
 * Keeps the robot ids for one doorbell in mRoboots, the list the adapter shows. onCreate loads it
 * from CONFIG, and every add or delete rewrites the whole stored array through save(). Search
 * replies come from RobotlanguangProtocal on its own thread. They are parsed there and only the
 * list change is posted to the UI thread. The protocol is created on the first search and
 * destroyed in onDestroy.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.RobootConfigModel;
import com.evsabex.ismartandroid2.robot.doorbell.RobotlanguangProtocal;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Robot ids linked to the doorbell in extra MAC: the list is kept per doorbell in CONFIG
 * ("<mac>_roboot", a JSON array); the search button finds robots on the LAN and adds their ids,
 * a row's delete removes one.
 */
public class DoorBellRobootIDActivity extends BaseActivity implements View.OnClickListener,
		DoorBellRobootAdapter.DoorBellRobootListener, RobotlanguangProtocal.RobotUdpResultListener {
	private static final String TAG = "DoorBellRobootIDActivity";
	private static final String CODE = "code";

	private String mMac;
	private List<RobootConfigModel> mRoboots = new ArrayList<RobootConfigModel>();
	private DoorBellRobootAdapter mAdapter;
	private RobotlanguangProtocal mProtocal;
	private SharedPreferences sp;

	/**
	 * The MAC goes under DoorBellConfigRobootActivity's key, which onCreate reads back.
	 */
	public static void actionStart(Context ctx, String mac, int code) {
		Intent intent = new Intent(ctx, DoorBellRobootIDActivity.class);
		intent.putExtra(DoorBellConfigRobootActivity.MAC, mac);
		intent.putExtra(CODE, code);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doorbell_roboot_id);
		mMac = getIntent().getStringExtra(DoorBellConfigRobootActivity.MAC);
		((TextView) findViewById(R.id.title)).setText(R.string.config_doorbell_robotID);
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.editBtn).setOnClickListener(this);
		sp = getSharedPreferences("CONFIG", MODE_PRIVATE);
		// A missing key reads as "[]", which gives an empty list; each element becomes a cid
		// through toString.
		for (Object cid : JSON.parseArray(sp.getString(mMac + "_roboot", "[]"))) {
			RobootConfigModel model = new RobootConfigModel();
			model.setCid(cid.toString());
			mRoboots.add(model);
		}
		mAdapter = new DoorBellRobootAdapter(this, mRoboots);
		mAdapter.setRobootListener(this);
		((ListView) findViewById(R.id.lv_content)).setAdapter(mAdapter);
	}

	private void save() {
		List<String> cids = new ArrayList<String>();
		for (RobootConfigModel model : mRoboots) {
			cids.add(model.getCid());
		}
		// The whole list is written again each time; commit writes synchronously.
		sp.edit().putString(mMac + "_roboot", JSON.toJSONString(cids)).commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		} else if (v.getId() == R.id.editBtn) {
			// Created once and reused, so later searches share one listener.
			if (mProtocal == null) {
				mProtocal = new RobotlanguangProtocal();
				mProtocal.setRobotUdpResultListener(this);
			}
			mProtocal.searchRoboot();
		}
	}

	@Override
	public void onDeleteRobootID(int position) {
		mAdapter.remove(position);
		// Saved at once so the stored array matches the list after each delete.
		save();
	}

	@Override
	public void robotUdpResult(String result) {
		GLog.i(TAG, "robot:" + result);
		final String cid;
		try {
			// A reply that is not JSON, or that has no "cid", is dropped.
			JSONObject obj = JSON.parseObject(result);
			cid = obj.getString("cid");
		} catch (Exception e) {
			return;
		}
		if (cid == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An id that is already listed is skipped, so repeated searches add each robot
				// only once.
				for (RobootConfigModel model : mRoboots) {
					if (cid.equals(model.getCid())) {
						return;
					}
				}
				RobootConfigModel model = new RobootConfigModel();
				model.setCid(cid);
				mRoboots.add(model);
				mAdapter.notifyDataSetChanged();
				save();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The protocol exists only if a search was started.
		if (mProtocal != null) {
			mProtocal.destory();
		}
	}
}
