/*
 * Runs the SMS-code step that upgrades a visitor account to a phone account, for the mobile number
 * passed to the constructor. The get-code button fires MessageLoginVerReq to send a code for that
 * number. On success it starts a 59-second FYMessageTimer, which keeps that button disabled and
 * relabelled each second and then restores it. The confirm button saves the typed code in vercode,
 * disables itself and fires MessageCheckCode, which sends mobile, code and uid. On success it
 * reads verified_token_id from the response's data object and switches to
 * FYUserVistorBindPhoneView with the mobile, code and token.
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
import android.widget.Toast;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYBaseReq;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游客升级 手机账号验证码界面
 */
public class FYUserCenterVisRegisteryzm extends FYBaseView implements View.OnClickListener {
    private ImageView fyyzmPwdBack, fyyzmPwdClose;
    private EditText verforgetPwd_num_input;
    private Button getPwdverifycode, fyFPconfirmButton;
    private String mobile;
    private Resources res;
    /**
     * Null until a send succeeds, hence the null check in onDestroyView; cancelling there stops
     * the ticks from touching views after they are torn down.
     */
    private FYMessageTimer messageTimer;
    /**
     * vercode is captured at confirm time and read later by MessageCheckCode, both for the request
     * and for the next page.
     */
    private String vercode, token;
    /**
     * Starts at 1 and is overwritten with the device API level in onCreateView;
     * MessageCheckCode.success compares it with 19 to choose how to read the response.
     */
    private int versioncode = 1;

    public FYUserCenterVisRegisteryzm(String vistorMobile) {
        this.mobile = vistorMobile;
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
        if (messageTimer != null) {
            messageTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fyregisteryzm"), container, false);
        // 240 of 255 leaves the background slightly translucent, about 94% opaque.
        view.getBackground().setAlpha(240);
        initView(view);
        // Must follow initView, because the watcher is attached to the input found there and
        // toggles the confirm button found there.
        iniEdLister();
        versioncode = Build.VERSION.SDK_INT;
        return view;
    }

    private void initView(View view) {
        fyyzmPwdBack = (ImageView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyyzmPwdBack"));
        fyyzmPwdClose = (ImageView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyyzmPwdClose"));
        verforgetPwd_num_input = (EditText) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "verforgetPwd_num_input"));
        getPwdverifycode = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "getPwdverifycode"));
        fyFPconfirmButton = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyFPconfirmButton"));
        fyyzmPwdBack.setOnClickListener(this);
        fyyzmPwdClose.setOnClickListener(this);
        getPwdverifycode.setOnClickListener(this);
        fyFPconfirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // View ids are looked up by name at runtime instead of through constants, so they are
        // compared in an if chain rather than a switch.
        int id = v.getId();
        if (id == FYReSourceUtil.getId(getActivity(), "fyyzmPwdBack")) {
            // Back returns to the previous fragment, while close, further down, finishes the whole
            // activity.
            getActivity().getFragmentManager().popBackStack();
        } else if (id == FYReSourceUtil.getId(getActivity(), "getPwdverifycode")) {
            MessageLoginVerReq messagelvq = new MessageLoginVerReq(getActivity());
            messagelvq.execute();
        } else if (id == FYReSourceUtil.getId(getActivity(), "fyyzmPwdClose")) {
            getActivity().finish();
        } else if (id == FYReSourceUtil.getId(getActivity(), "fyFPconfirmButton")) {
            vercode = verforgetPwd_num_input.getText().toString();
            // Only an empty string is rejected; whitespace-only input still goes to the server.
            if (vercode.equals("")) {
                Toast.makeText(getActivity(), "验证码不可为空", Toast.LENGTH_LONG).show();
            } else {
                // Stops repeat submissions while the check runs; both MessageCheckCode callbacks
                // enable it again.
                fyFPconfirmButton.setEnabled(false);
                MessageCheckCode mecc = new MessageCheckCode(getActivity());
                mecc.execute();
            }
        }
    }

    private void iniEdLister() {
        verforgetPwd_num_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Resources resources = getActivity().getResources();
                // Any text enables the button with the normal drawable; deleting the last
                // character disables it and greys it out again.
                if (s.toString().length() != 0) {
                    fyFPconfirmButton.setEnabled(true);
                    fyFPconfirmButton.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(), "fyloginbutton"));
                } else {
                    fyFPconfirmButton.setEnabled(false);
                    fyFPconfirmButton.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(), "fy_gray_button"));
                }
            }
        });
    }

    /**
     * 获取短信验证码
     */
    class MessageLoginVerReq extends FYBaseReq {

        public MessageLoginVerReq(Context ctx) {
            super(ctx);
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
            // The map only feeds the signature; the returned string is the base class's parameter
            // string with mobile, type and sign appended.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("type", "register_mobile_visitor");
            param.put("mobile", mobile);
            param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
            param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
            param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
            String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
            return super.getParameterStr() + "&mobile=" + FYPlatformUtils.urlEncoding(mobile) + "&type=register_mobile_visitor" + "&sign=" + sign;
        }

        @Override
        protected void success(Map result) {
            // Enables confirm regardless of the field's content, so the empty-code toast in
            // onClick is then the only guard.
            fyFPconfirmButton.setEnabled(true);
            super.success(result);
            // The fragment may be detached by the time the response arrives; in that case no
            // countdown starts.
            if (getActivity() != null) {
                // 59 * 1000 = 59000 ms with 1000 ms ticks, so the label starts at about "重新发送(59)"
                // and counts down once a second.
                messageTimer = new FYMessageTimer(59 * 1000, 1000);
                messageTimer.start();
            }
        }

        @Override
        protected void failure(Map result) {
            fyFPconfirmButton.setEnabled(true);
            super.failure(result);
            if (getActivity() != null) {
                Resources res = getActivity().getResources();
                // Restores the send button to white text, the enabled state and its default label
                // so the user can request another code.
                getPwdverifycode.setTextColor(res.getColor(FYReSourceUtil.getColorId(getActivity(), "fyWhiteColor")));
                getPwdverifycode.setEnabled(true);
                getPwdverifycode.setText("获取验证码");
                getPwdverifycode.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(), "fyverbutton"));
            }
        }
    }

    class MessageCheckCode extends FYBaseReq {

        public MessageCheckCode(Context ctx) {
            super(ctx);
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
            // Signed the same way as the send request, adding uid and the typed code; both also go
            // into the query string below.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("type", "register_mobile_visitor");
            param.put("uid", FYUserData.getInstence().getUid());
            param.put("mobile", mobile);
            param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
            param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
            param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
            param.put("text_vcode", vercode);
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
            String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
            return super.getParameterStr() + "&mobile=" + FYPlatformUtils.urlEncoding(mobile) + "&type=register_mobile_visitor" + "&sign=" + sign + "&text_vcode=" + vercode + "&uid=" + FYUserData.getInstence().getUid();
        }

        @Override
        protected void success(Map result) {
            super.success(result);
            fyFPconfirmButton.setEnabled(true);
            // Wraps the whole result map; the payload needed here sits under its "data" key.
            JSONObject userdata = new JSONObject(result);
            JSONObject verified = null;
            if (userdata.optJSONObject("data") != null) {
                verified = userdata.optJSONObject("data");
            }
            // Below API 19 the nested "data" value is read as a raw HashMap and wrapped
            // explicitly; any exception is only logged, leaving whatever was found above.
            if (versioncode < Build.VERSION_CODES.KITKAT) {
                try {
                    HashMap dataMap = (HashMap) userdata.get("data");
                    verified = new JSONObject(dataMap);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // The token proves the code was verified and is handed to the bind page along with
            // mobile and code.
            String token = verified.optString("verified_token_id");
            switchFragment(new FYUserVistorBindPhoneView(mobile,vercode, token));
        }

        @Override
        protected void failure(Map result) {
            super.failure(result);
            fyFPconfirmButton.setEnabled(true);
            JSONObject data = new JSONObject(result);
            // Falls back to the default text when the result has no "message".
            FYToast.show(getActivity(), data.optString("message", "网络不给力"));
        }

    }


    class FYMessageTimer extends CountDownTimer {
        private Activity activity;

        public FYMessageTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // isAdded skips view updates once the fragment has left its activity.
            if (isAdded()) {
                Resources res = verforgetPwd_num_input.getContext().getResources();
                getPwdverifycode.setTextColor(res.getColor(FYReSourceUtil.getColorId(getPwdverifycode.getContext(), "fyRedColor")));
                getPwdverifycode.setEnabled(true);
                getPwdverifycode.setBackgroundResource(FYReSourceUtil.getDrawableId(getPwdverifycode.getContext(), "fyverbutton"));
                // On finish the button is re-enabled with red text and the label from the string
                // resource.
                getPwdverifycode.setText(FYReSourceUtil.getStringId(getPwdverifycode.getContext(), "account_testgetcode"));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isAdded()) {
                Resources res = verforgetPwd_num_input.getContext().getResources();
                getPwdverifycode.setEnabled(false);
                getPwdverifycode.setTextColor(res.getColor(FYReSourceUtil.getColorId(getPwdverifycode.getContext(), "fyWhiteColor")));
                getPwdverifycode.setBackgroundResource(FYReSourceUtil.getDrawableId(getPwdverifycode.getContext(), "fy_graybutton_ver"));
                // Integer division drops the fraction, so 58999 ms left shows as 58.
                getPwdverifycode.setText("重新发送(" + millisUntilFinished / 1000 + ")");
            }

        }
    }
}
