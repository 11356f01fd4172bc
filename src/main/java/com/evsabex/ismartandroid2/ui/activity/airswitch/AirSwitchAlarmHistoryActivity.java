/*
 * Shows the alarm history of one air switch, which is named by the device address passed in the
 * launching intent. Each time the screen resumes it clears the shared record list and asks
 * RemoteUserService for the history. It turns the JSON records into AirSwitchAlarmHisitoryModel
 * objects, labelled with the device and room names found through RoomManager. The inner
 * RecordAdapter draws the list. If the server reports error 100004, the stored credentials are
 * used to log in again and the fetch is repeated. The clear button opens a confirmation dialog
 * that deletes the history on the server.
 */
package com.evsabex.ismartandroid2.ui.activity.airswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.pushclient.SDKUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.AirSwitchAlarmHisitoryModel;
import com.evsabex.ismartandroid2.ui.widge.ConfirmWaitDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

public class AirSwitchAlarmHistoryActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra key read in initData; if the extra is missing, devAddr stays null and onResume
     * shows only the empty-state text.
     */
    public static final String DEV_ADDR = "devAddr";
    /**
     * 故障历史记录数据列表
     */
    private List<AirSwitchAlarmHisitoryModel> mDataList;

    private String devAddr;

    private RecordAdapter mAdapter;

    private ListView mListView;

    private TextView mNoDataTextView;

    private Button mEtButton;

    // 屏幕宽度
    private int mScreenWidth;

    /**
     * Static launcher, so callers only need to supply the device address that this screen queries
     * and deletes history for.
     */
    public static void actionStart(Context context, String devAddr) {
        Intent intent = new Intent(context, AirSwitchAlarmHistoryActivity.class);
        intent.putExtra(DEV_ADDR, devAddr);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData uses mListView, which initView looks up, and initListener
        // uses mEtButton, which initView also sets.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_switch_alarm_history);
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        mEtButton.setOnClickListener(this);
    }

    private void initView() {
        // The title bar's edit button ends up visible and relabelled as the clear action that
        // onClick handles.
        mListView = (ListView) findViewById(R.id.record_list);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.alarm_history);

        mNoDataTextView = (TextView) findViewById(R.id.tv_no_data);
        mEtButton = (Button) findViewById(R.id.editBtn);
        mEtButton.setVisibility(View.VISIBLE);
        mEtButton.setText(R.string.clear);
    }

    private void initData() {
        mDataList = new ArrayList<>();
        mAdapter = new RecordAdapter();
        mListView.setAdapter(mAdapter);
        // Can be null when the activity was started without actionStart; onResume checks for this.
        devAddr = getIntent().getStringExtra(DEV_ADDR);

        // 获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
    }

    public void back(View view) {
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen always reloads the history from the
        // server.
        if (devAddr == null) {
            mListView.setVisibility(View.GONE);
            mNoDataTextView.setVisibility(View.VISIBLE);
            return;
        }

        getHistory();
    }

    private void getHistory() {
        // Emptying the list and notifying at once keeps the adapter's count in step with the list
        // while the request is pending.
        mDataList.clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
        RemoteUserService.requestAirSwitchAlertHistory(devAddr, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int ErrorNum, String str) {
                GLog.i("stefan", str);
                JSONObject jsonObject = JSONObject.parseObject(str);
                // A false result ends the callback without touching the views. Only errno 100004
                // triggers a login retry, which calls getHistory again if it succeeds.
                if (!jsonObject.getBoolean("result")) {
                    int returnCode = jsonObject.getIntValue("errno");
                    if (returnCode == 100004) {
                        //检查登录状态
                        initCheckLogin();
                    }
                    return;
                }
                JSONArray array = jsonObject.getJSONArray("value");
                // A missing value array leaves the list empty and the views as they were.
                if (array == null) {
                    return;
                }
                String devName = "";
                String room = "";
                for (int i = 0; i < array.size(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // The device and room names are looked up once, from the first record's
                    // deviceAddr, and reused for every record. If either lookup fails, the whole
                    // callback returns and nothing is shown.
                    if (i == 0) {
                        Device dev = RoomManager.getInstance(
                                AirSwitchAlarmHistoryActivity.this).searchDevice(o.getString("deviceAddr"));
                        if (dev == null) {
                            return;
                        }
                        devName = dev.getName();
                        Room mRoom = RoomManager.getInstance(AirSwitchAlarmHistoryActivity.this).getRoomById(dev.getRoomId());
                        if (mRoom == null) {
                            return;
                        }
                        room = mRoom.getName();
                    }
                    AirSwitchAlarmHisitoryModel model = new AirSwitchAlarmHisitoryModel();
                    model.setAirSwitch(o.getIntValue("airSwitch"));
                    model.setAlarmTime(o.getString("alarmTime"));
                    model.setAlarmType(o.getIntValue("alarmType"));
                    model.setSwitchStatus(o.getIntValue("switchStatus"));
                    model.setId(o.getString("id"));
                    model.setDeviceAddr(o.getString("deviceAddr"));
                    // devName may hold several names joined by "&&"; getDevName later picks one
                    // using the airSwitch index.
                    model.setDevName(devName);
                    model.setRoom(room);
                    mDataList.add(model);
                }
                // The views are switched on the UI thread because this handler may not run on it.
                // An empty array shows the no-data text; otherwise the list is shown and
                // refreshed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDataList.size() == 0) {
                            mListView.setVisibility(View.GONE);
                            mNoDataTextView.setVisibility(View.VISIBLE);
                        } else {
                            mNoDataTextView.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, String msg) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editBtn:
                //clear
                clearHistory();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the saved login from the "CONFIG" preferences. Name and password are trimmed and
     * missing values default to empty strings. They are sent with the push client ID from SDKUtils
     * to re-establish the session.
     */
    private void initCheckLogin() {
        SharedPreferences p = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        String userName = p.getString("login_name", "").trim();
        String password = p.getString("login_password", "").trim();
        String user_email = p.getString("user_email", "");
        int userType = p.getInt("user_type", Constant.USER_TYPE_DEFAULT);

        RemoteUserService.CheckLogin(userName, 1, password, SDKUtils.getCID(getApplicationContext()),
                userType, user_email, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int ErrorNum, String str) {
                        try {
                            org.json.JSONObject json = new org.json.JSONObject(str);
                            // Only a successful login fetches the history again. A false result or
                            // unparsable JSON leaves the screen as it is, and parse errors are
                            // only printed.
                            boolean result = json.getBoolean("result");
                            if (result) {
                                getHistory();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String msg) {
                    }
                });
    }

    private void clearHistory() {
        deleteDialog();
    }

    /**
     * Picks one name from an "&&"-joined list by the record's airSwitch index. For "Kitchen&&Hall"
     * with i = 1 it returns "Hall". A string without "&&" is returned whole, whatever i is.
     */
    private String getDevName(int i, String devName) {
        //devName 格式  name&&name
        String[] names = devName.split("&&");
        if (names.length == 1) {
            return devName;
        }
        return names[i];
    }

    /**
     * Asks for confirmation before deleting; the dialog width is the screen width taken in
     * initData.
     */
    private void deleteDialog() {
        String title = getString(R.string.are_you_sure_delete_airswitch_hisitory);

        new ConfirmWaitDialog(this, title, false,
                new ConfirmWaitDialog.OnConfirmWaitDialogListener() {

                    @Override
                    public void confirm(final ConfirmWaitDialog cwd) {
                        // Sends the delete for the whole device with an empty second argument. The
                        // dialog is dismissed straight after the request is sent, without waiting
                        // for the reply.
                        RemoteUserService.deleteAirSwitchAlertHistory(devAddr, "", new AsyncHttpResponseHandler() {
                            @Override
                            public void onFailure(Throwable error, String msg) {
                                SystemUtil.toast(
                                        AirSwitchAlarmHistoryActivity.this,
                                        R.string.save_to_server_failed,
                                        Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onSuccess(int ErrorNum, String result) {
                                JSONObject jsonObject = JSONObject.parseObject(result);
                                // Only a true result empties the local list, but both branches
                                // then hide the list and show the no-data text.
                                if (jsonObject.getBoolean("result")) {
                                    mDataList.clear();
                                    SystemUtil.toast(
                                            AirSwitchAlarmHistoryActivity.this,
                                            R.string.success_delete,
                                            Toast.LENGTH_LONG);
                                } else {
                                    SystemUtil.toast(
                                            AirSwitchAlarmHistoryActivity.this,
                                            R.string.save_to_server_failed,
                                            Toast.LENGTH_LONG);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListView.setVisibility(View.GONE);
                                        mNoDataTextView.setVisibility(View.VISIBLE);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                        cwd.dismiss();
                    }

                    @Override
                    public void cancel(final ConfirmWaitDialog cwd) {
                        cwd.dismiss();
                    }
                }, R.style.dialog, mScreenWidth).show();
    }

    /**
     * Only strings starting with "ixdelor_" are treated as resource names and resolved through
     * SystemUtil. Any other string is returned unchanged.
     */
    private String replaceString(String s) {
        if (!s.startsWith("ixdelor_")) {
            return s;
        }
        return SystemUtil.getStringByName(this, s);
    }

    /**
     * Maps a server alarm code to a display string. Code 0 is a manual operation, and switchOn
     * decides the text: 1 gives the open text, anything else the close text. Codes 10, values
     * above 16 and negative values match no case and return an empty string.
     */
    private String getAlarmType(int alarmType, int switchOn) {
        String target = "";
        switch (alarmType) {
            case 0:
                target = getString(R.string.AIR_SWITCH_FORMAT_HUMAN_OPERATION_ALARM_CLOSE);
                if (switchOn == 1) {
                    target = getString(R.string.AIR_SWITCH_FORMAT_HUMAN_OPERATION_ALARM_OPEN);
                }
                break;
            case 1:
                target = getString(R.string.AIR_SWITCH_FORMAT_SHORT_CIRCUIT_ALARM); // 0x01 短路报警
                break;
            case 2:
                target = getString(R.string.AIR_SWITCH_FORMAT_SURGE_ALARM); // 0x02 浪涌报警
                break;
            case 3:
                target = getString(R.string.AIR_SWITCH_FORMAT_OVERLOAD_ALARM); // 0x03 过载报警
                break;
            case 4:
                target = getString(R.string.AIR_SWITCH_FORMAT_TEMPERATURE_ALARM); // 0x04 温度报警
                break;
            case 5:
                target = getString(R.string.AIR_SWITCH_FORMAT_ELECTRIC_LEAKAGE_ALARM); // 0x05 漏电报警
                break;
            case 6:
                target = getString(R.string.AIR_SWITCH_FORMAT_OVER_CURRENT_ALARM); // 0x06 电流超标警报
                break;
            case 7:
                target = getString(R.string.AIR_SWITCH_FORMAT_OVER_VOLTAGE_ALARM); // 0x07 电压超限警报
                break;
            case 8:
                target = getString(R.string.AIR_SWITCH_FORMAT_LEAKAGE_PROTECT_NORMAL); // 0x08 漏保正常
                break;
            case 9:
                target = getString(R.string.AIR_SWITCH_FORMAT_LEAKAGE_PROTECT_NO_NORMAL); // 0x09 漏保异常
                break;
            case 11:
                target = getString(R.string.AIR_SWITCH_FORMAT_FIR_ALARM); // 0x0b 火灾报警
                break;
            case 12:
                target = getString(R.string.AIR_SWITCH_FORMAT_UNDER_VOLTAFE_ALARM); // 0x0c 欠压报警
                break;

            case 13:
                target = getString(R.string.AIR_SWITCH_FORMAT_UNDER_VOLTAFE_WARNING); // 0x0d 欠压警告
                break;
            case 14:
                target = getString(R.string.AIR_SWITCH_FORMAT_OVER_VOLTAFE_WARNING); // 0x0e 过压警告
                break;
            case 15:
                target = getString(R.string.AIR_SWITCH_FORMAT_ELECTRIC_LEAKAGE_WARNING); // 0x0f 漏电警告
                break;
            case 16:
                target = getString(R.string.AIR_SWITCH_FORMAT_CURRENT_WARNING); // 0x10 电流警告
                break;
        }
        return target;
    }

    /**
     * Reads mDataList directly, so every change to the list must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    public class RecordAdapter extends BaseAdapter {

        public class ViewHolder {
            public CustomeImageView img;
            public TextView type;
            public TextView room;
            public TextView time;
            public TextView date;
            public CustomeImageView isNewImg;
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList != null ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The standard holder pattern: the views are looked up once per inflated row and
            // cached in the tag. The icon is the same for every record, so it is set only at
            // inflation time, and the "new" marker is always hidden.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AirSwitchAlarmHistoryActivity.this).inflate(R.layout.security_record_history_item, null);

                holder.img = (CustomeImageView) convertView.findViewById(R.id.record_type_img);
                holder.type = (TextView) convertView.findViewById(R.id.record_type);
                holder.room = (TextView) convertView.findViewById(R.id.record_room);
                holder.time = (TextView) convertView.findViewById(R.id.record_time);
                holder.date = (TextView) convertView.findViewById(R.id.record_date);
                holder.isNewImg = (CustomeImageView) convertView.findViewById(R.id.versionHint);

                holder.img.setImageResource(ImageUtil
                        .getDeviceIconByType("SmartAirSwitch"));
                holder.isNewImg.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AirSwitchAlarmHisitoryModel bean = mDataList.get(position);
            GLog.i("stefan:devName", bean.getDevName() + "airswitch:" + bean.getAirSwitch());

            holder.type.setText(getAlarmType(bean.getAlarmType(),bean.getSwitchStatus()));
            // The room field shows the device name chosen by airSwitch index, not the room name
            // stored in the model.
            holder.room.setText(getDevName(bean.getAirSwitch(), bean.getDevName()));
            try {
                // alarmTime is read as "yyyy-MM-dd HH:mm:ss z" with GMT as the default zone, then
                // reformatted with the device's default time zone. Splitting on spaces gives the
                // date at index 0, the time at index 1 and the zone after that.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date d = sdf.parse(bean.getAlarmTime());
                String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z")
                        .format(d);

                String[] timeDate = dateStr.split(" ");

                if (timeDate.length > 1) {
                    holder.time.setText(timeDate[1]);
                    holder.date.setText(timeDate[0]);
                } else {
                    holder.date.setText(timeDate[0]);
                    holder.time.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

}
