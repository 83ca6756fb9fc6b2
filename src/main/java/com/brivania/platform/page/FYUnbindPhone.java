/*
 * Shows the account's current mobile number with its middle digits masked and runs the first step
 * of changing it: an SMS code is requested for that number, the user types it in, and the server
 * checks it. onCreateView inflates the layout, binds views through initView and fires
 * MessageLoginVerReq at once, so a code is sent as soon as the page opens; the resend button fires
 * the same request again. A successful send starts FYMessageTimer, which keeps the resend button
 * disabled while it counts down. When MessageCheckCode succeeds, the typed code and the returned
 * verified_token_id are passed to a new FYUserBindPhone page.
 */
package com.brivania.platform.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYUserCenterInfo;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 验证原来手机界面
 * @file FYUnbindPhone.java
 */
public class FYUnbindPhone extends FYUserBaseCenter implements View.OnClickListener {

	/**
	 * Resend button. FYMessageTimer drives its enabled state, colours and text, and
	 * MessageLoginVerReq.failure resets them.
	 */
	private Button getmodiyPwdverifycode;
	private TextView accountphone;
	private Button fyunbinddateButton;
	private String getVercode = "";
	private EditText msgtextname;
	/**
	 * Countdown started on each successful send, kept in a field so that a failed send can cancel
	 * it.
	 */
	private FYMessageTimer messageTimer;
	/**
	 * Holds the code typed on submit. MessageCheckCode.getParameterStr reads this field, so it
	 * must be set before that request is executed.
	 */
	private String vercode;
	private LinearLayout usertitleLeftBtn_layout;
	private View view;
	private Button nicknameRightBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(),
				"fystarbindnewphone"), container, false);
		// Views must be bound before the request below is sent, because its callbacks change
		// getmodiyPwdverifycode.
		initView(view);
		// Sends a code when the page opens, without waiting for a click.
		MessageLoginVerReq messageLoginVerReq = new MessageLoginVerReq(
				getActivity());
		messageLoginVerReq.execute();
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are resolved by name at runtime on every click. The close button and the back area
		// both just pop this page off the back stack.
		if (id == FYReSourceUtil
				.getId(getActivity(), "nicknameRightBtn")
				|| id == FYReSourceUtil.getId(getActivity(),
						"usertitleLeftBtn_layout")) {
			getFragmentManager().popBackStack();
		} else if (id == FYReSourceUtil.getId(getActivity(),
				"getmodiyPwdverifycode")) {
			MessageLoginVerReq messageLoginVerReq = new MessageLoginVerReq(
					getActivity());
			messageLoginVerReq.execute();
		} else if (id == FYReSourceUtil.getId(getActivity(),
				"fyunbinddateButton")) {
			vercode = msgtextname.getText().toString();
			// An empty code never reaches the server. The submit button is disabled only while a
			// check is in flight, and both callbacks turn it back on.
			if (vercode.equals("")) {
				FYToast.show(getActivity(), "验证码不能为空");
				fyunbinddateButton.setEnabled(true);
			} else {
				fyunbinddateButton.setEnabled(false);
				MessageCheckCode mcheck = new MessageCheckCode(getActivity());
				mcheck.execute();
			}
		}
	}

	// 校验短信验证码
	class MessageCheckCode extends FYBaseReq {
		public MessageCheckCode(Context context) {
			super(context);
		}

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
			return "api/common/verify_text_vcode";
		}

		@Override
		protected String getParameterStr() {
			// The map exists only to compute the signature with the app key. The returned query
			// string adds just mobile, type, sign, text_vcode and uid to what the base class
			// supplies.
			String platform = FYConfig.getInstance(getActivity()).getPlatform();

			HashMap<String, String> param = new HashMap<String, String>();
			param.put("type", "unbind_mobile");
			param.put("mobile", FYUserCenterInfo.getInstance().getMobile());
			param.put("uid", FYUserData.getInstence().getUid());
			param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id", FYConfig.getInstance(getActivity())
					.getChannelId());
			param.put("sub_channel_id", FYConfig.getInstance(getActivity())
					.getSub_channel_id());
			param.put("device_id", FYConfig.getInstance(getActivity())
					.getDeviceId());
			param.put("text_vcode", vercode);
			param.put("os", "android");
			param.put("platform", platform);

			String sign = FYPlatformUtils.generateSign(param, FYConfig
					.getInstance(getActivity()).getAppKey());
			return super.getParameterStr() + "&mobile="
					+ FYPlatformUtils.urlEncoding(FYUserCenterInfo.getInstance().getMobile())
					+ "&type=unbind_mobile" + "&sign=" + sign + "&text_vcode="
					+ vercode + "&uid=" + FYUserData.getInstence().getUid();
		}

		@Override
		protected void success(Map result) {
			super.success(result);
			// The response map is wrapped as JSON so that its data object can be read.
			JSONObject userdata = new JSONObject(result);
			JSONObject verified = null;
			if (userdata.optJSONObject("data")!=null) {
				verified = userdata.optJSONObject("data");
			}

			// Below API level 19, data is read again by casting the raw value to a HashMap and
			// wrapping it. A failed cast only prints its stack trace and keeps the value from
			// optJSONObject.
			if (getSDK() < Build.VERSION_CODES.KITKAT) { // Android 4.4 以下走此方法
				try {
					Map dataMap = (HashMap) userdata.get("data");
					verified = new JSONObject(dataMap);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			fyunbinddateButton.setEnabled(true);
			// verified_token_id shows that the old number was confirmed. It travels with the code
			// to the bind page.
			String token = verified.optString("verified_token_id");

			// The page is switched only while the fragment is attached, since the response can
			// arrive after the user has left.
			if (isAdded()) {
				fyunbinddateButton.setEnabled(true);
				switchFragment(new FYUserBindPhone(vercode, token));
			}

		}

		@Override
		protected void failure(Map result) {
			// Turned back on first so that the user can retry. The server's message is shown, or a
			// default network text when the response has none.
			fyunbinddateButton.setEnabled(true);
			super.failure(result);
			JSONObject data = new JSONObject(result);
			FYToast.show(getActivity(),
					data.optString("message", "网络不给力"));
		}
	}

	// 获取短信验证码
	class MessageLoginVerReq extends FYBaseReq {
		public MessageLoginVerReq(Context context) {
			super(context);
		}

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
			return "api/common/send_text_vcode";
		}

		@Override
		protected String getParameterStr() {
			// Uses the same signing scheme as MessageCheckCode but without uid and text_vcode,
			// since this request only asks the server to text a code to the stored mobile.
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("type", "unbind_mobile");
			param.put("mobile", FYUserCenterInfo.getInstance().getMobile());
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
			String sign = FYPlatformUtils.generateSign(param, FYConfig
					.getInstance(getActivity()).getAppKey());
			return super.getParameterStr() + "&mobile="
					+ FYPlatformUtils.urlEncoding(FYUserCenterInfo.getInstance().getMobile())
					+ "&type=unbind_mobile" + "&sign=" + sign;
		}

		@Override
		protected void success(Map result) {
			super.success(result);

			// 若活动存在，才执行获取验证码按钮的交互
			if (getActivity() != null) {
				// 59 seconds in 1000 ms steps: 59 * 1000 = 59000 ms in total, giving about 59
				// ticks.
				messageTimer = new FYMessageTimer(59 * 1000, 1000);
				messageTimer.start();
			}
		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			// 若活动存在，才执行获取验证码按钮的交互
			if (getActivity() != null) {
				Resources res = getActivity().getResources();
				getmodiyPwdverifycode.setTextColor(res.getColor(FYReSourceUtil
						.getColorId(getActivity(), "fyRedColor")));
				getmodiyPwdverifycode.setEnabled(true);
				getmodiyPwdverifycode.setText("获取验证码");
				// A failed resend stops any countdown still running, so that its onTick cannot
				// disable the button again.
				if (messageTimer != null) {
					messageTimer.cancel();
				}
				getmodiyPwdverifycode.setBackgroundResource(FYReSourceUtil
						.getDrawableId(getActivity(),
								"fyverbutton"));
			}
		}
	}

	/**
	 * Cooldown for the resend button. Both callbacks check isAdded, so views of a detached
	 * fragment are never touched.
	 */
	class FYMessageTimer extends CountDownTimer {
		private Activity activity;

		/** 获取验证码的定时器 */
		public FYMessageTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// At the end of the countdown, the button is restored to the same enabled look that
			// MessageLoginVerReq.failure sets.
			if (isAdded()) {
				Resources res = msgtextname.getContext().getResources();
				getmodiyPwdverifycode.setEnabled(true);
				getmodiyPwdverifycode.setBackgroundResource(FYReSourceUtil
						.getDrawableId(getmodiyPwdverifycode.getContext(),
								"fyverbutton"));
				getmodiyPwdverifycode.setTextColor(res.getColor(FYReSourceUtil
						.getColorId(getmodiyPwdverifycode.getContext(),
								"fyRedColor")));
				getmodiyPwdverifycode.setText(FYReSourceUtil.getStringId(
						getmodiyPwdverifycode.getContext(),
						"account_testgetcode"));
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (isAdded()) {
				Resources res = msgtextname.getContext().getResources();
				getmodiyPwdverifycode.setEnabled(false);
				getmodiyPwdverifycode.setTextColor(res.getColor(FYReSourceUtil
						.getColorId(getmodiyPwdverifycode.getContext(),
								"fyWhiteColor")));
				getmodiyPwdverifycode.setBackgroundResource(FYReSourceUtil
						.getDrawableId(getmodiyPwdverifycode.getContext(),
								"fy_graybutton_ver"));
				// With 59000 ms in total, the label counts down from about 59. For example,
				// millisUntilFinished 42300 shows 重新发送(42).
				getmodiyPwdverifycode.setText("重新发送"
						+ "(" + millisUntilFinished / 1000 + ")");
			}
		}
	}

	/**
	 * Finds each view by a resource name resolved at runtime, masks the stored mobile into
	 * accountphone and routes all clicks to onClick.
	 */
	private void initView(View view) {
		usertitleLeftBtn_layout = ((LinearLayout) FyGetViewUtils.findViewId(
				view, FYReSourceUtil.getId(getActivity(),
						"usertitleLeftBtn_layout")));
		getmodiyPwdverifycode = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(),
						"getmodiyPwdverifycode"));
		accountphone = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "accountphone"));
		fyunbinddateButton = ((Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyunbinddateButton")));
		msgtextname = ((EditText) FyGetViewUtils.findViewId(view, FYReSourceUtil
				.getId(getActivity(), "msgtextname")));
		nicknameRightBtn = ((Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "nicknameRightBtn")));
		// 显示手机号时隐藏中间四位
		String moblenext = "";
		moblenext = FYUserCenterInfo.getInstance().getMobile();
		// Replaces the characters at index 3 through 6 with stars: 13812345678 becomes
		// 138****5678. A non-empty value shorter than seven characters makes substring throw
		// StringIndexOutOfBoundsException.
		if ((moblenext.toString().length() != 0)) {
			moblenext = (moblenext.substring(0, 3))
					+ "****"
					+ (moblenext.substring(7, moblenext.length()));
		}
		accountphone.setText(moblenext);

		// 给控件添加点击事件监听
		usertitleLeftBtn_layout.setOnClickListener(this);
		getmodiyPwdverifycode.setOnClickListener(this);
		fyunbinddateButton.setOnClickListener(this);
		nicknameRightBtn.setOnClickListener(this);

	}

}
