/*
 * Shows the bound phone number with its middle digits masked and offers a button that opens the
 * FYUnbindPhone page. The back layout and the right title button both pop the fragment back stack.
 * It also declares a countdown timer and a send_verify request. That request starts the timer on
 * success and, on a code-2 failure, starts it from a server-given number of seconds.
 */
package com.brivania.platform.page;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYUserCenterInfo;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYClearEditText;
import com.brivania.platform.view.widget.FYToast;

import java.util.Map;

public class FYUserUpdatePhone extends FYUserBaseCenter implements View.OnClickListener{
	private TextView phonetextname;
	private Button nicknameRightBtn,account_yzphone,fyupdateButton;
	private FYClearEditText upphonevercode;
	private Button getupPwdvercode;
	private String moble;
	private ModifyPhone modify;
	/**
	 * Sent as the operator field of the send_verify request; it never changes.
	 */
	private static String Operator = "confirm";
	private String vercode="111";
	private View view;
	private LinearLayout usertitleLeftBtn_layout,uhtitleLeftBtn_layout;
	private Button uhRightBtn;
	private CharSequence TITLES ="正在努力加载中..";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "starupdatephone"), container, false);
		initview(view);	
		return view;	
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {	
		int id = v.getId();
		// The title-bar back layout and the right button both leave the page by popping the back
		// stack.
		if(id == FYReSourceUtil.getId(getActivity(), "nicknameRightBtn") || id == FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout")){
			getFragmentManager().popBackStack();
		}else if (id == FYReSourceUtil.getId(getActivity(), "fyupdateButton")) {
				// Opens FYUnbindPhone through the base class's switchFragment.
				switchFragment(new FYUnbindPhone());
		}
	}
	
	public void initview(View view){
		phonetextname=(TextView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "phonetextname"));
		nicknameRightBtn=(Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "nicknameRightBtn"));
		fyupdateButton= (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyupdateButton"));
		usertitleLeftBtn_layout = (LinearLayout) FyGetViewUtils.findViewId(view,FYReSourceUtil.getId(getActivity(), "usertitleLeftBtn_layout"));
		
		nicknameRightBtn.setOnClickListener(this);
		fyupdateButton.setOnClickListener(this);
		usertitleLeftBtn_layout.setOnClickListener(this);
		
		String mobile = "";
		// The mobile comes from the shared FYUserCenterInfo instance; an empty value leaves the
		// label blank.
		String moblenext = FYUserCenterInfo.getInstance().getMobile();
		// 中间四位用 * 遮盖
		if (moblenext.toString().length()!=0) {
			// Keeps the first three digits and everything from index 7 on, so 13812345678 becomes
			// 138****5678.
			mobile = moblenext.substring(0, 3)+"****"+moblenext.substring(7, moblenext.length());
		}
		phonetextname.setText(mobile);

	}
	
	/**
	 * Countdown whose callbacks only call getActivity, so starting it changes nothing on screen.
	 */
	class ModifyPhone extends CountDownTimer{

		public ModifyPhone(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getActivity();
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getActivity();
			
		}
	}
	
	/**
	 * Requests a verification message for the username passed in, sending operator=confirm and the
	 * URL-encoded session token.
	 */
	class modifyPhoneWithResponse extends FYBaseReq{
		private String username;
		public modifyPhoneWithResponse( Context context,String username) {
			super(context, username);
			this.username = username;
		}
		@Override
		protected Map doInBackground(Void... params) {
			return super.doInBackground(params);
		}
		@Override
		protected void onPostExecute(final Map m) {
			super.onPostExecute(m);
		}

		@Override
		protected String getAction() {
			return "user/send_verify";
		}

		@Override
		protected String getParameterStr() {
			 return super.getParameterStr()+
					"&operator="+Operator+
					 "&username="+username+  
					 "&token=" + FYPlatformUtils.urlEncoding(FYUserData.getInstence().getToken()); 
		}
		@Override
		protected void success(Map result) {
			super.success(result);
			// A successful send starts a 119 000 ms countdown, which is 119 seconds ticking once
			// per second.
			modify = new ModifyPhone(119000, 1000);
			modify.start();
		}

		@Override
		protected void failure(Map result) {
			super.failure(result);
			if (isAdded()) {                                                                                               
				upphonevercode.setEnabled(true);
				// Code 2 means desc holds a wait time in seconds, cast directly to Integer; any
				// other code shows desc as a toast.
				Integer code = Integer.valueOf(result.get("code").toString());
				if (code==2) {
					Integer time = (Integer)result.get("desc");
					modify = new ModifyPhone(time*1000, 1000);
					modify.start();
				}else {
					FYToast.show(getActivity(), (String) result.get("desc")+"");
				}
			}
			
		}
		
	}
}
