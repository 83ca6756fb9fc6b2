/*
 * Shows a welfare page in an AdvancedWebView, built on FYWebBasePage. onCreateView inflates the
 * layout, reads the welfare address from FYToolBarConfigHolder into url and configures the view.
 * getUrl appends app, channel, device, user, player and token values to that address as a query
 * string, sending the uuid as its md5Encrypt hash. The page closes by popping the fragment back
 * stack, either from its right-hand button or from loadMethod on close_welfare_layer; only the
 * latter also clears every WebView cookie.
 */
package com.brivania.platform.web;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYToolBarConfigHolder;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYUserCenterInfo;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.service.AdvancedWebView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class FYWareWebPage extends FYWebBasePage implements View.OnClickListener {

	private AdvancedWebView fyWareView ;
	private Button nicknameRightBtn;
	private String url;
	private View view;
	public FYWareWebPage(Context context) {
		super(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fywarepage"), container, false);
		// The cast requires the fyWareView element in the layout to be an AdvancedWebView; any
		// other view type throws ClassCastException here.
		fyWareView = (AdvancedWebView) FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "fyWareView"));
		nicknameRightBtn = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "nicknameRightBtn"));
		// getUrl reads url, so it depends on onCreateView having run; otherwise the address starts
		// with the text null.
		url = FYToolBarConfigHolder.getInstance().getWelfare_uri();
		setWebSeting(fyWareView);
		nicknameRightBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public String getUrl() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("app_id",FYConfig.getInstance(getActivity()).getAppId());
		param.put("uid", FYUserData.getInstence().getUid());
		// The uuid is sent only as a hash, and the query string below hashes it the same way so
		// both carry the same value.
		param.put("uuid", md5Encrypt(FYUserData.getInstence().getUuid()));
		param.put("player_id", FYUserCenterInfo.getInstance().getPlayer_id());
		param.put("player_name", FYUserCenterInfo.getInstance().getPlayer_name());
		param.put("server_id", FYUserCenterInfo.getInstance().getServer_id());
		param.put("vip_level",FYUserCenterInfo.getInstance().getVipvel());
		param.put("player_level", FYUserCenterInfo.getInstance().getPlayer_level());
		param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
		param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
		param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
		param.put("os","android");
		param.put("token", FYUserData.getInstence().getToken());
		param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
		FYPlatformUtils
				.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
		// Only player_name goes through urlEncoding before being appended; all other values are
		// appended exactly as their getters return them.
		StringBuffer buffer = new StringBuffer(String.valueOf(url));
	
		buffer.append("?")
				.append("app_id=")
				.append(FYConfig.getInstance(getActivity()).getAppId())
				.append("&channel_id=")
				.append(FYConfig.getInstance(getActivity()).getChannelId())
				.append("&sub_channel_id=")
				.append(FYConfig.getInstance(getActivity()).getSub_channel_id())
				.append("&device_id=")
				.append(FYConfig.getInstance(getActivity()).getDeviceId())		
				.append("&os=")
				.append("android")
				.append("&platform=")
				.append(FYConfig.getInstance(getActivity()).getPlatform())
				.append("&uid=")
				.append(FYUserData.getInstence().getUid())
				.append("&uuid=")
				.append(md5Encrypt(FYUserData.getInstence().getUuid()))
				.append("&player_id=")
				.append(FYUserCenterInfo.getInstance().getPlayer_id())
				.append("&vip_level=")
				.append(FYUserCenterInfo.getInstance().getVipvel())
				.append("&player_name=")
				.append(FYPlatformUtils.urlEncoding(FYUserCenterInfo.getInstance().getPlayer_name()))
				.append("&server_id=")
				.append(FYUserCenterInfo.getInstance().getServer_id())
				.append("&player_level=")
				.append(FYUserCenterInfo.getInstance().getPlayer_level())
				.append("&token=")								
				.append(FYUserData.getInstence()
						.getToken());
		return buffer.toString();
	}

	@Override
	public void loadMethod(String type, Map parameter) {
		super.loadMethod(type, parameter);
		if ("close_welfare_layer".equals(type)){
			// The page is popped first, then cookies are cleared, so a later page load starts
			// without the welfare session's cookies.
			getFragmentManager().popBackStack();
			CookieManager cookieManager =CookieManager.getInstance();
			 // From Lollipop on, CookieManager flushes pending writes and removes cookies itself.
			 // Older releases need CookieSyncManager.createInstance before getInstance, which
			 // otherwise throws, and a sync to persist the removal.
			 if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		        {
		            cookieManager.flush();
		            CookieManager.getInstance().removeAllCookies(null);
		        }else
		        {
		            CookieSyncManager.createInstance(getActivity());
		            cookieManager.removeAllCookie();
		            CookieSyncManager.getInstance().sync();
		        }
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == FYReSourceUtil.getId(getActivity(), "nicknameRightBtn")){
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * Returns the lowercase hex MD5 digest of the UTF-8 bytes of str, always 32 characters. Null,
	 * empty input, or any exception returns str unchanged.
	 */
	public static String md5Encrypt(String str) {
        //null or empty input is returned unchanged
        if (str == null || str.equals("")) {
            return str;
        }
        try {
            //create the digest of md5;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            //hex digits for encoding the digest
            char[] hex ={'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            byte[] bt = md5.digest(str.getBytes("UTF8"));
            StringBuffer stringBuffer = new StringBuffer();
            for (int i=0; i<bt.length; i++) {
                // Each byte becomes two hex digits, high nibble first. Masking with 0xff turns a
                // negative byte such as -85 into 171, which gives hex[10]='a' and then
                // hex[11]='b'.
                stringBuffer.append(hex[(bt[i]&0xff)/0x10]);
                stringBuffer.append(hex[(bt[i]&0xff)%0x10]);
            }
            str =  stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both catch branches only print the stack trace and fall through, so the caller
            // receives the original unhashed input.
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return str;
    }
}
