package com.ixdelor.ismartandroid2.device;

/**
 * Infrared remote for a TV box. Keys are looked up by their position in keyValuePosition.
 */
public class TVBOX extends IRemoteBase {
	
	public int[] keyValuePosition = new int[] { 0x63,0xC9, 0xCA, 0xCB, 0xCC, 0xCD,
			0xCE, 0xCF, 0xD0, 0xD1, 0x71, 0xC8, 0x73, 0x66, 0x67, 0x68, 0x69, 0x6a,0x6c,0x6b,0x6e,0x6d,0x6f };
	public TVBOX(String addr,String name) {
		super(0xF420, 0, addr,name);
	}
	/**
	 * Returns the index holding i; a key code that is not found resolves to 0.
	 */
	@Override
	protected int getKeyPosition(int i) {
		int p = 0;
		for (int j = 0; j < keyValuePosition.length; j++) {
			if (i == keyValuePosition[j]) {
				p = j;
				break;
			}
		}
		return p;
	}
}
