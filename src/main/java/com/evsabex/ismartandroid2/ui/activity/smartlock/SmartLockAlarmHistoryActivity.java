/*
 * Shows the smart lock alarm history fetched from the remote user service each time the activity
 * resumes. The JSON reply is turned into SmartLockHistory entries in mDataList, with RoomManager
 * supplying each lock's device and room names. RecordAdapter renders each entry with its alarm
 * message, its open methods and a time converted from GMT to the device's time zone. A loading
 * dialog covers the request, and an empty result swaps the list for a no-data text.
 */
package com.evsabex.ismartandroid2.ui.activity.smartlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.SmartLockHistory;
import com.evsabex.ismartandroid2.service.PushHandlerService;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SmartLockAlarmHistoryActivity extends Activity {
    List<SmartLockHistory> mDataList;
    ListView mListView;
    RecordAdapter mAdapter;
    TextView mNoDataTextView;
    private LoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_smart_lock_alarm_history);
        // The edit button of the shared layout is hidden on this screen.
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        mListView = (ListView) findViewById(R.id.record_list);
        mAdapter = new RecordAdapter();
        mListView.setAdapter(mAdapter);

        ((TextView) findViewById(R.id.title)).setText(R.string.alarm_history);

        mNoDataTextView = (TextView) findViewById(R.id.tv_no_data);

        // The adapter is attached before this list exists, so until here getCount relies on its
        // null check.
        mDataList = new ArrayList<>();
        loadDialog = new LoadDialog(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen reloads the history and rebuilds
        // mDataList from scratch.
        loadDialog.show();
        RemoteUserService.requestSmartLockAlertHistory(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String msg) {
                // Both callbacks dismiss the dialog first, so it closes whatever the outcome.
                loadDialog.dismiss();
                SystemUtil.toast(SmartLockAlarmHistoryActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int rspStatus, String rspEntity) {
                loadDialog.dismiss();
                // The list is cleared before parsing, so each successful reply replaces the
                // earlier data rather than adding to it.
                mDataList.clear();
                JSONObject object = JSON.parseObject(rspEntity);
                // result chooses between the data path and the error path; errno is read only when
                // result is false.
                if (object.getBoolean("result")) {
                    JSONArray array = object.getJSONArray("value");
                    if (array != null) {
                        // The array is walked from last to first so the entries appear in reverse
                        // order of the response.
                        for (int i = array.size() - 1; i >= 0; i--) {
                            //将alarmLog 按顺序填入historyRecord中
                            JSONObject object1 = array.getJSONObject(i);

                            // Each entry's deviceAddr is looked up among the local rooms, and the
                            // device found supplies the name shown in the row.
                            Device device = RoomManager.getInstance(SmartLockAlarmHistoryActivity.this).searchDevice(object1.getString("deviceAddr"));
                            // A record whose device is not found locally is skipped; the
                            // remaining records are still parsed.
                            if (device == null)
                                continue;
                            String devName = device.getName();
                            // The room is found by the device's room id, and its name is stored
                            // for the row.
                            Room room = RoomManager.getInstance(SmartLockAlarmHistoryActivity.this).getRoomById(device.getRoomId());
                            SmartLockHistory historyRecord = new SmartLockHistory();
                            // Fields copied from the reply are userName, alarmType, openMethod and
                            // alarmTime; the device address is kept as devMac.
                            historyRecord.setUserName(object1.getString("userName"));
                            historyRecord.setType(object1.getIntValue("alarmType"));
                            historyRecord.setOpenMethod(object1.getIntValue("openMethod"));
                            historyRecord.setRoom(room.getName());
                            historyRecord.setDevMac(object1.getString("deviceAddr"));
                            historyRecord.setDevName(devName);
                            historyRecord.setTime(object1.getString("alarmTime"));
                            mDataList.add(historyRecord);
                        }
                        // View changes are posted to the UI thread once the whole array has been
                        // parsed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty result hides the list and shows the no-data text. A
                                // later non-empty load makes the list visible again.
                                if (mDataList.size() == 0) {
                                    mListView.setVisibility(View.GONE);
                                    mNoDataTextView.setVisibility(View.VISIBLE);
                                } else {
                                    mListView.setVisibility(View.VISIBLE);
                                    mNoDataTextView.setVisibility(View.GONE);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                } else {
                    int errno = object.getIntValue("errno");
                    // This errno is answered with a relogin toast and a switch to LoginActivity;
                    // any other errno shows a generic failure toast.
                    if (errno == 100004) {
                        SystemUtil.toast(SmartLockAlarmHistoryActivity.this, R.string.relogin, Toast.LENGTH_SHORT);
                        startActivity(new Intent(SmartLockAlarmHistoryActivity.this, LoginActivity.class));
                    } else {
                        SystemUtil.toast(SmartLockAlarmHistoryActivity.this, R.string.failed, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }


    /**
     * Treats way as bit flags and joins the text for every set bit: 1 fingerprint, 2 password, 4
     * IC card, 8 remote control, 16 key, 32 App. For example 5 (1 | 4) gives the fingerprint text,
     * a space, the IC card text and a space, and 0 gives an empty string.
     */
    private String getOpenWay(int way) {
        String ret = "";
        if ((way & 1) == 1) {
            ret = getString(R.string.fingerprint) + " ";
        }
        if ((way & 2) == 2) {
            ret += getString(R.string.password) + " ";
        }
        if ((way & 4) == 4) {
            ret += getString(R.string.ic_card) + " ";

        }
        if ((way & 8) == 8) {
            ret += getString(R.string.remote_control) + " ";

        }
        if ((way & 16) == 16) {
            ret += getString(R.string.key) + " ";

        }
        if ((way & 32) == 32) {
            ret += "App";

        }
        return ret;
    }

    /**
     * One row per SmartLockHistory entry; unlike the open-record list, this one has no trailing
     * status row.
     */
    public class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mDataList != null)
                return mDataList.size();
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (mDataList != null)
                return mDataList.get(i);
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(SmartLockAlarmHistoryActivity.this).inflate(R.layout.security_record_history_item, null);
                holder.img = (CustomeImageView) view.findViewById(R.id.record_type_img);
                holder.type = (TextView) view.findViewById(R.id.record_type);

                holder.room = (TextView) view.findViewById(R.id.record_room);
                holder.time = (TextView) view.findViewById(R.id.record_time);
                holder.date = (TextView) view.findViewById(R.id.record_date);
                holder.isNewImg = (CustomeImageView) view.findViewById(R.id.versionHint);

                holder.img.setImageResource(ImageUtil.getDeviceIconByType("SMART_LOCK"));
                // isNewImg is hidden only when a row view is created, which covers every recycled
                // view because all of them are created here.
                holder.isNewImg.setVisibility(View.INVISIBLE);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            SmartLockHistory record = mDataList.get(i);

            String devName = record.getDevName();
            String userName = record.getUserName();
            GLog.i("olife", "-----useName=" + userName);
            // The alarm type from the reply is passed to buildLockMsg to pick the row's message
            // text.
            String event = PushHandlerService.buildLockMsg(SmartLockAlarmHistoryActivity.this, devName, userName, record.getType());
            holder.type.setText(event);
            holder.room.setText(getOpenWay(record.getOpenMethod()));

            // The stored time is parsed as GMT with a zone suffix, then formatted in the device's
            // default time zone with the same pattern. Splitting on spaces gives the date, the
            // time and the zone, and only the first two are shown.
            try {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = df.parse(mDataList.get(i).getTime());
                DateFormat formator = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                String[] dataTime = formator.format(date).split(" ");
                if (dataTime.length > 1) {
                    holder.time.setText(dataTime[1]);
                    holder.date.setText(dataTime[0]);
                } else {
                    holder.date.setText(dataTime[0]);
                    holder.time.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return view;
        }

        public class ViewHolder {
            public CustomeImageView img;
            public TextView type;

            public TextView room;
            public TextView time;
            public TextView date;
            public CustomeImageView isNewImg;
        }
    }

    private String replaceString(String src) {

        // Only strings prefixed "ixdelor_" are treated as resource names and looked up. All others
        // are returned unchanged.
        if (!src.startsWith("ixdelor_")) {
            return src;
        }
        return SystemUtil.getStringByName(this, src);
    }
}
