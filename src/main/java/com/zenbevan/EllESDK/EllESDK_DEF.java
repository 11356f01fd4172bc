/*
 * Shared protocol constants: one-byte function codes stored as signed bytes, so 0xFF is -1 in
 * Java, plus the local and remote port numbers.
 */
package com.zenbevan.EllESDK;

public class EllESDK_DEF
{

    public final static byte FunCheck = (byte) 0xFF;
    public final static byte FunCheckBack = (byte) 0xFE;
    public final static byte FunReg = (byte) 0xFB;
    public final static byte FunRegBack = (byte) 0xFA;
    public final static byte FunWiFiConfig = (byte) 0xF0;


    public final static int LocalConPort = 5880;
    public final static int RemoteRegServerPort = 30001;
    public final static int RemoteConPort = 30002;


    public EllESDK_DEF()
    {
    }

}
