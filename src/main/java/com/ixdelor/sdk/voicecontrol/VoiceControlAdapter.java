/*
 * Data source the host app gives to VoiceControl, which also passes it on to DeviceSelecter.
 * Lookups are index based: VoiceControl reads getSceneCount, then getSceneInfo for each index, and
 * reads a scene's actions with getActionCount and getActionData on the same scene object.
 */
package com.ixdelor.sdk.voicecontrol;

import com.ixdelor.ismartandroid2.model.ChannelConfig;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.model.RoomInfo;
import com.ixdelor.ismartandroid2.model.SceneInfo;
import com.ixdelor.sdk.scene.ActionData;

public interface VoiceControlAdapter {
    int getRoomCount();

    RoomInfo getRoomInfo(int pos);

    RoomInfo getRoomById(int roomId);

    int getDeviceCount();

    DeviceInfo getDeviceInfo(int pos);

    int getSceneCount();

    SceneInfo getSceneInfo(int pos);

    ActionData getActionData(SceneInfo scene, int pos);

    int getActionCount(SceneInfo scene);

    IRKey getIrKey(int irboxId, int pos);

    DeviceInfo getIRBox(DeviceInfo device);

    String getPwd(int pos);

    int getUserId(int pos);

    String getGatewayForDevice(int pos);

    ChannelConfig getChannelKey(int keyType, int pos);
}
