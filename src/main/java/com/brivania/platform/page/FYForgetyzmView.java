/*
 * Second password-recovery step: shows the mobile from the first page, asks the server to send an
 * SMS code to it as soon as the view is built, and allows a new request only after a 59-second
 * countdown. Confirm sends the typed code to "api/common/verify_text_vcode", and the success
 * callback reads "verified_token_id" from the response data and opens FYModiyPwd. The click
 * handler and the inner request classes share mobile, moblieusername and vercode, and the
 * requests read them when they build parameters. messageTimer is created only by a successful send
 * and is cancelled on send failure and in onDestroyView.
 */
package com.brivania.platform.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.brivania.platform.view.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYForgetyzmView extends FYBaseView implements View.OnClickListener {
	private CharSequence TITLES = "正在努力登录中..";
	private TextView accountphone;
	private ImageView fymodiyPwdBack;
	private FYLoginLoadingDialog fyLoading;
	private EditText vermodiyPwd_num_input;
	private Button getmodiyPwdverifycode;
	private Button fymodiyconfirmButton;
	private FYMessageTimer messageTimer;
	private View view;
	private String mobile;
	/**
	 * Holds the SMS code typed at confirm time, as text, and MessageCheckCode reads it when
	 * building its parameters.
	 */
	private String vercode;
	private ImageView fymodiyPwdClose;
	/**
	 * Text typed on the previous page; it is not sent by this page and is only passed on to
	 * FYModiyPwd.
	 */
	private String moblieusername = "";

	public FYForgetyzmView(String mobile, String moblieusername) {
		this.mobile = mobile;
		this.moblieusername = moblieusername;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored in a field as well as returned, so the fragment keeps the root view.
		view =  inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fystarmodiyforgetpwd"), container, false);
		fyLoading = new FYLoginLoadingDialog(getActivity(), TITLES);
		initView(view);
		iniEdLister();
		// The first send starts here, before initlisnter, so the code request is already running
		// when the buttons get their listeners.
		new MessageLoginVerReq(getActivity()).execute();
		initlisnter();
		return view;
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the countdown so its callbacks end together with the view; onTick and onFinish
		// also check isAdded.
		if(messageTimer != null){
			messageTimer.cancel();
		}
		if (fyLoading != null && fyLoading.isShowing()) {
			fyLoading.cancel();
		}
	}
	private void initView(View view) {
		accountphone =(TextView) FyGetViewUtils.findViewId(view ,  FYReSourceUtil.getId(getActivity(), "accountphone"));
		fymodiyPwdClose = (ImageView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fymodiyPwdClose"));
		fymodiyPwdBack = (ImageView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fymodiyPwdBack"));
		vermodiyPwd_num_input = (EditText) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "vermodiyPwd_num_input"));
		getmodiyPwdverifycode = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "getmodiyPwdverifycode"));
		fymodiyconfirmButton = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fymodiyconfirmButton"));
		accountphone.setText(mobile);
		// Starts disabled; it is enabled again only by the timer's onFinish or by a failed send.
		getmodiyPwdverifycode.setEnabled(false);
		fymodiyPwdClose.setVisibility(View.GONE);
		
	}
	public void initlisnter() {
		fymodiyPwdClose.setOnClickListener(this);
		fymodiyPwdBack.setOnClickListener(this);
		getmodiyPwdverifycode.setOnClickListener(this);
		fymodiyconfirmButton.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == FYReSourceUtil.getId(getActivity(), "fymodiyPwdBack")) {
			getFragmentManager().popBackStack();
		}else if(id == FYReSourceUtil.getId(getActivity(), "fymodiyconfirmButton")){
			// Read at click time so that MessageCheckCode.getParameterStr picks up the current
			// text.
			vercode = vermodiyPwd_num_input.getText().toString();
			if (fyLoading != null && !fyLoading.isShowing()) {
				fyLoading.show();
			}
			// Stays disabled until the check request's success or failure callback enables it
			// again.
			fymodiyconfirmButton.setEnabled(false);
			new MessageCheckCode(getActivity()).execute();
		} else if(id == FYReSourceUtil.getId(getActivity(), "getmodiyPwdverifycode")){
			// Re-sends the code, reachable only after the countdown ends or a send fails, since
			// the button is disabled until then, as it is again from here.
			getmodiyPwdverifycode.setEnabled(false);
			new MessageLoginVerReq(getActivity()).execute();
		} else if(id == FYReSourceUtil.getId(getActivity(), "fymodiyPwdClose")){
			getActivity().finish();
		}

	}
	private void iniEdLister() {
		vermodiyPwd_num_input.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						getActivity().getResources();
						if (s.toString().length() != 0) {
							fymodiyconfirmButton.setEnabled(true);
							fymodiyconfirmButton.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(), "fyloginbutton"));
						} else {
							fymodiyconfirmButton.setEnabled(false);
							fymodiyconfirmButton.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(), "fy_gray_button"));
							
						}
					}
				});
	}

	/**
	 * 计时器
	 * 
	 */
	class FYMessageTimer extends CountDownTimer {
		private Activity activity;

		public FYMessageTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			// Skipped when the fragment is detached, because the buttons and their contexts may no
			// longer belong to a live screen.
			if (isAdded()) {
				Resources res = vermodiyPwd_num_input.getContext().getResources();
				getmodiyPwdverifycode.setEnabled(true);
				getmodiyPwdverifycode.setBackgroundResource(FYReSourceUtil.getDrawableId(getmodiyPwdverifycode.getContext(), "fyverbutton"));
				getmodiyPwdverifycode.setTextColor(res.getColor(FYReSourceUtil.getColorId(getmodiyPwdverifycode.getContext(), "fyRedColor")));
				getmodiyPwdverifycode.setText(FYReSourceUtil.getStringId(getmodiyPwdverifycode.getContext(), "account_testgetcode"));

			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (isAdded()) {
				Resources res = vermodiyPwd_num_input.getContext().getResources();
				getmodiyPwdverifycode.setEnabled(false);
				getmodiyPwdverifycode.setTextColor(res.getColor(FYReSourceUtil.getColorId(getmodiyPwdverifycode.getContext(), "fyWhiteColor")));
				getmodiyPwdverifycode.setBackgroundResource(FYReSourceUtil.getDrawableId(getmodiyPwdverifycode.getContext(), "fy_graybutton_ver"));
				// Shows whole seconds left, rounded down by integer division, for example 58400 ms
				// gives "重新发送(58)".
				getmodiyPwdverifycode.setText("重新发送(" + millisUntilFinished / 1000 + ")");
			}
		}
	}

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
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("type", "forgot_password");
			param.put("mobile", mobile);
			param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
			param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
			param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
			param.put("os", "android");
			param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
			String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
			// The signed map also holds app, channel, device and platform fields, but only mobile,
			// type and sign are appended to the base string here.
			return super.getParameterStr() + "&mobile=" + FYPlatformUtils.urlEncoding(mobile) + "&type=" + "forgot_password" + "&sign="+sign;
		}

		@Override
		protected void success(Map result) {
			super.success(result);
			if (getActivity() != null) {
				// 59 * 1000 = 59000 ms with a 1000 ms tick, so the label counts down from about 59
				// and the button comes back after roughly a minute.
				messageTimer = new FYMessageTimer(59 * 1000, 1000);
				messageTimer.start();
			}

		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			// Puts the resend button back into its tappable red state and cancels any countdown
			// from an earlier send, but only while the fragment is attached.
			if (getActivity() != null) {
				Resources res = getActivity().getResources();
				getmodiyPwdverifycode.setEnabled(true);
				getmodiyPwdverifycode.setText("获取验证码");
				getmodiyPwdverifycode.setTextColor(res.getColor(FYReSourceUtil.getColorId(getActivity(), "fyRedColor")));
				if (messageTimer != null) {
					messageTimer.cancel();
				}
				getmodiyPwdverifycode.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(), "fyverbutton"));
			}
		}
	}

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
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("type", "forgot_password");
			// uid is an empty string, both in the signed map and at the end of the query string,
			// so both sides sign the same value.
			param.put("uid", "");
			param.put("mobile", mobile);
			param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
			param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
			param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
			param.put("text_vcode", vercode);
			param.put("platform",FYConfig.getInstance(getActivity()).getPlatform());
			param.put("os", "android");
			String sign = FYPlatformUtils.generateSign(param,FYConfig.getInstance(getActivity()).getAppKey());
			return super.getParameterStr() + "&mobile=" + FYPlatformUtils.urlEncoding(mobile) + "&type=" + "forgot_password" + "&sign=" + sign + "&text_vcode=" + vercode + "&uid=";
		}

		@Override
		protected void success(Map result) {
			super.success(result);
			if (fyLoading != null&&fyLoading.isShowing()) {
				fyLoading.cancel();
			}
			fymodiyconfirmButton.setEnabled(true);
			JSONObject userdata = new JSONObject(result);
			JSONObject data = new JSONObject();
			if(userdata.optJSONObject("data") != null){
				data = userdata.optJSONObject("data");
			}
			// Same fallback as the previous page: below API level 19 "data" is rewrapped from a
			// HashMap, and an exception keeps the optJSONObject value.
			if (getSDK() < Build.VERSION_CODES.KITKAT) {
				try {
					data = new JSONObject((HashMap<String, Object>) userdata.get("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String token = data.optString("verified_token_id");
			// Passes on the checked code, the verification token, the mobile and the text first
			// typed by the user.
			switchFragment(new FYModiyPwd(vercode, token, mobile,moblieusername));

		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			if (fyLoading != null && fyLoading.isShowing()) {
				fyLoading.cancel();
			}
			fymodiyconfirmButton.setEnabled(true);
			// Skipped when detached, and the server's "message" is shown, or the built-in default
			// when it is missing.
			if (getActivity() != null) {
				JSONObject data = new JSONObject(result);
				FYToast.show(getActivity(), data.optString("message", "网络不给力"));
			}
		}
	}
}
