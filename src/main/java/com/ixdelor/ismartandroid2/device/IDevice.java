package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.DeviceInfo;

/**
 * @category 设备接口
 * 
 * @param <T>
 */
public interface IDevice<T> {

	/**
	 * 开始状态查询
	 */
	public void startStatus();

	/**
	 * 结束状态查询
	 */
	public void stopStatus();

	/**
	 * 发送状态查询命令
	 */
	public int queryStatus();

	/**
	 * @return 获取该设备基本信息
	 */
	public DeviceInfo getInfo();

	/**
	 * 设置该设备基本信息
	 */
	public void setInfo(DeviceInfo info);

	/**
	 * 设置监听器
	 */
	public void setListener(DeviceListener<T> eventListener);
}
