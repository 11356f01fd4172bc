/*
 * Keeps the online state of each known gateway in BoxesOnlineStatus and refreshes it every ten
 * seconds from a daemon timer. On Wi-Fi a refresh first broadcasts a local search. Gateways that
 * answer are set to 1, and when the search ends, those that did not answer are set to 0 and
 * queried remotely. A remote reply sets 2, or 0 on failure. Gateways with no known control server
 * address are looked up over HTTP first. Every status change goes through updateGatewayStatus,
 * which tells the registered listeners. A second timer task reloads the device list of the current
 * room's gateway.
 */
package com.evsabex.ismartandroid2.controlService;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.Gateway;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.GConstant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class GatewayManager implements DeviceListener<GatewayResponse> {

    private final static String TAG = "GatewayManager";
    /**
     * When false, both timer tasks skip their work, and getGatewayStatus builds a remote status
     * from PublishHelper instead of reading the list.
     */
    private boolean mAutoRefresh = true;

    private String sIp;
    private String curRoomGatwayMac = "";  //当前房间绑定的网关MAC
    /**
     * Device objects by MAC, built on first use by getGatewayDevice; the local search shares the
     * single entry under "queryLocalGateway".
     */
    private Map<String, Gateway> cachaGateway = new HashMap<String, Gateway>();

    /**
     * CopyOnWriteArrayList, so the for-each loops here see a snapshot and do not fail when entries
     * are removed or replaced meanwhile.
     */
    private List<GatewayStatus> BoxesOnlineStatus = new CopyOnWriteArrayList<GatewayStatus>();

    private static volatile GatewayManager instance;

    public static GatewayManager getInstance() {
        if (instance == null) {
            synchronized (GatewayManager.class) {
                if (instance == null) {
                    instance = new GatewayManager();
                }
            }
        }
        return instance;
    }

    private GatewayManager() {
        // Both tasks start at once and repeat every 10000 ms; the timer is created as a daemon, so
        // it does not keep the process alive. Field initializers run before this body, so the
        // timer and tasks already exist.
        mGwTimer.schedule(qureyGWTask, 00, 10000);
        mGwTimer.schedule(qureyCurGWDevicesTask, 0, 10000); // 10 seconds
    }

    private TimerTask qureyGWTask = new TimerTask() {
        @Override
        public void run() {
            if (mAutoRefresh) {
                RefreshGatewayStatus(null);
            }
        }
    };

    private TimerTask qureyCurGWDevicesTask = new TimerTask() {
        @Override
        public void run() {
            if (mAutoRefresh) {
                // curRoomGatwayMac starts as "", which with auto refresh on matches no status, so
                // the task does nothing until a room gateway is set.
                queryGatewayDevicesStatus(curRoomGatwayMac);
            }
        }
    };

    private AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, String res) {
            // Reads "result" and, when it is true, takes each entry of "value"; a JSONException is
            // printed and the remaining entries are skipped.
            if (res != null) {
                JSONObject jsonResult = null;
                JSONArray jsonArray;
                boolean resultflag;
                JSONObject jb = null;

                try {
                    jsonResult = JSONObject.parseObject(res);
                    resultflag = jsonResult.getBoolean("result");
                    GLog.e(TAG, "http receive :" + res);
                    if (resultflag) {
                        jsonArray = jsonResult.getJSONArray("value");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            jb = jsonArray.getJSONObject(i);
                            boolean online = jb.getBoolean("online");
                            String lastOnlineIP = jb.getString("lastOnlineIP");
                            GLog.d(TAG, "lastOnlineIP = " + lastOnlineIP);
                            String controlServerIP = jb.getString("controlServerIP");
                            // The control server port is fixed at 4002; the address is stored on
                            // the matching status before the remote query, so later rounds can
                            // skip the HTTP lookup.
                            int port = 4002;
                            String boxMac = jb.getString("mac");
                            updateControlServerIP(boxMac, controlServerIP, port);
                            getGatewayRemoteStatus(boxMac, controlServerIP, port);
                        }
                    } else {
                        GLog.d(TAG, "onSuccess. resultflag = false");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            GLog.e(TAG, "GetRemoteBoxOnlineStatus failed............. ");
        }
    };

    private List<GatewayStatusChangedListener> listenerList = new ArrayList<GatewayStatusChangedListener>();

    public void registerGateStatusChangedListner(GatewayStatusChangedListener listner) {
        listenerList.add(listner);
    }

    public void unregisterGateStatusChangedListner(GatewayStatusChangedListener listner) {
        listenerList.remove(listner);
    }

    public void setAutoRefresh(boolean auto) {
        this.mAutoRefresh = auto;
    }

    public GatewayStatus getGatewayStatus(String gatewayMac) {
        if (!mAutoRefresh) {
            // With auto refresh off, every MAC gets a fresh status 2 built from PublishHelper's
            // control server, and the list is not read.
            GatewayStatus gatewayStatus = new GatewayStatus(gatewayMac, 2);
            gatewayStatus.setControlSrvIpaddr(PublishHelper.getControlServerIP());
            gatewayStatus.setControlSrvPort(PublishHelper.getControlServerPort());
            return gatewayStatus;
        }
        for (GatewayStatus boxStatus : BoxesOnlineStatus) {
            if (boxStatus.getMac().equalsIgnoreCase(gatewayMac)) {
                return boxStatus;
            }
        }
        return null;
    }

    public GatewayStatus getLocalGateway() {
        for (GatewayStatus boxStatus : BoxesOnlineStatus) {
            // Returns the first gateway whose status is 1, the value set when it answered the
            // local search.
            if (boxStatus.getOnlineStatus() == 1) {
                return boxStatus;
            }
        }
        return null;
    }

    public boolean deleteGateway(String gwMac) {
        for (GatewayStatus boxStatus : BoxesOnlineStatus) {
            if (boxStatus.getMac().equalsIgnoreCase(gwMac)) {
                // Removing while iterating is allowed because the copy-on-write iterator keeps
                // walking its old snapshot; only the first MAC match is removed.
                BoxesOnlineStatus.remove(boxStatus);
                return true;
            }
        }
        return false;
    }

    public void setCurRoomGatewayMac(String mac) {
        curRoomGatwayMac = mac;
        // Loads the new room gateway's device list at once instead of waiting up to ten seconds
        // for the timer.
        queryGatewayDevicesStatus(curRoomGatwayMac);
    }

    private void queryGatewayDevicesStatus(String gwMac) {
        final GatewayStatus gatewayStatus = getGatewayStatus(gwMac);
        if (gatewayStatus == null) {
            return;
        }

        // The cache is keyed by the MAC as stored in the status; the device is built and cached
        // on first use.
        Gateway gw = getGatewayDevice(gatewayStatus.getMac());
        if (gatewayStatus != null) {
            GLog.d("  getOnlineStatus:" + gatewayStatus.getOnlineStatus());
        }
        // Runs only for a status above 0; remote mode is used for any value other than 1. Success
        // and failure are handled the same way: the device list is copied onto the status found by
        // the reply's MAC, and each listener gets that status with its current value as the old
        // one.
        if (gw != null && gatewayStatus.getOnlineStatus() > 0) {
            gw.setRemoteMode(gatewayStatus.getOnlineStatus() != 1);
            gw.setListener(new DeviceListener<GatewayResponse>() {
                @Override
                public void onSuccess(GatewayResponse response) {
                    GatewayStatus bs = findGatewary(response.getMac());
                    if (bs != null) {
                        GLog.d("  size:" + response.getDeviceList().size());
                        bs.setDeviceList(response.getDeviceList());
                        for (GatewayStatusChangedListener listner : listenerList) {
                            listner.onGatewayStatusChanged(bs, bs.getOnlineStatus());
                        }
                    }
                }

                @Override
                public void onFail(GatewayResponse response) {
                    GatewayStatus bs = findGatewary(response.getMac());
                    if (bs != null) {
                        GLog.d("  size:" + response.getDeviceList().size());
                        bs.setDeviceList(response.getDeviceList());
                        for (GatewayStatusChangedListener listner : listenerList) {
                            listner.onGatewayStatusChanged(bs, bs.getOnlineStatus());
                        }
                    }
                }
            });
            gw.getDeviceList();
        }
    }

    public boolean RefreshGatewayStatus(String specialMac) {
        // netType is null until setNetworkType is called; null is neither NoNetwork nor
        // WifiConnected, so the refresh then takes the remote path. A null specialMac means all
        // gateways.
        if (netType == GConstant.NetworkType.NoNetwork) {
            return false;
        }
        sentAckToBox(specialMac);
        return true;
    }

    private void sentAckToBox(String specialMac) {
        if (netType == GConstant.NetworkType.WifiConnected) {
            GLog.d("WIFI连接，先查询本地,本地发送广播，查询所有");
            // All local searches share one device, so each new search replaces the listener of any
            // search still running.
            Gateway device = getGatewayDevice("queryLocalGateway");
            device.setRemoteMode(false);
            device.setListener(new QueryGatewayLocalStatusListener(specialMac));
            device.searchLocalAllGateway();
        } else {
            GLog.d("非WIFI连接，直接查询远程");
            List<GatewayStatus> gwsList = new ArrayList<GatewayStatus>();

            // Without Wi-Fi only remote queries run: only the gateway whose MAC equals specialMac,
            // or every known gateway when it is null.
            if (specialMac != null) {
                for (GatewayStatus gwStatus : BoxesOnlineStatus) {
                    if (gwStatus.getMac().equals(specialMac)) {
                        gwsList.add(gwStatus);
                        break;
                    }
                }
            } else {
                gwsList.addAll(BoxesOnlineStatus);
            }
            GetRemoteBoxOnlineStatus(gwsList);
        }
    }

    private boolean updateGatewayStatus(int status, final String gatewayMac, String ip, int port) {
        GatewayStatus gatewayStatus = findGatewary(gatewayMac);
        GLog.d(TAG, "收到网关数据包 包内源地址 :" + ip + "端口" + port);
        if (gatewayStatus == null) {
            GLog.d(TAG, "网关不存在!!");
            return false;
        }
        // A remote reply (2) never overrides a gateway already seen locally (1).
        if (gatewayStatus.getOnlineStatus() == 1 &&
                status == 2) {
            return false;
        }
        if (ip == null || ip.equals("0.0.0.0")) {
            ip = "255.255.255.255";
            port = 3000;
        }
        // The local address is kept for any status except 2, so a remote reply leaves the last
        // local address in place.
        if (status != 2) {
            gatewayStatus.setLocalIP(ip);
            gatewayStatus.setLocalPort(port);
        }
        if (status == gatewayStatus.getOnlineStatus()) {
            return false;
        }
        int old = gatewayStatus.getOnlineStatus();
        gatewayStatus.setOnlineStatus(status);
        for (GatewayStatusChangedListener listener : listenerList) {
            listener.onGatewayStatusChanged(gatewayStatus, old);
        }
        return true;
    }

    byte mRemoteSeqH;
    byte mSeqH;

    private void GetRemoteBoxOnlineStatus(List<GatewayStatus> gwsList) {
        if (netType == GConstant.NetworkType.NoNetwork) {
            return;
        }
        GLog.d(TAG, "GetRemoteBoxOnlineStatus");
        // Cleared at the start of every remote round.
        mRemoteSeqH = -1;
        List<String> boxesMac = new ArrayList<String>();
        for (GatewayStatus gs : gwsList) {
            String ip = gs.getControlSrvIpaddr();
            int port = gs.getControlSrvPort();
            // Gateways with a stored control server address are queried directly. The rest are
            // sent in one HTTP request, whose handler fills in the addresses and then queries each
            // one.
            if (ip != null && !"".equals(ip)) {
                getGatewayRemoteStatus(gs.getMac(), ip, port);
            } else {
                boxesMac.add(gs.getMac());
            }
        }

        if (boxesMac.size() > 0) {
            RemoteDeviceControlService.getinstance().GetBoxOnlineStatus(boxesMac, httpHandler);
        }
    }

    private void getGatewayRemoteStatus(String gatewayMac, String ip, int port) {
        GatewayStatus gs = getGatewayStatus(gatewayMac);
        // Unknown gateways are skipped. The query goes through the cached device in remote mode,
        // and its reply goes to QueryGatewayRemoteStatusListener.
        if (gs == null) {
            return;
        }
        Gateway device = getGatewayDevice(gatewayMac);
        device.setRemoteMode(true);
        device.setListener(new QueryGatewayRemoteStatusListener());
        device.queryStatus();
    }

    private Gateway getGatewayDevice(String gatewayMac) {
        Gateway defaultTarget = cachaGateway.get(gatewayMac);
        if (defaultTarget == null) {
            // On a miss the device is built with type 0 and version 0; the local-search key
            // instead gets a plain Gateway. The result is stored back either way, so later calls
            // reuse it.
            defaultTarget = (Gateway) DeviceFactory.buildDevice(0, 0,
                    gatewayMac, null);
            if ("queryLocalGateway".equals(gatewayMac)) {
                defaultTarget = new Gateway();
            }
        }
        cachaGateway.put(gatewayMac, defaultTarget);
        return defaultTarget;
    }

    private boolean UpdateBoxBinddingStatus(GatewayStatus gatewayStatus, int status,
                                            GatewayResponse response) {
        String boxLocalIP = response.getIp();;
        int port = response.getPort();
        boolean changed = false;
        // changed is computed before the guard below, so a 1 to 2 attempt returns false without
        // touching the status.
        if (status != gatewayStatus.getOnlineStatus()) {
            changed = true;
        } else {
            changed = false;
        }

        if (gatewayStatus.getOnlineStatus() == 1 &&
                status == 2) {
            return false;
        }

        gatewayStatus.setDeviceList(response.getDeviceList());
        gatewayStatus.setOnlineStatus(status);
        if (!response.getMac().equalsIgnoreCase(gatewayStatus.getMac())
                || boxLocalIP == null || boxLocalIP.equals("0.0.0.0") || boxLocalIP.equals(sIp)) {
            boxLocalIP = "255.255.255.255";
            port = 3000;
            GLog.d(TAG, "设置 本地 网关 的 ip " + "255.255.255.255");
        }
        if (status != 2) {
            GLog.d(TAG, "设置 本地 网关 的 ip " + boxLocalIP);
            gatewayStatus.setLocalIP(boxLocalIP);
            gatewayStatus.setLocalPort(port);
        }
        return changed;
    }

    private void updateControlServerIP(String boxMac, String controlServerIP, int port) {
        for (int i = 0; i < BoxesOnlineStatus.size(); i++) {
            GatewayStatus gatewayStatus = BoxesOnlineStatus.get(i);
            if (gatewayStatus.getMac().equalsIgnoreCase(boxMac)) {
                // Only the first MAC match, compared ignoring case, is updated.
                gatewayStatus.setControlSrvIpaddr(controlServerIP);
                gatewayStatus.setControlSrvPort(port);
                break;
            }
        }
    }

    public GatewayStatus findGatewary(String gatewayMac) {
        GatewayStatus result = null;
        // Null or empty MACs return null before the list is searched.
        if (gatewayMac == null || gatewayMac.equals("")) {
            return result;
        }

        for (GatewayStatus gs : BoxesOnlineStatus) {
            if (gs.getMac().equalsIgnoreCase(gatewayMac)) {
                return gs;
            }
        }
        return result;
    }

    public void setAllGatewayStatus(int status) {
        for (int i = 0; i < BoxesOnlineStatus.size(); i++) {
            GatewayStatus gatewayStatus = BoxesOnlineStatus.get(i);
            int old = gatewayStatus.getOnlineStatus();
            // Every gateway is set and reported to the listeners, even when its value does not
            // change.
            gatewayStatus.setOnlineStatus(status);
            for (GatewayStatusChangedListener listener : listenerList) {
                listener.onGatewayStatusChanged(gatewayStatus, old);
            }
        }
    }

    public void setNetworkType(GConstant.NetworkType netType) {
        this.netType = netType;
    }

    private Timer mGwTimer = new Timer(true);

    private GConstant.NetworkType netType;

    private final static String GATEYAU_LOCAL_QUERY = "queryLocalGateway";

    /**
     * Only logs; the gateway queries here use their own listener objects instead of this one.
     */
    @Override
    public void onSuccess(GatewayResponse response) {
        GLog.d(TAG, "查询盒子成功:" + response.getMac());
    }

    @Override
    public void onFail(GatewayResponse response) {
        GLog.d(TAG, "查询盒子失败:" + response.getMac());
    }

    private class QueryGatewayLocalStatusListener implements DeviceListener<GatewayResponse> {

        // 本次本地搜索中已发现的网关MAC
        private List<String> loclGatewayMacList = new ArrayList<String>();
        private String gatewayMac;

        public QueryGatewayLocalStatusListener(String specialMac) {
            gatewayMac = specialMac;
        }

        @Override
        public void onSuccess(GatewayResponse response) {
            if (loclGatewayMacList.contains(response.getMac().toLowerCase()) == false) {
                loclGatewayMacList.add(response.getMac().toLowerCase());
                GLog.d("搜索到新网关:" + response.getMac() + "  继续搜索");

                String ip = response.getIp();
                int port = response.getPort();
                // The first reply from a MAC marks it local (1) and asks RouterGatewayInfoManager
                // for its linkage information.
                updateGatewayStatus(1, response.getMac(), ip, port);
                RouterGatewayInfoManager.getInstance().
                        queryLinkageGatewayInfo(response.getDeviceType(), response.getDeviceVer(), response.getMac());


            }
        }

        @Override
        public void onFail(GatewayResponse response) {
            // A failure marks the end of the local search. Gateways at -1, or at 1 that did not
            // answer this time, are set to 0 using the address carried by the failure reply.
            GLog.d("本地搜索已完成,开始远程查询");
            String ip = response.getIp();
            int port = response.getPort();
            List<GatewayStatus> gwstatusList = getBoxesOnlineStatus();
            for (GatewayStatus gs : gwstatusList) {
                if (gs.getOnlineStatus() == -1 || (gs.getOnlineStatus() == 1
                        && loclGatewayMacList.contains(gs.getMac().toLowerCase()) == false)) {
                    updateGatewayStatus(0, gs.getMac(), ip, port);
                }
            }

            List<GatewayStatus> gwsList = new ArrayList<GatewayStatus>();
            // With no specialMac, every gateway not local goes to the remote query; with one, only
            // that gateway, unless it is unknown or local.
            if (gatewayMac == null) {
                for (GatewayStatus gs : gwstatusList) {
                    if (gs.getOnlineStatus() != 1) {
                        gwsList.add(gs);
                    }
                }
            } else {
                GatewayStatus gs = findGatewary(gatewayMac);
                if (gs == null || gs.getOnlineStatus() == 1) {
                    return;
                }
                gwsList.add(gs);
            }
            GetRemoteBoxOnlineStatus(gwsList);
        }
    }

    private class QueryGatewayRemoteStatusListener implements DeviceListener<GatewayResponse> {

        public QueryGatewayRemoteStatusListener() {
        }

        @Override
        public void onSuccess(GatewayResponse response) {
            GLog.d("网关:" + response.getMac() + "  远程在线");
            String ip = response.getIp();
            int port = response.getPort();
            // A remote reply sets 2, which updateGatewayStatus ignores for a gateway at 1; a
            // failure sets 0.
            updateGatewayStatus(2, response.getMac(), ip, port);
        }

        @Override
        public void onFail(GatewayResponse response) {
            GLog.d("网关:" + response.getMac() + "  远程不在线");
            String ip = response.getIp();
            int port = response.getPort();
            updateGatewayStatus(0, response.getMac(), ip, port);
        }
    }

    public List<GatewayStatus> getBoxesOnlineStatus() {
        // Returns the live list itself, so callers see and share later updates.
        return BoxesOnlineStatus;
    }

    public interface GatewayStatusChangedListener {
        public void onGatewayStatusChanged(GatewayStatus status, int oldStatus);
    }
}
