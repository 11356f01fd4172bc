/*
 * Set-top-box infrared device whose getKeyPosition turns a key code into its slot in
 * keyValuePosition, which explainHxwData uses to pick the key's bytes.
 */
package com.ixdelor.ismartandroid2.device;

/**
 * 盒子机顶盒设备
 * 
 */
public class IPTV extends IRemoteBase {

	public IPTV( String deviceMac, String name) {
		super(0xFA20, 0, deviceMac, name);
	}

	/**
	 * 机顶盒需要的键值列表，这些键值加上功能键后就构成了机顶盒的全部按键， 按位置区分，位置值在这里改变
	 */
	public int[] keyValuePosition = { 99, 101, 108, 107, 110, 109, 102, 103, 104, 105, 106, 117, 201, 202, 203, 204,
			205, 206, 207, 208, 209, 200, 115 };

	@Override
	protected int getKeyPosition(int key) {
		if (key == 116) {// NEXT与MSG具体位置相同
			key = 110;
		}
		if (key == 118) {
			key = 117;
		}
		// Unknown keys fall back to slot 0, the same slot as key 99.
		int position = 0x00;
		for (int i = 0; i < keyValuePosition.length; i++) {
			if (key == keyValuePosition[i]) {
				position = i;
				break;
			}
		}
		return position;
	}

}
