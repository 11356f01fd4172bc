/*
 * Supplies the list of servers shown in a wheel picker. Entry 0 is always the control server IP.
 * Next comes the local gateway's MAC, but only if that device's rctype is GATEWAY_INTEL_BOX. Then
 * come the MACs of the router gateways stored with config flag 1. The list is built once in the
 * constructor. Labels are a fixed string for entry 0 and device names for the rest. getCurIndex
 * and getServer convert between a stored server and its wheel index.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.RouterGatewayInfo;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.manager.RouterGatewayInfoDBManager;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class IFTTTWheelAdapter extends AbstractWheelTextAdapter {

	private List<String> mIftttList;
	private Context context;

	public IFTTTWheelAdapter(Context context) {
		super(context, R.layout.item_wheel);
		this.context = context;
		setItemTextResource(R.id.tempValue);
		// Runs once, so gateways that appear or change later show up only in a newly built
		// adapter.
		initData();
	}

	private void initData() {
		mIftttList = new ArrayList<String>();
		// 控制服务器IP
		mIftttList.add(PublishHelper.getControlServerIP());
		// 本地网关
		GatewayStatus status = GatewayManager.getInstance().getLocalGateway();
		if (status != null) {
			Device device = RoomManager.getInstance(context).searchDevice(status.getMac());
			// A MAC with no matching device, or a device of another type, is left out.
			if (device != null && device.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
				mIftttList.add(status.getMac());
			}
		}
		// 子网关
		List<RouterGatewayInfo> routerGatewayInfos = RouterGatewayInfoDBManager.getInstance().getRouterGatewayInfosByIsConfig(1);
		for (RouterGatewayInfo routerGatewayInfo : routerGatewayInfos) {
			mIftttList.add(routerGatewayInfo.getMac());
		}
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		return super.getItem(index, convertView, parent);
	}

	@Override
	public int getItemsCount() {
		return mIftttList.size();
	}

	@Override
	public String getItemText(int index) {
		// Stays empty when no device matches the MAC, so that wheel row shows blank text.
		String name = "";
		if (index == 0) {
			name = context.getString(R.string.clound_server);
		} else {
			Device device = RoomManager.getInstance(context).searchDevice(mIftttList.get(index));
			if (device != null) {
				name = device.getName();
			}
		}
		return name;
	}

	/**
	 * Server type 0 returns 0 whatever the MAC is. Otherwise it compares MACs ignoring case and
	 * does not stop at a match, so the last match wins; -1 means no entry matched. For example, a
	 * MAC equal to entry 2 returns 2.
	 */
	public int getCurIndex(int iftttServerType, String mac) {
		int curIndex = -1;
		if (iftttServerType == 0) {
			return 0;
		}
		for (int i = 0; i < mIftttList.size(); i++) {
			if (mIftttList.get(i).equalsIgnoreCase(mac)) {
				curIndex = i;
			}
		}
		return curIndex;
	}

	/**
	 * Returns the raw entry: the IP for index 0 and a MAC for every other index.
	 */
	public String getServer(int index) {
		return mIftttList.get(index);
	}

}
