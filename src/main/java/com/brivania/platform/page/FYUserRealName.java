/*
 * A fragment screen that collects a person's name and an 18-character ID number, checks both on
 * the device, and sends them with the session token to the identity-auth endpoint. onCreateView
 * inflates the layout and initview wires three click targets to onClick. onClick either pops the
 * back stack or validates the input and runs an identityWithResponse request. That request reads
 * the values back from its JSON object and builds a signed query string. success and failure touch
 * the UI only while the fragment is still added.
 */
package com.brivania.platform.page;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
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
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYClearEditText;
import com.brivania.platform.view.widget.FYToast;
import com.brivania.platform.view.widget.FYToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FYUserRealName extends FYUserBaseCenter implements View.OnClickListener{
	private Button fyrealnameButton;
	private Button nicknameRightBtn;
	private FYClearEditText msgtextname ;
	private FYClearEditText realnametextname ;
	private String LoginToken;
	private String identityNum="12345678901234567890";
	private String name;
	private String identity_no;
	private View view;
	private LinearLayout usertitleLeftBtn_layout;
	private FYToastUtil fyToast;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is looked up by its resource name at runtime, so the name must match a layout
		// shipped with the host app.
		view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "starrealname"),
				container, false);
		fyToast=new FYToastUtil(getActivity());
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
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * Must run before any click arrives. The same id names are compared again in onClick, so
	 * renaming one means changing both places.
	 */
	public void initview(View view){
		fyrealnameButton = (Button)FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyrealnameButton"));
		nicknameRightBtn = (Button)FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "nicknameRightBtn"));
		msgtextname =(FYClearEditText)FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "msgtextname"));
		realnametextname =(FYClearEditText)FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "realnametextname"));
		usertitleLeftBtn_layout = (LinearLayout)FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout"));
		nicknameRightBtn.setOnClickListener(this);
		usertitleLeftBtn_layout.setOnClickListener(this);
		fyrealnameButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		// The right button and the title's left area both close this screen by popping it off the
		// back stack.
		if (id==FYReSourceUtil.getId(getActivity(), "nicknameRightBtn")||id==FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout")) {
			getFragmentManager().popBackStack();
		}else if (id==FYReSourceUtil.getId(getActivity(), "fyrealnameButton")) {
			LoginToken =FYUserData.getInstence().getToken();
			JSONObject datJsonObject = new JSONObject();
			name=msgtextname.getText().toString();
			String regex=".*[a-zA-z].*";
			regex.matches(name);
			// An empty name is rejected first. Then isLetterOrDigit rejects names made only of
			// ASCII letters or digits: "abc12" is refused, while "张三" fails the ASCII regex and is
			// accepted.
			if (name.equals("")) {
				FYToast.show(getActivity(), "请输入正确的姓名");
		}else if(isLetterOrDigit(name)){

				FYToast.show(getActivity(),"请输入正确的姓名");
		}
			else{
				// The ID is read only after the name has passed.
				identity_no=realnametextname.getText().toString();
				if (!checkIdCard(identity_no)) {

					FYToast.show(getActivity(), "请输入正确的身份证号码");
				}
				else {
					try {
						datJsonObject.put("name", name);
						datJsonObject.put("identity_no", identity_no);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The JSON object built above is the only channel through which the name and
					// ID reach getParameterStr.
					identityWithResponse idResponse = new identityWithResponse(getActivity(),datJsonObject);
					idResponse.execute();
				}
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	class identityWithResponse extends FYBaseReq{
		String appIds = "";
		String name = "";
		String identity = "";
		String tokens = "";
		JSONObject data;

		public identityWithResponse(Context context,JSONObject data) {
			super(context, data);
			this.data=data;
		}

		@Override
		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
			Log.i("FYPlatform", "---登陆请求返回的Map---" + result);
		}

		@Override
		protected String getAction() {
			return "/user/identity/auth";
		}

		@Override
		protected String getParameterStr() {

			// The token is URL-encoded before it goes into both the signed map and the query
			// string, so the signature covers the encoded form.
			String token = FYPlatformUtils.urlEncoding(FYUserData.getInstence().getToken());

			name = data.optString("name");
			// This assigns the outer fragment's identity_no field, not a field of this inner
			// class.
			identity_no=data.optString("identity_no");
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("name", name);
			param.put("identity_no", identity_no);
			param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
			param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
			param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
			param.put("os", "android");
			param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
			param.put("token", token);
			// The sign is derived from all eight map entries plus the app key. Changing a value
			// after this line leaves the signature stale.
			String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());

			// name is URL-encoded as it is appended and identity_no goes as typed, while token is
			// already encoded.
			return super.getParameterStr() + "&name=" + FYPlatformUtils.urlEncoding(name) + "&identity_no=" + identity_no  + "&token=" + token + "&sign=" + sign;
		}
		@Override
		protected void success(Map result) {
			// By the time the reply arrives the user may have left, and then getActivity and
			// getFragmentManager cannot be used.
			if(isAdded()){
				FYToast.show(getActivity(), "绑定成功");
				getFragmentManager().popBackStack();
			}
		}
		@Override
		protected void failure(Map result) {
			if(isAdded()){
				// Shows the server's "desc" entry as the toast text.
				FYToast.show(getActivity(), (String) result.get(
						"desc"));
			}
		}

	}
	private String plusXing(String str, int frontLen, int endLen) {
		int len = str.length() - frontLen - endLen;
		String xing = "";
		for (int i = 0; i < len; i++) {
			xing += "*";
		}
		return str.substring(0, frontLen) + xing + str.substring(str.length() - endLen);
	}
	public boolean checkIdCard(String idCard) {
		// The whole string must match: a non-zero digit, sixteen digits, then one letter or digit.
		// A "1" followed by sixteen digits and "X" passes; a leading "0" or 17 characters fails.
		String regex = "[1-9]\\d{16}[a-zA-Z0-9]{1}";
		return Pattern.matches(regex,idCard);
	}


	/**
	 * Returns true only for a non-empty string made entirely of ASCII letters and digits: "Li3"
	 * gives true, while "" and "李" give false.
	 */
	public static boolean isLetterOrDigit(String str) {
		boolean isLetterOrDigit = false;
		for (int i = 0; i < str.length(); i++) {
			if(Character.isLetterOrDigit(str.charAt(i)))
				isLetterOrDigit = true;
		}
		String regex = "^[a-zA-Z0-9]+$";
		return isLetterOrDigit && str.matches(regex);
	}

}
