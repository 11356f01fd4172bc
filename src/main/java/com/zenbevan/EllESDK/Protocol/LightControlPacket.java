/*
 * Builds light open and close commands: each call fetches a uuid and sequence bytes from
 * PublicMethod, then passes them to BasicPacket.packData with the light type and version constants
 * and the caller's usrid.
 */
package com.zenbevan.EllESDK.Protocol;

import android.content.Context;

import com.zenbevan.EllESDK.PublicMethod.PublicMethod;

import java.net.InetAddress;

public class LightControlPacket extends BasicPacket {
    public static final byte TypeLight = 32;
    public static final byte LightVerOrgin = 0;

	/**
	 * Function codes passed first to packData; lightOpen and lightClose differ only in which one
	 * they send.
	 */
	public static final byte FunLightOpen = 1;
	public static final byte FunLightClose = 2;

	private Context mContext;
	public LightControlPacket(InetAddress serviceAddr,int servicePort,Context context){
    	super(context, serviceAddr, servicePort);
    	mContext = context;
	}
	public void lightOpen(long usrid){
		byte[] uuid = PublicMethod.getUuid(mContext);
		byte[] seq = PublicMethod.getSeq();
		super.packData(FunLightOpen, uuid, seq, null, true, usrid, TypeLight, LightVerOrgin);
	}
	public void lightClose(long usrid){
		byte[] uuid = PublicMethod.getUuid(mContext);
		byte[] seq = PublicMethod.getSeq();
		super.packData(FunLightClose, uuid, seq, null, true, usrid, TypeLight, LightVerOrgin);
	}
}
