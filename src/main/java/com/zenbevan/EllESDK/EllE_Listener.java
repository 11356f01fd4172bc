/*
 * Implementations receive parsed BasicPacket objects and device search results giving the mac,
 * device type and flag.
 */
package com.zenbevan.EllESDK;

import com.zenbevan.EllESDK.Protocol.BasicPacket;

public interface EllE_Listener
{
    //当一包数据才回调
    public void onRecvEllEPacket(BasicPacket ePacket);

    //搜索设备的结果
    public void searchDevCBS(long mac, byte dev_type, byte getNewLanIP);


}
