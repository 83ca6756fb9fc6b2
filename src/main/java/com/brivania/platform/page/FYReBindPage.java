/*
 * Serves a fragment for rebinding the account's phone number under a token passed to the
 * constructor. Tapping the title-bar back area or the right button pops the back stack.
 * RebindVerCode asks the server for a verification code with operator "rebind" and, on success,
 * starts a 119-second ModifyPhone countdown. ModiyPhoneReponse submits the new mobile number with
 * the code, stores the returned user data and moves to the user center. switchFragment replaces
 * the "userfragmentlayout" container, so this page must be hosted where that container exists.
 */
package com.brivania.platform.page;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYUserDataStorage;
import com.brivania.platform.view.widget.FYClearEditText;
import com.brivania.platform.view.widget.FYToast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FYReBindPage extends FYUserBaseCenter implements View.OnClickListener {
	private View view;
	private FYClearEditText rbphonetext;
	private FYClearEditText rbphonevercode;
	private Button account_rbphone;
	private Button rbPwdvercode;
	private Button rbRightBtn;
	private LinearLayout rbtitleLeftBtn_layout;
	private ModifyPhone modifyPhone;
	private String userphone;
	/**
	 * Fixed value sent as the operator parameter of the send_verify request.
	 */
	private String operator = "rebind";
	private String vercode = "";
	private String verify;
	private String VerCodeString = "获取验证码";
	private CharSequence TITLES = "正在努力加载中..";
	private String token;
	/** Used by the system when it re-creates the page; the token is not kept then. */
	public FYReBindPage() {
	}

	/**
	 * The token is kept for both requests, and each URL-encodes it before appending it.
	 */
	public FYReBindPage(String token){
		this.token = token;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fyrebindphone"), container, false);
		initView(view);
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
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
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == FYReSourceUtil.getId(getActivity(), "rbtitleLeftBtn_layout")) {
			getFragmentManager().popBackStack();
		} else if (id == FYReSourceUtil.getId(getActivity(), "rbRightBtn")) {
			getFragmentManager().popBackStack();
		} else if (id == FYReSourceUtil.getId(getActivity(), "rbPwdvercode")) {
		} else if (id == FYReSourceUtil.getId(getActivity(), "account_rbphone")) {
		}
	}

	public void initView(View view){
	}
	@Override
   public void switchFragment(Fragment target){
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Four animations are given: enter and exit for the forward move, then pop-enter and
		// pop-exit for going back.
		ft.setCustomAnimations(FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_in"), FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_out"), FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_in"), FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_out"));
		ft.replace(FYReSourceUtil.getId(getActivity(), "userfragmentlayout"),target);
		ft.commit();
	}
	//发送验证码
	class RebindVerCode extends FYBaseReq {

		public RebindVerCode(Context context, String url) {
			super(context, url);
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
			return "user/send_verify";
		}

		@Override
		protected String getParameterStr() {

			// operator and userphone are appended as they are; only the token is URL-encoded.
			return super.getParameterStr() + "&operator=" + operator + "&username="
					+ userphone+"&token="+FYPlatformUtils.urlEncoding(token);
		}

		@Override
		protected void success(Map result) {
			super.success(result);
			// 119 * 1000 ms in total with a 1000 ms interval gives about one tick per second for
			// 119 seconds, and the timer starts only after the server accepts the send request.
			modifyPhone = new ModifyPhone(119 * 1000, 1000);
			modifyPhone.start();
		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
		}
	}
	class ModifyPhone extends CountDownTimer {

		public ModifyPhone(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
		}
	}

	//确认修改手机
	class ModiyPhoneReponse extends FYBaseReq {

		public ModiyPhoneReponse(Context context, String url) {
			super(context, url);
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
			return "user/modify_mobile";
		}

		@Override
		protected String getParameterStr() {
			// mobile and verify are appended raw and the token URL-encoded, after the base
			// parameters from super.
			return super.getParameterStr()+"&mobile="+userphone+"&verify="+verify+"&token="+FYPlatformUtils.urlEncoding(token);
		}

		@Override
		protected void success(Map result) {
			super.success(result);
			// The updated user record sits under "data"; wrapping it as JSON lets its uuid key the
			// stored entry.
			Map map = (Map) result.get("data");
			JSONObject jsonObject = new JSONObject(map);
			// If "data" has no uuid, getString throws, the error is printed and storage is
			// skipped, but the success toast and the page switch below still run.
			try {
				FYUserDataStorage.updateUsers(getActivity(), jsonObject, jsonObject.getString("uuid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			FYToast.show(getActivity(), "修改成功");
			// The response may arrive after the fragment has left its activity; the isAdded check
			// keeps switchFragment from running through a fragment manager that is gone.
			if(isAdded()){
				switchFragment(new FYUserCenter());
			}
		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			// The toast and resource lookups need getActivity(), so this block runs only while the
			// fragment is attached.
			if(isAdded()){
				String desc = (String) result.get("desc");
				FYToast.show(getActivity(), desc);
				Resources res = getActivity().getResources();
				// Restores the confirm button's enabled look: white text on the fyloginbutton
				// background.
				account_rbphone.setEnabled(true);
				account_rbphone.setTextColor(res.getColor(FYReSourceUtil.getColorId(getActivity(), "fyWhiteColor")));
				account_rbphone.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(), "fyloginbutton"));
			}
			
		}
	}
}
