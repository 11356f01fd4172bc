/*
 * Plain record that links a user name to an external account with a tag and an int enable value.
 * enable defaults to 0 and the strings to null, and nothing here checks them.
 */
package com.evsabex.ismartandroid2.model;

public class ThirdAccountModel {
	private int enable;
	private String thirdAccount;
	private String userName;
	private String thirdTag;
	
	public int getEnable() {
		return enable;
	}
	public void setEnable(int enable) {
		this.enable = enable;
	}
	public String getThirdAccount() {
		return thirdAccount;
	}
	public void setThirdAccount(String thirdAccount) {
		this.thirdAccount = thirdAccount;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getThirdTag() {
		return thirdTag;
	}
	public void setThirdTag(String thirdTag) {
		this.thirdTag = thirdTag;
	}
}
