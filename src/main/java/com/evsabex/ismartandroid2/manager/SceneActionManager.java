/*
 * Turns a scene's stored actions into ActionView entries for the scene-running screen, sorted by
 * each action's order value. It looks up devices, rooms and gateways through RoomManager, learned
 * IR keys through KeyManager and lock credentials through DeviceManager. loadActions gives each
 * entry an ActionData status, then applies a branch chosen by device type; actions whose room no
 * longer exists are removed from their scene and left out. deleteActionView reruns loadActions
 * over every scene to find the wall switch key actions of one device and remove them.
 */
package com.evsabex.ismartandroid2.manager;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.sdk.scene.ActionData;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.ui.activity.scene.PerformSceneActivity;

import java.util.ArrayList;
import java.util.List;

public class SceneActionManager
{
    private static volatile SceneActionManager mInstance;
    /**
     * Holds the Context from the first getInstance call for the singleton's whole life; contexts
     * passed to later calls are ignored.
     */
    private Context mContext;

    private SceneActionManager(Context context)
    {
        mContext = context;
    }

    public static SceneActionManager getInstance(Context context)
    {
        if (mInstance == null)
        {
            synchronized (SceneActionManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new SceneActionManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 加载场景的动作
     *
     * @param scene 场景实体
     */
    public List<PerformSceneActivity.ActionView> loadActions(Scene scene)
    {
        List<SceneAction> actions = scene.getActions(mContext);
        List<PerformSceneActivity.ActionView> actionViews = new ArrayList<>();
        for (SceneAction action : actions)
        {
            int devType = action.getDevType();
            // The gateway mac comes from the device's gateway and stays null when none is found.
            Device gateway = RoomManager.getInstance(mContext).searchGatewayByDeviceId(action.getDevId());
            String gatewayMac = null;
            if (gateway != null)
            {
                gatewayMac = gateway.getAddr();
            }
            // The status carries the action's scene, device and command fields plus the gateway
            // mac; later branches add a room gateway, IR key, IR box mac or lock credentials to
            // it.
            final ActionData status = new ActionData(action.getSceneId(), action.getActionId(),
                    action.getDevType(), action.getDevVer(),
                    action.getDevMac(), action.getCmd(), action.getData(), false, gatewayMac);
            final PerformSceneActivity.ActionView av = new PerformSceneActivity.ActionView();
            av.action = action;
            av.deviceInfo = RoomManager.getInstance(mContext).searchDevice(action.getDevId());
            av.status = status;
            av.cmdData = status.getData();

            // For this type the action data holds a room id; an empty string means the room of the
            // action's own device is used instead.
            if (devType == 62322)
            {
                Device dev = new Device();
                if ("".equals(action.getData()))
                {
                    dev.setRoomId(av.deviceInfo.getRoomId());
                } else
                {
                    dev.setRoomId(Integer.parseInt(action.getData()));
                }
                Room room = RoomManager.getInstance(mContext).getRoomById(dev.getRoomId());
                // If the room is gone, the action is removed from its stored scene and skipped, so
                // loading also changes saved scenes.
                if (room == null)
                {
                    Scene actionScene = SceneManager.getInstance(mContext).getSceneById(action.getSceneId());
                    actionScene.removeAction(mContext, action, null);
                    continue;
                }
                GatewayInfo gatewayInfo = room.getGateway(mContext);
                if (gatewayInfo != null)
                {
                    // When the room has a gateway, its address replaces the gateway mac found
                    // earlier.
                    status.setGatewayMac(gatewayInfo.getDeviceInfo().getAddr());
                }
                dev.setDevicetype(action.getDevType());
                // deviceInfo becomes a new Device carrying only the room id and device type.
                av.deviceInfo = dev;

            } else if (61984 == devType
                    || 62240 == devType
                    || 62752 == devType
                    || 61728 == devType
                    || 62496 == devType
                    || 64032 == devType
                    || 63776 == devType)
            {
                // For these IR types the action data is a key id; data that is not numeric throws
                // NumberFormatException.
                int keyid = Integer.parseInt(action.getData());
                Device irDevice = RoomManager.getInstance(mContext).searchDevice(action.getDevId());
                // A missing device or a missing room leads to the same removal and skip as above.
                Room irRoom = irDevice == null ? null : RoomManager.getInstance(mContext).getRoomById(irDevice.getRoomId());
                if (irRoom == null)
                {
                    Scene actionScene = SceneManager.getInstance(mContext).getSceneById(action.getSceneId());
                    actionScene.removeAction(mContext, action, null);
                    continue;
                }
                List<Device> irboxs = irRoom.getDeviceByType(mContext, "IR_BOX");
                if (irboxs.size() > 0)
                {
                    // When a room holds several IR_BOX devices, the first is used.
                    Device ir = irboxs.get(0);
                    // 查找是否已经学习
                    IRKey irKey = KeyManager.getInstance(mContext).getIRKey(action.getDevId(), keyid);
                    // The key counts as learned only if it is stored and checkKeyMatch accepts its
                    // code type for this box's type and version; otherwise notStudy is set. The
                    // box mac is recorded either way.
                    if ((irKey != null) && KeyManager.getInstance(mContext).checkKeyMatch(ir.getDevicetype(),
                            ir.getVer(),
                            irKey.getCodeType()))
                    {
                        status.setIrKey(irKey);
                    } else
                    {
                        av.notStudy = true;
                    }
                    status.setIrboxMac(ir.getAddr());
                } else
                {
                    // With no IR box in the room, noIRBox is set and the status gets no box mac.
                    av.noIRBox = true;
                }
            } else if (112 == devType)
            {
                // Blocks the loading thread until the lock info arrives: the request is issued
                // while av is locked, av.wait releases that lock so the callback can enter its own
                // synchronized block, and the callback's notify wakes this thread.
                synchronized (av)
                {
                    DeviceManager.getInstance().getSmartLockInfo(action.getDevId(), new DataModifyHandler<SmartLockModel>()
                    {

                        @Override
                        public void onResult(SmartLockModel object, Exception e)
                        {
                            synchronized (av)
                            {
                                try
                                {
                                    // A stored non-empty password is DES-decrypted and paired with
                                    // the stored user id; a null model or empty password falls
                                    // back to "1" and user id 1000.
                                    if (object != null && !object.getPwd().equals(""))
                                    {
                                        av.status.setPwd(Encoder.decryptDES(object.getPwd()));
                                        av.status.setUserId(object.getUserId());
                                    } else
                                    {
                                        av.status.setPwd("1");
                                        av.status.setUserId(1000);
                                    }
                                } catch (Exception e1)
                                {
                                    // If decryption throws, the trace is printed and neither
                                    // password nor user id is set on the status.
                                    e1.printStackTrace();
                                } finally
                                {
                                    // In finally, so the waiting thread is woken even when the
                                    // lock info fails to process.
                                    av.notify();
                                }
                            }
                        }
                    });
                    try
                    {
                        av.wait();
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            } else if (devType == 63298 || devType == 62786)
            {
                // The device address is expected as two macs joined by "&". The action's mac picks
                // the label: the first mac gets curtain_cloth_string, the second gets
                // curtain_sha_string, any other keeps the plain name.
                String[] macs = av.deviceInfo.getAddr().split("&");
                Device curtainDevice = new Device();
                if (macs.length == 2)
                {
                    if (macs[0].equalsIgnoreCase(action.getDevMac()))
                    {
                        curtainDevice.setName(av.deviceInfo.getName() + "(" + mContext.getString(R.string.curtain_cloth_string) + ")");
                    } else if (macs[1].equalsIgnoreCase(action.getDevMac()))
                    {
                        curtainDevice.setName(av.deviceInfo.getName() + "(" + mContext.getString(R.string.curtain_sha_string) + ")");
                    } else
                    {
                        curtainDevice.setName(av.deviceInfo.getName());
                    }
                    curtainDevice.setRctype(av.deviceInfo.getRctype());
                    curtainDevice.setDevicetype(av.deviceInfo.getDevicetype());
                    curtainDevice.setVer(av.deviceInfo.getVer());
                    curtainDevice.setAddr(action.getDevMac());
                    curtainDevice.setRoomId(av.deviceInfo.getRoomId());
                    curtainDevice.setOrders(av.deviceInfo.getOrders());
                }
                // When the address does not split into exactly two parts, deviceInfo becomes an
                // empty Device.
                av.deviceInfo = curtainDevice;
            }

            // Insertion sort: scanning from the end, the entry goes just after the last one whose
            // orders is less than or equal to its own, so equal orders keep load order. If every
            // entry is larger it goes to the front. E.g. orders [1,3,3]: a new 3 lands at index 3
            // and a new 0 at index 0.
            if (actionViews.size() == 0)
            {
                actionViews.add(av);
            } else
            {
                for (int i = actionViews.size() - 1; i >= 0; i--)
                {
                    PerformSceneActivity.ActionView existing = actionViews.get(i);
                    if (av.action.getOrders() >= existing.action.getOrders())
                    {
                        actionViews.add(i + 1, av);
                        break;
                    } else
                    {
                        if (i == 0)
                        {
                            actionViews.add(0, av);
                        }
                    }
                }
            }
        }
        return actionViews;
    }

    /**
     * 删除场景中的多键开关按键
     *
     * @param devAddr  多键开关的 mac地址
     * @param keyIndex 键的索引
     */
    public void deleteActionView(String devAddr, int keyIndex)
    {
        // Loading every scene this way can also remove actions with missing rooms and block for
        // lock info, as loadActions does.
        List<Scene> scenes = SceneManager.getInstance(mContext).getScenes();
        for (Scene scene : scenes)
        {
            List<PerformSceneActivity.ActionView> actionViews = SceneActionManager.getInstance(mContext).loadActions(scene);
            if (actionViews != null && actionViews.size() > 0)
            {
                for (PerformSceneActivity.ActionView actionView : actionViews)
                {
                    Device device = actionView.deviceInfo;
                    // Matches only entries that have a device and rctype, whose address equals
                    // devAddr ignoring case, and whose rctype is one of the eight SmartWallSwitch
                    // names.
                    if (device != null && device.getRctype() != null)
                        if (device.getAddr().equalsIgnoreCase(devAddr))
                            if (device.getRctype().equals("SmartWallSwitch1")
                                    || device.getRctype().equals("SmartWallSwitch1s")
                                    || device.getRctype().equals("SmartWallSwitch2")
                                    || device.getRctype().equals("SmartWallSwitch2s")
                                    || device.getRctype().equals("SmartWallSwitch3")
                                    || device.getRctype().equals("SmartWallSwitch3s")
                                    || device.getRctype().equals("SmartWallSwitch4")
                                    || device.getRctype().equals("SmartWallSwitch4s"))
                            {
                                // For these switches the action data holds the key index as text.
                                int key = Integer.parseInt(actionView.action.getData());
                                if (keyIndex == key)
                                {
                                    scene.removeAction(mContext, actionView.action, null);
                                }
                            }
                }
            }
        }
    }
}
