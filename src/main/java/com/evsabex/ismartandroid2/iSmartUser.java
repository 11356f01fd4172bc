/*
 * Holds a user's login ID, email, user name, password and a DeviceIDs string. It has only getters
 * and setters with no checks, so every field stays null until it is set. DeviceIDs is kept as one
 * String whose format this class does not define.
 */
package com.evsabex.ismartandroid2;

public class iSmartUser {
	private String LoginID;
	private String Email;
	private String UserName;
	private String Password;
	private String DeviceIDs;

	public String getLoginID() {
		return LoginID;
	}

	public void setLoginID(String loginID) {
		this.LoginID = loginID;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {

		this.Email = email;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {

		this.UserName = userName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {

		this.Password = password;
	}

	public String getDeviceIDs() {
		return DeviceIDs;
	}

	public void setDeviceIDs(String deviceIDs) {

		this.DeviceIDs = deviceIDs;
	}
}
