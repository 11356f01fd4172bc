/*
 * Lists newly discovered devices from three sources and opens the right setup screen for the one
 * the user picks. The first source is the current room's gateway, queried with startQueryDevice,
 * whose replies reach onSuccess. The second is a UDP doorbell search, handled in
 * doorbellSearchResult. The third is ZenbeVanControl, handled in findDeviceResult. Each source
 * merges into listData on the UI thread, skips any MAC already listed or already known to
 * RoomManager, and then refreshes MyAdapter. A tap turns the entry into a JSON barcode and starts
 * a type-specific setup activity; a RESULT_OK reply carrying a "position" removes that entry.
 * onDestroy stops all three searches.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.FoundDevice;
import com.ixdelor.ismartandroid2.device.Gateway;
import com.ixdelor.ismartandroid2.device.GatewayLock;
import com.ixdelor.ismartandroid2.device.IDevice;
import com.ixdelor.ismartandroid2.device.OutletGateway;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.interaction.ZenbeVanControl;
import com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.touchswitch.TouchSwitchConfActivity;
import com.evsabex.ismartandroid2.ui.settings.AddCurtainProductDevicesActivity;
import com.zenbevan.EllESDK.DevStatus.WIFIData;
import com.p2p.rtdoobell.AVIODevSearchPacket;
import com.p2p.rtdoobell.DoorBellUDPMangaer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the listener for gateway responses, doorbell replies and ZenbeVanControl
 * events, so all three callbacks write into the same listData.
 */
public class SearchDeviceActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, DeviceListener<GatewayResponse>,DoorBellUDPMangaer.DoorbellSearchListener,ZenbeVanControl.ZenbeVanListener {
    private static final String TAG = SearchDeviceActivity.class.getSimpleName();
    /**
     * Devices shown in the list. It is only changed inside runOnUiThread blocks or in
     * onActivityResult, so MyAdapter always reads it on the main thread.
     */
    private List<FoundDevice> listData;
    private Device mGateway;
    /**
     * Gateway object built by DeviceFactory; its concrete class decides which startQueryDevice and
     * stopQueryDevice are called. It stays null when the room has no gateway.
     */
    private IDevice device;
    private MyAdapter adapter;
    private int outletGatewayEnterDeviceFindModelSeq;
    private ImageView gear1,gear2,gear3;
    private DoorBellUDPMangaer rtDoorBellUDOManager = null;
    private ZenbeVanControl zenbeVanControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        // The gear views must be found before initView, which attaches the animations to them.
        gear1 = (ImageView) findViewById(R.id.grar1);
        gear2= (ImageView) findViewById(R.id.gear2);
        gear3= (ImageView) findViewById(R.id.gear3);

        initView();

        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        // With no gateway, the activity shows a toast and finishes. The return skips every
        // listener setup, so onDestroy finds device, rtDoorBellUDOManager and zenbeVanControl all
        // null and skips cleanup.
        GatewayInfo gatewayInfo = iSmartApplication.getApp().getCurrentRoom().getGateway(this);
        if (gatewayInfo == null) {
            SystemUtil.toast(this, getString(R.string.no_gateway), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        mGateway = gatewayInfo.getDeviceInfo();
        device = DeviceFactory.buildDevice(mGateway,mGateway.getAddr());
        device.setListener(this);
        // Only the first matching branch runs; a device of none of the three classes is never
        // queried.
        if(device instanceof OutletGateway){
            ((OutletGateway) device).startQueryDevice();
        }else if(device instanceof GatewayLock){
            ((GatewayLock) device).startQueryDevice();
        }else if(device instanceof Gateway){
            ((Gateway) device).startQueryDevice();
        }

        listData = new ArrayList<FoundDevice>();
        ListView deviceListView = (ListView) findViewById(R.id.devices);
        adapter = new MyAdapter();
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(this);

        // The doorbell manager is a shared instance. The listener is set before sendPacket, so
        // replies are routed to doorbellSearchResult.
        rtDoorBellUDOManager = DoorBellUDPMangaer.getInstance();
        rtDoorBellUDOManager.setDoorbellSearchListener(this);
        rtDoorBellUDOManager.sendPacket();

        zenbeVanControl = new ZenbeVanControl(this);
        zenbeVanControl.setZenbeVanListener(this);
    }

    /**
     * Sets up three spinning gears. gear1 turns counter-clockwise (0 to -360) and the other two
     * turn clockwise, each about its own centre. One turn takes 4000 ms and repeats 10000 times,
     * which is 40000 s, or about 11 hours. setFillAfter keeps the final angle when the run ends.
     */
    private void initView() {

        RotateAnimation rotateAnimation = new RotateAnimation(
                0, -360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(10000);
        rotateAnimation.setDuration(4000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        gear1.setAnimation(rotateAnimation);

        RotateAnimation rotateAnimation2 = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation2.setRepeatCount(10000);
        rotateAnimation2.setDuration(4000);
        rotateAnimation2.setInterpolator(new LinearInterpolator());
        rotateAnimation2.setFillAfter(true);
        gear2.setAnimation(rotateAnimation2);


        RotateAnimation rotateAnimation3 = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation3.setRepeatCount(10000);
        rotateAnimation3.setDuration(4000);
        rotateAnimation3.setInterpolator(new LinearInterpolator());
        rotateAnimation3.setFillAfter(true);
        gear3.setAnimation(rotateAnimation3);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restarts the animations attached in initView each time the screen returns to the
        // foreground.
        gear1.getAnimation().start();
        gear2.getAnimation().start();
        gear3.getAnimation().start();
    }
    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void doorbellSearchResult(AVIODevSearchPacket devSearchPacket) {
        // Packets without device info or without a uuid are dropped, since the uuid becomes the
        // entry's MAC key.
        if (devSearchPacket == null || devSearchPacket.devInfo == null) {
            return;
        }
        if (devSearchPacket.devInfo.uuid == null) {
            return;
        }
        // Built on the calling thread, typed as DOORBELL with version 0; the list itself is only
        // touched inside the Runnable below.
        final FoundDevice newFoundDevice = new FoundDevice(devSearchPacket.devInfo.uuid, DeviceType.getDeviceType("DOORBELL"),DeviceType.getDeviceVersion("DOORBELL",0));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        boolean isNeedUpdate = false;
        boolean isExist = false;

        // Duplicate check by MAC. For example, if the list holds "A" and a packet for "A" arrives,
        // isExist becomes true and nothing is added; a null MAC never matches.
        if((listData.size()>0)){
            for(FoundDevice device:listData){
                GLog.v(TAG, "deviceMac:" + device.deviceMac+" deviceMac:"+newFoundDevice.deviceMac+" ver:"+newFoundDevice.deviceVersion);
                if((device.deviceMac!=null)&&(device.deviceMac.equals(newFoundDevice.deviceMac))){
                    GLog.v(TAG, "返回的设备已经存在");
                    isExist=true;
                    break;
                }
            }
        }

        if(!isExist){
            // A device is also skipped if RoomManager already has it saved, so only unregistered
            // devices appear.
            if(newFoundDevice.deviceMac!=null&&(RoomManager.getInstance(SearchDeviceActivity.this).searchDevice(newFoundDevice.deviceMac)==null)){
                GLog.v(TAG,"添加设新设备:"+newFoundDevice.deviceMac + " type:" +newFoundDevice.deviceType+" ver:"+newFoundDevice.deviceVersion);
                listData.add(newFoundDevice);
                isNeedUpdate = true;
            }else {
                GLog.v(TAG, "返回的设备已经在数据库存在");
            }
        }

        if(isNeedUpdate){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
            }
        });
    }

    @Override
    public void findDeviceResult(String macAddress, int eventType, int errcode) {
        if(macAddress!=null){
            // Same merge as the doorbell path, but the entry is typed as MINI_DOORBELL with
            // version 0, and a null macAddress is filtered before any work is posted.
            final FoundDevice newFoundDevice = new FoundDevice(macAddress, DeviceType.getDeviceType("MINI_DOORBELL"),DeviceType.getDeviceVersion("MINI_DOORBELL",0));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            boolean isNeedUpdate = false;
            boolean isExist = false;
            if((listData.size()>0)){
                for(FoundDevice device:listData){
                    GLog.v(TAG, "deviceMac:" + device.deviceMac+" deviceMac:"+newFoundDevice.deviceMac+" ver:"+newFoundDevice.deviceVersion);
                    if((device.deviceMac!=null)&&(device.deviceMac.equals(newFoundDevice.deviceMac))){
                        GLog.v(TAG, "返回的设备已经存在");
                        isExist=true;
                        break;
                    }
                }
            }

            if(!isExist){
                GLog.v(TAG,"添加设新设备:"+newFoundDevice.deviceMac + " type:" +newFoundDevice.deviceType+" ver:"+newFoundDevice.deviceVersion);
                if(newFoundDevice.deviceMac!=null && (RoomManager.getInstance(SearchDeviceActivity.this).searchDevice(newFoundDevice.deviceMac)==null)){
                    listData.add(newFoundDevice);
                    isNeedUpdate = true;
                }else {
                    GLog.v(TAG, "返回的设备已经在数据库存在");
                }
            }

            if(isNeedUpdate){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
                }
            });

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the gateway query with the same class-based dispatch used in onCreate.
        if(device != null){
            GLog.v(TAG,"关闭查询设备任务。。。");
            if(device instanceof OutletGateway){
                ((OutletGateway) device).stopQueryDevice();
            }else if(device instanceof GatewayLock){
                ((GatewayLock) device).stopQueryDevice();
            }else if(device instanceof Gateway){
                ((Gateway) device).stopQueryDevice();
            }
        }
        // Stops the doorbell packets and closes the control object; both are null when onCreate
        // returned early.
        if(rtDoorBellUDOManager!=null){
            rtDoorBellUDOManager.stopSendPacket();
        }
        if(zenbeVanControl!=null){
            zenbeVanControl.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    private static class SearchResultViewHolder {
        public ImageView image;
        public TextView roomName;
        public TextView deviceTypeString;
        public ImageView choosedImage;
    }

    /**
     * Adapter over listData; each row shows an icon and a localized type name.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public FoundDevice getItem(int position) {
            return listData.get(position);
        }

        public int getCount() {
            return listData.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchResultViewHolder holder = null;
            View v = convertView;
            // Inflates a row and caches its child views in a SearchResultViewHolder tag; recycled
            // rows reuse the tag.
            if (convertView == null) {
                holder = new SearchResultViewHolder();
                v = LayoutInflater.from(SearchDeviceActivity.this).inflate(R.layout.notifications_item, null);
                holder.image = (ImageView) v.findViewById(R.id.image);
                holder.roomName = (TextView) v.findViewById(R.id.room_name);
                holder.deviceTypeString = (TextView) v.findViewById(R.id.text);
                holder.choosedImage = (ImageView) v.findViewById(R.id.status);
                v.setTag(holder);
            } else {
                holder = (SearchResultViewHolder) convertView.getTag();
            }
            // The row layout is shared, so the room name and status image are hidden for search
            // results.
            holder.roomName.setVisibility(View.GONE);
            holder.choosedImage.setVisibility(View.GONE);
            // Only the low eight bits of the version are passed when resolving the type string;
            // for example, 0x1A3 becomes 0xA3.
            String deviceType = DeviceType.getDeviceType(listData.get(position).deviceType,listData.get(position).deviceVersion&0xff);
            GLog.v(TAG, "deviceType:" + deviceType);
            // Both the icon and the label are looked up from the resolved type string; the label
            // is the string resource with that name.
            int imageId = ImageUtil.getDeviceIconByType(deviceType);
            holder.image.setBackgroundResource(imageId);
            holder.deviceTypeString.setText(SystemUtil.getStringByName(SearchDeviceActivity.this,deviceType));
            return v;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> a, View view, int index, long id) {
        FoundDevice foundDevice = adapter.getItem(index);
        // Resolves the type the same way as getView, so the routing below matches what the row
        // showed.
        String deviceType = DeviceType.getDeviceType(foundDevice.deviceType, foundDevice.deviceVersion&0xff);

        JSONObject deivceJO = new JSONObject();
        try {
            //JSON扫描信息
            deivceJO.put("org", "ismart");
            deivceJO.put("tp", deviceType);
            deivceJO.put("ad", foundDevice.deviceMac);
            deivceJO.put("ver", "1");
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            GLog.i("olife", "---arg2=" + index);
            mBundle.putInt("position", index);//position 为listview ListData的索引值，用于删除使用
            mBundle.putString("barcode", deivceJO.toString());
            intent.putExtras(mBundle);
            intent.putExtra("barcode",deivceJO.toString());
            intent.putExtra("deviceType",deviceType);

            // Picks the setup screen by type string. The first matching group wins, and any type
            // not listed falls through to AddProductDeviceActivity.
            if ("MAGNET".equals(deviceType) || "PIR_SENSOR".equals(deviceType) || "CO_SENSOR".equals(deviceType)
                    || "SOS_BUTTON".equals(deviceType) || "WATER_SENSOR".equals(deviceType) || "GAS_SENSOR".equals(deviceType)
                    || "SMOKE_SENSOR".equals(deviceType)){
                intent.setClass(SearchDeviceActivity.this,AddSafeDeviceActivity.class);
            }else if("TouchSwitch1".equals(deviceType) || "TouchSwitch2".equals(deviceType)
                    || "TouchSwitch3".equals(deviceType) || "TouchSwitch4".equals(deviceType)
                    || "TouchSwitch5".equals(deviceType)  || "TouchSwitch6".equals(deviceType)){
                intent.setClass(SearchDeviceActivity.this,TouchSwitchConfActivity.class);
            }else if("CURTAIN_ELEC".equals(deviceType)){ //窗帘
                intent.setClass(SearchDeviceActivity.this,AddCurtainProductDevicesActivity.class);
            }else if("VoiceScene".equals(deviceType)){ //语音音箱
                intent.setClass(SearchDeviceActivity.this,AddVoiceSceneBoxActivity.class);
            }else  if("SmartWallSwitch1".equals(deviceType) || "SmartWallSwitch1s".equals(deviceType)
                                || "SmartWallSwitch2".equals(deviceType) || "SmartWallSwitch2s".equals(deviceType)
                                || "SmartWallSwitch3".equals(deviceType) || "SmartWallSwitch3s".equals(deviceType)
                                || "SmartWallSwitch4".equals(deviceType) || "SmartWallSwitch4s".equals(deviceType)){
                intent.setClass(SearchDeviceActivity.this,SmartWallSwitchConfigActivity.class);
            }else if("SmartAirSwitch".equals(deviceType)){ //空开
                intent.setClass(SearchDeviceActivity.this,AirSwitchConfigActivity.class);
            }else if("SmartHotelRCU".equals(deviceType)){
                intent.setClass(SearchDeviceActivity.this,SmartHotelRCUConfigActivity.class);
            }else{
                intent.setClass(SearchDeviceActivity.this,AddProductDeviceActivity.class);
            }

            // Request code 0; onActivityResult does not check the request code and reacts only to
            // resultCode.
            startActivityForResult(intent, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        GLog.i("olife", "---resultCode=" + resultCode);
        // Removes the entry only when the returned extras carry a "position" of 0 or more. For
        // example, position 2 drops the third row, and -1 (the default) leaves the list unchanged.
        if (RESULT_OK == resultCode) {
            Bundle extras = intent.getExtras();
            int position = extras.getInt("position", -1);
            if (position >= 0) {
                listData.remove(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSuccess(GatewayResponse gatewayResponse) {
        GLog.i(TAG,"新设备成功回调");
		// Only responses whose getFunc() is 70 are processed; every other gateway response is
		// ignored here.
		if (70 == gatewayResponse.getFunc()) {
			final List<FoundDevice> deviceList = gatewayResponse.getDeviceFoundList();
            GLog.i(TAG,"新设备数量："+deviceList.size());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            boolean isNeedUpdate=false;
			// A whole batch is merged and then refreshed with at most one notifyDataSetChanged.
			// Duplicates within the same batch are caught too, because each added device is
			// already in listData for the next check.
			for (FoundDevice newFoundDevice : deviceList) {
                boolean isExist = false;
                for(FoundDevice device:listData){
                    if((device.deviceMac!=null)&&(device.deviceMac.equals(newFoundDevice.deviceMac))){
                        GLog.v(TAG, "返回的设备已经存在");
                        isExist=true;
                        break;
                    }
                }
                if(!isExist){
                    if(newFoundDevice.deviceMac!=null && (RoomManager.getInstance(SearchDeviceActivity.this).searchDevice(newFoundDevice.deviceMac)==null)){
                        GLog.v(TAG,"添加设新设备:"+newFoundDevice.deviceMac + " type:" +newFoundDevice.deviceType+" ver:"+newFoundDevice.deviceVersion);
                        listData.add(newFoundDevice);
                        isNeedUpdate=true;
                    }else {
                        GLog.v(TAG, "返回的设备已经在数据库存在");
                    }
                }
			}
            if(isNeedUpdate){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
                }
            });
		}
    }

    @Override
    public void onFail(GatewayResponse gatewayResponse) {

    }

    /**
     * These messages do not affect the device list.
     */
    @Override
    public void wifiMsgResult(int resultCode,String msgJson,int index,int count,WIFIData wifiData) {

    }
}
