/*
 * Shows the user center for a visitor account. On creation it inflates the layout, wires the
 * controls and starts vistorusereq, which fetches the current user's profile with a signed GET. A
 * good reply fills the FYUserCenterInfo singleton and shows the username; a failed one records
 * status 4999 and shows a toast. Close and back finish the activity, and the switch control
 * finishes it and then calls fySwitchAccount after 800 ms. The bind entry calls bindUserVistor,
 * and the other entry opens FYUserWebHelp in place through the inherited switchFragment.
 */
package com.brivania.platform.page;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYToolBarConfigHolder;
import com.brivania.platform.help.FYJsonUtil;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYUrlConnection;
import com.brivania.platform.help.FYUserCenterInfo;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.main.FYPlatform;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYToast;
import com.brivania.platform.view.widget.FYToastUtil;
import com.brivania.platform.web.FYUserWebHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游客用户中心fragment
 */
public class FYUsercentervistor extends FYUserBaseCenter implements View.OnClickListener{

	private LinearLayout usertitleLeftBtn_layout;
	private Button userRightBtn;
	private TextView fyUserSwitch;
	private View view;
	private RelativeLayout account_msg_usercenter_layouts;
	private RelativeLayout account_uppwd_usercenter_layouts;
	private Button fyuserplatformButton;
	private TextView userphone;
	private TextView msgtextname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fyuservistor"),
				container, false);
		initview(view);
		// A new profile request starts every time the view is created. Its callbacks write into
		// userphone, so initview has to run first.
		vistorusereq vis=new vistorusereq(getActivity());
		vis.execute();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == FYReSourceUtil.getId(getActivity(), "userRightBtn")){
			getActivity().finish();
			return;
		}else if(v.getId() == FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout")){
			//返回
			getActivity().finish();
			return;
		}else if(v.getId() == FYReSourceUtil.getId(getActivity(), "fyUserSwitch")){
			//切换账号，需要关闭
			getActivity().finish();
			// onClick runs on the UI thread, so this Handler posts to the main looper.
			// fySwitchAccount runs 800 ms after finish() has been called.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					FYPlatform.getInstance().fySwitchAccount();
				}
			}, 800);
		}else if(v.getId() == FYReSourceUtil.getId(getActivity(), "fyuserplatformButton")){
			
		}else if(v.getId() == FYReSourceUtil.getId(getActivity(), "account_msg_usercenter_layouts")){
			FYPlatform.getInstance().bindUserVistor(getActivity());
		}else if (v.getId() == FYReSourceUtil.getId(getActivity(), "account_uppwd_usercenter_layouts")) {
			switchFragment(new FYUserWebHelp(getActivity()));
		}
	}

	private void initview(View view) {
		userphone = (TextView)FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "userphone"));
		usertitleLeftBtn_layout = (LinearLayout) FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout"));
		userRightBtn = (Button)FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "userRightBtn"));
		account_msg_usercenter_layouts = (RelativeLayout) FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "account_msg_usercenter_layouts"));
		account_uppwd_usercenter_layouts = (RelativeLayout) FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "account_uppwd_usercenter_layouts"));
		msgtextname = (TextView)FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "msgtextname"));
		//用户换号
		fyUserSwitch = (TextView)FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "fyUserSwitch"));
		fyuserplatformButton = (Button)FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "fyuserplatformButton"));
		fyUserSwitch.setOnClickListener(this);
		userRightBtn.setOnClickListener(this);
		fyuserplatformButton.setOnClickListener(this);
		account_msg_usercenter_layouts.setOnClickListener(this);
		usertitleLeftBtn_layout.setOnClickListener(this);
		account_uppwd_usercenter_layouts.setOnClickListener(this);


		Log.e("FYSDK",""+FYToolBarConfigHolder.getInstance().getAnnounce_switch());
		// An announce_switch of "0" hides the platform button and "1" shows it; any other value
		// keeps the visibility set in the layout.
		if(FYToolBarConfigHolder.getInstance().getAnnounce_switch().equals("0")){
			fyuserplatformButton.setVisibility(View.GONE);
		}else if(FYToolBarConfigHolder.getInstance().getAnnounce_switch().equals("1")){
			fyuserplatformButton.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 游客用户信息请求类
	 *
	 */
	class vistorusereq extends AsyncTask<Void, Void, Map>{

		/**
		 * These are captured from FYConfig once in the constructor and are used in the query
		 * string. The signed map in getParameterStr reads FYConfig again through getActivity().
		 */
		private String channelId = "";
		private String deviceId = "";
		private String appId = "";
		private String appversion = "";
		private Context context ;
		private String sub_channel_id;
		private FYToastUtil toastUtil;

		public vistorusereq(Context context) {
			channelId=FYConfig.getInstance(context).getChannelId();
			deviceId=FYConfig.getInstance(context).getDeviceId();
			appId=FYConfig.getInstance(context).getAppId();
			sub_channel_id=FYConfig.getInstance(context).getSub_channel_id();
		}

		@Override
		protected Map doInBackground(Void... params) {
			String action = "https://passport.example/user/me";
			FYUrlConnection conn = new FYUrlConnection();
			Log.e("FYPlatform", "---ToolBarConfig请求的action---" + action);
			// A GET on the fixed endpoint with the signed query. The body is parsed into a Map,
			// which onPostExecute receives on the UI thread.
			String url = action + "?" + getParameterStr();
			String dataStr = conn.doGet(url);
			return FYJsonUtil.jsonStringToMap(dataStr);
		}

		@Override
		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
			// A null or empty reply becomes a failure with code 1, whose network-error text
			// failure() shows.
			if(result==null || result.isEmpty()){
				Map<String, Object> netError = new HashMap<String, Object>();
				netError.put("code", "1");
				netError.put("desc", "网络异常，请重试");
				netError.put("message", "网络异常，请重试");
				failure(netError);
			}else{
				// status must be an Integer; 0 means success. Any other value is copied to code
				// and message to desc, matching the keys of the network-error map. Example: status
				// 2 leads to failure with code 2.
				if(((Integer) result.get("status")) == 0){
					success(result);
				}else{
					result.put("code", result.get("status"));
					result.put("desc", result.get("message"));
					failure(result);
				}
			}
		}

		protected String getAction() {
			return "user/me";
		}

		protected String getParameterStr() {
			// The token is read once so the same value is signed and sent; it is URL-encoded in
			// both places.
			String token = FYUserData.getInstence().getToken();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
			map.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
			map.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
			map.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
			map.put("os", "android");
			map.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
			map.put("token", FYPlatformUtils.urlEncoding(token));
			String sign = FYPlatformUtils.generateSign(map, FYConfig.getInstance(getActivity()).getAppKey());
			// The key order here differs from the map's order and platform comes last; the sign is
			// computed from the map, not from this string.
			return "app_id" + "=" + appId + "&" + "channel_id" + "=" +  channelId + "&" + "sub_channel_id" + "=" + sub_channel_id +
					"&" + "device_id" + "=" +  deviceId +"&" + "os" + "=" + "android"  + "&" + "token" + "=" + FYPlatformUtils.urlEncoding(token) + "&" + "sign" + "=" + sign + "&" + "platform" + "="
					+ FYConfig.getInstance(getActivity()).getPlatform();
		}

		protected void success(Map result) {
			JSONObject data = new JSONObject(result);
			JSONObject userInfo=null;
			if(data.optJSONObject("data")!=null){
			userInfo=data.optJSONObject("data");
			}

			// Below KitKat "data" is read raw and cast to a HashMap. An exception is caught and
			// leaves userInfo as set above.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				try {
					Map<String, Object> dataMap = (HashMap<String, Object>) data.get("data");
					userInfo = new JSONObject(dataMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				// qq_bind and wechat_bind default to 1 when missing, and app_login_times defaults
				// to 0. For example, a reply without wechat_bind stores "1".
				FYUserCenterInfo.getInstance().setUid(userInfo.optString("uid"));
				FYUserCenterInfo.getInstance().setUsername(userInfo.optString("username"));
				FYUserCenterInfo.getInstance().setMobile(userInfo.optString("mobile"));
				FYUserCenterInfo.getInstance().setEmail(userInfo.optString("email"));
				FYUserCenterInfo.getInstance().setName(userInfo.optString("name"));
				FYUserCenterInfo.getInstance().setNickname(userInfo.optString("nickname"));
				FYUserCenterInfo.getInstance().setIdentity_no(userInfo.optString("identity_no"));
				FYUserCenterInfo.getInstance().setQq_bind(String.valueOf(userInfo.optInt("qq_bind",1)));
				FYUserCenterInfo.getInstance().setWechat_bind(String.valueOf(userInfo.optInt("wechat_bind",1)));
				FYUserCenterInfo.getInstance().setApp_login_times(String.valueOf(userInfo.optInt("app_login_times")));
				FYUserCenterInfo.getInstance().setIs_visitor(userInfo.optString("is_visitor"));
				//请求返回值
				FYUserCenterInfo.getInstance().setStatus(String.valueOf(data.optInt("status")));
				FYUserCenterInfo.getInstance().setMessage(data.optString("message"));
				userphone.setText(FYUserCenterInfo.getInstance().getUsername());
		}

		protected void failure(Map result) {
			// "4999" marks a failed fetch in the singleton. The toast shows the server message, or
			// a fixed network-error text when there is none.
			FYUserCenterInfo.getInstance().setStatus("4999");
			JSONObject data = new JSONObject(result);
			FYToast.show(getActivity(), data.optString("message", "网络不给力"));
		}
	}

}
