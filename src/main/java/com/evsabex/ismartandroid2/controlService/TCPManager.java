/*
 * Singleton that holds a host and port, the socket opened to them, and one connection callback
 * slot. setIp and setPort must be called before buildConnection. buildConnection opens the socket
 * synchronously and throws UnknownHostException or IOException on failure.
 */
package com.evsabex.ismartandroid2.controlService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * TCP连接管理类，负责管理Tcp连接
 */
public class TCPManager {
	private static TCPManager mInstance;
	private String ip;
	private int port;
	private OutputStream osSend;
	private InputStream in;
	private Socket socket;


	private TCPManager() {

	}

	public static TCPManager getInstance() {
		if (mInstance == null) {
			synchronized (TCPManager.class) {
				if (mInstance == null) {
					mInstance = new TCPManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 构建 Tcp 链接
	 */
	public void buildConnection() throws UnknownHostException, IOException {
		// Each call replaces the stored socket field with a new connection.
		socket = new Socket(ip, port);
	}

	public void writeData(String data) {

	}

	/**
	 * TCP连接回调接口
	 */
	public interface TcpCallBack {
		void sysSuccess();
		void sysFailed();
		void connectedFailed();
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * 插入Tcp回调接口
	 */
	public void addTcpCallBackInterface(TcpCallBack gateWayTcp) {
		// Only one callback is held; adding another replaces the previous one.
		tcpCallBackInterface = gateWayTcp;
	}

	/**
	 * 移除Tcp回调接口
	 */
	public void removeTcpCallBackInterface() {
		tcpCallBackInterface = null;
	}

	/**
	 * 网络连接状态回调接口
	 */
	private TcpCallBack tcpCallBackInterface;
}
