/*
 * Callback interface that receives a system code together with the device's BasicPacket reply.
 */
package com.zenbevan.Callback;

import com.zenbevan.EllESDK.Protocol.BasicPacket;

public interface WifiMsgListener
{
    //返回设备信息
    //DevPacket 设备返回包
    public void wifiMsgResult(int systemCode, BasicPacket DevPacket);
}
