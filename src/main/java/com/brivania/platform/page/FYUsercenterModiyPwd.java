/*
 * Backs the change-password screen: it checks the old password, new password and repeat fields,
 * then sends them with the current login token as a signed request. On success it sends a logout
 * request, closes the hosting activity and, 200 ms later, switches to the stored username through
 * FYPlatform. On failure it shows the server's message, and on code 401 it closes the activity and
 * switches user. The inner request classes read the outer fragment's getActivity() and toggle its
 * fyupdateButton. The back controls pop the fragment back stack.
 */
package com.brivania.platform.page;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.main.FYPlatform;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYClearEditText;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.brivania.platform.view.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FYUsercenterModiyPwd extends FYUserBaseCenter implements View.OnClickListener{
private EditText fyforgetpwd_num_input;
private EditText fyupdatepwd_num_input;
private Button fyforgetpwdButton;
/**
 * Disabled when a request starts. It is enabled again in success, and in failure only while the
 * fragment still has an activity, so further taps do nothing while a request is pending.
 */
private Button fyupdateButton;
private CharSequence TITLES = "正在努力加载中..";
private FYLoginLoadingDialog fyModiyLoadingDialog;
private FYClearEditText msgtextname;
private FYClearEditText newpwdtextname;
private FYClearEditText newonepwdtextname;
private LinearLayout usertitleLeftBtn_layout;
private Button nicknameRightBtn;
private String appId;
private String password;
private String password_confirm;
private String userName;
private String LoginToken;
private String newPwd;
private String oldPwd;
private View view;
private ImageView fyForgetPwdBack;
private ImageView fyupdatePwdClose;
private String new_password_confirmation;
@Override
public void onAttach(Activity activity) {
	super.onAttach(activity);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	// The layout and every view id are looked up by resource name through FYReSourceUtil. initView
	// must run before the view is returned because onClick reads the fields it fills.
	view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "staruppwd"),
			container, false);
	initView(view);
	return view;
}

@Override
public void onPause() {
	super.onPause();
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
public void onDestroyView() {
	super.onDestroyView();
}

/**
 * Registers this fragment as click listener on three views: the back layout, the right button and
 * the confirm button. onClick then tells them apart by id.
 */
public void initView(View view) {
	//左上角返回按钮
	usertitleLeftBtn_layout = (LinearLayout) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout"));
	//旧密码
	msgtextname = (FYClearEditText)FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "msgtextname"));
	//输入新密码
	newpwdtextname = (FYClearEditText)FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "newpwdtextname"));
	//确认输入密码
	newonepwdtextname = (FYClearEditText)FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "newonepwdtextname"));
	//确认按钮
	fyupdateButton = (Button)FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "fyupdateButton"));
	nicknameRightBtn = (Button)FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "nicknameRightBtn"));
	
	fyupdateButton.setOnClickListener(this);
	nicknameRightBtn.setOnClickListener(this);
	usertitleLeftBtn_layout.setOnClickListener(this);
}

@Override
public void onClick(View v) {
	// Ids are resolved by name on each click. Both the right button and the back layout pop the
	// back stack, returning to whatever fragment switchFragment replaced.
	if(v.getId() == FYReSourceUtil.getId(getActivity(), "nicknameRightBtn")){
		getFragmentManager().popBackStack();
		return;
	}else if(v.getId() == FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout")){
		//返回
		getFragmentManager().popBackStack();
		return;
	}
		// Checks run in order: old password, new password, repeat, then new equals repeat. The
		// first failing check shows a toast and returns before any request. Example: old "a", new
		// "b1", repeat "b2" passes the three empty checks, then fails the match and sends nothing.
		if(v.getId() == FYReSourceUtil.getId(getActivity(), "fyupdateButton")){
			//确认修改
			password = msgtextname.getText().toString();
			//判断旧密码是否为空
			if(password.equals("")){
				FYToast.show(getActivity(), "请输入旧密码");
				return;
			}
			// password_confirm holds the new-password field; the repeat field goes into
			// new_password_confirmation.
			password_confirm = newpwdtextname.getText().toString();
			if(password_confirm.equals("")){
				FYToast.show(getActivity(), "请输入新密码");
				return;
			}
			new_password_confirmation = newonepwdtextname.getText().toString();
			if(new_password_confirmation.equals("")){
				FYToast.show(getActivity(), "再次输入新密码");
				return;
			}
			if(!new_password_confirmation.equals(password_confirm)){
				FYToast.show(getActivity(), "两次密码输入不一致，请重新输入");
				return;
			}
			
			// The keys put here are the ones getParameterStr reads back with optString.
			JSONObject data = new JSONObject();
			try {
				data.put("password", password);
				data.put("password_confirm", password_confirm);
				data.put("new_password_confirmation", new_password_confirmation);
				data.put("token", FYUserData.getInstence().getToken());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Disabled before execute() so a second tap cannot start a second request while the
			// first is pending.
			fyupdateButton.setEnabled(false);
			modifyPasswordWithResponse mPasswordWithResponse = new modifyPasswordWithResponse(getActivity(), data);
			mPasswordWithResponse.execute();
		}else if(v.getId() == FYReSourceUtil.getId(getActivity(), "fyupdatePwdClose")){
			getFragmentManager().popBackStack();
		}
	}

/**
 * Change-password request built on FYBaseReq. getAction names the path, getParameterStr builds the
 * signed query, and success/failure react to the reply through the outer fragment.
 */
class modifyPasswordWithResponse extends  FYBaseReq{
	private JSONObject data;
	private Activity activity;
	private String password;
	private String password_confirm;
	private String text_vcode;
	private String verified_token_id;
	String appIds="";
	String oldPwds="";
	String newPwds="";
	String tokens="";
	private String username ="";

	public modifyPasswordWithResponse(Activity activity, JSONObject data) {
		super(activity);
		this.activity = activity;
		this.data = data;
	}
	
	@Override
	protected void onPostExecute(Map result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected String getAction() {
		return "user/password/reset";
	}
	
	@Override
	protected String getParameterStr() {
		// The map is used only to compute the sign. app_id, channel_id, sub_channel_id, device_id,
		// os and platform are signed but not appended in this method; they are left to
		// super.getParameterStr().
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("password", data.optString("password"));
		// The server field new_password receives the new-password input stored under
		// password_confirm.
		map.put("new_password", data.optString("password_confirm"));
		map.put("new_password_confirmation", data.optString("new_password_confirmation"));
		map.put("app_id", FYConfig.getInstance(FYUsercenterModiyPwd.this.getActivity()).getAppId());
		map.put("channel_id", FYConfig.getInstance(FYUsercenterModiyPwd.this.getActivity()).getChannelId());
		map.put("sub_channel_id", FYConfig.getInstance(FYUsercenterModiyPwd.this.getActivity()).getSub_channel_id());
		map.put("device_id", FYConfig.getInstance(FYUsercenterModiyPwd.this.getActivity()).getDeviceId());
		map.put("os", "android");
		map.put("platform", FYConfig.getInstance(FYUsercenterModiyPwd.this.getActivity()).getPlatform());
		map.put("token", FYPlatformUtils.urlEncoding(data.optString("token")));
		// The sign covers this map, so every value here must match what the server reads from the
		// query string. The token is URL-encoded both here and when appended; the passwords only
		// when appended.
		String sign = FYPlatformUtils.generateSign(map, FYConfig.getInstance(FYUsercenterModiyPwd.this.getActivity()).getAppKey());
		
		StringBuilder sb = new StringBuilder();
		// The query is the base parameters, then token, the three passwords and finally sign, each
		// value URL-encoded as appended.
		sb.append(super.getParameterStr());
		sb.append("&token=");
		sb.append(FYPlatformUtils.urlEncoding(data.optString("token")));
		sb.append("&password=");
		sb.append(FYPlatformUtils.urlEncoding(data.optString("password")));
		sb.append("&new_password=");
		sb.append(FYPlatformUtils.urlEncoding(data.optString("password_confirm")));
		sb.append("&new_password_confirmation=");
		sb.append(FYPlatformUtils.urlEncoding(data.optString("new_password_confirmation")));
		sb.append("&sign=");
		sb.append(sign);
		return sb.toString();
	}
	
	@Override
	protected void success(Map result) {
		fyupdateButton.setEnabled(true);
		//注销
		if(FYUsercenterModiyPwd.this.getActivity() != null){
			JSONObject data = new JSONObject();
			FYUserCenterLogut userCenterLogut = new FYUserCenterLogut(FYUsercenterModiyPwd.this.getActivity(), data);
			userCenterLogut.execute();
		}
		if(FYUsercenterModiyPwd.this.getActivity() != null){
			FYUsercenterModiyPwd.this.getActivity().finish();
		}
		// The Handler belongs to the calling thread. The switch runs 200 ms later as a separate
		// message, after finish() has been called and this callback has returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				FYPlatform.getInstance().fyUserSwitch(FYUserData.getInstence().getUsername());
			}
		}, 200);
		
		
	}
	
	@Override
	protected void failure(Map result) {
		// Nothing happens when the fragment has lost its activity; the button then stays disabled.
		if(FYUsercenterModiyPwd.this.getActivity() != null){
			fyupdateButton.setEnabled(true);
			JSONObject faildata = new JSONObject(result);
    		JSONObject data = null;
    		// data is the nested "data" object when the reply carries one, otherwise null.
    		if(faildata.optJSONObject("data")!=null){
    			data=faildata.optJSONObject("data");
    		}
			FYToast.show(FYUsercenterModiyPwd.this.getActivity(), faildata.optString("message", "网络不给力"));
			// Below KitKat the "data" entry is read raw and cast to a HashMap. A missing key or a
			// non-map value throws, is caught, and leaves data as set above.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
				try {
					if(faildata.get("data")!=null){
						Map<String, Object> dataMap=(HashMap<String, Object>) faildata.get("data");
						data = new JSONObject(dataMap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// optInt gives 0 when "code" is absent, so only an explicit 401 reaches the user
			// switch.
			if(String.valueOf(faildata.optInt("code")).equals("401")){
				if(data!=null){
					// optString returns an empty string for a missing key, so this branch runs
					// even without a username and then switches to "".
					if(data.optString("username")!=null){
						final String username = data.optString("username");
						FYUsercenterModiyPwd.this.getActivity().finish();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								FYPlatform.getInstance().fyUserSwitch(username);
							}
						}, 200);
					}
				}else{
					// A 401 without a data object switches user with no username.
					FYUsercenterModiyPwd.this.getActivity().finish();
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
/**
 * Logout request: it signs the config values and current token, appends only token and sign to the
 * base parameters, and toasts the server message on failure.
 */
class FYUserCenterLogut extends FYBaseReq {

    @Override
    protected Map doInBackground(Void... params) {
        return super.doInBackground(params);
    }

    @Override
    protected void onPostExecute(Map result) {
        super.onPostExecute(result);
    }

    @Override
    protected String getAction() {
        return "user/logout";
    }

    @Override
    protected String getParameterStr() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("app_id", FYConfig.getInstance(FYUsercenterModiyPwd.this.getActivity()).getAppId());
        map.put("channel_id", FYConfig.getInstance(FYUsercenterModiyPwd.this.getActivity()).getChannelId());
        map.put("sub_channel_id", FYConfig.getInstance(FYUsercenterModiyPwd.this.getActivity()).getSub_channel_id());
        map.put("device_id", FYConfig.getInstance(FYUsercenterModiyPwd.this.getActivity()).getDeviceId());
        map.put("os", "android");
        map.put("platform", FYConfig.getInstance(FYUsercenterModiyPwd.this.getActivity()).getPlatform());
        // The token is URL-encoded both in the signed map and in the query, so the signed value
        // matches the text that is sent.
        map.put("token", FYPlatformUtils.urlEncoding(FYUserData.getInstence().getToken()));
        String sign = FYPlatformUtils.generateSign(map, FYConfig.getInstance(FYUsercenterModiyPwd.this.getActivity()).getAppKey());

        StringBuilder sb = new StringBuilder();
        sb.append(super.getParameterStr());

        sb.append("&token=");
        sb.append(FYPlatformUtils.urlEncoding(FYUserData.getInstence().getToken()));
        sb.append("&sign=");
        sb.append(sign);
        return sb.toString();
    }

    /**
     * The data object is passed straight to FYBaseReq; the success path passes an empty one.
     */
    public FYUserCenterLogut(Context context, JSONObject data) {
        super(context, data);
    }

    @Override
    protected void success(Map result) {
        super.success(result);
    }

    @Override
    protected void failure(Map result) {
        super.failure(result);
        JSONObject data = new JSONObject(result);
        FYToast.show(FYUsercenterModiyPwd.this.getActivity(), data.optString("message", "网络不给力"));
    }

}
/**
 * Replaces the content of the starslayout container and adds the change to the back stack, so
 * popBackStack in onClick returns to the previous screen. commitAllowingStateLoss lets the commit
 * go through even after the activity has saved its state.
 */
@Override
public void switchFragment(Fragment fragment) {
	FragmentTransaction ft = getFragmentManager().beginTransaction();
	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	//设置切换动画样式
	ft.setCustomAnimations(FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_in"), FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_out"), FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_in"), FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_out"));
	ft.replace(FYReSourceUtil.getId(getActivity(), "starslayout"), fragment);
	ft.addToBackStack(null);
	ft.commitAllowingStateLoss();
}

}
