/*
 * Abstract base for robot search protocols, holding public send and receive executors beside the
 * searchRoboot entry point.
 */
package com.evsabex.ismartandroid2.robot.doorbell;

import java.util.concurrent.ExecutorService;

public abstract class RobotSearchProtocal {
	public ExecutorService mSendService;
	public ExecutorService mRecieveService;

	/**
	 * 搜索Robot设备
	 */
	public abstract void searchRoboot();
}
