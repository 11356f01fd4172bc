/*
 * Shows a list of alarm records for security devices, loaded from a remote service. On create, the
 * activity clears every notification and posts LOCAL_HISROTY_NULL, which makes the handler request
 * the alarm history. If the service answers with a false result, the activity runs one login check
 * with stored credentials and then requests the history again. Records that arrive are kept only
 * for devices the local RoomManager can find, reversed in order, and copied into listRecord, the
 * same list RecordAdapter reads. The handler shows the outcome, hides the progress bar after each
 * message, and on success starts a thread that marks records as read.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.pushclient.SDKUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.SecurityAlermHistoryManager;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityAlermHistoryActivity extends Activity implements View.OnClickListener {
	private SharedPreferences loginPreferences;
	private String mLoginName;
	private String mLoginPwd;
	private int mUserType;
	private String mEmail;
	/**
	 * Passed unchanged to RemoteUserService.CheckLogin along with the stored password.
	 */
	private int enCrypt = 1;
	/**
	 * Allows one login check after the first refused history request; it is cleared once login
	 * succeeds, so a second refusal posts ERROR instead of checking login again.
	 */
	private boolean isFirst = true;

	/**
	 * Message codes for mHandler: ERROR and REMOTE_HISTORY_NULL show a toast, SUCCESS refreshes
	 * the list, and LOCAL_HISROTY_NULL starts the remote request.
	 */
	private static final int ERROR = 12;
	private static final int SUCCESS = 13;
	private static final int REMOTE_HISTORY_NULL = 11;
	private static final int LOCAL_HISROTY_NULL = 10;
	private TextView monthNum;
	private ListView recordList;
	private RecordAdapter adapter;
	/**
	 * The adapter holds this same list object, so it must be changed in place with clear and
	 * addAll rather than replaced, or the list view would keep showing the old contents.
	 */
	private List<SafetyDeviceAlarmHistoryModel> listRecord = new ArrayList<SafetyDeviceAlarmHistoryModel>();
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_alerm_history);
		((ImageButton) findViewById(R.id.backBtn))
		.setOnClickListener(this);
		monthNum = (TextView)findViewById(R.id.month_number);
		recordList = (ListView)findViewById(R.id.record_list);
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		adapter = new RecordAdapter(listRecord);
		recordList.setAdapter(adapter);
		
		//获取通知栏管理类
		NotificationManager notificationManager =
				(NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		//清除 通知栏的信息
		notificationManager.cancelAll();
		
		// Goes through the handler instead of calling getRecordFromRemote directly, so loading
		// uses the same path as the local-history fallback.
		mHandler.sendEmptyMessage(LOCAL_HISROTY_NULL);
	}
	
	//对已读的记录进行标记
	Runnable runSetRecordReaded = new Runnable() {
		
		@Override
		public void run() {
			SecurityAlermHistoryManager.getInstance().setAlertRecordReaded();
		}
	};

	/**
	 * Reads the saved credentials from the CONFIG preferences and checks login with them. A true
	 * result clears isFirst and requests the history again; a false result posts ERROR. JSON
	 * errors are only printed, and onFailure posts no message.
	 */
	private void initCheckLogin() {

		loginPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
		// Missing keys default to empty strings; the name and password are trimmed, but the email
		// is not.
		mLoginName = loginPreferences.getString("login_name", "").trim();
		mLoginPwd = loginPreferences.getString("login_password", "").trim();
		mEmail = loginPreferences.getString("user_email", "");
		mUserType = loginPreferences.getInt("user_type",
				Constant.USER_TYPE_DEFAULT);
		RemoteUserService.CheckLogin(mLoginName, enCrypt, mLoginPwd,
				SDKUtils.getCID(getApplicationContext()), mUserType, mEmail,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							if (json.getBoolean("result")) {

								isFirst = false;
								getRecordFromRemote();
							} else {
								mHandler.sendEmptyMessage(ERROR);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
					}
				});
	}

	/**
	 * Adds all locally stored records to listRecord without clearing it first, then posts SUCCESS
	 * if the list is non-empty, or LOCAL_HISROTY_NULL otherwise, which falls back to the remote
	 * request.
	 */
	Runnable getHistory = new Runnable() {

		@Override
		public void run() {
			listRecord.addAll(SecurityAlermHistoryManager.getInstance()
					.getAllRecord());
			if (listRecord.size() > 0) {
				GLog.v("LZP", "本地有记录");
				mHandler.sendEmptyMessage(SUCCESS);
			} else {
				GLog.v("LZP", "本地无记录");
				mHandler.sendEmptyMessage(LOCAL_HISROTY_NULL);
			}

		}
	};

	/**
	 * Created while the activity is being constructed, so it handles messages on the activity's
	 * thread, where touching views is allowed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REMOTE_HISTORY_NULL:
				Toast.makeText(SecurityAlermHistoryActivity.this,
						R.string.cloud_no_data, Toast.LENGTH_LONG).show();
				break;
			case LOCAL_HISROTY_NULL:
				getRecordFromRemote();
				break;
			case SUCCESS:
				recordList.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				// Marks the records as read on a separate thread once they are displayed.
				new Thread(runSetRecordReaded).start();
				break;
			case ERROR:
				Toast.makeText(SecurityAlermHistoryActivity.this,
				R.string.enable_download,
				Toast.LENGTH_LONG).show();
				break;
			}
			// Runs for every message code, including LOCAL_HISROTY_NULL, so the bar is hidden as
			// soon as the remote request starts.
			progressBar.setVisibility(View.GONE);
		}
	};

	public class RecordAdapter extends BaseAdapter {
		private List<SafetyDeviceAlarmHistoryModel> listModel;//事实上这和上面的listRecord是一致的

		public RecordAdapter(List<SafetyDeviceAlarmHistoryModel> listModel) {
			this.listModel = listModel;
		}

		@Override
		public int getCount() {
			if (listModel != null) {
				return listModel.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (listModel != null) {
				return listModel.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		public class ViewHolder {
			public CustomeImageView img;
			public TextView type;
			public TextView room;
			public TextView time;
			public TextView date;
			public CustomeImageView isNewImg;// 是否有新消息
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the child views only for a new row; a recycled row gets its
			// ViewHolder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						SecurityAlermHistoryActivity.this).inflate(
						R.layout.security_record_history_item, null);
				holder.img = (CustomeImageView) convertView
						.findViewById(R.id.record_type_img);
				holder.type = (TextView) convertView
						.findViewById(R.id.record_type);
				holder.room = (TextView) convertView
						.findViewById(R.id.record_room);
				holder.time = (TextView) convertView
						.findViewById(R.id.record_time);
				holder.date = (TextView) convertView
						.findViewById(R.id.record_date);
				holder.isNewImg = (CustomeImageView) convertView
						.findViewById(R.id.versionHint);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (listModel.get(position).getDevType() != null) {

				String imgName = listModel.get(position).getDevType();
				holder.img.setImageResource(ImageUtil
						.getDeviceIconByType(imgName));

			}
			// A read flag of "0" shows the new-message marker. Remote records are always stored
			// with "1", so they show it hidden.
			if (listModel.get(position).isRead().equals("0")) {
				holder.isNewImg.setVisibility(View.VISIBLE);
			} else {
				holder.isNewImg.setVisibility(View.INVISIBLE);
			}

			SafetyDeviceAlarmHistoryModel model = listModel.get(position);
			// The label is the device name plus a suffix from getAlarm; only alarm type 4 adds
			// text.
			String type = model.getDevName() + getAlarm(model.getType());
			holder.type.setText(type);
			holder.room.setText(replaceString(listModel.get(position).getRoom()));
			SimpleDateFormat sdf2;

			try {
				sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
				// The stored time is read as GMT and then formatted by formatter1 in the device's
				// default zone. For example, 08:00:00 GMT is shown as 16:00:00 on a device set to
				// GMT+8.
				sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));
				String time = listModel.get(position).getTime();

				Date d = sdf2.parse(time);
				DateFormat formatter1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss z");
				String dateNowStr = formatter1.format(d);
				// The formatted text splits on spaces into date, time and zone, so date[0] goes to
				// the date view and date[1] to the time view.
				String[] date = dateNowStr.split(" ");
				if (date.length > 1) {
					holder.time.setText(date[1]);
					holder.date.setText(date[0]);
				} else {
					holder.date.setText(date[0]);
					holder.time.setVisibility(View.GONE);
				}

			} catch (ParseException e) {
				
				// On a parse failure, the time and date views keep whatever text a recycled row
				// had before.
				e.printStackTrace();
			}
			return convertView;
		}
	}

	private String replaceString(String roomName) {
		// Names with the "ixdelor_" prefix are string resource names and are looked up for
		// localised text; other names are shown as they are.
		if (!roomName.startsWith("ixdelor_")) {
			return roomName;
		}

		return SystemUtil.getStringByName(SecurityAlermHistoryActivity.this,
				roomName);
	}

	private String getAlarm(int SafetyDeviceAlarmHistoryModel) {
		String alarmType = "";
		// Type 4 gives the open string; 0 and every other value give an empty suffix.
		switch (SafetyDeviceAlarmHistoryModel) {
		case 0:
			alarmType = "";
			break;
		case 4:
			alarmType = getString(R.string.open);
			break;
		default:
			alarmType = "";
			break;
		}
		return alarmType;
	}

	/**
	 * Fetches the alarm history from the remote service and posts one of the handler codes from
	 * its callbacks. A false result leads to the login check only while isFirst is still set.
	 */
	private void getRecordFromRemote() {
		RemoteUserService
				.requestSecurityDeviceAlertHistory(new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {

						GLog.i("stefan", "statusCode" + statusCode + "content"
								+ content);

						try {
							JSONObject json = new JSONObject(content);
							if (json.getBoolean("result")) {
								JSONArray jsonArray = new JSONObject(content)
										.getJSONArray("value");

								// An empty array shows the no-data toast, but processing still
								// continues, so SUCCESS is also posted with an empty list.
								if (jsonArray.length() < 1) {
									mHandler.sendEmptyMessage(REMOTE_HISTORY_NULL);
								}
								List<SafetyDeviceAlarmHistoryModel> listModel = new ArrayList<SafetyDeviceAlarmHistoryModel>();
								// Walks the array from its last element to its first, so the
								// display order is reversed: for three entries, indices 2, 1, 0
								// become rows 0, 1, 2.
								for (int i = jsonArray.length() - 1; i >= 0; i--) {
									JSONObject obj = jsonArray.getJSONObject(i);

									SafetyDeviceAlarmHistoryModel model = new SafetyDeviceAlarmHistoryModel();
									String devMac = obj.getString("devMac");
									// only keep records of devices known locally
									if (RoomManager
											.getInstance(
													SecurityAlermHistoryActivity.this)
											.searchDevice(devMac) != null) {

										model.setDevMac(devMac);
										model.setTime(obj.getString("time"));
										model.setUserName(obj
												.getString("userName"));
										// Remote records are marked read, so their new-message
										// marker stays hidden.
										model.setRead("1");
										model.setDevName(obj
												.getString("devName"));
										model.setRoom(obj.getString("room"));
										model.setType(obj.getInt("alarmType"));

										// Converts the numeric device type into the type string
										// that ImageUtil uses to choose the row icon.
										model.setDevType(DeviceType.getDeviceType(
												obj.getInt("devType"), 0));

										listModel.add(model);

									}
								}

								GLog.v("LZP", "listRecord size:"	+ listRecord.size());
								// Replaces the contents in place so the adapter, which holds the
								// same list, sees the new records.
								listRecord.clear();
								listRecord.addAll(listModel);
								mHandler.sendEmptyMessage(SUCCESS);

							} else {
								if (isFirst) {
									initCheckLogin();
								} else {
									mHandler.sendEmptyMessage(ERROR);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							GLog.v("LZP", "JSONException");
							mHandler.sendEmptyMessage(ERROR);
						}

					}

					@Override
					public void onFailure(Throwable error, String content) {

						mHandler.sendEmptyMessage(ERROR);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button closes the activity.
		case R.id.backBtn:
			finish();
			break;
		}
	}
}
