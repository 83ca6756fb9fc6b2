/*
 * Runs the second registration step, where the user enters the SMS code sent to the mobile number
 * given to the constructor. The get-code button sends the code through MessageLoginVerReq. On
 * success it starts a 59-second FYMessageTimer that keeps the button disabled and shows the
 * seconds left. The confirm button is enabled only while the input holds text. It stores the code
 * in vercode and sends MessageCheckCode, which reads that field. On success, MessageCheckCode
 * pulls verified_token_id from the response and switches to FYSureRegisterView with the mobile,
 * code and token. The loading dialog and timer are shared fields, which the request callbacks and
 * onDestroyView all touch.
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

/**
 * 注册验证码校验
 */

public class FYRegisterYZMView extends FYBaseView implements View.OnClickListener {

    /**
     * Tapping this wide back area or the fyyzmPwdBack icon has the same effect: onClick pops the
     * fragment back stack for both.
     */
    private View fyyzmPwdBackViews;
    private ImageView fyyzmPwdBack;
    private ImageView fyyzmPwdClose;
    private Button fyFPconfirmButton;
    private EditText verforgetPwd_num_input;
    private Button getPwdverifycode;
    private Resources res;
    /**
     * A new timer is created on every successful send, and only the most recent one is held here
     * for onDestroyView to cancel.
     */
    private FYMessageTimer messageTimer;
    private String token;
    private String mobile;
    /**
     * Set from the input in onClick just before MessageCheckCode runs; its getParameterStr reads
     * it later, and it is also handed to the next screen.
     */
    private String vercode;
    /**
     * Created in onCreateView, so onDestroyView and the MessageCheckCode callbacks rely on
     * onCreateView having run first.
     */
    private FYLoginLoadingDialog fyLoginLoadingDialog;
    //标题
    private CharSequence TITLES = "正在努力登录中..";

    /**
     * The mobile is fixed for the life of this screen; both requests send it and it is passed on
     * as the username for the password step.
     */
    public FYRegisterYZMView(String mobile) {
        this.mobile = mobile;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void onResume() {
        super.onResume();
    }


    /**
     * Cancelling the timer stops further onTick/onFinish calls from updating buttons of a view
     * that is being torn down; a still-open loading dialog is dismissed as well.
     */
    public void onDestroyView() {
        super.onDestroyView();
        if (messageTimer != null)
            messageTimer.cancel();
        if (fyLoginLoadingDialog.isShowing())
            fyLoginLoadingDialog.cancel();

    }


    public void onDestroy() {
        super.onDestroy();
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout id is resolved by name at runtime; attachToRoot is false because the returned
        // view is attached by the fragment framework.
        View view = inflater.inflate(
                FYReSourceUtil.getLayoutId(getActivity(), "fyregisteryzm"),
                container, false);
        // Alpha 240 out of 255 leaves the background slightly see-through.
        view.getBackground().setAlpha(240);
        initView(view);
        fyLoginLoadingDialog = new FYLoginLoadingDialog(getActivity(), TITLES);
        iniEdLister();
        return view;
    }

    /**
     * Every view is found through an id looked up by its resource name; all five clickable views
     * share this fragment as their listener and are told apart in onClick.
     */
    private void initView(View view) {
        fyyzmPwdBack = (ImageView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyyzmPwdBack"));
        fyyzmPwdClose = (ImageView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyyzmPwdClose"));
        verforgetPwd_num_input = (EditText) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "verforgetPwd_num_input"));
        getPwdverifycode = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "getPwdverifycode"));
        fyFPconfirmButton = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyFPconfirmButton"));
        fyyzmPwdBackViews = FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyyzmPwdBackViews"));
        fyyzmPwdBackViews.setOnClickListener(this);
        fyyzmPwdBack.setOnClickListener(this);
        fyyzmPwdClose.setOnClickListener(this);
        getPwdverifycode.setOnClickListener(this);
        fyFPconfirmButton.setOnClickListener(this);
    }


    private void iniEdLister() {
        verforgetPwd_num_input.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Keeps the confirm button in step with the input: any text enables it with the
            // fyloginbutton drawable, and an empty field disables it with fy_gray_button. For
            // example, deleting the last digit greys it out again.
            public void afterTextChanged(Editable s) {
                Resources res = getActivity().getResources();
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
     * Ids are resolved by name on each click, so dispatch is an if/else chain of comparisons
     * rather than a switch on constants.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == FYReSourceUtil.getId(getActivity(), "fyyzmPwdBack") || id == FYReSourceUtil.getId(getActivity(), "fyyzmPwdBackViews")) {
            // Back returns to the previous page on the back stack, while the close icon further
            // down finishes the whole hosting activity.
            getActivity().getFragmentManager().popBackStack();
        } else if (id == FYReSourceUtil.getId(getActivity(), "getPwdverifycode")) {
            // A fresh request object is built for every tap; the button stays disabled until the
            // send fails or its countdown ends, which prevents repeat sends.
            getPwdverifycode.setEnabled(false);
            new MessageLoginVerReq(getActivity()).execute();
        } else if (id == FYReSourceUtil.getId(getActivity(), "fyyzmPwdClose")) {
            getActivity().finish();
        } else if (id == FYReSourceUtil.getId(getActivity(), "fyFPconfirmButton")) {
            vercode = verforgetPwd_num_input.getText().toString();
            // An empty code never reaches the server. Otherwise the dialog is shown only if not
            // already up, and confirm is disabled until success or failure re-enables it.
            if (vercode.equals("")) {
                FYToast.show(getActivity(), "验证码不能为空");
            } else {
                //验证码提交
                if (fyLoginLoadingDialog != null && !fyLoginLoadingDialog.isShowing())
                    fyLoginLoadingDialog.show();
                //防连点
                fyFPconfirmButton.setEnabled(false);
                new MessageCheckCode(getActivity()).execute();
            }
        }
    }


    /**
     * Asks the server to send a registration code to mobile.
     */
    class MessageLoginVerReq extends FYBaseReq {

        public MessageLoginVerReq(Context context) {
            super(context);
        }


        protected Map doInBackground(Void... params) {
            return super.doInBackground(params);
        }


        protected void onPostExecute(Map result) {
            super.onPostExecute(result);
        }

        protected String getAction() {
            return "api/common/send_text_vcode";
        }


        protected String getParameterStr() {
            // The map is used only to compute the signature with the app key. The query text is
            // assembled separately from the base string plus mobile, type and sign.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("type", "register_mobile");
            param.put("mobile", mobile);
            param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
            param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
            param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
            String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
            return super.getParameterStr() +
                    "&mobile=" + FYPlatformUtils.urlEncoding(mobile) +
                    "&type=" + "register_mobile" +
                    "&sign=" + sign;
        }


        protected void success(Map result) {
            // Confirm is re-enabled here too, so both outcomes leave it usable.
            fyFPconfirmButton.setEnabled(true);
            super.success(result);
            if (getActivity() != null) {
                // The countdown lasts 59 × 1000 = 59000 ms and ticks every 1000 ms; it is started
                // only while the fragment still has an activity.
                messageTimer = new FYMessageTimer(59 * 1000, 1000);
                messageTimer.start();
            }
        }


        protected void failure(Map result) {
            fyFPconfirmButton.setEnabled(true);
            super.failure(result);
            // Puts the get-code button back in its tappable state with white text and the original
            // label, so the user can retry.
            if (getActivity() != null) {
                Resources res = getActivity().getResources();
                getPwdverifycode.setTextColor(res.getColor(FYReSourceUtil.getColorId(getActivity(), "fyWhiteColor")));
                getPwdverifycode.setEnabled(true);
                getPwdverifycode.setText("获取验证码");
                getPwdverifycode.setBackgroundResource(FYReSourceUtil.getDrawableId(getActivity(), "fyverbutton"));
            }
        }
    }


    /**
     * Checks the entered code with the server and, on success, moves to the password screen.
     */
    class MessageCheckCode extends FYBaseReq {

        public MessageCheckCode(Context context) {
            super(context);
        }


        protected Map doInBackground(Void... params) {
            return super.doInBackground(params);
        }


        protected void onPostExecute(Map result) {
            super.onPostExecute(result);
        }

        protected String getAction() {
            return "api/common/verify_text_vcode";
        }


        protected String getParameterStr() {
            // Besides type and mobile, the signed map holds an empty uid and the entered code; the
            // query repeats these and ends with an empty uid= value.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("type", "register_mobile");
            param.put("mobile", mobile);
            param.put("uid", "");
            param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
            param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
            param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
            param.put("text_vcode", vercode);
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
            String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
            return super.getParameterStr() +
                    "&mobile=" + FYPlatformUtils.urlEncoding(mobile) +
                    "&type=" + "register_mobile" +
                    "&sign=" + sign +
                    "&text_vcode=" + vercode +
                    "&uid=";
        }


        protected void success(Map result) {
            // The dialog is dismissed before the fragment switch, so it does not linger over the
            // next screen.
            if (fyLoginLoadingDialog.isShowing())
                fyLoginLoadingDialog.cancel();
            //防连点
            fyFPconfirmButton.setEnabled(true);
            super.success(result);
            // The result map is wrapped as JSON, and data is taken as a nested object when
            // present.
            JSONObject userdata = new JSONObject(result);
            JSONObject data = new JSONObject();
            if (userdata.optJSONObject("data") != null) {
                data = userdata.optJSONObject("data");
            }
            // Below KITKAT, data is read again by casting it to a HashMap and wrapping that. Any
            // exception is printed and the earlier value is kept.
            if (FYRegisterYZMView.getSDK() < Build.VERSION_CODES.KITKAT) {

                try {
                    data = new JSONObject((HashMap<String, Object>) userdata.get("data"));//有解析错误时的处理
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // optString yields an empty string when verified_token_id is absent; the token goes to
            // the next screen together with mobile and vercode.
            String token = data.optString("verified_token_id");
            //设置密码
            FYRegisterYZMView.this.switchFragment(new FYSureRegisterView(mobile, vercode, token));
        }


        protected void failure(Map result) {
            //防连点
            fyFPconfirmButton.setEnabled(true);
            super.failure(result);
            if (fyLoginLoadingDialog.isShowing())
                fyLoginLoadingDialog.cancel();
            // Shows the server's message, or a default text when the response has none.
            JSONObject data = new JSONObject(result);
            FYToast.show(getActivity(), data.optString("message", "网络不给力"));
        }
    }


    //短信验证计时器
    class FYMessageTimer extends CountDownTimer {
        private Activity activity;

        public FYMessageTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        /**
         * When the 59 seconds run out, the button is re-enabled with its normal drawable, red text
         * and the string resource label; nothing is touched if the fragment is no longer added.
         */
        public void onFinish() {
            if (FYRegisterYZMView.this.isAdded()) {
                Resources res = verforgetPwd_num_input.getContext().getResources();
                getPwdverifycode.setEnabled(true);
                getPwdverifycode.setBackgroundResource(FYReSourceUtil.getDrawableId(getPwdverifycode.getContext(), "fyverbutton"));
                getPwdverifycode.setTextColor(res.getColor(FYReSourceUtil.getColorId(getPwdverifycode.getContext(), "fyRedColor")));
                getPwdverifycode.setText(FYReSourceUtil.getStringId(getPwdverifycode.getContext(), "account_testgetcode"));
            }
        }


        /**
         * Shows whole seconds by integer division: 58400 ms left gives 58400 / 1000 = 58, so the
         * label reads 重新发送(58). The button is disabled again on every tick.
         */
        public void onTick(long millisUntilFinished) {
            if (FYRegisterYZMView.this.isAdded()) {
                Resources res = verforgetPwd_num_input.getContext().getResources();
                getPwdverifycode.setEnabled(false);
                getPwdverifycode.setTextColor(res.getColor(FYReSourceUtil.getColorId(getPwdverifycode.getContext(), "fyWhiteColor")));
                getPwdverifycode.setBackgroundResource(FYReSourceUtil.getDrawableId(getPwdverifycode.getContext(), "fy_graybutton_ver"));
                getPwdverifycode.setText("重新发送(" + (millisUntilFinished / 1000) + ")");
            }
        }
    }


}
