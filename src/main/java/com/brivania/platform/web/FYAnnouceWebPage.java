/*
 * Shows an announcement page in a WebView inside a fragment built on FYWebBasePage. onCreateView
 * inflates the layout, reads the announcement address from FYToolBarConfigHolder into url and
 * passes the WebView to setWebSeting. getUrl then appends app, channel, device, platform, user and
 * token values to that address as a query string. The page closes by popping the fragment back
 * stack, either from its right-hand button or when loadMethod receives close_notice_layer.
 */
package com.brivania.platform.web;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYToolBarConfigHolder;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.model.FYUserData;

import java.util.HashMap;
import java.util.Map;

public class FYAnnouceWebPage extends FYWebBasePage implements View.OnClickListener {

	private View view ;
	private WebView fyAnnouceView ;
	private String url ;
	private Button announcementRightBtn;
	public FYAnnouceWebPage(Context context) {
		super(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout and view ids are resolved from string names through FYReSourceUtil, so these
		// names must match resources packaged with the host app.
		view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fystarannouce"), container, false);
		fyAnnouceView = (WebView) FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "fyAnnouceView"));
		announcementRightBtn = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "announcementRightBtn"));
		// getUrl relies on url being set here; if it were called before onCreateView,
		// String.valueOf would render the null field as the text null.
		url = FYToolBarConfigHolder.getInstance().getAnnouce_uri();
		setWebSeting(fyAnnouceView);
		announcementRightBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public String getUrl() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid",FYUserData.getInstence().getUid());
		param.put("app_id",FYConfig.getInstance(getActivity()).getAppId());
		param.put("channel_id",FYConfig.getInstance(getActivity()).getChannelId());
		param.put("sub_channel_id",FYConfig.getInstance(getActivity()).getSub_channel_id());
		param.put("device_id",FYConfig.getInstance(getActivity()).getDeviceId());
		param.put("os", "android");
		param.put("platform",FYConfig.getInstance(getActivity()).getPlatform());
		FYPlatformUtils
				.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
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
				.append("&token=")										
				.append(FYUserData.getInstence()
						.getToken());
		return buffer.toString();
	}

	@Override
	public void loadMethod(String type, Map parameter) {
		// The base handling runs first for every type.
		super.loadMethod(type, parameter);
		// Only close_notice_layer also removes this page from the back stack.
		if ("close_notice_layer".equals(type)){
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The clicked id is compared with the id resolved by name, because these ids are looked up
		// at runtime rather than taken from constants.
		if (id == FYReSourceUtil.getId(getActivity(), "announcementRightBtn")){
			getFragmentManager().popBackStack();
		}
	}

}
