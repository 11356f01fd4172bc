/*
 * Backs a list of scanned Wi-Fi networks: callers fill it through addWifiScan and clearWifi and
 * read entries back by position, and getView shows each entry's SSID in a recycled row.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.ipcamer.demo.WifiScanBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks a camera found, one SSID per row.
 */
public class WifiScanListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Keeps entries in the order added, duplicates included.
	 */
	private final List<WifiScanBean> wifiList = new ArrayList<WifiScanBean>();

	public WifiScanListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Neither this nor clearWifi notifies the list, so the view updates only when the caller calls
	 * notifyDataSetChanged.
	 */
	public void addWifiScan(WifiScanBean bean) {
		wifiList.add(bean);
	}

	public void clearWifi() {
		wifiList.clear();
	}

	public WifiScanBean getWifiScan(int position) {
		return wifiList.get(position);
	}

	@Override
	public int getCount() {
		return wifiList.size();
	}

	@Override
	public Object getItem(int position) {
		return wifiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across clearWifi and re-adding.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; a recycled row just gets its
		// SSID text replaced.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wifi_list_item_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.ssid)).setText(wifiList.get(position).getSsid());
		return convertView;
	}
}
