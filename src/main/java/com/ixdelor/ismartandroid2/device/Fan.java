/*
 * Infrared remote of type 62752 whose getKeyPosition maps a key code to its index in
 * keyValuePosition.
 */
package com.ixdelor.ismartandroid2.device;

public class Fan extends IRemoteBase{

	public Fan(String mac, String key) {
		super(62752, 0, mac, key);
	}
	
	// 按键值，数组下标即按键位置
	public int[] keyValuePosition={
			99, 305, 301, 312, 310, 309, 307, 201, 202, 203, 204,
			205, 206, 207, 208, 209, 308, 306, 311, 302, 303, 304
		};
	
	 protected int getKeyPosition(int key){
		 int realKey;
		try {
			realKey = Integer.valueOf(key);
		} catch (Exception e) {
			realKey=100;
			e.printStackTrace();
		}//做个容错
		// The first match wins; an unknown code gives 0, the same as code 99.
		int position=0;
		for(int i=0;i<keyValuePosition.length;i++){
			if(realKey==keyValuePosition[i]){
				position=i;
				break;
			}
		}
		return position;
	}

}
