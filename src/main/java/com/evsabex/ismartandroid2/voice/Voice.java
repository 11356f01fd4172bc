/*
 * Turns recognized speech text into scene, music or device actions and reports each step through a
 * VoiceResultListener. The constructor loads rooms and scenes and builds a device list and a
 * vocabulary JSON from them. It then gives those lists to a VoiceControl engine and picks language
 * 0 or 1 from the locale. voiceMsg runs GetDataTask off the main thread, which tries the
 * scene-save phrase first, then music, then the engine's matchAndExecTask. The engine calls back
 * onStartCommand and onCommandFinish, which turn a VoiceControlResult into a readable sentence.
 * Each callback is skipped while no listener is set.
 */
package com.evsabex.ismartandroid2.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.music.MusicSelector;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceCMD;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.voicecontrol.VoiceControl;
import com.ixdelor.sdk.voicecontrol.VoiceControlListener;
import com.ixdelor.sdk.voicecontrol.VoiceControlResult;
import com.ixdelor.sdk.voicecontrol.VoiceStartCmdListener;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.SmartLockModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Voice implements VoiceControlListener, VoiceStartCmdListener {
    private static final String TAG = Voice.class.getSimpleName();

    /**
     * Application context taken from the constructor argument, used for resources, preferences and
     * managers.
     */
    private Context context;
    private MyVoiceControlAdapter myVoiceControlAdapter;
    /**
     * Passed to the engine, to MusicSelector and to getCMDName, so all of them answer in the same
     * language.
     */
    private int mLan = 1;  //0 zh,1 en
    /**
     * Filled by getDevices through addDevice, so longer names come first. Multi-way devices appear
     * once per way.
     */
    private List<Device> mDeviceList;
    private List<Room> mRoomList;
    private List<Scene> mSceneList;
    private int mCurrentRoom = -1;
    /**
     * Trimmed login name read once in the constructor and handed to MusicSelector before each
     * music match.
     */
    private String userName = "";
    /**
     * Sent as the first argument of every matchAndExecTask call. It stays -1 until setExceType is
     * called.
     */
    private int exceType = -1;

    private VoiceControl mVoiceControl;
    /**
     * Vocabulary built once by getDevices. getDataAndUploadWords only serializes it.
     */
    private JSONObject resultJsonObject;

    private VoiceResultListener mListener;
    /**
     * Group 2 of this phrase holds the room text and group 4 the scene name, which is how
     * isExecuteSenceAction reads its own copy of the pattern.
     */
    private static final String sceneRegexEN = ".*(save the current status of|Save the current status of)(.*)(to)(.*)(scene).*";
    private static final String sceneRegexCN = ".*(把|将)(.*)(状态保存为|状态保存成)(.*)(场景).*";

    /**
     * 设置语音控制的房间
     * @param curRoom
     */
    public void setCurRoom(int curRoom) {
        // Only forwarded to the engine. The constructor already seeds the engine with the
        // application's current room.
        mVoiceControl.setCurRoom(curRoom);
    }

    /**
     * ExceType: 是否执行控被控设备的语音
     */
    public void setExceType(int exceType) {
        // Takes effect on the next matchAndExecTask call made by GetDataTask.
        this.exceType = exceType;
    }

    public Voice(Context context){
        this.context = context.getApplicationContext();
        mRoomList = RoomManager.getInstance(context).getRooms() ;
        mSceneList = SceneManager.getInstance(context).getScenes();
        resultJsonObject = new JSONObject();
        // Must run after mRoomList is loaded and before the adapter is built: it fills mDeviceList
        // and rewrites room names that start with "ixdelor_" in place.
        getDevices();
        // This casts the constructor argument, not the stored application context, so the argument
        // itself must be the iSmartApplication instance or a ClassCastException is thrown.
        Room mCurroom = ((iSmartApplication)context).getCurrentRoom();
        mVoiceControl = new VoiceControl(mCurroom.getId());
        // The adapter gets the same list objects, including the room names that getDevices has
        // already rewritten.
        mVoiceControl.setAdapter(new MyVoiceControlAdapter(context,mDeviceList,mRoomList, mSceneList));
        mVoiceControl.setListener(this);
        mVoiceControl.setStartCmdListener(this);
        SharedPreferences pref = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        userName = pref.getString("login_name", "").trim();
        // Only the country "CN" selects Chinese (0). For example, a zh_TW locale has country "TW"
        // and gets English (1).
        if (context.getResources().getConfiguration().locale.getCountry().equals("CN")) {
            mLan = 0;
        } else {
            mLan = 1;
        }
        mVoiceControl.setLan(mLan);
    }

    @Override
    public void onStartCommand(final String cmd, final int type, final int deviceType) {
        if(mListener != null){
            // Forwards the engine's start notice unchanged. It runs on whatever thread the engine
            // uses.
            mListener.startCommand(cmd, type, deviceType);
        }
    }

    @Override
    public void onCommandFinish(VoiceControlResult vvr) {
        String result = null;
        try {
            GLog.i("-------onCommandFinish-----" + vvr);
            // NO_ACTION replies with a fixed string and skips the device lookup.
            if (vvr.getResult() == VoiceControlResult.NO_ACTION) {
                result = context.getResources().getString(R.string.no_action);
            } else {
                // info may be null. Branches that call info.getName() then throw, and the catch
                // below turns that into the data_error message.
                DeviceInfo info = RoomManager.getInstance(context).searchDevice(vvr.getDeviceMac());
                String devName = "";
                GLog.i("----cmd=" + vvr.getCmd() + " result.getDeviceType():" + vvr.getDeviceType());

                // These types keep all way names in one name joined by "&&", and the cmd pairs
                // 1–2, 3–4, 5–6 and 7–8 pick part 0 to 3. For example, cmd 4 on "Lamp&&Fan" gives
                // "Fan". Other cmd values leave devName empty.
                if (vvr.getDeviceType() == 29 || vvr.getDeviceType() == 30
                        || vvr.getDeviceType() == 31 || vvr.getDeviceType() == 28
                        || vvr.getDeviceType() == 24 || vvr.getDeviceType() == 25
                        || vvr.getDeviceType() == 26 || vvr.getDeviceType() == 27) {
                    String[] name = info.getName().split("&&");
                    switch (vvr.getCmd()) {
                        case 1://firstSwitch_on

                        case 2://firstSwitch_off;
                            devName = name[0];
                            break;
                        case 3://secondSwitch_on

                        case 4://secondSwitch_off
                            devName = name[1];
                            break;
                        case 5://thirdSwitch_on

                        case 6://thirdSwitch_off
                            devName = name[2];
                            break;
                        case 7://fourthSwitch_on
                        case 8://fourthSwitch_off
                            devName = name[3];
                            break;
                    }
                } else if (vvr.getDeviceType() == 62001 || vvr.getDeviceType() == 62257
                        || vvr.getDeviceType() == 62322 || vvr.getDeviceType() == 51) {
                    // The name comes from a room: either the room of the known device or, when
                    // none is found, the mac parsed as a room id. For example, mac "3" gives room
                    // 3. A roomId of 0 leaves devName empty.
                    int roomId = 0;
                    if(info == null){
                        if(vvr.getDeviceMac().indexOf("-")<0)
                            roomId = Integer.parseInt(vvr.getDeviceMac());
                    }else{
                        roomId = info.getRoomId();
                    }
                    Room room = null;
                    if(roomId > 0){
                        room = RoomManager.getInstance(context).getRoomById(roomId);
                        devName = replaceString(room.getName());
                    }

                } else if (vvr.getDeviceType() == 63616) {
                    // For cmd 1 the mac text itself is shown. If it splits on the full-width comma
                    // into exactly three parts, the first part and the second (volume) are
                    // combined. For example, "Kitchen，40，x" gives "Kitchen(" + volum + "40)".
                    if (vvr.getCmd() == 1) {
                        devName = vvr.getDeviceMac();

                        String[] macParts = vvr.getDeviceMac().split("，");
                        if (macParts.length == 3) {
                            String deviceName = macParts[0];
                            String volume = macParts[1];
                            devName = deviceName + "(" + context.getString(R.string.volum) + volume + ")";
                        }
                    } else if (vvr.getCmd() == 2) {
                        devName = context.getString(R.string.music);
                    }
                } else if (vvr.getDeviceType() == 63298 || vvr.getDeviceType() == 62786) {
                    // Without a known device, the first CURTAIN_ELEC device whose addr contains
                    // the mac is used. An addr "A&B" names part A with the cloth label and part B
                    // with the sha label. The loop stops at that device even if neither part
                    // equals the mac.
                    if (info == null) {
                        List<Device> list = new ArrayList<>();
                        list.addAll(RoomManager.getInstance(context).getDeviceByType("CURTAIN_ELEC"));
                        for (Device d:list){
                            if(d.getAddr().contains(vvr.getDeviceMac())){
                                String[] strings = d.getAddr().split("&");
                                if(strings.length == 2){
                                    if(strings[0].equalsIgnoreCase(vvr.getDeviceMac())){
                                        devName = d.getName()+"("+context.getString(R.string.curtain_cloth_string)+")";
                                    }else if(strings[1].equalsIgnoreCase(vvr.getDeviceMac())){
                                        devName = d.getName()+"("+context.getString(R.string.curtain_sha_string)+")";
                                    }

                                }
                                break;
                            }
                        }
                    } else {
                        devName = info.getName();
                    }
                } else if (vvr.getDeviceType() == 21) {
                    String[] name = info.getName().split("&&");
                    // road is a bit mask where bit i selects part i+1, and part 0 is the group
                    // name. With "All&&L1&&L2&&L3", road 5 gives "L1,L3," (count 2). Road 7 sets
                    // all three bits, so count equals len and the result is "All". Road 0 also
                    // gives "All".
                    int road = vvr.getRoad();
                    int count = 0;
                    int len = name.length - 1;

                    if (road == 0) {
                        devName = name[0];
                    }

                    for (int i = 0; i < len; i++) {
                        double n = i;
                        if ((road & (int) Math.pow(2, n)) == ((int) Math.pow(2, n))) {
                            devName += name[i + 1] + ",";
                            count++;
                        }
                    }

                    if (count == len) {
                        devName = name[0];
                    }

                    GLog.i("-------getRoad:" + vvr.getRoad() + "-------devName:" + devName + "  count:" + count);
                } else if (vvr.getDeviceType() == 20) {
                    String[] name = info.getName().split("&&");

                    // Here road indexes the "&&" parts directly, so road 0 is the first part.
                    devName = name[vvr.getRoad()];
                } else {
                    devName = info.getName();
                }

                if (vvr.getDeviceType() == 112) {
                    // Lock results also update the lock's last-use time in seconds and save it.
                    // This side task does not change the reply text.
                    DeviceManager dm = DeviceManager.getInstance();
                    dm.getSmartLockInfo(info.getId(), new DataModifyHandler<SmartLockModel>() {
                        @Override
                        public void onResult(SmartLockModel data, Exception e) {
                            if (data == null) {
                                return;
                            }
                            data.setLastTime(System.currentTimeMillis() / 1000);
                            dm.updateSmartLockInfo(data, null);
                        }
                    });
                }
                // The command name is looked up from type and version in the current language. It
                // is appended only for the result codes that include it.
                DeviceCMD mDeviceCMD = DeviceCMD.getDeviceCMD(vvr.getDeviceType(),vvr.getDeviceVer());

                result = "" + devName;
                GLog.i("mtmt","cmd:"+vvr.getCmd()+"   cmdName:"+mDeviceCMD.getCMDName(mLan,vvr.getCmd()));
                // Any other result code leaves only the device name. NO_ACTION is handled above.
                if (vvr.getResult() == VoiceControlResult.CONTROL_SUCCESS) {
                    result += " " + mDeviceCMD.getCMDName(mLan,vvr.getCmd());
                    result += " " + context.getResources().getString(R.string.successfully);
                } else if (vvr.getResult() == VoiceControlResult.CONTROL_FAIL) {
                    result += " " + mDeviceCMD.getCMDName(mLan,vvr.getCmd());
                    result += " " + context.getResources().getString(R.string.failed);
                } else if (vvr.getResult() == VoiceControlResult.NO_IRBOX) {
                    result += " " + context.getResources().getString(R.string.room_no_irmote);
                } else if (vvr.getResult() == VoiceControlResult.NO_IRKEY) {
                    result += " " + context.getResources().getString(R.string.current_button_has_no_ircode);
                } else if(vvr.getResult() == VoiceControlResult.PASSWORD_WRONG){
                    result += " " + mDeviceCMD.getCMDName(mLan,vvr.getCmd());
                    result += " " + context.getResources().getString(R.string.failed)+","+context.getString(R.string.pppp_status_pwd_error);
                }else if (vvr.getResult() == VoiceControlResult.TURN_ON_MAIN_FIRST) {
                    result += " " + mDeviceCMD.getCMDName(mLan,vvr.getCmd());
                    result += " " + context.getResources().getString(R.string.failed)+","+context.getString(R.string.turn_on_main_first);
                }
            }
        } catch (Exception e) {
            // Any lookup failure, such as a null info or too few name parts, replaces the text
            // with data_error. The listener is still called below.
            e.printStackTrace();
            result = context.getString(R.string.data_error);
        }
        if (mListener != null) {
            // The listener always gets a non-null string here.
            mListener.excuteDeviceResult(result);
        }
    }

    public boolean isRunning(){
       return mVoiceControl.isRunning();
    }
    /**
     * Only names that start with "ixdelor_" are looked up as string resources. Other names are
     * returned unchanged.
     */
    private String replaceString(String resultName) {
        if(resultName.startsWith("ixdelor_")){
            resultName = SystemUtil.getStringByName(context,resultName);
        }
        return resultName;
    }

    /**
     * 处理识别出的语音文本
     *
     * @param world
     */
    public void voiceMsg(final String world) {
        // Each call starts a new AsyncTask. matchResult, showTipDialog and showToast are called on
        // the worker thread, while postExcuteResult runs on the main thread.
        new GetDataTask().execute(world);
    }

    /**
     * @param speak
     * @return true为是场景动作，并弹出对话框
     */
    private boolean isExecuteSenceAction(String speak) {
        // Reads the locale on every call and uses its own copy of the pattern. String.matches
        // needs the whole text to match.
        boolean isAction = false;
        String country = context.getResources().getConfiguration().locale.getCountry();
        String temp=".*(save the current status of|Save the current status of)(.*)(to)(.*)(scene).*";
        if(country.equals("CN")){
            temp=".*(把|将)(.*)(状态保存为|状态保存成)(.*)(场景).*";
        }

        //场景执行
        GLog.i("matches:" + speak.matches(temp));
        if (speak.matches(temp)) {
            Pattern pattern = Pattern.compile(temp);
            Matcher matcher = pattern.matcher(speak);
            String roomName="";
            String senceName="";
            // Groups 2 and 4 are stored as captured, without trimming. Because the pattern starts
            // and ends with ".*", a full match gives one find.
            while (matcher.find()) {
                for (int i = 0; i <= matcher.groupCount(); i++) {
                    System.out.println("group" + i + " : " + matcher.start(i) + " - " + matcher.end(i));
                    System.out.println(matcher.group(i));
                    if(i==2){
                        roomName=matcher.group(i);
                    }
                    if(i==4){
                        senceName=matcher.group(i);
                    }
                }
            }


            List<Room> mList = new ArrayList<>();
            for (Room room : mRoomList) {
                GLog.i(" roomName:" + room.getName());
                // A room is kept when the spoken room text contains its resolved name, so several
                // rooms can match. For example, "Master Bedroom" matches both a "Bedroom" room and
                // a "Master Bedroom" room.
                if(roomName.contains(replaceString(room.getName()))){
                    mList.add(room);
                }
            }

            GLog.i(" size:" + mList.size());
            if(mList.size()>0){
                isAction = true;
                boolean isLegalScene = false;
                // isLegalScene tells the dialog whether the spoken scene name already exists among
                // the loaded scenes.
                for(Scene scene:mSceneList){
                    GLog.i(" sceneName:" + scene.getName());
                    // The scene name is compared case-insensitively, after resolving "ixdelor_"
                    // resource names.
                    if(senceName.equalsIgnoreCase(replaceString(scene.getName()))){
                        isLegalScene = true;
                        break;
                    }
                }
                if(mListener != null){
                    mListener.showTipDialog(roomName,senceName,mList,isLegalScene);
                }
            }else{
                if(mListener != null){
                    mListener.showToast(R.string.no_room_message);
                }
                // The phrase still counts as handled when no room matches, so it is not passed on
                // to music or the engine.
                isAction = true;
            }


        }
        return isAction;
    }


    private void uploadVoiceRecognizeResult(final String voiceStr) {
        // Reads the login name again, untrimmed, unlike the userName field. The server reply is
        // only logged.
        SharedPreferences sp = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        String username = sp.getString("login_name", "");
        String deviceType = "andr_" + Build.BRAND;
        RemoteDeviceControlService.getinstance().uploadVoiceRecognizeResult(voiceStr,
                username, deviceType, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        GLog.v("VoiceActivity", "onSuccess:" + content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        GLog.v("VoiceActivity", "onFailure:" + content);
                    }
                });
        GLog.i("-------uploadVoiceRecognizeResult-----voiceStr:" + voiceStr);
    }

    /**
     * 添加设备，目的是将名字长的排前面
     *
     * @param device
     */
    private void addDevice(Device device) {
        // Inserts before the first entry whose name is not longer, so a new name that ties in
        // length goes ahead of the existing one. For example, adding "Desk" to ["Kitchen Lamp",
        // "Fan"] puts it at index 1. A name shorter than every entry is appended.
        if (mDeviceList.size() != 0) {
            for (int i = 0; i < mDeviceList.size(); i++) {
                Device dev = mDeviceList.get(i);
                if (device.getName().length() >= dev.getName().length()) {
                    mDeviceList.add(i, device);
                    break;
                }
                if (i == mDeviceList.size() - 1) {
                    mDeviceList.add(device);
                    break;
                }
            }
        } else {
            mDeviceList.add(device);
        }
    }

    /**
     * 数据库的房间为系统默认用guogee_表示，识别系统默认的将其背景名称（中文房间名称改为英文）
     *
     * @param roomName
     * @return
     */
    public String repalceRoomNameForDatabase(String roomName) {
        // Unlike replaceString, this checks for "ixdelor_" anywhere in the name, not only at the
        // start.
        if (roomName.contains("ixdelor_")) {
            //为guogee系统默认房间
            return SystemUtil.getStringByName(context, roomName);
        }
        return roomName;
    }

    // 获取设备
    private void getDevices() {
        // Builds mDeviceList and the vocabulary at the same time. Room names are rewritten inside
        // the mRoomList objects themselves, which the adapter and isExecuteSenceAction later read.
        JSONArray jsonArray = new JSONArray();
        String[] voice_array = context.getResources().getStringArray(R.array.voice_device_action_array);
        String[] device_type_array = context.getResources().getStringArray(R.array.voice_device_type_array);
        String[] voice_kt_array = context.getResources().getStringArray(R.array.voice_kt_array);

        try {
            mDeviceList = new ArrayList<Device>();
            for (Room room : mRoomList) {
                //房间
                String roomName = repalceRoomNameForDatabase(room.getName());
                room.setName(roomName);
                jsonArray.put(roomName);
                //设备
                List<Device> mlist = getDevicesAtRoom(room);
                for (Device device : mlist) {
                    String[] deviceName = device.getName().split("&&");
                    // Single-name devices and SmartAirSwitch devices go in whole. Any other device
                    // becomes one copied Device per non-blank part, with switchNum set to the
                    // part's original index j.
                    if (deviceName.length == 1 || device.getRctype().equals("SmartAirSwitch")) {
                        jsonArray.put(device.getName());
                        addDevice(device);
                        continue;
                    }
                    for (int j = 0; j < deviceName.length; j++) {
                        // Skipping " " parts keeps j unchanged for the parts after them, so
                        // switchNum still matches the position in the stored name.
                        if (deviceName[j].equals(" ")) continue;
                        jsonArray.put(deviceName[j]);

                        Device n_device = new Device();
                        n_device.setName(deviceName[j]);
                        n_device.setId(device.getId());
                        n_device.setSystemid(device.getSystemid());
                        n_device.setVisible(device.getVisible());
                        n_device.setAddr(device.getAddr());
                        n_device.setVer(device.getVer());
                        n_device.setOrders(device.getOrders());
                        n_device.setDevicetype(device.getDevicetype());
                        n_device.setRctype(device.getRctype());
                        n_device.setRoomId(device.getRoomId());
                        String aliasName = device.getDevAlias();
                        if (aliasName != null&&!aliasName.equals("")){
                            StringBuilder aliasNameBuilder = new StringBuilder(aliasName);
                            // Puts a space into each "&&&" so empty alias slots survive the split.
                            // For example, "A&&&&B" becomes "A&& &&B", which splits into ["A","
                            // ","B"].
                            while (aliasNameBuilder.toString().indexOf("&&&") > -1){

                                int index = aliasNameBuilder.toString().indexOf("&&&");
                                aliasNameBuilder = aliasNameBuilder.insert(index+2," ");

                            }
                            // Appends " &&" until the split has at least as many parts as the
                            // device name, so index j always exists.
                            while (aliasNameBuilder.toString().split("&&").length < deviceName.length){
                                aliasNameBuilder.append(" &&");
                            }
                            n_device.setDevAlias(aliasNameBuilder.toString().split("&&")[j]);
                        }
                        n_device.switchNum = j;
                        addDevice(n_device);


                    }


                }
            }
            //动作
            for (String str : voice_array) {
                // Every ".*" is removed, so only the plain words go into the vocabulary.
                jsonArray.put(str.replace(".*", ""));
            }
            //设备
            for (String str : device_type_array) {
                jsonArray.put(str.replace(".*", ""));
            }
            for (String str : voice_kt_array) {
                jsonArray.put(str.replace(".*", ""));
            }

            //特殊词汇
            jsonArray.put("撤防");
            // Wraps the words as {"userword":[{"name":"ixdelor","words":[...]}]}. A JSONException
            // leaves resultJsonObject partly built.
            JSONObject jsonObj1 = new JSONObject();
            jsonObj1.put("words", jsonArray);
            jsonObj1.put("name", "ixdelor");
            JSONArray ja = new JSONArray();
            ja.put(jsonObj1);
            resultJsonObject.put("userword", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void getDataAndUploadWords() {
        if (mListener != null) {
            // Sends the vocabulary built when this Voice was constructed. Rooms or devices added
            // later only appear after a new Voice is built.
            mListener.uploadWord(resultJsonObject.toString());
        }

    }

    private List<Device> getDevicesAtRoom(Room room) {
        List<Device> deviceList = new ArrayList<Device>();
        // 首先显示防区，围、门、窗显示为一个防区，防区显示为“布防”
        List<Device> d = room.getDeviceByType(context, "SECURITY");
        if (d.size() > 0) {
            Device doorDevice = d.get(0);
            doorDevice.setName("1a2d3c");// 将名字设置为布防防区的特殊Code
            doorDevice.setRctype("SECURITY");// 防区
            deviceList.add(doorDevice);
        }
        // 再显示灯组
        deviceList.addAll(room.getDeviceByType(context, "LIGHT"));
        // 再显示插座
        deviceList.addAll(room.getDeviceByType(context, "SWITCH"));

        deviceList.addAll(room.getDeviceByType(context, "CELLING_LAMP"));
        deviceList.addAll(room.getDeviceByType(context, "SINGLE_CELLING_LAMP"));
        deviceList.addAll(room.getDeviceByType(context, "GATEWAY_LOCK"));

        deviceList.addAll(room.getDeviceByType(context, "IR"));
        deviceList.addAll(room.getDeviceByType(context, "CURTAIN"));

        deviceList.addAll(room.getDeviceByType(context, "SMART_LOCK"));

        deviceList.addAll(room.getDeviceByType(context, "GATEWAY_PLUG"));

        deviceList.addAll(room.getDeviceByType(context, "SmartAirSwitch"));

        // 智能床垫
        deviceList.addAll(room.getDeviceByType(context, "BEDDO"));

        // 声光报警
        deviceList.addAll(room.getDeviceByType(context, "AUDIBLE_AND_VISUAL_ALARM"));

        return deviceList;
    }

    /**
     * Returns the input array with params[0] replaced by "voiceSceneAction" or "voiceMusic" when
     * those match. The unchanged array means the engine matched, and null means no match or null
     * text.
     */
    private class GetDataTask extends AsyncTask<String, String, String[]> {


        @Override
        //执行的任务，运行在子线程
        protected String[] doInBackground(String... params) {

            String world = params[0];
            if (world == null)
                return null;

            GLog.i("听写内容==>" + world);

            if(mListener != null)
                mListener.matchResult(world);

            world = world.replaceAll("，", "");
            if (world != null) {

                // 场景执行动作
                if (isExecuteSenceAction(world)) {
                    params[0] = "voiceSceneAction";
                    return params;
                }

                MusicSelector.getInstance().setUserName(userName);
                MusicSelector.getInstance().setLan(mLan);

                //播放音乐
                if (MusicSelector.getInstance().mactchMusic(world)) {
                    params[0] = "voiceMusic";
                    return params;
                }
                //将语音语音结果上传服务器
                uploadVoiceRecognizeResult(world);

                boolean j = false;
                try {
                    // An exception from the engine counts as no match.
                    j = mVoiceControl.matchAndExecTask(exceType, world, mLan, true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                if (!j) {
                    GLog.d(TAG, "识别失败==>");
                    return null;
                }

            }
            GLog.i("-------doInBackground-----params:" + params.length);
            // params[0] still holds the original text, including its commas.
            return params;
        }

        @Override
        protected void onPostExecute(String[] params) {
            if (mListener != null) {
                // Runs on the main thread and gets null when nothing matched.
                mListener.postExcuteResult(params);
            }
            super.onPostExecute(params);
        }


    }

    public VoiceResultListener getListener() {
        return mListener;
    }

    public void setListener(VoiceResultListener listener) {
        // Used by every later callback. Null turns them all off.
        this.mListener = listener;
    }


}
