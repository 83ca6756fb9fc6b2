/*
 * Second step of changing the bound mobile: the user enters a new number, which checkMobile tests
 * locally before it is sent to the server with the SMS code and verified_token_id from the
 * previous page. Those two values arrive through the two-argument constructor and are put into a
 * JSONObject that is handed to the fyubindphone request. On success the page moves to
 * FYUserCenterSureBindPhone with the new number. On failure the server message is shown, and a 401
 * code closes the activity and then, after a short delay, starts a user switch through FYPlatform.
 */
package com.brivania.platform.page;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import com.brivania.platform.main.FYPlatform;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYClearEditText;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.brivania.platform.view.widget.FYToast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机
 */

public class FYUserBindPhone extends FYUserBaseCenter implements
		View.OnClickListener {

	private LinearLayout usertitleLeftBtn_layout;
	private FYClearEditText bindphonetext;
	private FYClearEditText msgtextname;
	private FYClearEditText bindphonepwds;
	private FYClearEditText bindphonevercode;
	private Button fybindphoneButton;
	private View view;
	private String operator = "bind";
	private FYLoginLoadingDialog fyLoginLoadingDialog;
	private CharSequence TITLES = "正在努力加载中..";
	private String username;
	/**
	 * The new number, read from msgtextname on submit. fyubindphone reads it both when signing and
	 * on success.
	 */
	private String mobile = "";
	private bindPhoneTimer bindphone;
	private String VerCodeString = "获取验证码";
	private Button getPwdvercode;
	private Button account_bindphone;
	private Button nicknameRightBtn;
	private Button bhRightBtn;
	private LinearLayout bhtitleLeftBtn_layout;
	private String token;
	/**
	 * Code and token from the unbind step. They are null when the page is built through the
	 * no-argument constructor.
	 */
	private String text_vcode;
	private String verified_token_id;
	private String verify;

	@Override
	public void onPause() {
		super.onPause();
	}

	public FYUserBindPhone() {

	}

	/**
	 * Called by FYUnbindPhone after a successful code check. The stored values are sent with the
	 * bind request.
	 */
	public FYUserBindPhone(String text_vcode, String verified_token_id) {
		this.text_vcode = text_vcode;
		this.verified_token_id = verified_token_id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(),
				"fystarbindphone"), container, false);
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
	 * Binds only the submit, close and back views and routes their clicks to onClick.
	 */
	public void initview(View view) {
		fybindphoneButton = ((Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fybindphoneButton")));
		nicknameRightBtn = ((Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "nicknameRightBtn")));
		msgtextname = ((FYClearEditText) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "msgtextname")));
		usertitleLeftBtn_layout = ((LinearLayout) FyGetViewUtils.findViewId(
				view, FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout")));
		usertitleLeftBtn_layout.setOnClickListener(this);

		fybindphoneButton.setOnClickListener(this);
		nicknameRightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == FYReSourceUtil
				.getId(getActivity(), "nicknameRightBtn")
				|| id == FYReSourceUtil.getId(getActivity(),
						"usertitleLeftBtn_layout")) {
			getFragmentManager().popBackStack();
		}

		else if (id == FYReSourceUtil.getId(getActivity(),
				"fybindphoneButton")) {
			// The button is disabled only after both local checks pass, and either request
			// callback turns it back on.
			mobile = msgtextname.getText().toString();
			if (mobile.equals("")) {
				FYToast.show(getActivity(), "手机号码不能为空");
			} else if (!checkMobile(mobile)) {
				FYToast.show(getActivity(), "请输入正确手机号码");
			} else {
				fybindphoneButton.setEnabled(false);
				try {
					// The JSON body carries the code and token from the previous page. A
					// JSONException only prints its trace and sends no request.
					JSONObject daJsonObject = new JSONObject();
					daJsonObject.put("text_vcode", text_vcode);
					daJsonObject.put("verified_token_id", verified_token_id);
					fyubindphone fyub = new fyubindphone(getActivity(),
							daJsonObject);
					fyub.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Replaces the content of the starslayout container, with slide animations.
	 * commitAllowingStateLoss lets the commit go through even after the activity has saved its
	 * state.
	 */
	public void switchRealFragment(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.setCustomAnimations(
				FYReSourceUtil.getAnimId(getActivity(),
						"fy_push_left_in"),
				FYReSourceUtil.getAnimId(getActivity(),
						"fy_push_left_out"),
				FYReSourceUtil.getAnimId(getActivity(),
						"fy_push_right_in"),
				FYReSourceUtil.getAnimId(getActivity(),
						"fy_push_right_out"));
		ft.replace(FYReSourceUtil.getId(getActivity(),
				"starslayout"), fragment);
		ft.commitAllowingStateLoss();
	}

	// 判断手机格式是否正确
	public static boolean checkMobile(String mobile) {
		// 验证手机号是否合法
		String regex = "(\\+\\d+)?1[2345678]\\d{9}$";
		// Pattern.matches requires the whole string to match: an optional + with digits, then 1,
		// one digit from 2 to 8, and nine more digits. 13812345678 and +8613812345678 pass;
		// 11012345678 fails on its second digit.
		return Pattern.matches(regex, mobile);
	}


	class bindPhoneTimer extends CountDownTimer {

		/** 获取验证码的定时器 */
		public bindPhoneTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (getActivity() != null) {
				getPwdvercode.setTextColor(Color.RED);
				getPwdvercode.setEnabled(true);// 按钮可以继续操作
				getPwdvercode.setBackgroundResource(FYReSourceUtil
						.getDrawableId(getPwdvercode.getContext(),
								"fyverbutton"));
				getPwdvercode.setText(FYReSourceUtil.getStringId(
						getPwdvercode.getContext(),
						"account_testgetcode"));
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (getActivity() != null) {
				getPwdvercode.setTextColor(Color.WHITE);
				getPwdvercode.setBackgroundResource(FYReSourceUtil
						.getDrawableId(getPwdvercode.getContext(),
								"fy_graybutton_ver"));
				getPwdvercode.setText("重新发送" + "("
						+ millisUntilFinished / 1000 + ")");// 设置倒计时时间
			}
		}
	}

	// 绑定手机号
	class fyubindphone extends FYBaseReq {
		private JSONObject data;

		@Override
		protected String getAction() {
			return "user/mobile/confirm";
		}

		@Override
		protected String getParameterStr() {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("mobile", mobile);
			param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id", FYConfig.getInstance(getActivity())
					.getChannelId());
			param.put("sub_channel_id", FYConfig.getInstance(getActivity())
					.getSub_channel_id());
			param.put("device_id", FYConfig.getInstance(getActivity())
					.getDeviceId());
			param.put("os", "android");
			param.put("platform", FYConfig.getInstance(getActivity())
					.getPlatform());
			// The token enters the signed map URL-encoded once. The query string below appends it
			// encoded twice.
			param.put("token",
					FYPlatformUtils.urlEncoding(FYUserData.getInstence()
							.getToken()));
			String sign = FYPlatformUtils.generateSign(param, FYConfig
					.getInstance(getActivity()).getAppKey());
			return super.getParameterStr() + "&mobile=" + FYPlatformUtils.urlEncoding(mobile) + "&sign="
					+ sign
					+ "&token="
					+ FYPlatformUtils.urlEncoding(FYPlatformUtils
							.urlEncoding(FYUserData.getInstence().getToken()));
		}

		@Override
		protected void success(Map result) {
			// Turned back on before leaving, so the button works if the user returns to this page.
			fybindphoneButton.setEnabled(true);
			super.success(result);
			// The reply can arrive after the user has left this page.
			if (isAdded()) {
				switchFragment(new FYUserCenterSureBindPhone(mobile));
			}

		}

		@Override
		protected void failure(Map result) {

			super.failure(result);
			fybindphoneButton.setEnabled(true);
			// data is first read with optJSONObject. Below API level 19 it is read again by
			// casting the raw value to a HashMap.
			JSONObject faildata = new JSONObject(result);
			JSONObject data = null;
			if (faildata.optJSONObject("data") != null) {
				data = faildata.optJSONObject("data");
			}
			FYToast.show(getActivity(),
					faildata.optString("message", "网络不给力"));
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // Android 4.4 以下走此方法
				try {
					if (faildata.get("data") != null) {
						Map dataMap = (HashMap) faildata
								.get("data");
						data = new JSONObject(dataMap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Code 401 closes the activity (while the page still has one) and posts a user switch
			// 200 ms later on a new Handler.
			// The switch targets the username from data when data is present, and is a plain
			// switch otherwise.
			if (String.valueOf(faildata.optInt("code")).equals(
					"401")) {
				if (data != null) {
					if (data.optString("username") != null) {
						final String username = data.optString("username");
						if (getActivity() != null) {
							getActivity().finish();
						}
						new Handler().postDelayed(new Runnable() {
							public void run() {
								FYPlatform.getInstance().fyUserSwitch(username);
							}
						}, 200);

					}
				} else {
					if (getActivity() != null) {
						getActivity().finish();
					}
					new Handler().postDelayed(new Runnable() {
						public void run() {
							FYPlatform.getInstance().fyUserSwitch();
						}
					}, 200);
				}

			}
		}

		/**
		 * The JSON body is passed to FYBaseReq and also kept in this request's own field.
		 */
		public fyubindphone(Context context, JSONObject data) {
			super(context, data);
			this.data = data;
		}
	}

}
