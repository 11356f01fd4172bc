/*
 * Offers a fixed list of four NTP server hostnames and returns the one tapped to the caller as the
 * ntpServer extra with result code 2. The back button returns result code 0. The inner adapter
 * draws each hostname in a time-zone list row and picks a top, middle or bottom background by
 * position, so the list reads as one grouped block.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

public class CameraNtpServerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {


    ListView netServerList;

    List<String> data;

    NtpServerListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_ntp_server);
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        netServerList = (ListView) findViewById(R.id.ntp_server_list);
        netServerList.setOnItemClickListener(this);
        data = new ArrayList<>();
        data.add("time.nist.gov");
        data.add("time.kriss.re.kr");
        data.add("time.windows.com");
        data.add("time.nuri.net");
        adapter = new NtpServerListAdapter(this, data);
        netServerList.setAdapter(adapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // position indexes the same list the adapter shows, since the adapter holds this list
        // rather than a copy.
        intent.putExtra("ntpServer", data.get(position));
        setResult(2, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        setResult(0);
        finish();
    }


    /**
     * Holds a reference to the caller's list, so clearWifi empties the activity's data too.
     */
    public class NtpServerListAdapter extends BaseAdapter {
        private Context context;
        private List<String> data;
        private LayoutInflater inflater = null;
        private ViewHolder holder;

        public NtpServerListAdapter(Context context, List<String> data) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.data = data;


        }

        @Override
        public int getCount() {
            return data.size();
        }

        public void clearWifi() {
            data.clear();
        }

        public String getWifiScan(int position) {
            return data.get(position);
        }

        /**
         * Returns the position, not the string; getWifiScan is the accessor that gives the
         * hostname.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {

            TextView timeZone;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when no recycled view is offered. On reuse, the holder stored
            // as the tag saves the findViewById lookup.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.time_zone_list_item, null);
                holder = new ViewHolder();

                holder.timeZone = (TextView) convertView.findViewById(R.id.time_zone_item_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Background by position: with four servers, row 0 gets the top piece, row 3 the
            // bottom piece, and rows 1 and 2 the middle. A single item counts as the top.
            if (data.size() == 0) {
                convertView.setBackgroundResource(R.drawable.zq_setting_item_bg);
            } else if (position == 0) {
                convertView.setBackgroundResource(R.drawable.zq_setting_top);
            } else if (position == data.size() - 1) {
                convertView.setBackgroundResource(R.drawable.zq_setting_bottom);
            } else {
                convertView.setBackgroundResource(R.drawable.zq_setting_mid);
            }

            holder.timeZone.setText(data.get(position));
            return convertView;
        }

    }

}
