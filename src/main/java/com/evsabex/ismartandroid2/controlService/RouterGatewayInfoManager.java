/*
 * Keeps an in-memory list of router gateway records and refreshes it from the gateways themselves.
 * queryLinkageGatewayInfo sends an info query to a qualifying gateway, with this singleton as its
 * listener. The reply arrives in onSuccess, where it is parsed into IP addresses and a Wi-Fi name
 * and matched by MAC against the list. Registered listeners are told whenever a record is new or
 * any of its fields changed. The list itself is filled only through setLinkageGatewayInfos and
 * addRouterGatewayInfo.
 */
package com.evsabex.ismartandroid2.controlService;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.GatewayRouter;
import com.ixdelor.ismartandroid2.model.RouterGatewayInfo;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RouterGatewayInfoManager implements DeviceListener<GatewayResponse> {
	/**
	 * The field is volatile so that the double-checked locking in getInstance never hands out a
	 * partly built instance.
	 */
	private static volatile RouterGatewayInfoManager instance = null;

	public static RouterGatewayInfoManager getInstance() {
		if (instance == null) {
			synchronized (RouterGatewayInfoManager.class) {
				if (instance == null) {
					instance = new RouterGatewayInfoManager();
				}
			}
		}
		return instance;
	}

	public interface RouterGatewayInfoChangedListener {
		public void onRouterGatewayInfoChanged(RouterGatewayInfo info);
	}

	private List<RouterGatewayInfo> linkageGatewayInfos = new ArrayList<RouterGatewayInfo>();
	private List<RouterGatewayInfoChangedListener> listenerList = new ArrayList<RouterGatewayInfoChangedListener>();

	private RouterGatewayInfoManager() {
	}

	public void registerRouterGatewayInfoChangedListener(RouterGatewayInfoChangedListener listener) {
		// Duplicates are checked with equals, so registering the same listener twice keeps one
		// entry.
		if (!listenerList.contains(listener)) {
			listenerList.add(listener);
		}
	}

	public void unregisterRouterGatewayInfoChangedListener(RouterGatewayInfoChangedListener listener) {
		if (listenerList.contains(listener)) {
			listenerList.remove(listener);
		}
	}

	public void setLinkageGatewayInfos(List<RouterGatewayInfo> list) {
		// The old contents are cleared first, so a null or empty argument leaves the cache empty;
		// the argument list object itself is not kept.
		linkageGatewayInfos.clear();
		if (list == null || list.size() == 0) {
			return;
		}
		linkageGatewayInfos.addAll(list);
	}

	public RouterGatewayInfo getLinkageGatewayInfo(String mac) {
		for (RouterGatewayInfo routerGatewayInfo : linkageGatewayInfos) {
			// MACs compare case-insensitively and the first match wins; null is returned when none
			// matches.
			if (routerGatewayInfo.getMac().equalsIgnoreCase(mac)) {
				return routerGatewayInfo;
			}
		}
		return null;
	}

	public void addRouterGatewayInfo(RouterGatewayInfo info) {
		// There is no duplicate check, so adding a second record for a MAC leaves the earlier one
		// to be found first.
		linkageGatewayInfos.add(info);
	}

	public void queryLinkageGatewayInfo(int deviceType, int deviceVer, String mac) {
		GLog.i(" deviceType:" + deviceType + "   deviceVer:" + deviceVer + "  mac:" + mac);
		if (deviceType == 0) {
			// Only the low byte of the version is tested; for example, 0x1240 gives 0x40 and is
			// queried, while 0x1241 gives 0x41 and is ignored.
			int verH = deviceVer & 0xFF;
			if (verH == 0x40 || verH == 0x90) {
				GatewayRouter gateway = new GatewayRouter(deviceType, deviceVer, mac);
				// The listener is set before the query is sent so that the reply reaches onSuccess
				// here.
				gateway.setListener(this);
				gateway.queryGatewayInfo();
			}
		}
	}

	@Override
	public void onSuccess(GatewayResponse response) {
		paserRouterGateway(response);
	}

	  private void paserRouterGateway(GatewayResponse response) {
          if (response.getDeviceType() == 0) {
              int verH = response.getDeviceVer() & 0xFF;
              if (verH == 0x40 || verH == 0x90) {
                  GLog.i("  isRemote:" + response.isRemote());
                  if (response.isRemote()) {
                      // Replies flagged remote are skipped; only local ones update records.
                      return;
                  }
                  GLog.i("  func:" + response.getFunc());
                  // router gateway info query response
                  if (response.getFunc() == -2) {
                      byte[] data = response.getData();
                      // Payload layout: bytes 0-3 are the LAN IPv4 address, bytes 4-7 the WAN IPv4
                      // address, byte 8 the name length, then that many UTF-8 name bytes from byte
                      // 9. Nine bytes is the minimum.
                      if (data == null || data.length < 9) {
                          return;
                      }
                      GLog.i("  data:" + data.length);
                      String localIP = response.getIp();
                      // Masking with 0xFF keeps each octet unsigned, so the byte 0xC0 prints as
                      // 192 rather than -64.
                      String lanIP = (data[0] & 0xFF) + "." + (data[1] & 0xFF) + "." + (data[2] & 0xFF) + "." + (data[3] & 0xFF);
                      String wanIP = (data[4] & 0xFF) + "." + (data[5] & 0xFF) + "." + (data[6] & 0xFF) + "." + (data[7] & 0xFF);
                      int wifiNameLength = data[8] & 0xFF;
                      // The name must fit in the bytes after byte 8; with 12 bytes of data, a
                      // length of 3 fits and a length of 4 aborts the update.
                      if (wifiNameLength > data.length - 9) {
                          return;
                      }
                      String wifiName = "";
                      if (wifiNameLength > 0) {
                          try {
                              byte[] nameData = new byte[wifiNameLength];//由于wifi名称是动态变化的，故直接取需要的字节
                              System.arraycopy(data, 9, nameData, 0, wifiNameLength);
                              // If the charset lookup fails, wifiName stays empty and processing
                              // goes on.
                              wifiName = new String(nameData, "utf-8");
                          } catch (UnsupportedEncodingException e) {
                              e.printStackTrace();
                          }
                      }
                      GLog.i("  localIP:" + localIP + "   lanIP:" + lanIP + "   wanIP:" + wanIP + "  wifiName:" + wifiName);
                      boolean isUpdate = false;
                      RouterGatewayInfo info = getLinkageGatewayInfo(response.getMac());
                      if (info == null) {
                          // A new entry: the listener the app registers at its start saves it and
                          // reloads the cache. The MAC is upper-cased as the app stores gateways, so
                          // their device (and its name) is found by it.
                          info = new RouterGatewayInfo();
                          info.setMac(response.getMac().toUpperCase(Locale.CHINA));
                          info.setLocalIP(localIP);
                          info.setLanIP(lanIP);
                          info.setWanIP(wanIP);
                          info.setWifiName(wifiName);
                          info.setIftttEnable(0);
                          // The IFTTT flag comes from the low byte of getVersion, which is a
                          // separate value from the getDeviceVer checked above.
                          if ((response.getVersion() & 0xFF) == 0x90) {//支持ifttt功能
                        	  info.setIftttEnable(1);
                          }
                          info.setIsConfig(0);
                          isUpdate = true;
                      } else {
                          // equalsIgnoreCase returns false for a null stored value, so a field
                          // never set counts as changed and is filled in.
                          if (!localIP.equalsIgnoreCase(info.getLocalIP())) {
                              isUpdate = true;
                              info.setLocalIP(localIP);
                          }
                          if (!lanIP.equalsIgnoreCase(info.getLanIP())) {
                              isUpdate = true;
                              info.setLanIP(lanIP);
                          }
                          if (!wanIP.equalsIgnoreCase(info.getWanIP())) {
                              isUpdate = true;
                              info.setWanIP(wanIP);
                          }
                          if (!wifiName.equalsIgnoreCase(info.getWifiName())) {
                              isUpdate = true;
                              info.setWifiName(wifiName);
                          }
                      }
                      GLog.i("  isUpdate:" + isUpdate + "  size:" + listenerList.size());
                      if (isUpdate) {
                          for (int i = 0; i < listenerList.size(); i++) {
                              // Listeners get the info object itself; for an existing record, that
                              // is the cached instance already changed in place.
                              listenerList.get(i).onRouterGatewayInfoChanged(info);
                          }
                      }
                  }
              }
          }
      }

	@Override
	public void onFail(GatewayResponse response) {

	}

}
