/*
 * Takes an account or phone text for password recovery, sends it to the "user/forgetpwd/confirm"
 * action, and on success replaces this page with FYForgetyzmView, passing the mobile from the
 * response and the typed text. onCreateView builds the loading dialog and toast helper, wires the
 * clicks, and adds a text watcher that enables the submit button only while the input is
 * non-empty. A submit click shows the dialog and disables the button, and the inner request's
 * success or failure callback cancels the dialog and enables the button again.
 */
package com.brivania.platform.page;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.brivania.platform.view.widget.FYToast;
import com.brivania.platform.view.widget.FYToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYForgetView extends FYBaseView implements View.OnClickListener{
	private ImageView fyForgetPwdBack;
	private ImageView fyForgetClose;
	private EditText fyforgetpwd_num_input;
	private Button fyforgetpwdButton;
	private String phone;
	private FYToastUtil toastUtil;
	/**
	 * Loading text passed to FYLoginLoadingDialog when the view is created.
	 */
	private CharSequence TITLES = "正在努力登录中..";
	private FYLoginLoadingDialog fyLoading;
	private View fyForgetPwdBackViews;
	private int versioncode = 1;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog is built from the activity, so it is cancelled here so that it does not stay
		// on screen after this page's view is gone.
		if (fyLoading != null && fyLoading.isShowing()) {
			fyLoading.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fystarforgetpwd"), container, false);
		// 240 of 255 leaves the page background slightly see-through.
		view.getBackground().setAlpha(240);
		fyLoading = new FYLoginLoadingDialog(getActivity(), TITLES);
		toastUtil = new FYToastUtil(getActivity());
		initview(view);
		iniEdLister();
		// The root view takes focus and stays focusable in touch mode, so the input does not grab
		// focus first.
		view.requestFocus();
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);
		return view;
	}
	
	private void initview(View view) {
		fyForgetPwdBack = (ImageView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyForgetPwdBack"));
		fyForgetClose = (ImageView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyForgetClose"));
		fyforgetpwd_num_input = (EditText) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyforgetpwd_num_input"));
		fyForgetPwdBackViews = FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyForgetPwdBackViews"));
		fyforgetpwdButton = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyforgetpwdButton"));
		fyforgetpwdButton.setOnClickListener(this);
		fyForgetPwdBackViews.setOnClickListener(this);
		fyForgetClose.setOnClickListener(this);
		fyForgetPwdBack.setOnClickListener(this);
		// The close icon gets a listener but is hidden, so the user can only leave through the
		// back controls.
		fyForgetClose.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are looked up by name at run time and are not constants, so they are compared in an
		// if chain rather than a switch.
		if(id == FYReSourceUtil.getId(getActivity(), "fyForgetPwdBack")
				|| id == FYReSourceUtil.getId(getActivity(), "fyForgetPwdBackViews")){
			// Pops the fragment back stack to return to the page below; the activity stays open.
			getActivity().getFragmentManager().popBackStack();
		}else if(id == FYReSourceUtil.getId(getActivity(), "fyForgetClose")){
			getActivity().finish();
		} else if (id == FYReSourceUtil.getId(getActivity(), "fyforgetpwdButton")) {
			phone = fyforgetpwd_num_input.getText().toString();
			// Only the exact empty string is rejected, so a string of spaces is sent as typed.
			if (phone.equals("")) {
				toastUtil.showToast(getActivity(), "手机号码不能为空");
			} else {
				if (fyLoading != null && !fyLoading.isShowing()) {
					fyLoading.show();
				}
				// Disabled to stop a second request while one is running; both success and failure
				// enable it again.
				fyforgetpwdButton.setEnabled(false);
				new FYSendVerifyReq(getActivity(), phone, getActivity()).execute();
			}
		}
	}
	private void iniEdLister() {
		fyforgetpwd_num_input.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {

					}
	
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
	
					}
	
					@Override
					public void afterTextChanged(Editable s) {
						getActivity().getResources();
						// Enabled state and background change together, for example "1" gives
						// enabled with fyloginbutton and "" gives disabled with fy_gray_button.
						if (s.toString().length() != 0) {
							fyforgetpwdButton.setEnabled(true);
							fyforgetpwdButton.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(), "fyloginbutton"));
						} else {
							fyforgetpwdButton.setEnabled(false);
							fyforgetpwdButton.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(), "fy_gray_button"));
							
						}
					}
				});
	}
	/**
	 * Request for the first recovery step: it supplies the action path and signed parameters to
	 * FYBaseReq, and its success and failure callbacks update this fragment's dialog, button and
	 * page.
	 */
	class FYSendVerifyReq extends FYBaseReq{

		private String phone;
		private Activity  activity ;
		public FYSendVerifyReq(Context context,String phone,Activity activity) {
			super(context);
			this.phone = phone;
			this.activity = activity;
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
			return "user/forgetpwd/confirm";
		}

		@Override
		protected String getParameterStr() {
			HashMap<String,String> param = new HashMap<String, String>();
			param.put("username", phone);
			param.put("app_id",FYConfig.getInstance(activity).getAppId());
			param.put("channel_id",FYConfig.getInstance(activity).getChannelId());
			param.put("sub_channel_id",FYConfig.getInstance(activity).getSub_channel_id());
			param.put("device_id",FYConfig.getInstance(activity).getDeviceId());
			param.put("os", "android");
			param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
			// The signature covers every entry in the map, but only username and sign are appended
			// to the base string by this method.
			String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(activity).getAppKey());
			return super.getParameterStr()+ "&username=" + FYPlatformUtils.urlEncoding(phone)+"&sign="+sign;
		}

		@Override
		protected void success(Map result) {
			super.success(result);
			if (fyLoading != null && fyLoading.isShowing()) {
				fyLoading.cancel();
			}
			fyforgetpwdButton.setEnabled(true);
			// Wraps the result map so nested values can be read with optJSONObject and optString.
			JSONObject userdata = new JSONObject(result);
			JSONObject data = new JSONObject();
			if(userdata.optJSONObject("data") != null){
				data = userdata.optJSONObject("data");
			}
			// Below API level 19 "data" is read as a HashMap and rewrapped, and if that cast or
			// lookup throws, data keeps the value found by optJSONObject.
			if (getSDK() < Build.VERSION_CODES.KITKAT) {
				try {
					data = new JSONObject((HashMap<String, Object>) userdata.get("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String mobile= data.optString("mobile");
			// The first argument is the mobile from the server and the second is the text the user
			// typed, which the next page keeps separately.
			switchFragment(new FYForgetyzmView(mobile,phone));
		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			fyforgetpwdButton.setEnabled(true);
			if (fyLoading != null && fyLoading.isShowing()) {
				fyLoading.cancel();
			}
			// Skipped when the fragment is no longer attached, and the server's "message" is shown
			// if present, otherwise the built-in default text.
			if (getActivity() != null) {
				JSONObject data = new JSONObject(result);
				FYToast.show(getActivity(), data.optString("message", "网络不给力"));
			}
		}
	}
}
