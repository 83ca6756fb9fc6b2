/*
 * Drives the phone-account login screen: it inflates the layout, looks up its views by resource
 * name, and keeps the login button enabled only while both the account and password fields hold
 * text. Pressing login checks the two fields, shows a loading dialog, disables the button and runs
 * an FYLoginBase request. That request's success or failure callback cancels the dialog and
 * re-enables the button. Other taps pop the back stack or switch to the forgot-password or
 * register fragments, and a service link opens a support activity found by class name. The dialog
 * and toast helper are created in onCreateView, so every later callback depends on that having run
 * first.
 */
package com.brivania.platform.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.control.FYToolBarConfigHolder;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.view.widget.FYLoginLoadingDialog;
import com.brivania.platform.view.widget.FYToast;
import com.brivania.platform.view.widget.FYToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机账号登录页面
 */
public class FYPhoneLoginPage extends FYBaseView implements View.OnClickListener{
	
	private View view;
	private View fyphoneViews;
	private TextView fyphoneMessageService;
	private ImageView fyphoneBack;
	private EditText phoneaccount_num_input;
	private EditText phonepwd_num_input;
	private ImageView fyphone_pwd_lock;
	private Button fyphoneLoginButton;
	private TextView fyphoneRegister;
	private FYLoginLoadingDialog fyLoginLoadingDialog;
	private FYToastUtil toastUtil;
	private String pwd;
	private String username;
	private RelativeLayout phoneaccount_title_layout;
	/**
	 * Set true whenever the account field's text becomes non-empty and false when it is cleared;
	 * the account watcher reads it back when deciding whether to grey out the login button.
	 */
	private Boolean isClickOn = false;//账号输入框是否有内容，默认为false
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog is created in onCreateView, so it exists here; cancelling it stops a pending
		// login from leaving the dialog on screen once this view is gone.
		if (fyLoginLoadingDialog.isShowing()) {
			fyLoginLoadingDialog.cancel();
		}
	}


	private CharSequence TITLES = "正在努力登录中..";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout and view ids are resolved by name at runtime through FYReSourceUtil, so the names
		// used here must match the resource names exactly.
		view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fystarphonelogin"), container, false);
		initView(view);
		// The dialog must exist before initListener wires the login button, because onClick shows
		// it and the request callbacks cancel it.
		fyLoginLoadingDialog = new FYLoginLoadingDialog(getActivity(),TITLES);
		toastUtil = new FYToastUtil(getActivity());
		initListener();
		initEditLisner();
		return view;
	}

	private void initView(View view) {
		fyphoneViews = FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyphoneViews"));
		fyphoneMessageService = (TextView)FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyphoneMessageService"));
		fyphoneBack = (ImageView)FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyphoneBack"));
		phoneaccount_num_input=(EditText)FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "phoneaccount_num_input"));
		phonepwd_num_input=(EditText)FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "phonepwd_num_input"));
		fyphone_pwd_lock=(ImageView)FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyphone_pwd_lock"));
		fyphoneLoginButton=(Button)FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyphoneLoginButton"));
		fyphoneRegister=(TextView)FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyphoneRegister"));
		phoneaccount_title_layout = (RelativeLayout)FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "phoneaccount_title_layout"));
		
		// A switch value of "0" hides the service link and "1" shows it; any other value leaves
		// the visibility set by the layout.
		if(FYToolBarConfigHolder.getInstance().getService_switch().equals("0")){//客服开关:0 关闭，1 开启
			fyphoneMessageService.setVisibility(View.GONE);
		}else if(FYToolBarConfigHolder.getInstance().getService_switch().equals("1")){
			fyphoneMessageService.setVisibility(View.VISIBLE);
		}
	}

	public void initEditLisner(){
		phonepwd_num_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checks both fields on every password edit: clearing the password, or typing one
				// while the account is still empty, keeps the button disabled and grey; only when
				// both are non-empty does it turn red and enabled.
				if(s.toString().length() == 0 || phoneaccount_num_input.getText().length() == 0){
					fyphoneLoginButton.setEnabled(false);
					fyphoneLoginButton.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(),
									"fy_gray_button"));
				}else{
					fyphoneLoginButton.setEnabled(true);
					fyphoneLoginButton.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(),
							"fy_red_button"));
				}
			}
		});
		phoneaccount_num_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With account text present the button is enabled only if the password is also
				// non-empty; for example, typing "1" into the account while the password is blank
				// leaves the button unchanged, and the password watcher enables it later.
				if(s.toString().length() != 0){
					if (phonepwd_num_input.getText().toString().length()!=0){
						fyphoneLoginButton.setEnabled(true);
						fyphoneLoginButton.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(),
								"fy_red_button"));
					}
					setIsClickOn(true);
				}else{
					// An empty account always disables the button and greys it, whatever the
					// password holds.
					setIsClickOn(false);
					if(!getIsClickOn()){
						fyphoneLoginButton.setEnabled(false);
						fyphoneLoginButton.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(),
								"fy_gray_button"));
					}
				}
			}
		});
	}
	private void initListener() {
		phoneaccount_title_layout.setOnClickListener(this);
		fyphoneBack.setOnClickListener(this);
		fyphone_pwd_lock.setOnClickListener(this);
		fyphoneLoginButton.setOnClickListener(this);
		fyphoneRegister.setOnClickListener(this);
		fyphoneViews.setOnClickListener(this);
		// This view has its own anonymous listener instead of the shared onClick, so it has no
		// branch in the id checks below.
		fyphoneMessageService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The support activity is loaded by class name, so if that class is not in the
					// app the exception is printed and the tap does nothing.
					Class<?> mclass = Class.forName("com.brivania.service.KeFuAdVanceActivity");
					Intent intent = new Intent(getActivity(),mclass);
					Bundle bundle = new Bundle();
					bundle.putString("ts", "");
					bundle.putString("server_id", "");
					bundle.putString("player_id", "");
					bundle.putString("username", "");
					bundle.putString("nickname", "");
					bundle.putString("player_level", "");
					bundle.putString("player_vip_level", "");
					bundle.putString("gameversion", "");
					// All player fields go out as empty strings; only company_id carries a value.
					bundle.putString("company_id","1");
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The title layout, back icon and outer view all just pop this fragment off the back
		// stack.
		if (id == FYReSourceUtil.getId(getActivity(), "phoneaccount_title_layout")) {
		 	getFragmentManager().popBackStack();
	    } else if (id == FYReSourceUtil.getId(getActivity(), "fyphoneBack")) {
	    	getFragmentManager().popBackStack();
	    } else if (id == FYReSourceUtil.getId(getActivity(), "fyphoneViews")) {
	    	getFragmentManager().popBackStack();
	    } else if (id == FYReSourceUtil.getId(getActivity(), "fyphone_pwd_lock")) {
	    	// The lock icon next to the password opens the forgot-password page.
	    	switchFragment(new FYForgetView());
	    } else if (id == FYReSourceUtil.getId(getActivity(), "fyphoneLoginButton")) {
	    	pwd=phonepwd_num_input.getText().toString();
	    	username=phoneaccount_num_input.getText().toString();
	    	// The username is checked first, so with both fields empty only the account message is
	    	// shown.
	    	if(username.equals("")){
	    		toastUtil.showToast(getActivity(), "账号不能为空");
	    	}else if(pwd.equals("")){
	    		toastUtil.showToast(getActivity(), "密码不能为空");
	    	}else {	
	    		// getActivity() is null once the fragment is detached; skipping the request then
	    		// avoids building FYLoginBase without a context.
	    		if(getActivity() != null){
	    			if(!fyLoginLoadingDialog.isShowing()){
	    				fyLoginLoadingDialog.show();
	    			}
	    			// Disabling the button blocks a second request while this one is in flight;
	    			// success and failure both turn it back on.
	    			fyphoneLoginButton.setEnabled(false);
			    	new FYLoginBase(getActivity()).execute();
	    			}
		}
	} else if (id == FYReSourceUtil.getId(getActivity(), "fyphoneRegister")) {
		switchFragment(new FYRegisterView());
	}
}
	//登录请求
	class FYLoginBase extends FYBaseReq{

		@Override
		protected Map doInBackground(Void... params) {
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
		}

		public FYLoginBase(Context context) {
			super(context);
		}

		@Override
		protected String getAction() {
			return "user/login";
		}

		@Override
		protected String getParameterStr() {
			// The signing map holds more fields than the string built below; the sign covers all
			// of them, with the password already URL-encoded.
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("username", username);
			param.put("password", FYPlatformUtils.urlEncoding(pwd));
            param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
            param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
            param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
            param.put("from_channel", "1");
            // The sign is computed from the whole map and the app key held by FYConfig.
            String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
		      // The request string is the base string from super with username, encoded password,
		      // sign and from_channel appended; the username is URL-encoded as well.
		      return super.getParameterStr() + "&username="
						+ FYPlatformUtils.urlEncoding(username) + "&password="
						+FYPlatformUtils.urlEncoding(pwd)+"&sign=" + sign+ "&from_channel="+"1" ;
		}

		@Override
		protected void success(Map result) {
			super.success(result);
			// The dialog and button are reset before loginSuceess runs, so the screen is usable
			// again whatever that call does next.
			if (fyLoginLoadingDialog.isShowing()) {
				fyLoginLoadingDialog.cancel();
			}
			fyphoneLoginButton.setEnabled(true);
			loginSuceess(result);		
	
		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			if (fyLoginLoadingDialog.isShowing()) {
				fyLoginLoadingDialog.cancel();
			}
			fyphoneLoginButton.setEnabled(true);
            // Wrapping the failure map as JSON lets optString fall back to the default text when
            // there is no "message" key.
            JSONObject data = new JSONObject(result);
		    FYToast.show(getActivity(), data.optString("message", "网络不给力"));
		}
	}
	public Boolean getIsClickOn() {
		return isClickOn;
	}

	public void setIsClickOn(Boolean isClickOn) {
		this.isClickOn = isClickOn;
	}


}
