/*
 * Runs the last registration step: it shows the mobile number as the account name and asks for a
 * password. The username, verified code and token from FYRegisterYZMView arrive through the
 * constructor. The confirm button is enabled only while the password field has text. It sends
 * RegisterUserReq to user/register with the password, code and token. Success hands the raw result
 * to loginSuceess; failure shows the server message as a toast.
 */
package com.brivania.platform.page;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.brivania.platform.view.widget.FYToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Function:注册设置密码
 */

public class FYSureRegisterView extends FYBaseView implements View.OnClickListener {

    private View fyyzmPwdBackViews;
    private ImageView fyyzmPwdBack;
    private ImageView starregisterPwdClose;
    private EditText verforgetPwd_num_input;
    private Button fyFPconfirmButton;
    private TextView accountphone;
    private Boolean isShowpwd = false;
    private String getVerCodeStrings = "获取中...";
    private String token;
    private String password;
    private String pwd;
    /**
     * Token returned by the code check. It is URL-encoded both in the signed map and in the query
     * text.
     */
    private String vercodetoken;
    private FYLoginLoadingDialog fyLoading;
    private FYLoginLoadingDialog fyLoginLoadingDialog;
    private String username;
    private String text_vcode;
    private FYToastUtil toastUtil;
    //标题
    private CharSequence TITLES = "正在努力注册中..";

    private static String Operator = "register";
    //整个视图
    private View view;
    private String getVerCode;

    /**
     * The parameter order is username, code, token, matching the call in FYRegisterYZMView, which
     * passes mobile, vercode and token.
     */
    public FYSureRegisterView(String username, String text_vcode, String vercodetoken) {
        this.username = username;
        this.vercodetoken = vercodetoken;
        this.text_vcode = text_vcode;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The loading dialog is created before the views are wired, so it exists before any
        // confirm click can reach onClick.
        view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "starregistermodiypwd"),
                container, false);
        fyLoginLoadingDialog = new FYLoginLoadingDialog(getActivity(), TITLES);
        initView(view);
        initLister();
        iniEdLister();
        toastUtil = new FYToastUtil(getActivity());
        view.getBackground().setAlpha(240);
        return view;
    }


    public void onPause() {
        super.onPause();
    }


    /**
     * Views are found by resource name. The account label shows the username, and the close icon
     * is hidden with GONE, so its branch in onClick is never reached from the screen.
     */
    private void initView(View view) {
        fyyzmPwdBackViews = FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyyzmPwdBackViews"));
        accountphone = (TextView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "accountphone"));
        fyyzmPwdBack = (ImageView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyyzmPwdBack"));
        starregisterPwdClose = (ImageView) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "starregisterPwdClose"));
        verforgetPwd_num_input = (EditText) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "verforgetPwd_num_input"));
        fyFPconfirmButton = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fyFPconfirmButton"));
        fyyzmPwdBackViews.setOnClickListener(this);
        accountphone.setText(username);
        starregisterPwdClose.setVisibility(View.GONE);

    }


    private void initLister() {
        fyyzmPwdBack.setOnClickListener(this);
        starregisterPwdClose.setOnClickListener(this);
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

            // Same rule as the code screen: a non-empty password enables confirm with the
            // fyloginbutton drawable, and an empty one disables it with the grey drawable.
            public void afterTextChanged(Editable s) {
                getActivity().getResources();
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


    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void onResume() {
        super.onResume();
    }


    public void onDestroyView() {
        super.onDestroyView();
    }


    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Back and the back area both pop the fragment back stack, returning to the code screen;
     * confirm takes the password from the input.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == FYReSourceUtil.getId(getActivity(), "fyyzmPwdBack") || id == FYReSourceUtil.getId(getActivity(), "fyyzmPwdBackViews")) {
            getFragmentManager().popBackStack();
        } else if (id == FYReSourceUtil.getId(getActivity(), "starregisterPwdClose")) {
            getActivity().finish();
        } else if (id == FYReSourceUtil.getId(getActivity(), "fyFPconfirmButton")) {
            //密码提交
            password = verforgetPwd_num_input.getText().toString();
            // An empty password only shows a toast and sends nothing.
            if (password.equals("")) {
                toastUtil.showToast(getActivity(), "密码不能为空");

            } else {
                // The dialog is shown only if it is not already up, so repeated taps do not stack
                // dialogs.
                if (fyLoginLoadingDialog != null && !fyLoginLoadingDialog.isShowing())
                    fyLoginLoadingDialog.show();
                //防连点
                fyFPconfirmButton.setEnabled(false);
                // The token goes to the request's constructor as well as being read from the field
                // in getParameterStr.
                new RegisterUserReq(getActivity(), vercodetoken).execute();
            }
        }
    }


    /**
     * Submits the registration with the verified code and token, plus the chosen password.
     */
    class RegisterUserReq extends FYBaseReq {


        protected void onPostExecute(Map result) {
            super.onPostExecute(result);
        }


        protected String getAction() {
            return "user/register";
        }


        protected String getParameterStr() {
            // In the signed map the password is raw while the token is URL-encoded. In the query
            // text both are encoded, as is username, and the code is appended as it is.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("text_vcode_type", "register_mobile");
            param.put("password", password);
            param.put("username", username);
            param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
            param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
            param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
            param.put("text_vcode", text_vcode);
            param.put("verified_token_id", FYPlatformUtils.urlEncoding(vercodetoken));
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
            param.put("from_channel", "1");
            String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
            return super.getParameterStr() +
                    "&username=" + FYPlatformUtils.urlEncoding(username) +
                    "&password=" + FYPlatformUtils.urlEncoding(password) +
                    "&text_vcode_type=" + "register_mobile" +
                    "&verified_token_id=" + FYPlatformUtils.urlEncoding(vercodetoken) +
                    "&from_channel=1" +
                    "&text_vcode=" + text_vcode +
                    "&sign=" + sign;
        }


        /**
         * Dismisses the dialog and re-enables confirm before the base handler and loginSuceess run
         * with the unchanged result map.
         */
        protected void success(Map result) {
            if (fyLoginLoadingDialog != null && fyLoginLoadingDialog.isShowing())
                fyLoginLoadingDialog.cancel();
            //防连点
            fyFPconfirmButton.setEnabled(true);
            super.success(result);
            FYSureRegisterView.this.loginSuceess(result);
        }


        /**
         * The server message, or a default text, is toasted before the base failure handling runs.
         */
        protected void failure(Map result) {
            if (fyLoginLoadingDialog != null && fyLoginLoadingDialog.isShowing())
                fyLoginLoadingDialog.cancel();
            //防连点
            fyFPconfirmButton.setEnabled(true);
            JSONObject data = new JSONObject(result);
            FYToast.show(getActivity(), data.optString("message", "网络不给力"));
            super.failure(result);
        }

        /**
         * The context and verification token are handed to the two-argument base constructor.
         */
        public RegisterUserReq(Context context, String token) {
            super(context, token);
        }
    }


    RegisterCountTimer registerCountTimer;
    private String countTimer;


}
