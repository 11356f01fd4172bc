/*
 * Lists the faces of one doorbell group. The faces stored in FaceManager are shown first, then
 * refresh() asks RemoteDeviceControlService for the group's users. A successful reply is parsed on
 * the callback thread, each face is stored as it is read, and the whole list replaces the
 * adapter's rows on the UI thread. A failure only hides the loading view, so the rows shown before
 * stay in place. The adapter can call loading() and refresh() through RefreshListener.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.FaceManager;
import com.evsabex.ismartandroid2.model.FaceModel;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * All visitors (registered faces) of the mini doorbell in extra "mac": the stored faces of its
 * group are shown at once, then the list the server holds replaces them and is stored. Rows can
 * be renamed and deleted.
 */
public class DoorBellVisitorInfoActivity extends BaseActivity implements DoorBellFaceAdapter.RefreshListener {
	private static final String TAG = "DoorBellVisitorInfoActivity";
	private String mac;
	private DoorBellFaceAdapter adapter;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doorbell_visitor_info);
		// Requires the extras bundle with "mac"; every lookup and request here uses this value.
		mac = getIntent().getExtras().getString("mac");
		((TextView) findViewById(R.id.title)).setText(R.string.doorbell_visitor_title);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadingView = findViewById(R.id.loading);
		// The screen width is passed on so the adapter can size its rows.
		adapter = new DoorBellFaceAdapter(this, FaceManager.getInstance().getAllFace(mac),
				getResources().getDisplayMetrics().widthPixels, mac);
		adapter.setRefreshListener(this);
		((ListView) findViewById(R.id.visitor_list)).setAdapter(adapter);
		refresh();
	}

	@Override
	public void loading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void refresh() {
		loading();
		RemoteDeviceControlService.getinstance().getGroupUsers(mac, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// If the reply has no "faces" array, faces stays empty and still replaces the
				// shown rows.
				JSONArray jsonArray = JSON.parseObject(content).getJSONArray("faces");
				final List<FaceModel> faces = new ArrayList<FaceModel>();
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						FaceModel model = new FaceModel();
						model.setUid(object.getString("uid"));
						model.setUserInfo(object.getString("userInfo"));
						model.setImagePath(object.getString("imagePath"));
						model.setGroupId(object.getString("groupId"));
						faces.add(model);
						// Each face is stored as soon as it is parsed, before the list is shown.
						FaceManager.getInstance().addFace(model);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingView.setVisibility(View.GONE);
						adapter.setData(faces);
					}
				});
			}

			@Override
			public void onFailure(Throwable error, String content) {
				GLog.i(TAG, "getGroupUsers failed:" + content);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure the rows are left as they were.
						loadingView.setVisibility(View.GONE);
					}
				});
			}
		});
	}
}
