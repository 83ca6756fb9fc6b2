/*
 * A fragment screen lets the signed-in user change their nickname. It fills an edit box with the
 * current nickname from FYUserCenterInfo, checks the typed value when the update button is
 * pressed, and sends it to the "user/nickname/store" action through the inner FYBaseReq subclass.
 * onClick writes the fragment field nickname before the request runs, and getParameterStr reads it
 * back, so the click must come first. On success the screen removes itself from the back stack. On
 * failure it shows the server message, and a 401 code ends the activity and hands off to a user
 * switch.
 */
package com.brivania.platform.page;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYUserCenterInfo;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.main.FYPlatform;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYClearEditText;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.brivania.platform.view.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYUserCenterNickName extends FYUserBaseCenter implements View.OnClickListener{

	private LinearLayout usertitleLeftBtn_layout;
	private LinearLayout updatenicknametitleLeftBtn_layout ;
	
	private Button nicknameRightBtn;
	private Button fyupdateButton;
	private CharSequence TITLES = "正在努力加载中..";
	private  String token;
	private  String nickname;
	private FYClearEditText nicktextname;
	private FYLoginLoadingDialog fyLoadingDialog;
	private View view;
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and every view id are looked up by name at runtime through FYReSourceUtil,
		// not taken from generated resource constants.
		view=inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "starupnickname"), container,false);
		initview(view);
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy(); 
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onDestroyView () {
		super.onDestroyView();
	};
/**
 * Finds the views by name-resolved ids, fills the edit box with the stored nickname, and sends
 * clicks on the two back controls and the update button to onClick.
 */
public void initview(View view){
	usertitleLeftBtn_layout = (LinearLayout) FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout"));
	nicknameRightBtn = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "nicknameRightBtn"));
	nicktextname = (FYClearEditText) FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "nicktextname"));
	fyupdateButton = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyupdateButton"));
	nicktextname.setText(FYUserCenterInfo.getInstance().getNickname());
	
	nicknameRightBtn.setOnClickListener(this);
	fyupdateButton.setOnClickListener(this);
	usertitleLeftBtn_layout.setOnClickListener(this);
}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are resolved again on each click and compared with the clicked view's id.
		if(id == FYReSourceUtil.getId(getActivity(), "fyupdateButton")){
			 nickname = nicktextname.getText().toString();
		// Empty input, or input equal to the stored nickname, only shows a toast and sends no
		// request. For example, stored "Ann" and typed "Ann" gives the "same as last time"
		// message.
		if(nickname.equals("")){
			FYToast.show(getActivity(), "昵称不能为空");
		}else if(nickname.equals(FYUserCenterInfo.getInstance().getNickname())){
			FYToast.show(getActivity(), "昵称和上次相同");
		}else{
			// The button stays disabled while the request runs, and both success and failure turn
			// it back on.
			fyupdateButton.setEnabled(false);
		  usecenterReq uReq = new usecenterReq(getActivity());
          uReq.execute();
		  
		}
	}else if(id ==  FYReSourceUtil.getId(getActivity(), "nicknameRightBtn")
			|| id ==  FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout")){
		// Both back controls close this screen by popping the fragment back stack.
		getFragmentManager().popBackStack();
	}
	
}
	  /**
	   * A new request is built for each update. It reads the outer fields nickname and
	   * fyupdateButton.
	   */
	  class usecenterReq extends FYBaseReq{
		  
		
		public usecenterReq(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
		}

		@Override
		protected String getAction() {
			return "user/nickname/store";
		}
		 
		@Override
		protected String getParameterStr() {
			// This map feeds only generateSign together with the app key. The returned query
			// string is the base string plus nickname, token and the computed sign.
			HashMap<String, String> param = new HashMap<String, String>();
			
			param.put("nickname", nickname);
			param.put("app_id",FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
			param.put("sub_channel_id",FYConfig.getInstance(getActivity()).getSub_channel_id());
			param.put("device_id",FYConfig.getInstance(getActivity()).getDeviceId());
			param.put("os","android");
			param.put("platform",FYConfig.getInstance(getActivity()).getPlatform());
			param.put("token",FYPlatformUtils.urlEncoding(FYUserData.getInstence().getToken()));
			String sign=FYPlatformUtils.generateSign(param,FYConfig.getInstance(getActivity()).getAppKey());	
			return super.getParameterStr()+"&nickname="+FYPlatformUtils.urlEncoding(nickname)+"&token="+FYPlatformUtils.urlEncoding(FYPlatformUtils.urlEncoding(FYUserData.getInstence().getToken()))+"&sign="+sign;  
		}
		@Override
		protected void success(Map result) {
			fyupdateButton.setEnabled(true);
			super.success(result);
			// The pop runs only while the fragment is still attached, since the response can
			// arrive after the user has left the screen.
			if(isAdded()){
				getFragmentManager().popBackStack();
			}
			
		}
		@Override
		protected void failure(Map result) {
			super.failure(result);
			fyupdateButton.setEnabled(true);
			
			// The result map is wrapped as JSON to read "message", "code" and "data". When no
			// message is present, a default network-error text is shown.
			JSONObject faildata = new JSONObject(result);
			JSONObject data = null;
			if(faildata.optJSONObject("data") != null){
				data = faildata.optJSONObject("data");
			}
			
			FYToast.show(getActivity(), faildata.optString("message","网络不给力"));
			// Below API 19, "data" is read again by casting the raw value to a map and wrapping
			// it. A missing key or failed cast is caught and printed, and data keeps its earlier
			// value.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
				try {
					if(faildata.get("data") !=null ){
						Map dataMap = (HashMap<String, String>) faildata.get("data");
						data = new JSONObject(dataMap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
				
				// A 401 code closes the activity (while the page still has one) and starts a user
				// switch, passing the username when the response carries "data".
				if(String.valueOf(faildata.optInt("code")).equals("401")){
					if(data !=null){
						if(data.optString("username") != null){
							final String  username = data.optString("username");
							if(getActivity() != null){
								getActivity().finish();
							}
							// The switch, with the username taken from the response, is posted to
							// run 200 ms after finish() is called. The name is logged first.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Log.e("FYSDK", "" + username);
									FYPlatform.getInstance().fyUserSwitch(username);
								}
							}, 200);
						}
					}else{
						if(getActivity() != null){
							getActivity().finish();
						}
						// Without "data", the switch is started with no username after the same
						// 200 ms delay.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								FYPlatform.getInstance().fyUserSwitch();
							}
						}, 200);
					}
					
				
				}

		}
	}
}
