/*
 * Turns a recognized voice sentence into device commands: setMsg normalizes the text, then
 * selectDevice finds matching action keys, devices by name or alias, and devices by room and type,
 * and sends every action to every matched device. Matching consumes the shared mMsg field,
 * blanking out each recognized name, alias and room so later steps see only the rest, which makes
 * the order of steps inside selectDevice significant. Commands go out through device objects built
 * by DeviceFactory. Replies arrive on onSuccess and onFail, which find the sending device by
 * sequence number in deviceMap and report a VoiceControlResult to the listener. countRunning
 * tracks commands still awaiting a reply, and setLan and setAdapter have to be called before a
 * message is processed.
 */
package com.ixdelor.sdk.voicecontrol;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.IRemoteBase;
import com.ixdelor.ismartandroid2.device.SmartBuleLock;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.device.SmartHotelLock;
import com.ixdelor.ismartandroid2.device.SmartLock;
import com.ixdelor.ismartandroid2.device.SmartNBLock;
import com.ixdelor.ismartandroid2.model.ChannelConfig;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.model.RoomInfo;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceSelecter implements DeviceListener<Status> {
    private static final String TAG = "DeviceSelecter";
    /**
     * Curtain part values sent as command data in controlDevice: "0" for both parts or none named,
     * "1" when only 布 appears, "2" when only 纱 appears.
     */
    private static final String STR_ZERO = "0";
    private static final String STR_ONE = "1";
    private static final String STR_TWO = "2";
    /**
     * Working copy of the sentence, padded with a space on each side; matching steps replace
     * recognized words with spaces, so less of it remains as selectDevice proceeds.
     */
    private String mMsg;
    /**
     * Language code from setLan; VoiceControl.LAN_EN turns on lowercasing, and the value is passed
     * to every settings lookup.
     */
    private int lan = 0;
    private VoiceControlListener mListener;
    /**
     * Room id used when the sentence names no room; -1 means unset, in which case matchDeviceType
     * adopts the first room's id and keeps it.
     */
    private int mCurrentRoom = -1;
    private VoiceControlAdapter mAdapter;
    private List<MatchAction> actions;
    private boolean result = false;
    private VoiceStartCmdListener mStartCmdListener;
    /**
     * Matches a run of Chinese numeral characters, in both common and formal forms, so numbers in
     * names and sentences can be compared as Arabic digits.
     */
    private Pattern pattern = Pattern
            .compile("([一二三四五六七八九壹贰叁肆伍陆柒捌玖十百千拾佰仟万亿○Ｏ零]+)");
    /**
     * Commands sent but not yet answered; changed only while holding this object's monitor, raised
     * on send and lowered by each reply or by a send that got sequence 0.
     */
    private int countRunning = 0;
    /**
     * Maps a command's sequence number to the device it was sent for; also the monitor on which
     * reply callbacks wait until the sender has stored the entry.
     */
    private Map<Integer, DeviceInfo> deviceMap = new HashMap<Integer, DeviceInfo>();
    private List<DeviceInfo> matchDevices = new ArrayList<DeviceInfo>();
    /**
     * One-element holder of the sequence number an IR key sequence is waiting on, and the monitor
     * that onSuccess and onFail notify to release that wait.
     */
    private int[] channalSeqLock = new int[1];
    /**
     * High-water mark of countRunning; selectDevice does not reset it, so it covers every command
     * sent through this object.
     */
    private int maxCount = 0;

    /**
     * Each numeral run is replaced everywhere by the value VoiceUtil.cnNumericToArabic returns,
     * then English text is lowercased. The padding spaces leave a character after a match at
     * either end, which the charAt(i + length) checks in the name matchers rely on.
     */
    public void setMsg(String msg) {
        mMsg = " " + msg + " ";
        Matcher matcher = pattern.matcher(mMsg);
        // The matcher scans the string as it was when created, while mMsg.replace rewrites every
        // occurrence of each run in the current text.
        while (matcher.find()) {
            String num = matcher.group(1);
            int n = VoiceUtil.cnNumericToArabic(num, false);
            mMsg = mMsg.replace(num, n + "");
            GLog.i(TAG, "数字转换后：" + mMsg);
        }
        if (lan == VoiceControl.LAN_EN) {
            mMsg = mMsg.toLowerCase();
        }
    }

    /**
     * mode -1 runs both name and type matching, 1 only name and alias matching, 2 only room and
     * type matching. Returns true if any command was sent or a missing IR box or key was reported;
     * returns false at once when no action key matches, without looking at devices.
     */
    public boolean selectDevice(int mode) {
        matchDevices.clear();
        countRunning = 0;
        result = false;
        // Actions are matched first, on the full sentence; matchAction may also rewrite mMsg
        // before devices are looked up.
        actions = matchAction();
        if (actions.size() == 0)
            return false;
        int deviceCount = mAdapter.getDeviceCount();
        GLog.i(TAG, "设备总数：" + deviceCount);
        List<String> typeNameStrings = getTypeName();
        List<DeviceInfo> allDevices = getAllDevice(deviceCount);
        // Name matching runs before type matching so recognized names and aliases are already
        // blanked out of mMsg when room and type words are read.
        if (mode == -1 || mode == 1)
            matchAllDeviceName(allDevices, typeNameStrings);
        if (mode == -1 || mode == 2)
            matchDeviceType(allDevices, typeNameStrings);
        GLog.i(TAG, "找到设备:" + matchDevices.size() + "  actions:"
                + actions.size());
        // The non-short-circuit | makes every device and action pair run even after one returns
        // true; two devices and one action give two controlDevice calls.
        for (int j = 0; j < matchDevices.size(); j++)
            for (MatchAction action : actions) {
                result = result
                        | controlDevice(matchDevices.get(j), action, mMsg);
            }
        return result;
    }

    /**
     * Every device is tried. Names are blanked from mMsg as they match, while aliases are searched
     * in the snapshot temp taken before any name was removed and are blanked only after the loop.
     * Returns whether matchDevices is non-empty.
     */
    private boolean matchAllDeviceName(List<DeviceInfo> allDevices,
                                       List<String> typeNameStrings) {
        List<String> alias = new ArrayList<String>();
        String temp = mMsg;
        for (DeviceInfo info : allDevices) {
            matchDeviceName(matchDevices, info);
            if (matchDeviceAliasName(matchDevices, temp, info, typeNameStrings)) {
                if (!alias.contains(info.getDevAlias()))
                    alias.add(info.getDevAlias());
            }
        }

        for (String str : alias) {
            mMsg = mMsg.replace(str, " ");
        }
        GLog.i(TAG, "找到设备名:" + matchDevices.size() + " replace msg:" + mMsg);
        return matchDevices.size() > 0 ? true : false;
    }

    /**
     * Same name and alias pass as matchAllDeviceName followed by type matching, but actions are
     * matched only after names and aliases are blanked, so action keys are tested on the reduced
     * sentence. It does not clear matchDevices first.
     */
    private boolean matchDeviceAndType() {

        int deviceCount = mAdapter.getDeviceCount();
        GLog.i(TAG, "设备总数：" + deviceCount);
        List<String> typeNameStrings = getTypeName();
        List<DeviceInfo> allDevices = getAllDevice(deviceCount);
        List<String> alias = new ArrayList<String>();
        String temp = mMsg;
        for (DeviceInfo info : allDevices) {
            matchDeviceName(matchDevices, info);
            if (matchDeviceAliasName(matchDevices, temp, info, typeNameStrings)) {
                if (!alias.contains(info.getDevAlias()))
                    alias.add(info.getDevAlias());
            }
        }

        for (String str : alias) {
            mMsg = mMsg.replace(str, " ");
        }
        GLog.i(TAG, "找到设备名:" + matchDevices.size() + " replace msg:" + mMsg);
        actions = matchAction();
        matchDeviceType(allDevices, typeNameStrings);
        GLog.i(TAG, "找到设备:" + matchDevices.size() + "  actions:" + actions.size());
        boolean result = false;
        for (int j = 0; j < matchDevices.size(); j++)
            for (MatchAction action : actions) {
                result = result | controlDevice(matchDevices.get(j), action, mMsg);
            }
        return result;
    }

    /**
     * Expands each adapter device into match candidates. A name with "&&" separators is a
     * multi-channel device: each part becomes its own DeviceInfo sharing id, address, type, room
     * and remote type, with the alias at the same index and switchNum set to the part's index. A
     * single name keeps the adapter's own object, with a null alias normalized to "".
     */
    private List<DeviceInfo> getAllDevice(int deviceCount) {
        List<DeviceInfo> all = new ArrayList<DeviceInfo>();
        for (int i = 0; i < deviceCount; i++) {
            DeviceInfo info = mAdapter.getDeviceInfo(i);
            String name = info.getName();
            String[] names = name.split("&&");
            String alias = info.getDevAlias() == null ? "" : info.getDevAlias();
            String[] aliases = alias.split("&&");
            if (names.length != 1) {
                for (int j = 0; j < names.length; j++) {
                    // A part that is a single space is skipped, but j still advances, so later
                    // parts keep their original index for alias and switchNum.
                    if (names[j].equals(" ")) {
                        continue;
                    }
                    DeviceInfo channel = new DeviceInfo(names[j],
                            info.getDevicetype(), info.getVer(), info.getAddr());
                    channel.setRctype(info.getRctype());
                    channel.setId(info.getId());
                    channel.setRoomId(info.getRoomId());
                    channel.setDevAlias((aliases.length > j) ? aliases[j] : "");
                    channel.switchNum = j;
                    // Type 0x15 takes a bit mask instead of an index: j=1 gives 1, j=2 gives 2,
                    // j=3 gives 4; j=0 gives 2^-1 = 0.5, which the cast truncates to 0.
                    if (channel.getDevicetype() == 0x15) {
                        channel.switchNum = (int) Math.pow(2d, (j - 1));
                    }

                    all.add(channel);
                }
            } else {
                info.setDevAlias(alias);
                all.add(info);
            }
        }
        // Longest names first, so a name containing a shorter one is consumed from mMsg before the
        // shorter name can match inside it; Collections.sort is stable, so equal lengths keep
        // adapter order.
        Collections.sort(all, new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo first, DeviceInfo second) {
                if (first.getName().length() > second.getName().length()) {
                    return -1;
                } else if (first.getName().length() == second.getName().length()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return all;
    }

    /**
     * Flattens every type-name list for the current language into one list, used to reject aliases
     * that are only a type word and to let such aliases match through matchDeviceType.
     */
    private List<String> getTypeName() {
        Map<String, List<String>> map = DeviceTypeSetting.getDeviceTypeNames(lan);
        List<String> list = new ArrayList<String>();
        for (String key : map.keySet()) {
            list.addAll(map.get(key));
        }
        return list;
    }

    /**
     * Looks for the numeral-converted name at its first position in mMsg. A hit is refused when
     * the name ends in a digit and the next character is also a digit, e.g. a name 灯1 inside 灯12,
     * so one number is not read as the prefix of another. Duplicates are not checked here.
     */
    private boolean matchDeviceName(List<DeviceInfo> list, DeviceInfo info) {
        String str = convertNum(info.getName());
        int i = mMsg.indexOf(str);
        if (i >= 0 && str.length() > 0) {
            char next = mMsg.charAt(str.length() + i);
            char last = mMsg.charAt(i + str.length() - 1);
            if (Character.isDigit(next) && Character.isDigit(last)) {
                GLog.i(TAG, "匹配到的名称不完整：" + str);
                return false;
            }
            // 处理:窗纱，窗帘，窗户
            if ((info.getDevicetype() & 0xff) == 0x42) {
                mMsg = mMsg.replaceAll("[纱布]帘", " ");
            } else if ((info.getDevicetype() & 0xff) == 0x43) {
                mMsg = mMsg.replaceAll("窗[^帘]", " ");
            } else if ((info.getDevicetype() & 0xff) == 0x49) {
                // Bedside-lamp wording is rewritten to 床头登 or bedside lamp, the forms the 0x49
                // branch of controlDevice tests for to choose the bedside commands.
                if (mMsg.contains("床头灯")) {
                    mMsg = mMsg.replace("床头灯", "床头登");
                }
                if (mMsg.contains("bedside light")) {
                    mMsg = mMsg.replace("bedside light", "bedside lamp");
                }
            }
            // String.replace blanks every occurrence of the name, not only the one checked above.
            mMsg = mMsg.replace(str, " ");
            list.add(info);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Searches the sentence snapshot passed in as mMsg, which hides the field of that name. Blank
     * aliases and aliases equal to a type word are skipped, leaving the latter to matchDeviceType.
     * The same digit check as matchDeviceName applies; true means the device was newly added. The
     * alias is not removed from the sentence here.
     */
    private boolean matchDeviceAliasName(List<DeviceInfo> devices,
                                         String mMsg, DeviceInfo info, List<String> typeNameStrings) {
        if (info.getDevAlias() == null || "".equals(info.getDevAlias())
                || " ".equals(info.getDevAlias()))
            return false;
        boolean result = false;
        String alias = convertNum(info.getDevAlias());
        if (typeNameStrings.contains(alias))
            return false;
        int i = mMsg.indexOf(alias);
        if (i >= 0 && alias.length() > 0) {
            char next = mMsg.charAt(alias.length() + i);
            char last = mMsg.charAt(i + alias.length() - 1);
            if (Character.isDigit(next) && Character.isDigit(last)) {
                GLog.i(TAG, "匹配到的名称不完整：" + alias);
                return false;
            }
            if (!(devices.contains(info))) {
                devices.add(info);
                result = true;
            }
        }
        return result;
    }

    /**
     * Puts a stored name or alias into the same form setMsg gives the sentence, Arabic digits and
     * lowercase for English, so the two can be compared with indexOf.
     */
    private String convertNum(String str) {
        String tmp = str;
        Matcher m = pattern.matcher(tmp);
        while (m.find()) {
            String num = m.group(1);
            int n = VoiceUtil.cnNumericToArabic(num, false);
            tmp = tmp.replace(num, n + "");
        }
        if (lan == VoiceControl.LAN_EN) {
            tmp = tmp.toLowerCase();
        }
        return tmp;
    }

    /**
     * Rooms named in mMsg are blanked and used; otherwise only the current room is. In those rooms
     * a device is taken if its remote type is in the list getDeviceType derives from the remaining
     * sentence, or if its alias is a type word still present in the sentence. Always returns
     * false; results go to matchDevices without duplicates.
     */
    private boolean matchDeviceType(List<DeviceInfo> all,
                                    List<String> typeNameStrings) {
        int roomCount = mAdapter.getRoomCount();
        if (roomCount == 0) {
            return false;
        }
        // The first room's id becomes the current room and is kept for later calls until
        // setCurrentRoom changes it.
        if(mCurrentRoom == -1) {
            if(roomCount > 0) {
                mCurrentRoom = mAdapter.getRoomInfo(0).getId();
            }
        }
        List<RoomInfo> roomList = new ArrayList<RoomInfo>();
        for (int i = 0; i < roomCount; i++) {
            RoomInfo r = mAdapter.getRoomInfo(i);
            // Room names are blanked as they are found so the type regexes tested later do not see
            // them.
            if (mMsg.contains(r.getName())) {
                mMsg = mMsg.replace(r.getName(), " ");
                roomList.add(r);
                GLog.i(TAG, "找到房间 " + r.getName());
            }
        }
        if (roomList.size() == 0) {
            roomList.add(mAdapter.getRoomById(mCurrentRoom));
            GLog.i(TAG, "添加当前房间,id:"+mCurrentRoom);
        }
        List<String> types = getDeviceType();
        for (RoomInfo r : roomList) {
            int roomId = r.getId();
            for (DeviceInfo i : all) {
                GLog.i(TAG, "设备类型 " + i.getRctype() + " deviceName:" + i.getName() + "roomid:" + i.getRoomId() + " roomid:" + roomId + " device id:" + i.getId());
                if (i.getRoomId() != roomId) {
                    continue;
                }
                if(types.contains(i.getRctype())) {
                    //匹配设备类型
                } else if(mMsg.contains(i.getDevAlias()) && typeNameStrings.contains(i.getDevAlias()) ) {
                    //匹配设备名称
                } else {
                    continue;
                }

                GLog.i(TAG, "找到设备 " + i.getName());
                if(!matchDevices.contains(i)) {
                    matchDevices.add(i);
                }
            }
        }
        return false;
    }

    /**
     * One matched action: name is the key from ActionSetting, cmd the function code sent to
     * devices.
     */
    public class MatchAction {
        String name;
        int cmd;
    }

    /**
     * Each key from ActionSetting serves as a regex that the whole of mMsg must match and, for
     * codes above 1000, also as a literal substring. A substring hit replaces the key in mMsg with
     * default device words for the language, unless those words are already present, and adds the
     * action.
     */
    private List<MatchAction> matchAction() {
        List<MatchAction> list = new ArrayList<MatchAction>();
        Map<String, Integer> actions = ActionSetting.getActions(lan);
        for (String key : actions.keySet()) {
            int func = actions.get(key);
            MatchAction action = new MatchAction();
            action.name = key;
            action.cmd = func;
            if (mMsg.matches(key)) {
                GLog.i(TAG, "找到动作 " + key);
                list.add(action);
            }
            if (func > 1000 && mMsg.contains(key)) {
                String defVal = "";
                // lan 0 gets the Chinese default words, any other value the English ones.
                switch (lan) {
                    case 0:
                        defVal = "电视  机顶盒";
                        break;
                    default:
                        defVal = "tv box";
                        break;
                }
                mMsg = mMsg.contains(defVal) ? mMsg : mMsg.replace(key, defVal);
                list.add(action);
            }
        }
        GLog.i(TAG, "找到动作数 " + list.size() + "  mMsg:" + mMsg);
        return list;
    }

    /**
     * Returns the remote types listed under every type key whose regex matches all of mMsg;
     * several keys may match, and their lists are concatenated.
     */
    private List<String> getDeviceType() {
        List<String> list = new ArrayList<String>();
        Map<String, List<String>> map = DeviceTypeSetting.getDeviceTypes(lan);
        for (String key : map.keySet()) {
            if (mMsg.matches(key)) {
                list.addAll(map.get(key));
                GLog.i(TAG, "找到设备类型 " + key);
            }
        }
        GLog.i(TAG, "设备类型数量：" + list.size());
        return list;
    }

    /**
     * Reports a result for a command that never reached a device, such as a missing IR box or key;
     * no sequence number or deviceMap entry is involved.
     */
    private void onCommandFinishCallback(DeviceInfo info, int status,
                                         int func) {
        if (mListener != null) {
            VoiceControlResult r = new VoiceControlResult(status,
                    func,
                    info.getAddr(), info.getDevicetype(), info.getVer());
            mListener.onCommandFinish(r);
        }
    }

    /**
     * Builds the device object for one matched device and action, then sends the command. Returns
     * true when a command was sent or a missing IR box or key was reported, and false only when
     * the device gave sequence 0. The mMsg parameter hides the field and carries the reduced
     * sentence from selectDevice.
     */
    private boolean controlDevice(final DeviceInfo info, MatchAction action,
                                  String mMsg) {
        final String addr = info.getAddr();
        final int deviceVer = info.getVer();
        final int deviceType = info.getDevicetype();
        int func = action.cmd;
        String rcType = info.getRctype();
        String gateway = mAdapter.getGatewayForDevice(info.getId());
        GLog.i(TAG, "addr" + addr + "/deviceVer/" + deviceVer + "/deviceType/"
                + deviceType + "/func/" + func + "/rcType/" + rcType);
        // A low type byte of 0x20 sends stored IR keys through the IR box the adapter assigns,
        // whose MAC becomes the device's target.
        if ((deviceType & 0xff) == 0x20) {
            DeviceInfo irBox = mAdapter.getIRBox(info);
            if (irBox == null) {
                onCommandFinishCallback(info, VoiceControlResult.NO_IRBOX, action.cmd);
                return true;
            }
            final IRemoteBase device = (IRemoteBase) DeviceFactory
                    .buildDevice(info, gateway);
            device.setDeviceMac(irBox.getAddr());
            device.setListener(this);
            info.switchNum = func;
            GLog.i(TAG, "func:" + func);
            String[] cmds = {func + ""};
            // For these two types a code between 1000 and 10000 names a stored key sequence: the
            // config's IR value is split on '-' into key codes sent one by one, with
            // clear-before-command turned off.
            if ((deviceType == 62496 || deviceType == 61728)
                    && func > 1000 && func < 10000) {
                ChannelConfig config = mAdapter.getChannelKey(
                        info.getId(),
                        func);
                if (config == null || config.getConfigValue().isEmpty()) {
                    onCommandFinishCallback(info, VoiceControlResult.NO_IRKEY,
                            action.cmd);
                    return true;
                }
                cmds = config.getIrValue().split("-");
                device.setClearBeforeCMD(false);
            } else {
                // Otherwise cmds keeps func as the key code, except that func 1 on types 61984 and
                // 63776 sends key 99, and func 1 or 2 in all other cases sends key 100.
                if (func == 1 && (deviceType == 61984 || deviceType == 63776)) {
                    cmds[0] = "99";
                } else if (func == 2 || func == 1)
                    cmds[0] = "100";
            }
            GLog.i(TAG, "func:" + cmds.length);
            final List<IRKey> keys = new ArrayList<IRKey>();
            // Every key is looked up before anything is sent, so one missing key reports NO_IRKEY
            // and none are sent. func and switchNum end up as the last key's code, which the reply
            // handlers report as the function for device type 32.
            for (int k = 0; k < cmds.length; k++) {
                IRKey key = mAdapter.getIrKey(info.getId(),
                        Integer.valueOf(cmds[k]));
                if (key == null) { // 失败
                    onCommandFinishCallback(info, VoiceControlResult.NO_IRKEY, action.cmd);
                    return true;
                }
                keys.add(key);
                func = Integer.valueOf(cmds[k]);
                info.switchNum = func;
            }
            // 发送指令
            return sendIRKey(device, info, func, keys);
        } else {
            SmartDevice device = (SmartDevice) DeviceFactory.buildDevice(info,
                    gateway);
            // For non-IR devices the command data defaults to switchNum, the channel index
            // getAllDevice assigns to split devices.
            String data = info.switchNum + "";
            // Type 112 is rebuilt as a lock class chosen by version, each given the credentials it
            // takes: user id for versions 0x10 and 0x20, and user id and password for 0x30 and all
            // other versions.
            if (deviceType == 112) {
                if (deviceVer == 0x10) {// 酒店锁
                    SmartHotelLock lock = (SmartHotelLock) DeviceFactory
                            .buildDevice(info, gateway);
                    lock.setUserId(mAdapter.getUserId(info.getId()));
                    device = lock;
                } else if (deviceVer == 0x20) {
                    SmartBuleLock lock = (SmartBuleLock) DeviceFactory
                            .buildDevice(info, gateway);
                    lock.setUserId(mAdapter.getUserId(info.getId()));
                    device = lock;
                } else if (deviceVer == 0x30) {
                    SmartNBLock lock = (SmartNBLock) DeviceFactory.buildDevice(
                            info, gateway);
                    lock.setUserId(mAdapter.getUserId(info.getId()));
                    lock.setPassword(mAdapter.getPwd(info.getId()));
                    device = lock;
                } else {
                    SmartLock lock = (SmartLock) DeviceFactory.buildDevice(info,
                            gateway);
                    lock.setPassword(mAdapter.getPwd(info.getId()));
                    lock.setUserId(mAdapter.getUserId(info.getId()));
                    device = lock;
                }
            } else if (deviceType == 0) {
                GLog.i(TAG, "match gateway lock:"+mMsg);
                // On type 0 a sentence mentioning 分开关 or branch turns func 1 into 35 and any other
                // func into 36; onFail maps a failed 35 (0x23) on version 0x10 to
                // TURN_ON_MAIN_FIRST.
                if(mMsg.matches(".*分开关.*") || mMsg.matches(".*branch.*")) {
                    GLog.i(TAG, "match gateway lock branch success.");
                    func = (func == 1 ? 35 : 36);
                }
            } else if ((deviceType & 0xff) == 0x15) {
                // Type 0x15 sends 20 for func 1 and 4 for any other func.
                func = (func == 1 ? 20 : 4);
            } else if ((deviceType & 0xff) == 0x42) {
                // switchNum combines part and function, e.g. data "1" with func 2 gives 1 | 0x20 =
                // 0x21, while data "0" leaves just func; the reply handlers report switchNum as
                // the function for this type.
                data = (mMsg.contains("纱") && mMsg.contains("布")) ? STR_ZERO :
                        mMsg.contains("布") ? STR_ONE :
                                mMsg.contains("纱") ? STR_TWO : STR_ZERO;
                info.switchNum = STR_ZERO.equals(data) ? func : (Integer.valueOf(data) | (func * 0x10));
                GLog.i(TAG, "execute data:"+data+",switchNum:"+info.switchNum);
            } else if ((deviceType & 0xff) == 0x49) {
                // func 1 and 2 become 7 and 8 for the bedside lamp and 3 and 4 otherwise; func 3
                // becomes 1; other codes pass through unchanged.
                if (func == 1) {
                    if (mMsg.matches(".*床头登.*") || mMsg.matches(".*bedside lamp.*")) { // 床头灯
                        func = 7;
                    } else
                        func = 3;
                } else if (func == 2) {
                    if (mMsg.matches(".*床头登.*") || mMsg.matches(".*bedside lamp.*"))
                        func = 8;
                    else
                        func = 4;
                } else if (func == 3) {
                    func = 1;
                }
            }
            device.setListener(this);
            GLog.i(TAG, "指令func:" + func);
            // The start listener hears of the command before executeCMD returns its sequence
            // number.
            onStartCommand(info.getAddr(), info.switchNum, func);
            int seq = device.executeCMD(func, data);
            GLog.i(TAG, "指令seq:" + seq);
            // Sequence 0 means the device does not support the function, so nothing is counted or
            // stored. Otherwise the count is raised before the seq is stored, and notifyAll wakes
            // any reply callback already waiting for this seq on deviceMap.
            if (seq != 0) {
                synchronized (this) {
                    ++countRunning;
                    maxCount = (maxCount < countRunning) ? countRunning : maxCount;
                }
                synchronized (deviceMap) {
                    deviceMap.put(seq, info);
                    deviceMap.notifyAll();
                }
                return true;
            } else {
                GLog.i(TAG, "不支持的指令:" + func);
            }
        }
        return false;
    }

    /**
     * Counts all keys as running up front, then sends them on a new thread and returns true at
     * once, before any key is out. With more than one key, each send waits up to 10 seconds for
     * the reply to that key's seq, so keys go out one after another. A key that gets sequence 0 is
     * uncounted, since no reply will come.
     */
    private boolean sendIRKey(final IRemoteBase device, final DeviceInfo deviceInfo, final int func, final List<IRKey> keys) {
        final int size = keys.size();
        synchronized (this) {
            countRunning += size;
            maxCount = (maxCount < countRunning) ? countRunning : maxCount;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (IRKey key : keys) {
                    onStartCommand(device.getDeviceMac(), deviceInfo.switchNum, func);
                    int seq = device.sendIRKey(key);
                    GLog.i(TAG, "指令seq:" + seq);
                    if (seq != 0) {
                        synchronized (deviceMap) {
                            deviceMap.put(seq, deviceInfo);
                            deviceMap.notifyAll();
                        }
                        // Records the seq this thread waits on; onSuccess and onFail notify
                        // channalSeqLock when a reply carries it.
                        channalSeqLock[0] = seq;
                        if (keys.size() > 1) {
                            synchronized (channalSeqLock) {
                                try {
                                    channalSeqLock.wait(10 * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    } else {
                        synchronized (DeviceSelecter.this) {
                            --countRunning;
                        }
                        GLog.i(TAG, "不支持的指令:" + func);
                    }
                }
            }
        }).start();
        return true;
    }

    /**
     * Takes effect for later setMsg and selectDevice calls: setMsg lowercases only for LAN_EN, and
     * the action, type and name tables are looked up by this value.
     */
    public void setLan(int lan) {
        this.lan = lan;
    }

    /**
     * Room that matchDeviceType uses when the sentence names none.
     */
    public void setCurrentRoom(int roomId) {
        mCurrentRoom = roomId;
    }

    /**
     * Releases an IR key sequence waiting on this seq, lowers countRunning, then, if a listener is
     * set, waits on deviceMap until the sender has stored the seq, since a reply can arrive before
     * the put. Device types 32 and 69 and low byte 0x42 report switchNum in place of the reply's
     * function; type 112 maps lock status to PASSWORD_WRONG or CONTROL_FAIL.
     */
    @Override
    public void onSuccess(Status data) {
        int seq = data.getSeq();
        if (seq == channalSeqLock[0]) {
            synchronized (channalSeqLock) {
                channalSeqLock.notifyAll();
            }
        }

        synchronized (this) {
            --countRunning;
        }
        if (this.mListener != null) {
            synchronized (deviceMap) {
                while (!deviceMap.containsKey(seq)) {
                    try {
                        deviceMap.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            DeviceInfo info = deviceMap.remove(seq);
            String addr = info.getAddr();
            int func = data.getFunc();
            int dtype = data.getDeviceType();
            if (dtype == 32 || dtype == 69 || (dtype & 0xff) == 0x42) {
                func = info.switchNum;
            }
            int status = VoiceControlResult.CONTROL_SUCCESS;
            if (dtype == 112) {
                int st = data.getStatus();
                if (st == Status.STATUS_PASSWORD_WRONG)
                    status = VoiceControlResult.PASSWORD_WRONG;
                else if (st == Status.STATUS_ERROR)
                    status = VoiceControlResult.CONTROL_FAIL;
            }
            VoiceControlResult r = new VoiceControlResult(status, func, addr,
                    info.getDevicetype(), data.getDeviceVer());
            r.initRoad(info.switchNum);
            mListener.onCommandFinish(r);
        }
    }

    /**
     * Same bookkeeping as onSuccess, with CONTROL_FAIL as the default status. For type 0 version
     * 0x10, a nonzero status on function 0x23, the branch-on code from controlDevice, becomes
     * TURN_ON_MAIN_FIRST.
     */
    @Override
    public void onFail(Status data) {
        // 失败
        int seq = data.getSeq();
        if (seq == channalSeqLock[0]) {
            synchronized (channalSeqLock) {
                channalSeqLock.notifyAll();
            }
        }

        synchronized (this) {
            --countRunning;
        }
        if (this.mListener != null) {
            synchronized (deviceMap) {
                while (!deviceMap.containsKey(seq)) {
                    try {
                        deviceMap.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            DeviceInfo info = deviceMap.remove(seq);
            String addr = info.getAddr();
            int func = data.getFunc();
            int dtype = data.getDeviceType();
            int status = VoiceControlResult.CONTROL_FAIL;
            if (dtype == 32 || dtype == 69 || (dtype & 0xff) == 0x42) {
                func = info.switchNum;
            } else if (dtype == 0x0) {
                if (info.getVer() == 0x10) {
                    if (data.getStatus() != 0 && func == 0x23)
                        status = VoiceControlResult.TURN_ON_MAIN_FIRST;
                }
            }
            VoiceControlResult r = new VoiceControlResult(status, func, addr,
                    info.getDevicetype(), data.getDeviceVer());
            r.initRoad(info.switchNum);
            mListener.onCommandFinish(r);
        }
    }

    /**
     * True while any sent command still awaits a reply; IR keys count from the moment sendIRKey
     * queues them.
     */
    public boolean isRunning() {
        return countRunning > 0;
    }

    /**
     * Largest number of commands outstanding at once since this object was created.
     */
    public int maxCount() {
        return maxCount;
    }

    public VoiceControlAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Needed before selectDevice: device, room, gateway, IR key and credential lookups all go
     * through it.
     */
    public void setAdapter(VoiceControlAdapter adapter) {
        this.mAdapter = adapter;
    }

    public VoiceControlListener getListener() {
        return mListener;
    }

    public void setListener(VoiceControlListener listener) {
        this.mListener = listener;
    }

    public void setStartCmdListener(VoiceStartCmdListener listener) {
        this.mStartCmdListener = listener;
    }

    /**
     * Forwards the target MAC, channel and command code; for IR sends the MAC is the IR box's.
     */
    private void onStartCommand(String mac, int ch, int cmd) {
        if (mStartCmdListener != null) {
            mStartCmdListener.onStartCommand(mac, ch, cmd);
        }
    }

}
