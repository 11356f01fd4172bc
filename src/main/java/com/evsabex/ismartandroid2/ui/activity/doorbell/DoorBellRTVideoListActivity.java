/*
 * Lists the days for which the doorbell has recordings and opens the per-day record screen for the
 * chosen day. onCreate registers this activity with the shared PPCSDevManager, keeps the returned
 * seq and builds the view, and initView ends by calling getRecordDateInfo. The reply comes back
 * through ppcsCmdCallBcakSuccess or ppcsCmdCallBcakFail. Both do their work on the UI thread and
 * update dataTime, the list the ArrayAdapter shows. A tap passes the tapped date string as the
 * date extra to DoorBellRTVideoActivity.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.model.Device;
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
public class DoorBellRTVideoListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PPCSCmdListener {
    private static final String TAG = DoorBellRTVideoListActivity.class.getSimpleName();
    private Device device;
    private PPCSDevManager ppcsDev = null;
    /**
     * Date strings from the datelist reply. The ArrayAdapter is built on this same list, so
     * changing it and then calling notifyDataSetChanged updates the rows.
     */
    private List<String> dataTime;
    private BaseAdapter adapter;
    private ListView listView;
    private LoadingView lvInfo_loading;
    private int seq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_videolist);
        device = (Device) getIntent().getExtras().getSerializable("device");

        ppcsDev = PPCSDevManager.getInstance();
        // Registered before initView because initView sends the first request with this seq.
        seq = ppcsDev.regPPCSCmdListener(this);

        dataTime = new ArrayList<>();
        initView();

    }

    private void initView() {
        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.video_date_list));
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

        ImageButton backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(R.id.listview);
        lvInfo_loading = findViewById(R.id.lvInfo_loading);
        listView.setMinimumHeight(50);
        LinearLayout load_complete = getFootView(getString(R.string.All_loading_is_complete));
        listView.addFooterView(load_complete,null,false);
        // Each row inflates activity_doorbell_videolist_item and shows the string value of one
        // date.
        adapter = new ArrayAdapter<String>(this, R.layout.activity_doorbell_videolist_item,dataTime);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Sent once per creation and not sent again anywhere here, so the list only reflects the
        // reply to this call.
        ppcsDev.getRecordDateInfo(seq);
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DoorBellRTVideoActivity.class);
        Bundle bundle = new Bundle();
        // The position indexes dataTime directly, and the string found there becomes the date
        // extra.
        bundle.putString("date", dataTime.get(position));
        intent.putExtras(bundle);

        startActivity(intent);
    }

    @Override
    public void ppcsCmdCallBcakSuccess(final AVIOCmdPacket packet) {
        GLog.i(TAG, "cmdCode:" + (int) packet.getCmdCode() + "   getCmdLength:" + packet.getCmdLength());

        // The whole packet is handled on the UI thread, so dataTime is only changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String data = null;
                if (packet.getCmdLength() > 0) {
                    data = new String(packet.getCmdData());
                    GLog.i(TAG, "data:" + data);
                }


                // Only code 116 with a body is parsed. Other codes are ignored and keep the
                // loading view.
                if (packet.getCmdCode() == 116 && packet.getCmdLength() > 0) {
                    //解析字符串
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    String result = jsonObject.getString("result");
                    if ("ok".equals(result)) {
                        int datenum = jsonObject.getIntValue("datenum");

                        GLog.i(TAG, "datenum:" + datenum);

                        JSONArray jsonArray = jsonObject.getJSONArray("datelist");
                        // An empty or missing datelist keeps any dates already shown; on the first
                        // reply that means an empty list.
                        if (jsonArray != null && jsonArray.size() > 0) {
                            dataTime.clear();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                dataTime.add(jsonArray.getJSONObject(i).getString("date"));
                            }
                        }

                        listView.setVisibility(View.VISIBLE);
                        lvInfo_loading.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        lvInfo_loading.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void ppcsCmdCallBcakFail(final int cmdCode, int errCode) {
        GLog.i(TAG, "cmdCode:" + cmdCode + "   errorRet:" + errCode);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed 116 request reveals the list without changing dataTime. It shows what
                // the list held before, which is nothing on a first load.
                if (cmdCode == 116) {
                    listView.setVisibility(View.VISIBLE);
                    lvInfo_loading.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        ppcsDev.unregPPCSCmdListener(this);
    }

}
