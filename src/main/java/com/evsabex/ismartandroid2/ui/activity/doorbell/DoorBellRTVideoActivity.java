/*
 * Shows the recordings a doorbell holds for one day and lets the user open one for playback.
 * onCreate reads the date extra, registers this activity with the shared PPCSDevManager and keeps
 * the returned seq. It then calls initView to wire the widgets and initData to request the list
 * with record type 0. Replies arrive through ppcsCmdCallBcakSuccess or ppcsCmdCallBcakFail, which
 * fill recordList and hand it to MyAdapter on the UI thread. The radio group clears the list and
 * asks again with type 0, 1 or 2, and onDestroy unregisters the listener.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.p2p.rtdoobell.AVIOCmdPacket;
import com.p2p.rtdoobell.PPCSCmdListener;
import com.p2p.rtdoobell.PPCSDevManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频录像文件
 */
public class DoorBellRTVideoActivity extends BaseActivity implements View.OnClickListener, PPCSCmdListener {

    private static final String TAG = DoorBellRTVideoActivity.class.getSimpleName();
    private ListView listview;
    private RadioGroup radioGroup;
    private String date; //日期
    /**
     * Value returned by regPPCSCmdListener in onCreate and passed with every getRecordList call
     * made here.
     */
    private int seq = 0;
    private PPCSDevManager ppcsDev = null;
    private MyAdapter adapter;
    /**
     * Records parsed from the latest reply. MyAdapter keeps its own copy, so changes here show
     * only after setData, and item clicks read their position from this list.
     */
    private List<RTDoorBellRecordVo> recordList;
    private LoadingView lvInfo_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_video);
        // The date string chosen on the date list screen; it goes into each request, the title and
        // the dirname passed to playback.
        date = getIntent().getExtras().getString("date");

        ppcsDev = PPCSDevManager.getInstance();
        // Registration comes before initData, so seq is set when the first request goes out.
        seq = ppcsDev.regPPCSCmdListener(this);

        initView();
        initData();
    }


    private void initData() {
        recordList = new ArrayList<>();
        adapter = new MyAdapter(this);
        // The footer is added as not selectable and stays below whatever rows the adapter holds.
        LinearLayout load_complete = getFootView(getString(R.string.All_loading_is_complete));
        listview.addFooterView(load_complete, null, false);
        listview.setAdapter(adapter);
        listview.setMinimumHeight(40);
        listview.setOnItemClickListener(onItemClickListener);
        // The first request uses type 0, the all-day value in RTDoorBellRecordVo.type and the same
        // type radio_allVideo asks for.
        ppcsDev.getRecordList(seq, date, 0);

    }

    @NonNull
    private LinearLayout getFootView(String state) {
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        LinearLayout load_complete = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams .setMargins(0,50,0,50);
        load_complete.addView(text);
        text.setLayoutParams(layoutParams);
        load_complete.setGravity(Gravity.CENTER);
        text.setText(state);
        return load_complete;
    }

    private void initView() {
        listview =  findViewById(R.id.listview);
        lvInfo_loading = findViewById(R.id.lvInfo_loading);
        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.Door_Bell) + ":" + date);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

        radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                // Each choice empties both lists at once, so old rows vanish before the reply
                // arrives. It then asks for the record type whose number matches the
                // RTDoorBellRecordVo.type comment: 0, 1 or 2. Any other id does nothing.
                switch (checkedId) {
                    case R.id.radio_allVideo:
                        recordList.clear();
                        adapter.setData(recordList);
                        ppcsDev.getRecordList(seq, date, 0);
                        break;
                    case R.id.radio_timeVideo:
                        recordList.clear();
                        adapter.setData(recordList);
                        ppcsDev.getRecordList(seq, date, 1);
                        break;
                    case R.id.radio_alarmVideo:
                        recordList.clear();
                        adapter.setData(recordList);
                        ppcsDev.getRecordList(seq, date, 2);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * One record entry, built from an element of the recordfilelist JSON array in
     * ppcsCmdCallBcakSuccess.
     */
    public class RTDoorBellRecordVo {
        /**
         * 文件名
         */
        public String file;
        /**
         * 0: 全天录像
         * 1:定时录像
         * 2:报警录像
         */
        public int type;
        /**
         * 通道
         */
        public int channel;
        /**
         * 录像时长秒
         */
        public int time;
    }


    /**
     * Shows records from its own list, which only setData fills; getItemId is just the position.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private List<RTDoorBellRecordVo> recordList;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            recordList = new ArrayList<>();
        }


        /**
         * Copies the given list instead of keeping it, so later changes to the caller's list do
         * not reach the rows. A null list leaves the rows as they are but still refreshes.
         */
        public void setData(List<RTDoorBellRecordVo> list) {
            if (list != null) {
                recordList.clear();
                recordList.addAll(list);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return recordList.size();
        }

        @Override
        public Object getItem(int i) {
            return recordList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are found once per inflated row and stored as the tag, so a recycled row
            // skips findViewById.
            ViewHoler holder = null;
            if (convertView == null) {
                holder = new ViewHoler();
                convertView = mInflater.inflate(R.layout.activity_doorbell_item, null);
                holder.title = convertView.findViewById(R.id.title);
                holder.time = convertView.findViewById(R.id.time);
                holder.info = convertView.findViewById(R.id.info);


                //绑定一个tag 便于读取
                convertView.setTag(holder);
            } else {
                //convertView不为空的时候，取回已绑定的tag
                holder = (ViewHoler) convertView.getTag();
            }

            RTDoorBellRecordVo rtDoorBellRecordVo = recordList.get(position);

            // Type 0 shows the full-time label; every other type, including 1, shows the alarm
            // label.
            holder.title.setText(rtDoorBellRecordVo.type==0?getString(R.string.evttype_fulltime_recording):getString(R.string.alarm_video));

            String strFile = String.valueOf(rtDoorBellRecordVo.file);
            GLog.i(TAG, "-------times:" + strFile);
            // The first six characters of file become a clock time: a file starting 143005 shows
            // as 14:30:05.
            holder.time.setText(strFile.substring(0, 2) + ":" + strFile.substring(2, 4) + ":" + strFile.substring(4, 6));

            // time is split by 60 into two zero-padded fields: 125 gives 02 and 05, shown as
            // 02:05.
            int hour = rtDoorBellRecordVo.time / 60;
            int minutes = rtDoorBellRecordVo.time % 60;
            String duration = String.format("%02d:%02d", hour, minutes);
            holder.info.setText(getString(R.string.duration) + ": " + duration);
            return convertView;
        }


        private class ViewHoler {
            public TextView time;
            public TextView title;
            public TextView info;
        }

    }


    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position indexes the activity's recordList. Playback gets the day as
            // dirname and the record's file as filename.
            RTDoorBellRecordVo rtDoorBellRecordVo = recordList.get(position);
            Intent intent = new Intent(DoorBellRTVideoActivity.this, DoorBellRTPlayRecordVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("dirname",date);
            bundle.putString("filename",rtDoorBellRecordVo.file);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    };


    /**
     * Runs on the callback's thread. It decodes the packet body and, for command code 117 with a
     * body, parses the JSON and rebuilds recordList. Only after that does it post the adapter
     * update to the UI thread.
     */
    @Override
    public void ppcsCmdCallBcakSuccess(final AVIOCmdPacket packet) {
        GLog.i(TAG, "cmdCode:" + (int) packet.getCmdCode() + "   getCmdLength:" + packet.getCmdLength());


        // Stays null when the packet has no body, which is why the parse below also checks the
        // length.
        String data = null;
        if (packet.getCmdLength() > 0) {
            data = new String(packet.getCmdData());
            GLog.i(TAG, "data:" + data);
        }


        // Other command codes, and replies whose result is not ok, are only logged and leave the
        // loading view in place.
        if (packet.getCmdCode() == 117 && packet.getCmdLength() > 0) {
            JSONObject jsonObject = JSONObject.parseObject(data);
            String result = jsonObject.getString("result");
            if ("ok".equals(result)) {
                int recordfilenum = jsonObject.getIntValue("recordfilenum");

                GLog.i(TAG, "recordfilenum:" + recordfilenum);

                JSONArray jsonArray = jsonObject.getJSONArray("recordfilelist");
                // A missing or empty array leaves recordList as it was. After a radio switch it is
                // already empty, so the list shows no rows.
                if (jsonArray != null && jsonArray.size() > 0) {
                    recordList.clear();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        RTDoorBellRecordVo rtDoorBellRecordVo = new RTDoorBellRecordVo();
                        rtDoorBellRecordVo.file = jsonArray.getJSONObject(i).getString("file");
                        rtDoorBellRecordVo.channel = jsonArray.getJSONObject(i).getIntValue("channel");
                        rtDoorBellRecordVo.type = jsonArray.getJSONObject(i).getIntValue("type");
                        rtDoorBellRecordVo.time = jsonArray.getJSONObject(i).getIntValue("time");
                        // Entries with an empty file name are dropped, so the row count can be
                        // smaller than the array size.
                        if (!rtDoorBellRecordVo.file.isEmpty()) { //过滤空记录
                            recordList.add(rtDoorBellRecordVo);
                        }
                    }
                }

                // Widgets and the adapter are touched only here, on the UI thread; setData copies
                // the list filled above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listview.setVisibility(View.VISIBLE);
                        lvInfo_loading.setVisibility(View.GONE);
                        adapter.setData(recordList);
                    }
                });
            }
        }
    }

    @Override
    public void ppcsCmdCallBcakFail(int cmdCode, int errCode) {
        GLog.i(TAG, "cmdCode:" + cmdCode + "   errorRet:" + errCode);

        if (cmdCode == 117) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listview.setVisibility(View.VISIBLE);
                    lvInfo_loading.setVisibility(View.GONE);
                    LinearLayout load_complete = getFootView(getString(R.string.load_fail));
                    listview.addFooterView(load_complete, null, false);
                    adapter.setData(recordList);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the manager no longer calls back into this finished activity.
        ppcsDev.unregPPCSCmdListener(this);
    }


}
