/*
 * Runs a phone-rebind confirmation screen. It shows the new number masked, asks the server to text
 * a code to it as soon as the view is built, and waits for the user to type that code. Submitting
 * chains two requests: a code check that returns a verified token, then the bind call that sends
 * the number, the code and the token, after which the user-center page replaces this one. The
 * number given to the constructor and the typed code live in fields that the request classes read
 * when they build their signed query strings. A 59-second countdown keeps the resend button
 * disabled between sends.
 */
package com.brivania.platform.page;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.main.FYPlatform;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FYUserCenterSureBindPhone extends FYUserBaseCenter implements
		View.OnClickListener {
	private TextView accountphone;
	/**
	 * Typed code, copied from msgtextname on submit. The code check reads it when it builds its
	 * query and again when it hands the code on to the bind request.
	 */
	private String vercode;
	private View view;
	/**
	 * Countdown for the resend button; a new one is created on each successful send and the
	 * current one is cancelled when a send fails.
	 */
	private FYMessageTimer messageTimer;
	private Button getmodiyPwdverifycode;
	/**
	 * Number being bound, fixed at construction; all three requests send it and initView masks it
	 * for display.
	 */
	private String moblie;
	private String getVercode = "";
	private EditText msgtextname;
	private Button nicknameRightBtn;
	private Button fyunbinddateButton;

	/**
	 * An empty number shows a blank label; any other must have at least seven characters, or the
	 * masking in initView throws.
	 */
	public FYUserCenterSureBindPhone(String mobile) {
		this.moblie = mobile;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up and wired before the first send, so the countdown started by that
		// send's success finds its button in place.
		this.view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(),
				"fystarbindnewphone"), container, false);
		initView(this.view);
		MessageLoginVerReq messageLoginVerReq = new MessageLoginVerReq(
				getActivity());
		messageLoginVerReq.execute();
		return this.view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Button ids are resolved by name on each click; this first branch just pops this page off
		// the back stack.
		if (id == FYReSourceUtil.getId(getActivity(), "nicknameRightBtn")) {
			getFragmentManager().popBackStack();
		} else if (id == FYReSourceUtil.getId(getActivity(),
				"getmodiyPwdverifycode")) {
			// Each resend builds a new request; the countdown started by its success disables this
			// button until the timer ends or a later send fails.
			MessageLoginVerReq messageLoginVerReq = new MessageLoginVerReq(
					getActivity());
			messageLoginVerReq.execute();
		} else if (id == FYReSourceUtil.getId(getActivity(),
				"fyunbinddateButton")) {
			// The button is disabled to block double submits. Every path turns it back on: the
			// empty-input branch here, the code check's failure, and both callbacks of the bind
			// request it chains to.
			fyunbinddateButton.setEnabled(false);
			this.vercode = this.msgtextname.getText().toString();
			// Only the exact empty string is refused here; whitespace or a wrong-length code still
			// goes to the server check.
			if (this.vercode.equals("")) {
				FYToast.show(getActivity(), "验证码不能为空");
				fyunbinddateButton.setEnabled(true);
			} else {
				MessageCheckCode mcheck = new MessageCheckCode(getActivity());
				mcheck.execute();
			}
		}
	}

	private void initView(View view) {
		this.getmodiyPwdverifycode = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "getmodiyPwdverifycode"));
		this.accountphone = (TextView) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "accountphone"));
		this.fyunbinddateButton = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "fyunbinddateButton"));
		this.msgtextname = (EditText) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "msgtextname"));
		String mobileString = "";
		// Keeps the first three characters and everything from index 7 on, hiding indices 3 to 6:
		// 13812345678 gives 138****5678.
		if (this.moblie.length() != 0) {
			mobileString = new StringBuilder(this.moblie.substring(
					0, 3)).append("****")
					.append(this.moblie.substring(7, this.moblie.length()))
					.toString();
		}
		this.nicknameRightBtn = (Button) FyGetViewUtils.findViewId(view,
				FYReSourceUtil.getId(getActivity(), "nicknameRightBtn"));
		this.nicknameRightBtn.setOnClickListener(this);
		this.accountphone.setText(mobileString);
		this.getmodiyPwdverifycode.setOnClickListener(this);
		this.fyunbinddateButton.setOnClickListener(this);
	}

	// 改绑手机验证码校验(传入改绑的手机号码)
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
			// The map feeds only the signature. The query appended below adds mobile, type, sign,
			// code and uid after whatever the base class puts first.
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("type", "rebind_mobile");
			param.put("mobile", moblie);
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
			param.put("platform", FYConfig.getInstance(getActivity())
					.getPlatform());
			String sign = FYPlatformUtils.generateSign(param, FYConfig
					.getInstance(getActivity()).getAppKey());

			// The mobile is URL-encoded in the query but signed as it is; the code and uid are
			// appended without encoding.
			return new StringBuilder(super.getParameterStr()).append("&mobile=")
					.append(FYPlatformUtils.urlEncoding(FYUserCenterSureBindPhone.this.moblie))
					.append("&type=").append("rebind_mobile").append("&sign=")
					.append(sign).append("&text_vcode=").append(vercode)
					.append("&uid=").append(FYUserData.getInstence().getUid())
					.toString();
		}

		@Override
		protected void success(Map result) {
			super.success(result);
			JSONObject userdata = new JSONObject(result);
			JSONObject verified = null;
			// Takes the nested data object when the reply has one; otherwise verified stays null.
			if (userdata.optJSONObject("data") != null) {
				verified = userdata.optJSONObject("data");
			}
			// Below KITKAT, as reported by getSDK, data is read again as a HashMap and wrapped,
			// replacing the value above. If it is absent or not a map, the exception is printed
			// and the earlier value stays.
			if (FYUserCenterSureBindPhone.getSDK() < Build.VERSION_CODES.KITKAT) {
				try {
					@SuppressWarnings("unchecked")
					Map<String, Object> dataMap = (HashMap<String, Object>) userdata
							.get("data");
					verified = new JSONObject(dataMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The token from the code check goes, together with the same code, into the bind
			// request; a reply without data gives an empty one, which the bind then refuses.
			String token = verified == null ? "" : verified.optString("verified_token_id");
			// 解除userdata,换来验证token

			JSONObject data = new JSONObject();
			try {
				data.put("text_vcode", vercode);
				data.put("verified_token_id", token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The bind request starts from this callback, so it runs only after a successful
			// check; the submit button stays disabled until the bind answers.
			MessageCheckPhone meckphone = new MessageCheckPhone(getActivity(),
					data);
			meckphone.execute();
		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			// Re-enables submit so the user can correct the code; the toast falls back to a
			// generic message when the reply has no message field.
			fyunbinddateButton.setEnabled(true);
			JSONObject data = new JSONObject(result);
			FYToast.show(getActivity(),
					data.optString("message", "网络不给力"));
		}
	}

	// 绑定新的手机号码(上传新的手机号码和校验token)
	class MessageCheckPhone extends FYBaseReq {

		/**
		 * Typed code and verified token handed over by the code check's success callback.
		 */
		private JSONObject data;

		public MessageCheckPhone(Context context, JSONObject data) {
			super(context);
			this.data = data;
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
			return "user/mobile/bind";
		}

		@Override
		protected String getParameterStr() {
			// The session token is URL-encoded once, and that same encoded value goes into both
			// the signed map and the query.
			String token = FYPlatformUtils.urlEncoding(FYUserData
					.getInstence().getToken());
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("mobile", moblie);
			param.put("text_vcode_type", "rebind_mobile");
			param.put("text_vcode", data.optString("text_vcode"));
			param.put("verified_token_id", data.optString("verified_token_id"));
			param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
			param.put("channel_id", FYConfig.getInstance(getActivity())
					.getChannelId());
			param.put("sub_channel_id", FYConfig.getInstance(getActivity())
					.getSub_channel_id());
			param.put("device_id", FYConfig.getInstance(getActivity())
					.getDeviceId());
			param.put("platform", FYConfig.getInstance(getActivity())
					.getPlatform());
			param.put("os", "android");
			param.put("token", token);

			String sign = FYPlatformUtils.generateSign(param, FYConfig
					.getInstance(getActivity()).getAppKey());

			return new StringBuilder(super.getParameterStr()).append("&mobile=")
					.append(FYPlatformUtils.urlEncoding(FYUserCenterSureBindPhone.this.moblie))
					.append("&text_vcode_type=rebind_mobile").append("&sign=")
					.append(sign).append("&text_vcode=")
					.append(data.optString("text_vcode"))
					.append("&verified_token_id=")
					.append(data.optString("verified_token_id"))
					.append("&token=").append(token).toString();
		}

		@Override
		protected void success(Map result) {
			super.success(result);
			fyunbinddateButton.setEnabled(true);
			// The reply can arrive after the user has left; isAdded keeps the fragment transaction
			// from running on a page that is no longer attached.
			if (FYUserCenterSureBindPhone.this.isAdded()) {
				switchFragmentString(new FYUserCenter());
			}
		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			fyunbinddateButton.setEnabled(true);
			JSONObject faildata = new JSONObject(result);
			JSONObject data = null;
			FYToast.show(getActivity(),
					faildata.optString("message", "网络不给力"));
			if (faildata.optJSONObject("data") != null) {
				data = faildata.optJSONObject("data");

			}
			// Same pre-KITKAT rereading of data as in the code check, but here the level is read
			// from Build.VERSION directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				try {
					if (faildata.get("data") != null) {
						@SuppressWarnings("unchecked")
						Map<String, Object> dataMap = (HashMap<String, Object>) faildata
								.get("data");
						data = new JSONObject(dataMap);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A reply without a code gives optInt's default of 0, so the string is "0" and never
			// matches; only an explicit 401 leads to the account switch below.
			String code = String.valueOf(faildata.optInt("code"));
			// Every 401 ends the same way, with or without data: the activity finishes (while the
			// page still has one), then fyUserSwitch runs 200 ms later. optString never returns
			// null.
			if (code.equals("401") && data != null) {
				if (data.optString("username") != null) {
					if (getActivity() != null) {
						getActivity().finish();
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							FYPlatform.getInstance().fyUserSwitch();
						}
					}, 200);
				}
			} else if (code.equals("401") && data == null) {
				if (getActivity() != null) {
					getActivity().finish();
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						FYPlatform.getInstance().fyUserSwitch();
					}
				}, 200);
			}
		}
	}

	// 发送验证码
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
			// Sends the rebind code to the stored number; the signed query carries mobile, type
			// and sign after the base parameters.
			return "api/common/send_text_vcode";
		}

		@Override
		protected String getParameterStr() {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("type", "rebind_mobile");
			param.put("mobile", moblie);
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
			return new StringBuilder(super.getParameterStr()).append("&mobile=")
					.append(FYPlatformUtils.urlEncoding(moblie)).append("&type=").append("rebind_mobile")
					.append("&sign=").append(sign).toString();
		}

		@Override
		protected void success(Map result) {
			super.success(result);
			if (getActivity() != null) {
				// Runs 59 000 ms in 1 000 ms steps, and onFinish restores the button at the end.
				// It starts only while the fragment still has an activity, since the tick
				// callbacks style the button from resources.
				messageTimer = new FYMessageTimer(59 * 1000, 1000L);
				messageTimer.start();
			}
		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			JSONObject data = new JSONObject(result);

			FYToast.show(getActivity(),
					data.optString("message", "网络不给力"));
			// Resets the button to its idle look and label and stops any running countdown, so a
			// new send can be tried at once.
			if (getActivity() != null) {
				Resources res = getActivity().getResources();
				getmodiyPwdverifycode
						.setTextColor(res.getColor(FYReSourceUtil.getColorId(
								getActivity(), "fyWhiteColor")));
				getmodiyPwdverifycode.setEnabled(true);
				getmodiyPwdverifycode.setText("获取验证码");
				if (messageTimer != null) {
					messageTimer.cancel();
				}
				getmodiyPwdverifycode.setBackgroundResource(FYReSourceUtil
						.getDrawableId(getActivity(), "fyverbutton"));
			}
		}
	}

	/**
	 * Drives the resend button from its callbacks; each callback checks isAdded first, so no view
	 * is touched after the fragment leaves its activity.
	 */
	class FYMessageTimer extends CountDownTimer {

		public FYMessageTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		private Activity activity;

		@Override
		public void onFinish() {
			if (isAdded()) {
				// Finishing restores the enabled state with the red text colour and the named
				// resend label, unlike the white colour and literal label the send failure uses.
				Resources res = msgtextname.getContext().getResources();
				getmodiyPwdverifycode.setTextColor(res
						.getColor(FYReSourceUtil.getColorId(
								getmodiyPwdverifycode.getContext(),
								"fyRedColor")));
				getmodiyPwdverifycode.setEnabled(true);
				getmodiyPwdverifycode.setBackgroundResource(FYReSourceUtil
						.getDrawableId(getmodiyPwdverifycode.getContext(),
								"fyverbutton"));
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
				getmodiyPwdverifycode
						.setTextColor(res.getColor(FYReSourceUtil.getColorId(
								getmodiyPwdverifycode.getContext(),
								"fyWhiteColor")));
				getmodiyPwdverifycode.setBackgroundResource(FYReSourceUtil
						.getDrawableId(getmodiyPwdverifycode.getContext(),
								"fy_graybutton_ver"));
				// Integer division drops the fraction, so 41 700 ms remaining shows 41.
				getmodiyPwdverifycode.setText("重新发送(" + millisUntilFinished
						/ 1000 + ")");
			}
		}
	}

	/**
	 * Replaces whatever sits in userfragmentlayout with the given page, with push animations for
	 * enter, exit and their pop counterparts; the transaction is not added to the back stack.
	 */
	public void switchFragmentString(Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.setCustomAnimations(
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_in"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_out"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_in"),
				FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_out"));
		ft.replace(
				FYReSourceUtil.getId(getActivity(), "userfragmentlayout"),
				fragment);
		// commitAllowingStateLoss lets the switch go through even after the activity has saved its
		// state, where commit would throw; the change may then be lost on restore.
		ft.commitAllowingStateLoss();
	}
}
