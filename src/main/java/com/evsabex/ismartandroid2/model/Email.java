/*
 * Plain holder of SMTP account settings: server host, login name and password, sender nickname,
 * port and from address, all filled through setters.
 */
package com.evsabex.ismartandroid2.model;

/**
 * SMTP account used to send mail.
 */
public class Email {

	private String mstpServer;
	private String username;
	private String password;
	private String nickname;
	/**
	 * The port starts at 0 until setPort runs; nothing here checks its range.
	 */
	private int port;
	private String from;

	public String getMstpServer() {
		return mstpServer;
	}

	public void setMstpServer(String mstpServer) {
		this.mstpServer = mstpServer;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

}
