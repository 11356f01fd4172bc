/*
 * Maps an integer table-type code to a newly constructed DAO bound to the given Android Context.
 * Callers pass one of the type constants below to getDao and get back a DaoInterface typed by the
 * model class they ask for. Each call creates a new DAO object, so nothing is cached or shared
 * between callers here. A code with no matching case yields null, so callers must check the result
 * before use.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;

import com.ixdelor.ismartandroid2.model.BaseModel;

public class DaoFactory {

    /**
     * Type codes 1 to 27 are the labels of the switch in getDao. Each must stay unique, because a
     * duplicate case label stops the class from compiling.
     */
    public static final int ROOM = 1;

    public static final int DEVICE = 2;

    public static final int ACTION = 3;

    public static final int SCENE = 4;

    public static final int SCENE_ACTION = 5;

    public static final int GATEWAT = 6;

    public static final int IRKEY = 7;

    public static final int IRKEY_HXD = 8;

    public static final int DEVICE_GROUP = 9;

    public static final int RL_DEVICE_GATEWAY = 10;

    public static final int REMINDER = 11;

    public static final int RL_REMINDER_DEVICE = 12;

    public static final int LOCATION_SCENE = 13;

    public static final int LOCATION_SCENE_CONFIG = 14;

    public static final int SCENE_TIMER = 15;

    public static final int CONSTANT_TEMPERATURE = 16;

    public static final int NIGHT_HELPER = 17;

    public static final int NIGHT_HELPER_ITEM = 18;

    public static final int CONSTANT_HUMIDITY = 19;

    public static final int CONSTANT_HUMIDITY_DEVICE = 20;

    public static final int SMART_LOCK_MAGIC_HELPER = 21;

    public static final int SMART_LOCK_MAGIC_HELPER_ITEM = 22;

    public static final int PIR_LINKAGE_HELPER = 23;

    public static final int PIR_LINKAGE_HELPER_ITEM = 24;

    public static final int ENVIRONMENT_LINKAGE = 25;

    public static final int SECURITY_LINKAGE = 26;

    public static final int CHANNEL_CONFIG = 27;

    /**
     * Error codes are numbered separately from the type codes. NAME_EXISTS_ERROR and
     * ADDRESS_EXISTS_ERROR reuse the values of ROOM and DEVICE, so passing one of them to getDao
     * would return a RoomDao or a DeviceDao.
     */
    public static final int NAME_EXISTS_ERROR = 1;

    public static final int ADDRESS_EXISTS_ERROR = 2;

    /**
     * The cast to DaoInterface<T> is unchecked: T is whatever the caller's assignment infers.
     * Because of erasure, a mismatch such as asking for DaoInterface<Room> with DEVICE is not
     * caught here. It shows up later as a ClassCastException when an element is used as the wrong
     * model type.
     */
    public static <T extends BaseModel> DaoInterface<T> getDao(int daotype, Context context) {
        // Case order does not matter to a switch, so the linkage cases may appear out of numeric
        // order without changing behaviour.
        switch (daotype) {
            case ROOM:
                return (DaoInterface<T>) new RoomDao(context);
            case DEVICE:
                return (DaoInterface<T>) new DeviceDao(context);
            case ACTION:
                return (DaoInterface<T>) new ActionDao(context);
            case SCENE:
                return (DaoInterface<T>) new SceneDao(context);
            case SCENE_ACTION:
                return (DaoInterface<T>) new SceneActionDao(context);
            case GATEWAT:
                return (DaoInterface<T>) new GatewayDao(context);
            case IRKEY:
                return (DaoInterface<T>) new DeviceKeysDao(context);
            case IRKEY_HXD:
                return (DaoInterface<T>) new DeviceKeysHxwDao(context);
            case DEVICE_GROUP:
                return (DaoInterface<T>) new DeviceGroupDao(context);
            case RL_DEVICE_GATEWAY:
                return (DaoInterface<T>) new RLDeviceGatewayDao(context);
            case REMINDER:
                return (DaoInterface<T>) new ReminderDao(context);
            case RL_REMINDER_DEVICE:
                return (DaoInterface<T>) new ReminderItemDao(context);
            case LOCATION_SCENE:
                return (DaoInterface<T>) new LocationSceneDao(context);
            case LOCATION_SCENE_CONFIG:
                return (DaoInterface<T>) new LocationSceneConfigDao(context);
            case SCENE_TIMER:
                return (DaoInterface<T>) new SceneTimerDao(context);
            case CONSTANT_TEMPERATURE:
                return (DaoInterface<T>) new ConstantTemperatureDao(context);
            case NIGHT_HELPER:
                return (DaoInterface<T>) new NightHelperDao(context);
            case NIGHT_HELPER_ITEM:
                return (DaoInterface<T>) new NightHelperItemDao(context);
            case CONSTANT_HUMIDITY:
                return (DaoInterface<T>) new ConstantHumidityDao(context);
            case CONSTANT_HUMIDITY_DEVICE:
                return (DaoInterface<T>) new ConstantHumidityDeviceDao(context);
            case SMART_LOCK_MAGIC_HELPER:
                return (DaoInterface<T>) new SmartLockMagicHelperDao(context);
            case SMART_LOCK_MAGIC_HELPER_ITEM:
                return (DaoInterface<T>) new SmartLockMagicHelperItemDao(context);
            case PIR_LINKAGE_HELPER:
                return (DaoInterface<T>) new PirLinkageHelperDao(context);
            case SECURITY_LINKAGE:
                return (DaoInterface<T>) new SecurityLinkageDao(context);
            case ENVIRONMENT_LINKAGE:
                return (DaoInterface<T>) new EnvironmentLinkageDao(context);
            case CHANNEL_CONFIG:
                return (DaoInterface<T>) new ChannelConfigDao(context);

        }
        // Reached for any daotype that has no case, such as 0, negative values or values above 27.
        // The method then returns null rather than throwing.
        return null;
    }

}
