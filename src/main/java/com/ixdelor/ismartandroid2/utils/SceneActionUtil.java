/*
 * Builds scenes and scene actions from room devices. createScene validates a name, orders the new
 * scene after the last listed one and blocks until SceneManager reports that the add has finished.
 * loadCurrentRoomQueryDevice merges a room's lights, plugs, curtains and switches into one list
 * sorted by device order. saveAction turns a device and its Status into one or more SceneAction
 * records on a scene, choosing an Action by index from the list loadData fetches per device type,
 * so the index saveAction reads depends on how loadData trims that list.
 */
package com.ixdelor.ismartandroid2.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.RGBLight;
import com.ixdelor.ismartandroid2.device.RGBYWLightControl;
import com.ixdelor.ismartandroid2.device.YWLight;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.response.CurtainStatus;
import com.ixdelor.ismartandroid2.response.RGBYWLightControlStatus;
import com.ixdelor.ismartandroid2.response.RgbLightStatus;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.response.YWLightControlStatus;
import com.ixdelor.ismartandroid2.response.YwLightStatus;
import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.List;

public class SceneActionUtil {
    public static Scene createScene(final Context context,String sceneName)
    {
        GLog.i("--sceneName"+sceneName);
        // Name validation through Constant runs first; a rejected name returns null before
        // anything is created, and an empty name is caught next with a toast.
        if (!Constant.checkDeviceName(context,sceneName)){
            return null;
        }
        if (sceneName.isEmpty()){
            Toast.makeText(context, R.string.edit_scene_name, Toast.LENGTH_SHORT).show();
            return null;
        }
        List<Scene> list = SceneManager.getInstance(context).getScenes();
        Scene scene = new Scene();
        scene.setName(sceneName);
        scene.setIcon("zq_scene_icon1");
        // The new scene goes after the last listed scene: with orders 1, 2, 5 it gets 6, and an
        // empty list starts at 1. Only the last element is read, not the largest value.
        int orders = list.size() > 0 ? list.get(list.size() - 1).getOrders() + 1 : 1;
        scene.setOrders(orders);
        // 等待场景添加完成后再返回
        final byte [] lock=new byte[1];
        synchronized (lock) {
            SceneManager.getInstance(context).addScene(scene, new DataModifyHandler<List<Scene>>() {
                @Override
                public void onResult(List<Scene> data, Exception exception) {
                    if (exception != null) {
                        // A failed add only wakes the waiting caller; the lookup below then finds
                        // no scene and null is returned.
                        synchronized (lock) {
                            lock.notify();
                        }
                        return;
                    }
                    synchronized (lock) {
                        Intent intent = new Intent("com.ixdelor.ui.scenechange");
                        context.sendBroadcast(intent);
                        lock.notify();
                    }
                }
            });
            try {
                // Blocks the calling thread until the add callback notifies; wait releases the
                // monitor so the callback's synchronized blocks can run. An interrupt is only
                // printed, and the code falls through to the lookup.
                lock.wait();
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
        // The scene is read back by name instead of returning the local object, so the caller gets
        // the record SceneManager stored.
        scene = SceneManager.getInstance(context).getSceneByName(sceneName);
        return scene;
    }

    public static List<Device> loadCurrentRoomQueryDevice(Context context, Room room) {
        // The type groups are added one after another, but each device is placed by getOrders, so
        // the result is ordered by orders across all groups rather than grouped by type.
        List<Device> linsts = new ArrayList<Device>();

        insertDevice(linsts, room.getDeviceByType(context, "LIGHT"));//灯
        insertDevice(linsts, room.getDeviceByType(context, "IRMOTE_PLUG"));//插座
        insertDevice(linsts, room.getDeviceByType(context, "CURTAIN"));//窗帘
        List<Device> temDevices = room.getDeviceByType(context, "SWITCH");
        for (Device device : temDevices) {
            addSwitch(linsts,device);
        }
        GLog.i("device count:" + linsts.size());
        return linsts;
    }

    private static void insertDevice(List<Device> linsts, List<Device> devices) {
        for (Device device : devices) {
            addDevice(linsts,device);
        }

    }


    private static void addSwitch(List<Device> linsts, Device device) {

        // Switches use the same ordered insert as every other device.
        addDevice(linsts,device);
    }

    private static void addDevice(List<Device> linsts, Device device) {
        if(linsts.size() == 0 ) {
            linsts.add(device);
            return ;
        }
        // Walks from the end and inserts after the last device whose orders are less than or
        // equal, so equal orders keep their arrival order. Example: orders 1, 3, 5 plus 4 gives 1,
        // 3, 4, 5, while adding 0 reaches i == 0 and goes to the front.
        for (int i = linsts.size() - 1; i >= 0; i--) {
            Device temDevice = linsts.get(i);
            if(device.getOrders() >= temDevice.getOrders()) {
                linsts.add(i + 1,device);
                break;
            }
            if(i == 0) {
                linsts.add(0,device);
                break;
            }
        }
    }

    public static void saveAction(Context context, Scene destScene, Device device, Status status) {
        SceneAction sceneAction = new SceneAction();
        Action action = null;

        // The entry read below is taken by index from this list, and that index must exist, or
        // list.get throws IndexOutOfBoundsException.
        List<Action> list = loadData(context, device);

        GLog.i(" status:" + status.getStatus());

        // For type 0x10, status 1 takes the third action and overwrites its data with bytes
        // computed from the status subclass, and any other status takes the second action
        // unchanged.
        if (device.getDevicetype()==0x10){
            if (status.getStatus()==1){
                // If the status is none of the four subclasses below, the third action keeps the
                // data it was loaded with.
                action = list.get(2);
                if (status instanceof RGBYWLightControlStatus){
                    RGBYWLightControlStatus ds = (RGBYWLightControlStatus) status;
                    int red = ds.getRed();
                    int green = ds.getGreen();
                    int blue = ds.getBlue();
                    int rGBBrightness = ds.getRGBBrightness();
                    int yWRatio = ds.getYWRatio();
                    int yWBrightness = ds.getYWBrightness();
                    GLog.i("  red:" + red + "  green:" + green + "  blue:" + blue + "  rgbBrightness:" + rGBBrightness+"  ywRatio:"+ yWRatio + "  yWBrightness:"+yWBrightness);
                    // All six colour and yellow-white values go into RGBYWLightControl.calcData,
                    // and the bytes are turned into a string through ConvertUtils before being
                    // stored.
                    action.setData(ConvertUtils.boxAddrByteArrayToString(RGBYWLightControl.calcData(red, green, blue, rGBBrightness, yWRatio, yWBrightness)));
                }else if (status instanceof RgbLightStatus){
                    RgbLightStatus ds = (RgbLightStatus) status;
                    int red = ds.getRed();
                    int green = ds.getGreen();
                    int blue = ds.getBlue();
                    int brightness = ds.getBrightness();
                    // The brightness gets 11 added before calcData, and the yellow-white branch
                    // below adds 11 to its white value the same way.
                    action.setData(ConvertUtils.boxAddrByteArrayToString(RGBLight.calcData(red, green, blue, brightness+11)));
                }else if (status instanceof YwLightStatus){
                    YwLightStatus yw = (YwLightStatus) status;
                    int y = yw.getYellow();
                    int w = yw.getWhite();

                    action.setData(ConvertUtils.boxAddrByteArrayToString(YWLight.calcData(y,w+11)));
                }else if (status instanceof YWLightControlStatus){
                    YWLightControlStatus ds = (YWLightControlStatus) status;
                    int ywRatio = ds.getYWRatio();
                    int ywBrightness = ds.getYWBrightness();

                    // Only the yellow-white ratio and brightness are present in this status, so
                    // the three colour channels and the RGB brightness are passed as 0.
                    action.setData(ConvertUtils.boxAddrByteArrayToString(RGBYWLightControl.calcData(0, 0, 0, 0, ywRatio, ywBrightness)));
                }
            }else {
                action = list.get(1);
            }
        }else {
            if ("CURTAIN_ELEC".equalsIgnoreCase(device.getRctype())) { //电机窗帘的每个地址各添加一个动作
            // One action is added per '&'-separated address: the second address (i == 1) uses
            // getDestLocation2 and every other index uses getDestLocation. The status must be a
            // CurtainStatus or the cast throws ClassCastException.
            String[] split = device.getAddr().split("&");
            GLog.i("legth:"+split.length);
            for (int i = 0; i < split.length; i++) {
                // The same list entry is fetched and rewritten on each pass; its fields are copied
                // into a new SceneAction before the next pass changes them.
                action = list.get(0);
                CurtainStatus curtainStatus = (CurtainStatus) status;
                byte destLocation = curtainStatus.getDestLocation();
                if (i ==1){
                    destLocation = curtainStatus.getDestLocation2();
                }
                action.setCmd(1);
                action.setData(String.valueOf(destLocation));
                if (destLocation == 0x00){// 0 为全开
                    action.setName(context.getString(R.string.open));
                }else if (destLocation == 100){// 100 为全关
                    action.setName(context.getString(R.string.close));
                }else {
                    // The position is shown as percent open: a destination of 30 gives the open
                    // label followed by 70%.
                    action.setName(context.getString(R.string.open)+" "+(100-destLocation)+"%");
                }
                SceneAction sceneAction1 = new SceneAction();
                sceneAction1.setDevMac(split[i]);
                sceneAction1.setActionId(action.getId());
                sceneAction1.setSceneId(destScene.getId());
                sceneAction1.setActionName(action.getName());
                sceneAction1.setCmd(action.getCmd());
                sceneAction1.setDevId(device.getId());
                sceneAction1.setDevType(device.getDevicetype());
                sceneAction1.setDevVer(device.getVer());
                sceneAction1.setData(action.getData());
                destScene.addAction(context,sceneAction1, null);
            }
            // Returns early because each address already has its own action; the shared code below
            // would add one more action keyed by the whole joined address.
            return;
        } else if (device.getDevicetype() == 0x1C || device.getDevicetype() == 0x1F || device.getDevicetype() == 0x1E
                || device.getDevicetype() == 0x1B || device.getDevicetype() == 0x1A || device.getDevicetype() == 0x19) {
                    // For these switch types the choice follows device.isOpen, not the passed
                    // status: open picks the first action and closed picks the second.
                    if (device.isOpen){
                        action = list.get(0);
                    }else{
                        action = list.get(1);
                    }
            } else {
                // All other devices map status 1 to the first action and any other status to the
                // second.
                if (status.getStatus() == 1) {
                    action = list.get(0);
                } else {
                    action = list.get(1);
                }
            }
        }
        // Single-action path: copies the device address, id, type and version plus the chosen
        // action's id, name, cmd and data into one SceneAction, and addAction gets a null handler,
        // so no result is awaited.
        sceneAction.setDevMac(device.getAddr());
        sceneAction.setActionId(action.getId());
        sceneAction.setSceneId(destScene.getId());
        sceneAction.setActionName(action.getName());
        sceneAction.setCmd(action.getCmd());
        sceneAction.setDevId(device.getId());
        sceneAction.setDevType(device.getDevicetype());
        sceneAction.setDevVer(device.getVer());
        sceneAction.setData(action.getData());
        destScene.addAction(context,sceneAction, null);
        GLog.i(" addAction onSuccess deviceRctype:" + device.getRctype()+"   name:"+ device.getName());
    }

    private static List<Action> loadData(Context context, Device device) {
        List<Action> actions = new ArrayList<Action>();
        int deviceType = device.getDevicetype();
        // Branches are tried in order, so a type matching an earlier branch never reaches the
        // rctype checks, and those checks call getRctype().equals, which needs a non-null rctype.
        if (deviceType == 0x1C || deviceType == 0x1F || deviceType == 0x1E || deviceType == 0x1B ||deviceType == 0x1A || deviceType == 0x19){
            List<Action> actionByDeviceType = SceneManager.getInstance(context).getActionByDeviceType(deviceType);
            for (Action action : actionByDeviceType){
                // Each switch action carries the device's switchNum as its data.
                action.setData(""+device.switchNum);
                actions.add(action);
            }
        }else if ((deviceType & 0xff)== 0x42){//只按照 IRMOTE_PLUG 类型添加
            // Any type whose low byte is 0x42, for example 0x142, loads the 0x42 action set.
            actions.addAll(SceneManager.getInstance(context).getActionByDeviceType(0x42));
        } else if(deviceType == 0){
            List<Action> action1 = SceneManager.getInstance(context).getActionByDeviceType(0);
            for (Action action:action1){
                // Type 0 keeps only the actions whose data, parsed as an int, equals the device
                // version; non-numeric data throws NumberFormatException.
                if (Integer.parseInt(action.getData())==device.getVer()){
                    actions.add(action);
                }
            }
        } else if (device.getRctype().equals("2.4GDimmer2") || device.getRctype().equals("2.4GDimmer5")){
            List<Action> actionByDeviceType = SceneManager.getInstance(context).getActionByDeviceType(deviceType);
            // When exactly three actions exist, the third one's data is overwritten with a fixed
            // value.
            if (actionByDeviceType != null && actionByDeviceType.size() == 3)
                actionByDeviceType.get(2).setData("00-00-00-7F-00");
            actions.addAll(actionByDeviceType);
        } else if (device.getRctype().equals("2.4GDimmer1")) {
            List<Action> actionByDeviceType = SceneManager.getInstance(context).getActionByDeviceType(deviceType);
            if (actionByDeviceType != null && actionByDeviceType.size() == 3){
                // A three-action list drops its third entry, leaving two.
                actionByDeviceType.remove(2);
            }
            actions.addAll(actionByDeviceType);
        }  else  if (device.getRctype().equals("TV") || device.getRctype().equals("DVD")
                || device.getRctype().equals("IPTV") || device.getRctype().equals("TVBOX")||device.getRctype().equals("FAN")){
            List<Action> actionByDeviceType = SceneManager.getInstance(context).getActionByDeviceType(deviceType);
            if (actionByDeviceType != null){
                // Lists of three or two entries lose their second entry; lists of other sizes pass
                // through unchanged.
                if (actionByDeviceType.size() == 3){
                    actionByDeviceType.remove(1);
                }else if (actionByDeviceType.size() == 2){
                    actionByDeviceType.remove(1);
                }
            }
            actions.addAll(actionByDeviceType);
        } else {
            actions.addAll(SceneManager.getInstance(context).getActionByDeviceType(deviceType));
        }
        return actions;
    }

}
