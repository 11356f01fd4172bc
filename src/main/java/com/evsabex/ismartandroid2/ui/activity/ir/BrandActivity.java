/*
 * Lets the user pick an IR remote brand and model for a device, test each model's codes on the
 * room's first IR box, and download a chosen model's full key set into local storage. onCreate
 * starts checkNeedUpdate, whose response, success or failure, leads to downloadBrandRun. That
 * runnable reads cached brands and posts LOAD_BRAND_SUCCESS or LOAD_BRAND_FAILED to MyHandler,
 * which loads models from cache or falls back to the server the same way. Worker threads and the
 * UI thread share codeList, currentBrandName and the sendFlag/sendListFlag stop flags. A download
 * runs only after the DelDialog confirmation comes back through onActivityResult.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.IRemoteBase;
import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.model.IRLib;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IRemoteModelAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.IRCodeCacheManager;
import com.evsabex.ismartandroid2.model.IRCodesBrandCacheModel;
import com.evsabex.ismartandroid2.model.IRCodesCacheModel;
import com.evsabex.ismartandroid2.remoteControlService.AsyncHttpResponseHandlerDiff;
import com.evsabex.ismartandroid2.remoteControlService.RemoteAsyhandlerCallBackIRmoteBrand;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Values of Message.what posted to mHandle; MyHandler's switch picks the UI step for each.
	 */
	private static final int LOAD_BRAND_FAILED = 0; // 加载品牌列表失败
	private static final int LOAD_BRAND_SUCCESS = 1; // 加载品牌列表成功
	private static final int LOAD_MODEL_FAILED = 2; // 加载型号列表失败
	private static final int LOAD_MODEL_SUCCESS = 3; // 加载型号列表成功
	private static final int DOWNLOAD_MODEL_FAILED = 4;
	private static final int DOWNLOAD_MODEL_SUCCESS = 5;

	private static final int LOAD_SHOW_CHANGE_UI = 6;
	private static final int LOAD_INVISIABLE_CHANGE_UI = 7;
	private static final int FINISH_TEST_SEND_IRCODE = 8;
	private static final int SEND_MESSAGE_TOAST_TIMES = 9;
	private static final int SEND_NEXT_TESTING_CODE = 10;
	private static final int DISMISS_TIP = 11;

	/**
	 * Row adapter over codeList; the activity is its click listener for each row's download and
	 * test buttons.
	 */
	private IRemoteModelAdapter brAdapter; // 型号列表适配器
	private IRemoteBase irDevices;

	private EditText searchEditText;
	private Button selfSendingButton;
	private ProgressBar brandBar, modelBar;
	private TextView brandText, modelText;
	private LinearLayout contentLayout;
	private ListView brandListView;
	private ListView listView;
	/**
	 * Brand adapter built over searchResultBrandList, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	private IRemoteBrand brandAdapter;
	/**
	 * Never reassigned, because brAdapter holds this exact list; loads and resets change it in
	 * place with clear and addAll. downloadModelRun fills it on the pool thread, and the test
	 * threads read it.
	 */
	private List<IRCodesCacheModel> codeList = new ArrayList<IRCodesCacheModel>();
	/**
	 * Brand whose models are shown; used as the cache lookup key and compared with each model
	 * response so replies for an earlier brand are dropped.
	 */
	private String currentBrandName = "??";
	/**
	 * Row last tapped for a single test; sendTestCMD reads its code data.
	 */
	private int currentClickPosition = 0;
	/**
	 * Row whose download button was tapped, set before the confirm dialog and read again when the
	 * download result arrives.
	 */
	private int currentDownloadPosition = 0;
	/**
	 * Row marked by a single test; sendTestCMD uses it only as the bounds check, while the code
	 * comes from currentClickPosition. Both are set from the same tag.
	 */
	private int currentTestingPosition = 0;
	/**
	 * Row where the list test resumes; kept after a stop, reset to 0 when a new brand is chosen.
	 */
	private int testingPosition = 0;

	/**
	 * Stop flags polled by the test threads before each send; clearing one ends that loop after
	 * its current send and one-second sleep.
	 */
	private boolean sendFlag = false;
	private boolean sendListFlag = false;

	/**
	 * Device remote type, with TVBOX mapped to STB in onCreate.
	 */
	private String irType;
	/**
	 * Type of the first IR box, with IRMOTE_PLUG mapped to IRMOTE_V2 in onCreate.
	 */
	private String irmoteBoxType;
	private List<Device> mIRBoxList;
	private Device deviceModel;
	private SharedPreferences spf;
	/**
	 * Set in creatDevice; chooses the Hxw server calls, the Hxw save path, and sending raw code
	 * data instead of encoded data.
	 */
	private boolean isHxwIRemoteBox = false;

	private iSmartApplication isapp;
	private static final String TAG = "BrandActivity";
	private String local;
	/**
	 * Single worker thread, so model cache loads and model cache saves run one at a time in submit
	 * order.
	 */
	private ExecutorService threadPool;

	/**
	 * Replaced by both the cache load and the server parse; searchResultBrandList is the filtered
	 * copy the brand list shows.
	 */
	private List<IRCodesBrandCacheModel> brandList; // 品牌列表
	private List<IRCodesBrandCacheModel> searchResultBrandList; // 搜索结果品牌列表
	private LinearLayout textViewTips;

	/**
	 * Filters the brand list as the search text changes and strips a typed newline.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Before any brands load, typing leaves the shown list unchanged.
			if (null == brandList || brandList.size() <= 0)
				return;

			searchResultBrandList.clear();
			if (null == s || "".equals(s))
				return;

			// Plain case-sensitive substring match: "Son" matches "Sony", "son" does not.
			for (IRCodesBrandCacheModel model : brandList) { // 获取匹配列表
				if (model.getDisplayName().contains(s)) {
					searchResultBrandList.add(model);
					GLog.v(TAG, "添加一个品牌:" + model.getDisplayName());
				}
			}

			// 重置品牌列表
			brandAdapter.setSelectedPosition(-1);
			brandAdapter.notifyDataSetChanged();

			// 清空型号列表
			codeList.clear();
			brAdapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// nothing to do
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: "Sony\n" has length 5 and its last char is a newline, so the keyboard is
			// hidden and the text becomes "Sony". That replace fires this watcher again, and the
			// filter reruns on the trimmed text.
			int position = s.length();
			if (position > 0 && s.subSequence(position - 1, position).toString().equals("\n")) { // 判断编辑框输入值是否带换行
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					// 表示当前输入法已经打开
					imm.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), 0);
				}
				s.replace(position - 1, position, ""); // 去除换行符
			}
		}
	};

	/**
	 * Started on a new Thread, never on threadPool; loads brands cached for this device type,
	 * country and box type.
	 */
	Runnable downloadBrandRun = new Runnable() {

		@Override
		public void run() {
			brandList = IRCodeCacheManager.getInstance().getAllBrandByDevicesType(irType, local, irmoteBoxType);
			// The shown list is changed on the UI thread, ahead of the message below.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					searchResultBrandList.clear(); // 清空列表
					searchResultBrandList.addAll(brandList); // 复制所有品牌列表
				}
			});
			// With cached brands the first one becomes current, matching the brand adapter's
			// initial highlight at position 0; with none, MyHandler asks the server.
			if (null != brandList && brandList.size() > 0) {
				currentBrandName = brandList.get(0).getDisplayName();
				Log.v(TAG, "数据库中有品牌数据,currentBrandName:" + currentBrandName);
				mHandle.sendEmptyMessage(LOAD_BRAND_SUCCESS);
			} else {
				Log.v(TAG, "数据库中无品牌数据,申请网络请求数据");
				mHandle.sendEmptyMessage(LOAD_BRAND_FAILED);
			}
		}
	};

	/**
	 * Runs on threadPool. It appends rather than replaces, so codeList must be empty first; it
	 * starts empty, and BtnOnClick clears it. A cache miss posts LOAD_MODEL_FAILED, which asks the
	 * server.
	 */
	Runnable downloadModelRun = new Runnable() {

		@Override
		public void run() {
			List<IRCodesCacheModel> tmp = IRCodeCacheManager.getInstance().getCodeByBrandAndType(currentBrandName, irType, irmoteBoxType);
			if (null != tmp && tmp.size() > 0) { // 数据库中有数据
				codeList.addAll(tmp);
				Log.v(TAG, "数据库中有遥控器数据,");
				mHandle.sendEmptyMessage(LOAD_MODEL_SUCCESS);
			} else {
				Log.v(TAG, "数据库中无遥控器数据,");
				mHandle.sendEmptyMessage(LOAD_MODEL_FAILED);
			}
		}
	};

	/**
	 * Runs on its own thread after explainBrandData builds brandList from the server reply.
	 */
	Runnable saveBrandDataToCache = new Runnable() {

		@Override
		public void run() {
			IRCodeCacheManager.getInstance().addBrand(brandList);
		}
	};

	/**
	 * Callback for model list requests; loadModelNameData passes the requested brand name through
	 * AsyncHttpResponseHandlerDiff, and it arrives here as modelId.
	 */
	private RemoteAsyhandlerCallBackIRmoteBrand handler = new RemoteAsyhandlerCallBackIRmoteBrand() {

		@Override
		public void onSuccess(String modelId, int code, String content) {
			explainModeData(content, modelId);
		}

		@Override
		public void onFailure(String modelId, Throwable error, String content) {
			GLog.e("BrandActivity.GetRemoteBoxOnlineStatus", "loadBrandModelNameData");
			// A failure for a brand the user has already left must not overwrite the current
			// brand's list view.
			if (!modelId.equals(currentBrandName)) {
				GLog.v(TAG, "下载失败，所下载下来的红外码与当前显示的品牌不一致，不显示");
				return;
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// loading remote control model failed
					modelBar.setVisibility(View.INVISIBLE);
					modelText.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					modelText.setText(R.string.load_fail);
				}
			});
		}
	};
	/**
	 * Writes the whole codeList to the cache; submitted to threadPool after explainModeData
	 * appends the server rows.
	 */
	Runnable saveDataToCache = new Runnable() {

		@Override
		public void run() {
			IRCodeCacheManager.getInstance().addCode(codeList);
		}
	};

	/**
	 * Binds the views and listeners; it must run after setContentView and before the adapters are
	 * attached in onCreate.
	 */
	private void initView() {
		searchEditText = (EditText) findViewById(R.id.search_edittext);
		selfSendingButton = (Button) findViewById(R.id.sending_all);
		selfSendingButton.setOnClickListener(this);

		brandBar = (ProgressBar) findViewById(R.id.brandBar);
		modelBar = (ProgressBar) findViewById(R.id.modelBar);
		brandText = (TextView) findViewById(R.id.brandText);
		modelText = (TextView) findViewById(R.id.modelText);
		contentLayout = (LinearLayout) findViewById(R.id.linear);
		brandListView = (ListView) findViewById(R.id.brandListView);
		listView = (ListView) findViewById(R.id.listview);
		textViewTips = (LinearLayout) findViewById(R.id.brand_tips);
		textViewTips.setOnClickListener(this);

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tips panel slides in from its own height above its place, and slides back up
				// the same distance when hidden.
				if (textViewTips.getVisibility() != View.VISIBLE) {
					setViewAnimation(-textViewTips.getHeight(), 0, textViewTips, View.VISIBLE);
				} else {
					setViewAnimation(0, -textViewTips.getHeight(), textViewTips, View.GONE);
				}
			}
		});

		// 搜索框监测
		searchEditText.addTextChangedListener(watcher);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.brand_layout);

		searchResultBrandList = new ArrayList<IRCodesBrandCacheModel>();

		isapp = (iSmartApplication) getApplication();
		// Country code such as "CN"; it is part of the brand cache key, and it decides whether
		// brandCN or brandEN supplies a model's display name.
		local = getResources().getConfiguration().locale.getCountry();

		// 获取传递过来的device
		deviceModel = (Device) getIntent().getExtras().getSerializable("deviceinfo");

		mIRBoxList = isapp.getCurrentRoom().getDeviceByType(this, "IR_BOX");
		// Without an IR box nothing can be sent, so the activity closes; the return stops the
		// remaining setup.
		if (null == mIRBoxList || mIRBoxList.size() < 1) { // 无红外家居盒子，直接退出
			finish();
			return;
		}
		// Only the first IR box in the room is used, both for its type and later for its address
		// in creatDevice.
		irmoteBoxType = mIRBoxList.get(0).getRctype();
		// 红外家居插座按家居遥控器处理
		if ("IRMOTE_PLUG".equals(irmoteBoxType)) {
			irmoteBoxType = "IRMOTE_V2";
		}

		mHandle = new MyHandler();
		spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);

		threadPool = Executors.newSingleThreadExecutor(); // 创建单线程池

		initView();

		irType = deviceModel.getRctype();
		if ("TVBOX".equals(irType)) {
			// 机顶盒按STB处理
			irType = "STB";
		}
		brandAdapter = new IRemoteBrand(this, R.layout.zq_brand_item, searchResultBrandList);
		brandListView.setAdapter(brandAdapter);
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GLog.v(TAG, "POSTION:" + position);
				// Tapping the brand already selected does nothing, so its models are not reloaded.
				if (position != brandAdapter.getSelectedPosition()) {
					brandAdapter.setSelectedPosition(position);
					brandAdapter.notifyDataSetChanged();
					BtnOnClick(position);
				}
			}
		});

		brAdapter = new IRemoteModelAdapter(this, codeList, this);
		brAdapter.setBrandType(irType);
		Log.v(TAG, "brAdapter Count:" + brAdapter.getCount());
		listView.setAdapter(brAdapter);

		// Starts the load chain: cache version check, then brands, then models for the first
		// brand.
		checkNeedUpdate(irType);

		creatDevice();
	}

	@Override
	public void onPause() {
		super.onPause();
		sendFlag = false;
		sendListFlag = false;
		selfSendingButton.setText(R.string.self_send_control_cmd);
	}

	@Override
	protected void onResume() {
		// Each resume starts a thread that hides the tips panel three seconds later via
		// DISMISS_TIP.
		super.onResume();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					mHandle.sendEmptyMessage(DISMISS_TIP);
				} catch (Exception e) {

				}

			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DelDialog.RESULTCODE:
			if (resultCode == DelDialog.RESULTCODE) {
				GLog.e("tag", "download basedata=============>");
				// 下载红外码数据
				if (codeList.size() > currentDownloadPosition) {
					codeList.get(currentDownloadPosition).DownloadStatu = 1;
					brAdapter.notifyDataSetChanged();
					loadModelFullData("" + codeList.get(currentDownloadPosition).getModelID(), "" + codeList.get(currentDownloadPosition).getBrandId());
				}
			}
			break;

		default:
			break;
		}
	}

	/* 选中品牌后加载型号列表 */
	private void BtnOnClick(int position) {
		if (sendFlag) {
			// 正在测试中点击另外的单个测试时,先终止之前测试，开始新的测试
			sendFlag = false;
		}
		if (sendListFlag) {
			// 正在测试列表的测试时，单个点击时，先终止之前测试，开始新的测试
			sendListFlag = false;
			selfSendingButton.setText(R.string.self_send_control_cmd);
		}

		// The position indexes the filtered list, because that is what the brand adapter shows.
		currentBrandName = searchResultBrandList.get(position).getDisplayName();
		// Cleared before the submit because downloadModelRun appends to this list.
		codeList.clear();
		brAdapter.notifyDataSetChanged();
		// A list test started after a brand change begins at the new brand's first row.
		testingPosition = 0;
		if (null == codeList || codeList.size() == 0) { // 无数据
			modelText.setVisibility(View.VISIBLE);
			modelBar.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			modelText.setText(R.string.being_loaded);
			threadPool.submit(downloadModelRun);
		} else {
			if (codeList.size() > 0) {
				modelText.setVisibility(View.GONE);
				modelBar.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				brAdapter.notifyDataSetChanged();
			} else {
				modelText.setVisibility(View.VISIBLE);
				modelBar.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.GONE);
				modelText.setText(R.string.temporarily_no_data);
			}
		}
	}

	// 解析品牌数据
	private boolean explainBrandData(String responseString, String languageSelection) {

		try {
			Log.v(TAG, "content" + responseString);
			boolean resultflag = new JSONObject(responseString).getBoolean("result");

			if (!resultflag) {
				GLog.d("TAG", "Brand Status onSuccess. resultflag = false");
				mHandle.sendEmptyMessage(LOAD_INVISIABLE_CHANGE_UI);
			} else {
				brandList = new ArrayList<IRCodesBrandCacheModel>();
				// Both lists are emptied before parsing, so a reply with no value leaves the brand
				// list empty.
				searchResultBrandList.clear();
				// 如果没有品牌数据时
				if (new JSONObject(responseString).isNull("value")) {
					Toast.makeText(isapp, R.string.current_brand_has_not_control, Toast.LENGTH_SHORT).show();
					return false;
				}

				JSONArray modelIdArray = new JSONObject(responseString).getJSONArray("value");
				// An empty array shows the no-data text; the loop below then adds nothing and no
				// message is posted.
				if (null == modelIdArray || modelIdArray.length() < 1) {
					brandBar.setVisibility(View.INVISIBLE);
					contentLayout.setVisibility(View.GONE);
					brandText.setVisibility(View.VISIBLE);
					brandText.setText(R.string.cloud_no_data);
					Toast.makeText(isapp, R.string.current_brand_has_not_control, Toast.LENGTH_SHORT).show();
				}
				for (int index = 0; index < modelIdArray.length(); index++) {
					IRCodesBrandCacheModel cacheModel = new IRCodesBrandCacheModel();
					cacheModel.setDeviceType(irType);
					cacheModel.setDisplayName(modelIdArray.get(index).toString());
					cacheModel.setIremoteType(irmoteBoxType);
					cacheModel.setLanguage(local);
					brandList.add(cacheModel);
				}
				// The new brands are shown, the first becomes current, they are cached on a
				// separate thread, and MyHandler goes on to load that brand's models.
				if (brandList.size() > 0) {
					searchResultBrandList.addAll(brandList);
					currentBrandName = searchResultBrandList.get(0).getDisplayName();
					new Thread(saveBrandDataToCache).start();
					mHandle.sendEmptyMessage(LOAD_BRAND_SUCCESS);
				}

			}
		} catch (JSONException e) {
			Log.v(TAG, "JSONException:" + e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Fetches brand names from the server; the Hxw variant also sends the country code. Both parse
	 * on the UI thread, and any failure shows the load-failed state.
	 */
	private void loadBrandNameData(String irtype) {
		if (isHxwIRemoteBox) {
			RemoteDeviceControlService.getinstance().loadHxwBrandNameData(irtype, local, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, final String content) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// 解析品牌数据
							explainBrandData(content, local);
						}
					});
				}

				@Override
				public void onFailure(Throwable error, String content) {
					GLog.e("BrandActivity.loadBrandNameData", "loadBrandNameData");
					mHandle.sendEmptyMessage(LOAD_INVISIABLE_CHANGE_UI);
				}
			});
		} else {
			RemoteDeviceControlService.getinstance().loadBrandNameData(irtype, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, final String content) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							explainBrandData(content, local);
						}
					});
				}

				@Override
				public void onFailure(Throwable error, String content) {
					GLog.e("BrandActivity.loadBrandNameData", "loadBrandNameData");
					mHandle.sendEmptyMessage(LOAD_INVISIABLE_CHANGE_UI);
				}
			});
		}
	}

	/**
	 * Shows the brand panel when brands exist, otherwise the no-data text.
	 */
	private void drawBrandsView(final int modelListID) {
		if (brandList.size() > 0) {
			brandBar.setVisibility(View.GONE);
			brandText.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		} else {
			brandBar.setVisibility(View.INVISIBLE);
			brandText.setVisibility(View.VISIBLE);
			brandText.setText(R.string.temporarily_no_data);
			contentLayout.setVisibility(View.GONE);
		}
		brandAdapter.notifyDataSetChanged();
	}

	// 解析红外型号数据
	private void explainModeData(String responseString, String promotDeviceName) {
		// A response for a brand the user has since left is dropped: its codes are neither listed
		// with the current brand's nor cached with them.
		if (!promotDeviceName.equals(currentBrandName)) {
			GLog.v(TAG, "所下载下来的红外码与当前显示的品牌不一致，不显示");
			return;
		}
		try {
			boolean resultflag = new JSONObject(responseString).getBoolean("result");

			if (!resultflag) {
				GLog.d("TAG", "Brand Status onSuccess. resultflag = false");
				modelBar.setVisibility(View.INVISIBLE);
				modelText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				modelText.setText(R.string.load_fail);

			} else {
				// 如果没有型号数据时
				if (new JSONObject(responseString).isNull("value")) {
					modelBar.setVisibility(View.INVISIBLE);
					modelText.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					modelText.setText(R.string.cloud_no_data);
					Toast.makeText(isapp, R.string.current_brand_has_not_control, Toast.LENGTH_SHORT).show();
					return;
				}

				// Present but empty shows load_fail, while a null value shows cloud_no_data.
				JSONArray modelIdArray = new JSONObject(responseString).getJSONArray("value");
				if (null == modelIdArray || modelIdArray.length() < 1) {
					modelBar.setVisibility(View.INVISIBLE);
					modelText.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					modelText.setText(R.string.load_fail);
					Toast.makeText(isapp, R.string.current_brand_has_not_control, Toast.LENGTH_SHORT).show();
					return;
				}

				for (int index = 0; index < modelIdArray.length(); index++) {

					JSONObject modelObject = modelIdArray.getJSONObject(index);
					IRCodesCacheModel cacheModel = new IRCodesCacheModel();
					if (modelObject.isNull("KeyName")) {
						// Example: with no "KeyName", {"keyName":"12"} gives key name 12.
						cacheModel.setKeyName(Integer.valueOf(modelObject.getString("keyName")));
					} else {
						cacheModel.setKeyName(Integer.valueOf(modelObject.getString("KeyName")));
					}
					if (modelObject.isNull("CodeData")) {
						// Spaces become dashes, so "01 A2 3F" is stored as "01-A2-3F".
						cacheModel.setCodeData(modelObject.getString("codeData").replace(" ", "-"));
					} else {
						cacheModel.setCodeData(modelObject.getString("CodeData").replace(" ", "-"));
					}
					if (modelObject.isNull("DeviceType")) {
						cacheModel.setDeviceType(modelObject.getString("deviceType"));
					} else {
						cacheModel.setDeviceType(modelObject.getString("DeviceType"));
					}
					if (modelObject.isNull("DisplayName")) { // 品牌名称
						if (local.equals("CN")) {
							cacheModel.setDisplayName(modelObject.getString("brandCN"));
						} else {
							cacheModel.setDisplayName(modelObject.getString("brandEN"));
						}
					} else {
						cacheModel.setDisplayName(modelObject.getString("DisplayName"));
					}
					// A bad numeric field is only logged. The row is still added with whatever
					// fields were set before it, and a missing brandID becomes 0.
					try {
						if (modelObject.isNull("ModelID")) {
							cacheModel.setModelID(Integer.valueOf(modelObject.getString("codeID")));
						} else {
							cacheModel.setModelID(Integer.valueOf(modelObject.getString("ModelID")));
						}

						if (modelObject.isNull("brandID")) {
							cacheModel.setBrandId(0);
						} else {
							cacheModel.setBrandId(modelObject.getInt("brandID"));
						}

						if (modelObject.isNull("CodeLen")) {
							cacheModel.setCodeLen(Integer.valueOf(modelObject.getString("codeLen")));
						} else {
							cacheModel.setCodeLen(Integer.valueOf(modelObject.getString("CodeLen")));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Each parsed row starts enabled and untested, not downloaded, and tagged with
					// the current box type.
					cacheModel.setEnable(1);
					cacheModel.setIremoteType(irmoteBoxType);
					cacheModel.TestStatu = 0;
					cacheModel.DownloadStatu = 0;
					codeList.add(cacheModel);
				}
				threadPool.submit(saveDataToCache);
				mHandle.sendEmptyMessage(LOAD_MODEL_SUCCESS);
			}
		} catch (JSONException e) {
			Log.v(TAG, "JSONException:" + e.toString());
		}
	}

	// 加载品牌型号一览表
	private void loadModelNameData() {
		// The brand name travels with the request, so handler can tell whether a late reply still
		// matches currentBrandName.
		AsyncHttpResponseHandlerDiff asyncHttpResponseHandler = new AsyncHttpResponseHandlerDiff(handler, currentBrandName);
		if (isHxwIRemoteBox) {
			RemoteDeviceControlService.getinstance().loadHxwBrandModelNameData(currentBrandName, irType, local, asyncHttpResponseHandler);
		} else {
			RemoteDeviceControlService.getinstance().loadBrandModelNameData(currentBrandName, irType, asyncHttpResponseHandler);
		}
	}

	/**
	 * Slides a view vertically by pixel offsets over 700 ms. Visibility changes before the
	 * animation starts, not after it ends. clearAnimation at the end drops the filled-after
	 * transform, leaving the view at its layout position.
	 */
	private void setViewAnimation(int start, final int end, final View view, final int visibilty) {
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, start, end);
		animation.setDuration(700);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
			}
		});
		view.setVisibility(visibilty);
		view.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chooseImage: // 下载按钮
			// Only the row is recorded here; the download starts in onActivityResult once the
			// dialog is confirmed.
			currentDownloadPosition = Integer.valueOf(v.getTag().toString());
			Bundle bundle = new Bundle();
			bundle.putString("replaceTip", getResources().getString(R.string.select_model));
			bundle.putString("sureText", getResources().getString(R.string.ok));
			bundle.putString("cancleText", getResources().getString(R.string.cancle));
			Intent intent = new Intent(this, DelDialog.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, DelDialog.RESULTCODE);
			break;

		case R.id.testImage: // 测试按钮
			currentTestingPosition = Integer.valueOf(v.getTag().toString());
			Log.v(TAG, v.getTag().toString());
			if (codeList.size() >= currentTestingPosition) {
				// Only the tapped row shows as under test; every other row's mark is cleared
				// first.
				for (int index = 0; index < codeList.size(); index++) {
					codeList.get(index).TestStatu = 0;
				}
				codeList.get(currentTestingPosition).TestStatu = 1;
				brAdapter.notifyDataSetChanged();
			}
			currentClickPosition = Integer.valueOf(v.getTag().toString());
			if (null != irDevices) {
				if (sendListFlag) {
					// 正在测试列表的测试时，单个点击时，先终止之前测试，开始新的测试
					sendListFlag = false;
					selfSendingButton.setText(R.string.self_send_control_cmd);
				}
				// A single test replaces a running list test, whose loop sees the cleared flag and
				// stops.
				sendFlag = true;
				new Thread(sendTestCMD).start();

			} else {
				Toast.makeText(isapp, R.string.send_failed, Toast.LENGTH_SHORT).show();
			}

			break;
		// Toggles the list test: the first tap starts it and shows stop; the next tap clears the
		// flag and all row marks.
		case R.id.sending_all:
			if (sendFlag) {
				// 正在测试中点击测试列表时，终止之前测试，开始新的列表测试
				sendFlag = false;
			}
			if (!sendListFlag) {
				sendListFlag = true;
				new Thread(new SendTestListCMD()).start();
				selfSendingButton.setText(R.string.stop);
			} else {
				selfSendingButton.setText(R.string.self_send_control_cmd);
				if (codeList.size() >= currentTestingPosition) { // 清空所有的测试状态
					for (int index = 0; index < codeList.size(); index++)
						codeList.get(index).TestStatu = 0;
					brAdapter.notifyDataSetChanged();
				}
				sendListFlag = false;
			}
			break;
		case R.id.brand_tips:
			if (textViewTips.getVisibility() == View.VISIBLE) {
				setViewAnimation(0, -textViewTips.getHeight(), textViewTips, View.GONE);
			}
			break;

		}
	}

	/**
	 * Downloads one model's full key data and writes it to the device's keys. On success every
	 * row's DownloadStatu returns to 0 and only the downloaded row gets 2.
	 */
	private void loadModelFullData(String modelId, String brandId) {
		Log.v(TAG, "loadModelFullData modelId:" + modelId);
		if (isHxwIRemoteBox) {
			// In this branch the reply is parsed in the callback itself, and only the adapter
			// refresh goes through runOnUiThread.
			RemoteDeviceControlService.getinstance().loadHxwModelFullData(modelId, irType, brandId, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, final String content) {
					try {
						JSONObject responseJson = new JSONObject(content);
						boolean resultflag = responseJson.getBoolean("result");
						if (!resultflag) {
							GLog.d("TAG", "Brand Status onSuccess. resultflag = false");
							Toast.makeText(isapp, R.string.download_ircode_failed, Toast.LENGTH_SHORT).show();
							if (codeList.size() > currentDownloadPosition) {
								codeList.get(currentDownloadPosition).DownloadStatu = 0;
							}

						} else {
							// 如果没有品牌数据时
							if (responseJson.isNull("value")) {
								Toast.makeText(isapp, R.string.current_brand_has_not_control, Toast.LENGTH_SHORT).show();
								return;
							}
							// The Hxw save takes the whole response, because it reads codeType
							// beside the value.
							saveHxwDataToDatabase(responseJson);
							for (IRCodesCacheModel data : codeList) {
								data.DownloadStatu = 0;
							}
							if (codeList.size() > currentDownloadPosition) {
								codeList.get(currentDownloadPosition).DownloadStatu = 2;
							}
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								brAdapter.notifyDataSetChanged();
							}
						});

					} catch (JSONException e) {
						Log.v(TAG, "JSONException:" + e.toString());
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// 下载型号数据失败,网络原因
							Toast.makeText(isapp, R.string.download_ircode_failed, Toast.LENGTH_SHORT).show();
							if (codeList.size() > currentDownloadPosition) {
								codeList.get(currentDownloadPosition).DownloadStatu = 3;
								brAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			});
		} else {
			// Here the whole reply is handled on the UI thread, and the value array goes to
			// saveFullDataToDatabase.
			RemoteDeviceControlService.getinstance().loadModelFullData(modelId, irType, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, final String content) {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								boolean resultflag = new JSONObject(content).getBoolean("result");
								if (!resultflag) {
									GLog.d("TAG", "Brand Status onSuccess. resultflag = false");
									Toast.makeText(isapp, R.string.download_ircode_failed, Toast.LENGTH_SHORT).show();
									if (codeList.size() > currentDownloadPosition) {
										codeList.get(currentDownloadPosition).DownloadStatu = 0;
										brAdapter.notifyDataSetChanged();
									}
								} else {
									// 如果没有品牌数据时
									if (new JSONObject(content).isNull("value")) {
										Toast.makeText(isapp, R.string.current_brand_has_not_control, Toast.LENGTH_SHORT).show();
										return;
									}
									JSONArray modelIdArray = new JSONObject(content).getJSONArray("value");
									saveFullDataToDatabase(modelIdArray);
									for (IRCodesCacheModel data : codeList) {
										data.DownloadStatu = 0;
									}
									if (codeList.size() > currentDownloadPosition) {
										codeList.get(currentDownloadPosition).DownloadStatu = 2;
										brAdapter.notifyDataSetChanged();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}

				@Override
				public void onFailure(Throwable error, String content) {
					GLog.e("BrandActivity.GetRemoteBoxOnlineStatus", "loadModelFullData");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// 下载型号数据失败,网络原因
							Toast.makeText(isapp, R.string.download_ircode_failed, Toast.LENGTH_SHORT).show();
							if (codeList.size() > currentDownloadPosition) {
								codeList.get(currentDownloadPosition).DownloadStatu = 3;
								brAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Guard so only one key save runs at a time; a save that starts while another is running is
	 * skipped, not queued.
	 */
	private boolean isSaving = false;

	/**
	 * Replaces the device's stored keys from an Hxw download, on a new thread. codeType 0 stores
	 * one IR library holding a group number and code text. codeType 1 stores one key per entry in
	 * value.code that has non-empty codeData. Any other codeType stores nothing after the checks.
	 */
	private void saveHxwDataToDatabase(final JSONObject obj) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (isSaving) {
					GLog.v(TAG, "正在写入数据库");
					return;
				}
				isSaving = true;
				try {
					int codeType = obj.getInt("codeType");
					if (codeType == 0) {
						KeyManager.getInstance(isapp).deleteDeviceKeys(deviceModel.getId());
						KeyManager.getInstance(isapp).deleteIRLib(deviceModel.getId());
						IRLib currentLib = new IRLib();
						currentLib.setDeviceId(deviceModel.getId());
						// The value is read as text and parsed again into an object holding group
						// and code.
						JSONObject object = new JSONObject(obj.getString("value"));
						currentLib.setCodeGroup(object.getInt("group"));
						currentLib.setData(object.getString("code"));
						KeyManager.getInstance(isapp).addIRLib(currentLib);
					} else if (codeType == 1) {
						KeyManager.getInstance(isapp).deleteDeviceKeys(deviceModel.getId());
						JSONObject object = obj.getJSONObject("value");
						JSONArray modelObjectArray = object.getJSONArray("code");
						for (int index = 0; index < modelObjectArray.length(); index++) {
							JSONObject modelObject = modelObjectArray.getJSONObject(index);
							if (modelObject.getString("codeData") != null && modelObject.getString("codeData").length() > 0) {
								// The dashed code text is converted to bytes and back to the box's
								// string form before it is stored.
								byte[] irData = ConvertUtils.boxAddrStringToByteArray(modelObject.getString("codeData").replace(" ", "-"));
								irData = ConvertUtils.boxAddrByteArrayToString(irData).getBytes();
								IRKey strkey = new IRKey(modelObject.getInt("keyName"), deviceModel.getId(), new String(irData), -1, 1);
								KeyManager.getInstance(isapp).addIRKey(strkey);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(isapp, R.string.zq_add_camera_failed, Toast.LENGTH_SHORT).show();
						}
					});
				}
				isSaving = false;
			}
		}).start();
	}

	/**
	 * Deletes the device's keys first, then adds one key per entry that has CodeData, encoded
	 * through encoderIrData. An entry that fails shows a toast, and the loop goes on to the next
	 * one.
	 */
	private void saveFullDataToDatabase(final JSONArray modelIdArray) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				if (isSaving) {
					GLog.v(TAG, "正在写入数据库");
					return;
				}
				isSaving = true;
				KeyManager.getInstance(isapp).deleteDeviceKeys(deviceModel.getId());
				for (int index = 0; index < modelIdArray.length(); index++) {
					JSONObject modelObject;
					try {
						modelObject = modelIdArray.getJSONObject(index);
						if (modelObject.getString("CodeData") != null && modelObject.getString("CodeData").length() > 0) {
							byte[] irData = ConvertUtils.boxAddrStringToByteArray(modelObject.getString("CodeData").replace(" ", "-"));
							irData = ConvertUtils.boxAddrByteArrayToString(ConvertUtils.encoderIrData(irData)).getBytes();
							IRKey strkey = new IRKey(modelObject.getInt("KeyName"), deviceModel.getId(), new String(irData), -1, 0);
							KeyManager.getInstance(isapp).addIRKey(strkey);
						}
					} catch (Exception e) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(isapp, R.string.zq_add_camera_failed, Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}
				}
				isSaving = false;
			}
		}).start();

	}

	// 测试发送命令
	Runnable sendTestCMD = new Runnable() {

		@Override
		public void run() {
			for (int index = 0; index < 2; index++) {

				if (!sendFlag)
					break;

				try {
					if (codeList.size() > currentTestingPosition) {
						String cmd = null;
						int type = 3;// 高频码
						if (isHxwIRemoteBox) {

							cmd = codeList.get(currentClickPosition).getCodeData();
							if (codeList.get(currentClickPosition).getCodeID() >= 50000) {
								type = 1;// 低频码
							} else {
								type = 3; // 高频码
							}
						} else {
							cmd = ConvertUtils.boxAddrByteArrayToString(ConvertUtils.encoderIrData(ConvertUtils
									.boxAddrStringToByteArray(codeList.get(currentClickPosition).getCodeData())));
						}
						GLog.v(TAG, "cmd:" + cmd);
						irDevices.sendIRCmd(0, cmd, type);
						Message message = mHandle.obtainMessage(); // 创建消息
						Bundle b = new Bundle();// 存放数据
						b.putString("times", "" + (index + 1));
						message.setData(b);
						message.what = SEND_MESSAGE_TOAST_TIMES;
						mHandle.sendMessage(message); // 每次发送后通知界面
						Thread.sleep(1000);
					}

				} catch (Exception e) {
					Log.v(TAG, "Interupt Error:" + e.toString());
				}
			}
			// Posted even when the loop stops early, so the button text and row marks are always
			// reset afterwards.
			mHandle.sendEmptyMessage(FINISH_TEST_SEND_IRCODE);

		}
	};

	/**
	 * Compares the server's IR code cache version with the stored "irCodeCacheVersion". The stored
	 * value is written only when none exists. A newer server version clears the whole IR cache, so
	 * the following brand load misses the cache and fetches from the server. Example: stored 3,
	 * server 5 clears the cache.
	 */
	private void checkNeedUpdate(String irType) {

		Log.v(TAG, "checkNeedUpdate devicesType:" + irType);
		RemoteDeviceControlService.getinstance().checkNeedUpdate(irType, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {

				try {
					Log.v(TAG, "content:" + content);
					boolean resultflag = new JSONObject(content).getBoolean("result");
					if (!resultflag) {
						GLog.d("TAG", "Brand Status onSuccess. resultflag = false");
						new Thread(downloadBrandRun).start();
					} else {
						Log.v(TAG, new JSONObject(content).isNull("value") ? "true" : "false");
						// 如果没有版本数据时
						if (new JSONObject(content).isNull("value")) {
							new Thread(downloadBrandRun).start();
						} else {
							JSONObject object = new JSONObject(content).getJSONObject("value");
							if (null != object) {
								int version = object.getInt("version");

								int currentVersion = spf.getInt("irCodeCacheVersion", -1);
								Log.v(TAG, "version:" + version + " currentVeriosn:" + currentVersion);
								if (currentVersion < 0) { // 尚未保存缓存版本
									SharedPreferences.Editor editor = spf.edit();
									editor.putInt("irCodeCacheVersion", version);
									editor.commit();
								} else if (currentVersion < version) {
									IRCodeCacheManager.getInstance().clearAllIRCache();
								}

							}

							// The brand load runs in every outcome; a false result flag, a parse
							// error or a failed request falls back to the local cache.
							new Thread(downloadBrandRun).start();
						}
					}
				} catch (JSONException e) {
					Log.v(TAG, "JSONException:" + e.toString());
					new Thread(downloadBrandRun).start();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				GLog.e("BrandActivity.GetRemoteBoxOnlineStatus", "loadModelFullData");
				new Thread(downloadBrandRun).start();
			}
		});
	}

	/**
	 * Steps through codeList from testingPosition and sends each row's code twice, one second
	 * apart. The row is marked through SEND_NEXT_TESTING_CODE and the list scrolls to the next
	 * row. A stop leaves testingPosition on the interrupted row, so the next start resumes there.
	 */
	private class SendTestListCMD implements Runnable {

		@Override
		public void run() {
			// At or past the last row it starts over: with 5 rows, a stored position of 4 restarts
			// at 0, while 2 resumes at row 2.
			if (testingPosition >= codeList.size() - 1) {
				testingPosition = 0;
			}
			for (int id = testingPosition; id < codeList.size();) {
				if (!sendListFlag)
					break;

				testingPosition = id;
				String cmd = null;
				int type = 3;// 高频码
				Message message = mHandle.obtainMessage(); // 创建消息
				Bundle b = new Bundle();// 存放数据
				b.putInt("order", id);
				message.setData(b);
				message.what = SEND_NEXT_TESTING_CODE;
				mHandle.sendMessage(message); // 通知界面标记当前测试项

				for (int tryCount = 0; tryCount < 2; tryCount++) {

					if (!sendListFlag)
						break;

					try {
						// The same Hxw/non-Hxw split and the same type rule as sendTestCMD, using
						// row id.
						if (codeList.size() >= id) {
							if (isHxwIRemoteBox) {
								cmd = codeList.get(id).getCodeData();
								if (codeList.get(id).getCodeID() >= 50000) {
									type = 1;// 低频码
								} else {
									type = 3; // 高频码
								}
							} else {
								cmd = ConvertUtils.boxAddrByteArrayToString(ConvertUtils.encoderIrData(ConvertUtils.boxAddrStringToByteArray(codeList.get(id)
										.getCodeData())));
							}
							irDevices.sendIRCmd(0, cmd, type);
							message = mHandle.obtainMessage(); // 创建消息
							b = new Bundle();// 存放数据
							b.putString("times", "" + (tryCount + 1));
							message.setData(b);
							message.what = SEND_MESSAGE_TOAST_TIMES;
							mHandle.sendMessage(message); // 每次发送后通知界面
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						Log.v(TAG, "Interupt Error:" + e.toString());
					}
				}
				id++;
				listView.smoothScrollToPosition(testingPosition + 1);
			}
			mHandle.sendEmptyMessage(FINISH_TEST_SEND_IRCODE);
		}

	}

	/**
	 * Created in onCreate on the main thread, so every posted message is handled on the UI thread.
	 */
	private MyHandler mHandle;

	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A brand list is ready: shows the model loading state, then looks up the current
			// brand's models in the cache.
			case LOAD_BRAND_SUCCESS:
				modelText.setVisibility(View.VISIBLE);
				modelBar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				drawBrandsView(0);
				Log.v(TAG, "品牌数据成功加载，开始加载遥控器数据");
				threadPool.submit(downloadModelRun);
				break;

			// No cached brands: shows the loading text and asks the server.
			case LOAD_BRAND_FAILED:
				brandBar.setVisibility(View.VISIBLE);
				brandText.setVisibility(View.VISIBLE);
				brandText.setText(R.string.being_loaded);
				Log.v(TAG, "无品牌数据，开始调用远程加载品牌数据");
				loadBrandNameData(irType);
				break;

			// No cached models for the current brand: asks the server, whose reply comes back
			// through handler.
			case LOAD_MODEL_FAILED:
				Log.v(TAG, "开始调用远程加载遥控器数据");
				loadModelNameData();
				break;
			case LOAD_MODEL_SUCCESS: // 加载型号列表成功
				if (codeList.size() > 0) {
					modelText.setVisibility(View.GONE);
					modelBar.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

					Log.v(TAG, "modelList SIZE:" + codeList.size());
					brAdapter.notifyDataSetChanged();
					// Scrolls to the top, so a new brand's list does not keep the old scroll
					// offset.
					listView.setSelection(0);
					Log.v(TAG, "brAdapter Count:" + brAdapter.getCount());
				} else {
					modelBar.setVisibility(View.INVISIBLE);
					modelText.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					modelText.setText(R.string.temporarily_no_data);
				}
				break;

			// Ends either kind of test: restores the button text, clears the list flag, and
			// removes every row's test mark.
			case FINISH_TEST_SEND_IRCODE: // 测试完成
				selfSendingButton.setText(R.string.self_send_control_cmd);
				sendListFlag = false;
				if (codeList.size() > currentTestingPosition) {
					for (int index = 0; index < codeList.size(); index++)
						codeList.get(index).TestStatu = 0;
					brAdapter.notifyDataSetChanged();
				}
				break;

			case LOAD_SHOW_CHANGE_UI:
				brandBar.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
				brandText.setVisibility(View.VISIBLE);
				brandText.setText(R.string.being_loaded);
				break;
			// Server brand load failed or returned a false result.
			case LOAD_INVISIABLE_CHANGE_UI:
				brandBar.setVisibility(View.INVISIBLE);
				contentLayout.setVisibility(View.GONE);
				brandText.setVisibility(View.VISIBLE);
				brandText.setText(R.string.load_fail);

				Toast.makeText(BrandActivity.this, R.string.download_ircode_failed, Toast.LENGTH_LONG).show();
				break;

			case SEND_MESSAGE_TOAST_TIMES:
				String timesNum = msg.getData().get("times").toString();
				break;

			// Moves the list test marker. Example: order 3 clears row 2 and marks row 3.
			case SEND_NEXT_TESTING_CODE:
				int order = msg.getData().getInt("order");
				if (codeList.size() >= order) {
					if (order > 0) {
						codeList.get(order - 1).TestStatu = 0;
					}
					codeList.get(order).TestStatu = 1;
					brAdapter.notifyDataSetChanged();
				}
				break;

			case DISMISS_TIP:
				if (textViewTips.getVisibility() == View.VISIBLE) {
					setViewAnimation(0, -textViewTips.getHeight(), textViewTips, View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Marks V2 boxes as Hxw (plugs were already mapped to V2 in onCreate). It builds the IR sender
	 * once from the device type and version, the first IR box address, and the gateway address,
	 * which is null when the room has none.
	 */
	public void creatDevice() {
		if (irmoteBoxType.equals("IRMOTE_V2") || "IRMOTE_PLUG".equals(irmoteBoxType)) {
			isHxwIRemoteBox = true;
		}
		if (null == irDevices) {
			GatewayInfo gatewayInfo = isapp.getCurrentRoom().getGateway(this);
			String gwIP = null;
			if (gatewayInfo != null) {
				gwIP = gatewayInfo.getDeviceInfo().getAddr();
			}
			irDevices = new IRemoteBase(deviceModel.getDevicetype(), deviceModel.getVer(), mIRBoxList.get(0).getAddr(), gwIP);
		}

	}

	/**
	 * Brand list adapter over searchResultBrandList that highlights selectPositon; the value -1
	 * highlights no row. It starts at 0, matching the first brand becoming current.
	 */
	private class IRemoteBrand extends ArrayAdapter<IRCodesBrandCacheModel> {
		private int resourceId;
		private Context context;
		private int selectPositon = 0;

		public IRemoteBrand(Context context, int textViewResourceId, List<IRCodesBrandCacheModel> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
			this.context = context;
		}

		public void setSelectedPosition(int position) {
			selectPositon = position;
		}

		public int getSelectedPosition() {
			return selectPositon;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;

			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(resourceId, null);
				holder.text = (TextView) view.findViewById(R.id.button);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// Reads the shared filtered list directly, which is the same list the adapter was
			// built on.
			holder.text.setText(searchResultBrandList.get(position).getDisplayName());

			if (selectPositon == position) {
				holder.text.setBackgroundResource(R.drawable.zq_brand_btn_click);
			} else {
				holder.text.setBackgroundResource(R.drawable.zq_dvd_nav_c);
			}

			return view;

		}

		/**
		 * Holds the row's TextView so a recycled row skips findViewById.
		 */
		private class ViewHolder {
			public TextView text;
		}
	}
}
