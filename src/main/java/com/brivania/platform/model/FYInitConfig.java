/*
 * Carries the init settings as plain strings, and every field starts as "" so an unset getter
 * returns "" rather than null. Setters store whatever they are given, null included, with no
 * check. Nothing in the class validates or combines the values.
 */
package com.brivania.platform.model;

/**
 * Settings the container passes to FYPlatform.fyInit; sub_channel_id stays "".
 */
public class FYInitConfig {

	/**
	 * Field names map one to one onto the accessor names, and appversion and sub_channel_id keep
	 * their lower-case and underscore spelling in their getter names too.
	 */
	private String appId = "";
	private String appKey = "";
	private String channelId = "";
	private String deviceId = "";
	private String orientation = "";
	private String platform = "";
	private String qqAppId = "";
	private String weiboAppId = "";
	private String weixinAppId = "";
	private String appversion = "";
	private String sub_channel_id = "";

	public String getAppId() {
		return appId;
	}

	/**
	 * There is no trimming or null check, so setAppId(null) makes getAppId() return null.
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getQqAppId() {
		return qqAppId;
	}

	public void setQqAppId(String qqAppId) {
		this.qqAppId = qqAppId;
	}

	public String getWeiboAppId() {
		return weiboAppId;
	}

	public void setWeiboAppId(String weiboAppId) {
		this.weiboAppId = weiboAppId;
	}

	public String getWeixinAppId() {
		return weixinAppId;
	}

	public void setWeixinAppId(String weixinAppId) {
		this.weixinAppId = weixinAppId;
	}

	public String getAppversion() {
		return appversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public String getSub_channel_id() {
		return sub_channel_id;
	}
}
