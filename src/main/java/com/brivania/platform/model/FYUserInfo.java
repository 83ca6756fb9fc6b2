/*
 * Plain holder of eight string values, each "" until set, with no shared instance and no link to
 * FYUserData. Whoever builds it copies the values across one field at a time.
 */
package com.brivania.platform.model;

/**
 * The logged-in user handed to FYPlatformListener.loginSuccess.
 */
public class FYUserInfo {

	private String uuid = "";
	private String account = "";
	private String username = "";
	private String sessionid = "";
	private String nickname = "";
	/**
	 * This field is spelled isvistor, while FYUserData uses isvisitor, and the accessors follow
	 * each field's spelling. Code copying between the two classes must pair them by hand, as it
	 * must realname with isRealName.
	 */
	private String isvistor = "";
	private String realname = "";
	private String uid = "";

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIsvistor() {
		return isvistor;
	}

	public void setIsvistor(String isvistor) {
		this.isvistor = isvistor;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
