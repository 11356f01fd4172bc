/*
 * Drives device setup through a device SDK and a cloud messaging SDK: local discovery, pushing
 * Wi-Fi credentials to devices, and binding devices to the logged-in user's token. Login stores
 * the token in the static MsgSDK.UserToken field, which the device-list and binding calls read, so
 * login must finish first. Credentials are stored with setDevWiFiConfig before a search starts;
 * for each discovered device, searchDevCBS immediately sends the stored Wi-Fi settings and binds
 * the device once the network is online. Wi-Fi replies stop the search, are parsed, and go to
 * ZenbeVanListener together with discovered-device packets. It also starts and ends a Google App
 * Indexing view action around a page.
 */
package com.evsabex.ismartandroid2.interaction;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.zenbevan.Callback.OnMsgBlock;
import com.zenbevan.Callback.WifiMsgListener;
import com.zenbevan.ELLEWebSDK.MsgSDK;
import com.zenbevan.EllESDK.DevStatus.DevStatus;
import com.zenbevan.EllESDK.DevStatus.OneDev;
import com.zenbevan.EllESDK.DevStatus.WIFIData;
import com.zenbevan.EllESDK.EllESDK;
import com.zenbevan.EllESDK.EllE_Listener;
import com.zenbevan.EllESDK.Protocol.BasicPacket;
import com.zenbevan.EllESDK.PublicMethod.DataExchange;
import com.zenbevan.EllESDK.PublicMethod.Handler_Background;
import com.zenbevan.EllESDK.PublicMethod.PublicMethod;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenbeVanControl implements EllE_Listener, WifiMsgListener {
    private static final String TAG = ZenbeVanControl.class.getSimpleName();

    /**
     * Receives discovery and Wi-Fi results; when it is null they are only logged.
     */
    private ZenbeVanListener listener;
    /**
     * App Indexing client; connectGoogleApiClient and disconnectGoogleApiClient must be called as
     * a pair.
     */
    private GoogleApiClient client;
    /**
     * Shared device SDK instance; discovery and Wi-Fi messages come back to this object through
     * its two listener interfaces.
     */
    private EllESDK ellESDK;

    private MsgSDK sdk;

    /**
     * Credentials pushed to each discovered device; they stay empty until setDevWiFiConfig is
     * called.
     */
    private String wifiName = "";   // 当前WiFi名称
    private String wifiPassword = "";// 当前wifi密码

    public ZenbeVanControl(Context context) {
        client = new GoogleApiClient.Builder(context).addApi(AppIndex.API).build();
        ellESDK = EllESDK.getInstance();
        // Registers this object for device packets and, on the next line, for Wi-Fi message
        // results.
        ellESDK.InitEllESDK(context, this);
        ellESDK.setWifiMsgListener(this);

        sdk = new MsgSDK();
    }

    public void login() {
        // On a 200 code the returned content becomes the shared user token; any other code leaves
        // the previous token in place.
        sdk.userLogin("demo_user", "pwd", new OnMsgBlock() {
            @Override
            public void result(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 200) {
                        // 保存用户token
                        MsgSDK.UserToken = json.getString("content");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void login(final String mac) {
        // Same login, but after storing the token it registers only the device with the given MAC.
        sdk.userLogin("demo_user", "pwd", new OnMsgBlock() {
            @Override
            public void result(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 200) {
                        // 保存用户token
                        MsgSDK.UserToken = json.getString("content");
                        // 添加设备
                        addDevList(mac);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void getdevList() {
        // Registers every device the cloud lists for the current token with the shared device
        // status table.
        sdk.getDevList(MsgSDK.UserToken, new OnMsgBlock() {
            @Override
            public void result(String response) {
                GLog.i(TAG, response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 200) {
                        JSONArray arrayCells = json.getJSONArray("cells");
                        DevStatus devs = DevStatus.devs;
                        for (int i = 0; i < arrayCells.length(); i++) {
                            JSONObject obj = arrayCells.getJSONObject(i);
                            long mac = obj.getLong("mac");
                            devs.addDevWithMac(mac, (byte) 0x2f, (byte) 0x01);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void addDevList(final String mac) {
        // Like getdevList, but registers only the listed device whose MAC, converted to text,
        // matches mac without regard to case.
        sdk.getDevList(MsgSDK.UserToken, new OnMsgBlock() {
            @Override
            public void result(String response) {
                GLog.i(TAG, response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 200) {
                        JSONArray arrayCells = json.getJSONArray("cells");
                        DevStatus devs = DevStatus.devs;
                        for (int i = 0; i < arrayCells.length(); i++) {
                            JSONObject obj = arrayCells.getJSONObject(i);
                            long devMac = obj.getLong("mac");

                            String deviceMac = longToStringMac(devMac);
                            if (deviceMac.equalsIgnoreCase(mac)) {
                                devs.addDevWithMac(devMac, (byte) 0x2f, (byte) 0x01);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void connectGoogleApiClient() {
        // Connects first, then starts the view action built by getIndexApiAction.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    public void disconnectGoogleApiClient() {
        // Ends the view action before disconnecting, in the reverse order of
        // connectGoogleApiClient.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    /**
     * 开启扫描
     */
    public void startSearchDevices() {
        // Found devices come back through searchDevCBS and onRecvEllEPacket.
        ellESDK.startSearchDevs();
    }

    /**
     * 关闭扫描
     */
    public void stopSearchDevs() {
        ellESDK.stopSearchDevs();
    }

    /**
     * 关闭查询,结束后台扫描
     */
    public void close() {
        // Closes the SDK's query and ends background scanning.
        ellESDK.closeQurey();
    }

    public List<OneDev> getNewDevs() {
        return ellESDK.getNewDevs();
    }

    public boolean isExistDev(String deviceMac) {
        // Fetches the device list again on each pass and compares numeric MACs, so mac must
        // convert to eight bytes.
        for(int i = 0; i < ellESDK.getNewDevs().size(); i++) {
            List<OneDev> oneDevs = ellESDK.getNewDevs();
            OneDev devs = oneDevs.get(i);
            if (devs.mac == stringToLongMac(deviceMac)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置设备的WIFI 配置, 扫描到设备后, 自动写入WIFI信息到设备中
     *
     * @param wifiName
     * @param wifiPassword
     */
    public void setDevWiFiConfig(String wifiName, String wifiPassword) {
        // Only stores the values; they are sent later by setDevWiFiConfigWithMac, usually when a
        // device is found.
        this.wifiName = wifiName;
        this.wifiPassword = wifiPassword;
    }

    public void setDevWiFiConfigWithMac(final String mac, final int type, final int version) {
        // Runs on the SDK's background handler; nothing is sent while the stored wifiName is
        // empty.
        Handler_Background.execute(new Runnable() {
            @Override
            public void run() {
                if (wifiName.length() > 0 && wifiName.length() > 0) {
                    WIFIData wifiData = new WIFIData(wifiName, wifiPassword);
                    ellESDK.setDevWiFiConfigWithMac(stringToLongMac(mac), (byte) type, (byte) version, wifiData);
                }
            }
        });
    }

    public void getDevWiFiConfig(final String mac, final int type, final int version) {
        Handler_Background.execute(new Runnable() {
            @Override
            public void run() {
                // The reply arrives later in wifiMsgResult with result 0x00000002.
                ellESDK.getDevWiFiConfigWithMac(stringToLongMac(mac), (byte) type, (byte) version);
            }
        });
    }

    /**
     * 通过MAC将设备绑定到当前用户token
     *
     * @param mac
     */
    public void updateToken(String mac) {
        // Uses the token stored by login, so login must have succeeded first.
        sdk.bindingWithMac(stringToLongMac(mac), MsgSDK.UserToken);
    }

    @Override
    public void onRecvEllEPacket(BasicPacket packet) {
        if (listener != null) {
            // Reports each received packet as a found device, with its MAC converted to text.
            listener.findDeviceResult(longToStringMac(packet.mac), packet.type, packet.ver);
        }
    }

    @Override
    public void searchDevCBS(final long mac, byte type, byte ver) {
        GLog.i(TAG, "mac:" + mac + "type:" + type + "ver:" + ver);
        // After a 2000 ms delay, a background task polls every 3 seconds until the network is
        // online, then binds the device.
        Handler_Background.execute(new Runnable() {
            @Override
            public void run() {
                // 等待外网环境
                while (!PublicMethod.isNetworkOnline()) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // 外网可用后绑定设备
                updateToken(longToStringMac(mac));
            }
        }, 2000);

        // 必须发送一次设备的WiFi配置信息到某一个设备
        setDevWiFiConfigWithMac(longToStringMac(mac), type, ver);
    }

    @Override
    public void wifiMsgResult(int result, BasicPacket packet) {
        String wifiDataName = null;
        String wifiDataPwd = null;
        WIFIData mWifiData = null;

        // 停止扫描
        stopSearchDevs();

        // Any result, including a failure, stops scanning first; only 0x00000002 produces WIFIData
        // for the listener.
        switch (result) {
            case 0x00000002: // 获取设备WIFI信息成功
                if (packet.xdata == null || packet.xdata.length < 2) {
                    GLog.i(TAG, "wifi失败");
                    break;
                }
                // Layout: xdata[1] holds the SSID length, the SSID starts at index 2, then one
                // length byte and the password follow.
                byte bySSID_Len = packet.xdata[1];
                // A negative length byte, meaning a value above 127, or too few bytes ends parsing
                // with null WIFIData.
                if (bySSID_Len < 0 || packet.xdata.length < 3 + bySSID_Len) {
                    GLog.i(TAG, "wifi失败");
                    break;
                }
                byte[] bySsid = new byte[bySSID_Len];
                System.arraycopy(packet.xdata, 0x0002, bySsid, 0, bySSID_Len);
                wifiDataName = new String(bySsid);

                // Example: xdata {x, 3, 'a', 'b', 'c', 2, 'p', 'q'} gives SSID "abc", then the
                // length 2 at index 5 and password "pq"; this needs at least 8 bytes.
                byte wifiPwdLen = packet.xdata[2 + bySSID_Len];
                if (wifiPwdLen < 0 || packet.xdata.length < 3 + bySSID_Len + wifiPwdLen) {
                    GLog.i(TAG, "wifi失败");
                    break;
                }
                byte[] wifiPwd = new byte[wifiPwdLen];
                System.arraycopy(packet.xdata, 0x0003 + bySSID_Len, wifiPwd, 0, wifiPwdLen);
                // Both strings are decoded with the platform default charset.
                wifiDataPwd = new String(wifiPwd);
                GLog.i(TAG, "获取设备wifi信息成功");
                GLog.i(TAG, "收到设备:%lld 的WiFi配置信息:%@ " + packet.mac + ":" + wifiDataName);

                mWifiData = new WIFIData(wifiDataName, wifiDataPwd);
                break;
            case 0x00000004: // 设备WiFi配置成功
                GLog.i(TAG, "设备" + packet.mac + "WiFi配置成功");
                break;
            default:
                GLog.i(TAG, "wifi失败");
                break;
        }

        // The listener is notified for every result code; mWifiData is null unless device Wi-Fi
        // info was parsed.
        if(listener != null) {
            listener.wifiMsgResult(result, longToStringMac(packet.mac), packet.type, packet.ver, mWifiData);
        }
    }

    public void setZenbeVanListener(ZenbeVanListener listener) {
        this.listener = listener;
    }

    private String longToStringMac(long mac) {
        // MACs are held as longs by the SDK and shown as text through an eight-byte array.
        byte[] longMac = DataExchange.longToEightByte(mac);
        String stringMac = ConvertUtils.boxAddrByteArrayToString(longMac);
        return stringMac;
    }

    private long stringToLongMac(String mac) {
        // The text MAC must convert to at least eight bytes, or indexing the array throws.
        byte[] stringMac = ConvertUtils.boxAddrStringToByteArray(mac);
        long longMac = DataExchange.eightByteToLong(
                stringMac[0], stringMac[1],
                stringMac[2], stringMac[3],
                stringMac[4], stringMac[5],
                stringMac[6], stringMac[7]);
        return longMac;
    }

    public interface ZenbeVanListener {
        /**
         * findDeviceResult receives each discovered device; wifiMsgResult receives the raw result
         * code and, for a successful read, the parsed credentials.
         */
        void findDeviceResult(String mac, int type, int version);

        void wifiMsgResult(int result, String mac, int type, int version, WIFIData wifiData);
    }

    private Action getIndexApiAction() {
        // Builds the completed view action used by both the start and end calls.
        Thing object = new Thing.Builder().setName("FindDev Page").setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }
}
