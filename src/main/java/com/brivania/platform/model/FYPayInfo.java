/*
 * Holds one payment order as string fields, all empty by default, with a getter and a setter for
 * each. getParameters turns the fields into the request map that is keyed by the constants below.
 * It also adds fixed values, method "wap" and os "android", and reads the current token from
 * FYUserData and welfare_switch from FYToolBarConfigHolder at call time. Setting channelid,
 * clientip, pid or this object's own welfare_switch or token does not change that map.
 */
package com.brivania.platform.model;

import com.brivania.platform.control.FYToolBarConfigHolder;

import java.util.HashMap;

public class FYPayInfo {

	/**
	 * The key constants name the entries in the map that getParameters returns.
	 */
	public static final String DEVICEID = "device_id";// 设备id
	public static final String CLIENTIP = "client_ip";// 设备ip
	public static final String APPID = "app_id";// 我方游戏标识
	public static final String AMOUNT = "amount";
	public static final String UUID = "uuid";
	public static final String CALLBACKEXT = "app_callback_ext";// 我方扩展字段
	public static final String CALLBACKURI = "app_callback_uri";// 充值结果回调到我方服务器的地址
	public static final String OID = "app_order_id";// 我方订单id
	public static final String PLATFORMUSERID = "platform_user_id";
	public static final String RID = "app_player_id";// 我方玩家id
	public static final String RNAME = "app_player_name";// 我方玩家名称
	public static final String SANDBOX = "sandbox";// 是否是沙盒
	public static final String UID = "uid";
	public static final String ZID = "app_server_id";// 我方区服id
	public static final String LEVEL = "level";// 我方角色等级
	public static final String ZNAME = "app_server_name";// 我方区服名称
	public static final String COINTYPE = "coin_type";
	public static final String VIPLEVEL = "vip_level";// 我方玩家vip等级
	public static final String PNAME = "product_name";// 商品名称
	public static final String WELFARE_SWITCH = "welfare_switch";//福利券开关
	public static final String METHOD = "method";//方法
	public static  final String PUBLISH_COMPANY = "publish_company";//运营商
	public static final String PLATFORM = "platform";//platform
	public static final String OS = "os";//os
	public static final String FYDATA_SUBID = "sub_channel_id";//sub_channel_id




	/**
	 * Fields that are never set are sent as empty strings, not null; setting a field to null puts
	 * a null value in the map.
	 */
	private String appid = "";//我方游戏标识
	/**
	 * Kept as text and sent without change, so any number formatting is the caller's job.
	 */
	private String amount = "";//用户充值的商品数量
	private String uuid = "";
	private String callbackExt = "";//我方扩展字段
	private String callbackUri = "";//充值结果回调到我方服务器的地址
	/**
	 * Kept only for the getter; getParameters does not put it in the map.
	 */
	private String channelid="";
	private String clientip = "";
	private String deviceid = "";
	private String oid = "";//订单id
	private String platformUserid = "";
	private String rid = "";//app_player_id
	private String rname = "";//app_player_name
	private String sandbox = "";
	private String uid = "";
	private String zid = "";//app_server_id
	private String level = "";
	private String zname = "";//app_server_name
	private String vipLevel = "";
	private String coinType = "";//充值货币类型
	private String pid = "";//商品id
	private String product_name = "";//商品名称
	private String method = "";
	/**
	 * Sent under the key sub_channel_id.
	 */
	private String subchild = "";
	/**
	 * The map's welfare_switch entry comes from FYToolBarConfigHolder, not from this field.
	 */
	private String welfare_switch = "";
	/**
	 * The map's token entry is read from FYUserData when getParameters runs, not from this field.
	 */
	private String token = "";
	private String platform = "";
	private String publish_company = "";



	public String getWelfare_switch() {
		return welfare_switch;
	}

	public void setWelfare_switch(String welfare_switch) {
		this.welfare_switch = welfare_switch;
	}



	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCallbackExt() {
		return callbackExt;
	}

	public void setCallbackExt(String callbackExt) {
		this.callbackExt = callbackExt;
	}

	public String getCallbackUri() {
		return callbackUri;
	}

	public void setCallbackUri(String callbackUri) {
		this.callbackUri = callbackUri;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getClientip() {
		return clientip;
	}

	public void setClientip(String clientip) {
		this.clientip = clientip;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getPlatformUserid() {
		return platformUserid;
	}

	public void setPlatformUserid(String platformUserid) {
		this.platformUserid = platformUserid;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public String getSandbox() {
		return sandbox;
	}

	public void setSandbox(String sandbox) {
		this.sandbox = sandbox;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getZid() {
		return zid;
	}

	public void setZid(String zid) {
		this.zid = zid;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getZname() {
		return zname;
	}

	public void setZname(String zname) {
		this.zname = zname;
	}

	public String getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(String vipLevel) {
		this.vipLevel = vipLevel;
	}

	public String getCoinType() {
		return coinType;
	}

	public void setCoinType(String coinType) {
		this.coinType = coinType;
	}
	/**
	 * Holds the value that getParameters sends as sub_channel_id.
	 */
	public String getSubchild() {
		return subchild;
	}

	public void setSubchild(String subchild) {
		this.subchild = subchild;
	}

	/**
	 * Replaced on each getParameters call.
	 */
	private HashMap<String, String> parameters;
	public HashMap<String, String> getParameters() {
		// A new map is built on each call, so setters called later do not change a map already
		// returned. Each call holds 25 entries under distinct keys.
		parameters = new HashMap<String, String>();
		parameters.put(FYPayInfo.APPID, appid);
		parameters.put(FYPayInfo.AMOUNT, amount);
		parameters.put(FYPayInfo.UUID, uuid);
		parameters.put(FYPayInfo.CALLBACKEXT, callbackExt);
		parameters.put(FYPayInfo.CALLBACKURI, callbackUri);
		parameters.put(FYPayInfo.PNAME, product_name);
		parameters.put(FYPayInfo.DEVICEID, deviceid);
		parameters.put(FYPayInfo.OID, oid);
		parameters.put(FYPayInfo.PLATFORMUSERID, platformUserid);
		parameters.put(FYPayInfo.RID, rid);
		parameters.put(FYPayInfo.RNAME, rname);
		parameters.put(FYPayInfo.SANDBOX, sandbox);
		parameters.put(FYPayInfo.UID, uid);
		parameters.put(FYPayInfo.ZID, zid);
		parameters.put(FYPayInfo.LEVEL, level);
		parameters.put(FYPayInfo.ZNAME, zname);
		parameters.put(FYPayInfo.VIPLEVEL,vipLevel);
		parameters.put(FYPayInfo.COINTYPE,coinType);
		// Fixed values that do not depend on any setter.
		parameters.put(FYPayInfo.METHOD,"wap");
		parameters.put(FYPayInfo.PUBLISH_COMPANY,publish_company);
		parameters.put(FYPayInfo.PLATFORM,platform);
		parameters.put(FYPayInfo.OS,"android");
		// Read when the map is built, so a map built before login carries whatever token
		// FYUserData holds then.
		parameters.put("token", FYUserData.getInstence().getToken());
		// The welfare switch comes from the toolbar config that fyInit loaded.
		parameters.put(FYPayInfo.WELFARE_SWITCH, FYToolBarConfigHolder.getInstance().getWelfare_switch());
		parameters.put(FYPayInfo.FYDATA_SUBID, subchild);


		return parameters;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getPublish_company() {
		return publish_company;
	}

	public void setPublish_company(String publish_company) {
		this.publish_company = publish_company;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
