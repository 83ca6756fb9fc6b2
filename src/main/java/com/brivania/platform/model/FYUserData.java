/*
 * Keeps the current user's session values as strings in one shared object. getInstence creates it
 * on the first call and returns the same instance afterwards, so values set by one part of the SDK
 * are seen by every other reader. isLogin reads only the token, and clear() empties every field in
 * place, which makes isLogin false again.
 */
package com.brivania.platform.model;

/**
 * The current platform user, filled by a login; every value is "" until then and after clear().
 */
public class FYUserData {

	/**
	 * Stays null until the first getInstence call, and clear() never resets it, so the same object
	 * outlives a logout.
	 */
	private static FYUserData user;

	public static FYUserData getInstence() {
		if (user == null) {
			user = new FYUserData();
		}
		return user;
	}

	private String uid = "";
	private String uuid = "";
	private String account = "";
	private String username = "";
	private String nickname = "";
	private String time = "";
	private String token = "";
	private String sessionid = "";
	private String logincount = "";
	private String isvisitor = "";
	private String isRealName = "";
	private String announcement = "";

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getLogincount() {
		return logincount;
	}

	public void setLogincount(String logincount) {
		this.logincount = logincount;
	}

	public String getIsvisitor() {
		return isvisitor;
	}

	public void setIsvisitor(String isvisitor) {
		this.isvisitor = isvisitor;
	}

	public String getIsRealName() {
		return isRealName;
	}

	public void setIsRealName(String isRealName) {
		this.isRealName = isRealName;
	}

	/**
	 * announcement has a setter but no getter in this class, and clear() still resets it.
	 */
	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	/**
	 * True once a login has set the user's token.
	 */
	public boolean isLogin() {
		// Only the token counts. A user with a uid but token "" reports false, and any non-empty
		// token reports true whatever the other fields hold.
		return !token.equals("");
	}

	/**
	 * Resets the fields rather than replacing the instance, so code already holding the object
	 * from getInstence sees the empty values too.
	 */
	public void clear() {
		uid = "";
		uuid = "";
		account = "";
		username = "";
		nickname = "";
		time = "";
		token = "";
		sessionid = "";
		logincount = "";
		isvisitor = "";
		isRealName = "";
		announcement = "";
	}
}
