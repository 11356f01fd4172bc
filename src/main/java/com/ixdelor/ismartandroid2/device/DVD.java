/*
 * Infrared remote of type 62240 whose getKeyPosition maps a key code to its index in
 * keyValuePosition.
 */
package com.ixdelor.ismartandroid2.device;

public class DVD extends IRemoteBase{

	public DVD(String mac, String key) {
		super(62240, 0, mac, key);
	}

	// 按键值，数组下标即按键位置
	public int[] keyValuePosition={
			103, 102, 104, 106, 105, 99, 101, 127, 118, 126,
			124, 121, 125, 122, 117, 123, 120, 111, 115
		};
	
	 protected int getKeyPosition(int key){
		// An unknown code gives 0, the same as code 103.
		int position=0;
		for(int i=0;i<keyValuePosition.length;i++){
			if(key==keyValuePosition[i]){
				position=i;
				break;
			}
		}
		return position;
	}
	
}
