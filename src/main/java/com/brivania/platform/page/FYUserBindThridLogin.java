/*
 * Shows toggles for linking WeChat, QQ and weibo logins to the current account, and starts the
 * bind and unbind flows from them. Opening the view starts a background user/me request whose
 * success handler refreshes the FYUserCenterInfo singleton, while initview sets the toggles from
 * whatever that singleton already holds. A tap disables its toggle, then either starts the WeChat
 * or QQ flow or shows a confirm dialog, and the inner dialog classes reach back into the
 * fragment's toggles. Results of the external flows arrive as action strings on FYweixinControl
 * and FYQqControl, which onResume applies once and marks as handled. A 401 answer to the request
 * finishes the host activity and switches user.
 */
package com.brivania.platform.page;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivania.platform.activity.FYQQBindEntryActivity;
import com.brivania.platform.activity.FYUnbinQQEntryActivity;
import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYQqControl;
import com.brivania.platform.control.FYToolBarConfigHolder;
import com.brivania.platform.control.FYweixinControl;
import com.brivania.platform.help.FYJsonUtil;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.help.FYUrlConnection;
import com.brivania.platform.help.FYUserCenterInfo;
import com.brivania.platform.help.FyGetViewUtils;
import com.brivania.platform.main.FYPlatform;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.view.widget.FYToast;
import com.brivania.platform.view.widget.FYToastUtil;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Expects the FYUserCenterInfo bind and unbind flags to be the strings "0" or "1"; a tapped toggle
 * whose flag is another value matches no branch in onClick and stays disabled until the next
 * onResume.
 */
public class FYUserBindThridLogin extends FYUserBaseCenter implements View.OnClickListener {
    private LinearLayout bthirdLeftBtn_layout;
    private Button bthirdRightBtn;
    private ToggleButton wxbutton, qqbutton, sinabutton;
    private String token;
    private RelativeLayout account_personal_bthird_veriycode_layout, account_personal_btwx_information_layout;
    private String unbind_qq = "qq";
    private FyUnBindQQDialog fyBindQQDialog;
    private CharSequence TITLES = "正在努力加载中..";
    private View view;

    @Override
    public void onResume() {
        super.onResume();
        // Both toggles are enabled on every resume, undoing the setEnabled(false) from onClick
        // once a started activity or WeChat screen returns.
        wxbutton.setEnabled(true);
        qqbutton.setEnabled(true);
        // The WeChat and QQ flows started from onClick set these action strings. After one is
        // applied here it moves to its "OK" form, so a later resume does not toggle again.
        if (FYweixinControl.getInstance().getAction().equals("BindSuccess") && isAdded()) {
            wxbutton.toggleOn();
            FYweixinControl.getInstance().setAction("BindSuccessOK");
        } else if (FYweixinControl.getInstance().getAction().equals("UnBindSuccess") && isAdded()) {
            wxbutton.toggleOff();
            FYweixinControl.getInstance().setAction("UnBindSuccessOK");
        }

        // When isAdded() is false the toggle and the action string are left as they are, so the
        // pending action is still applied on a later resume.
        if (FYQqControl.getInstance().getQqaction().equals("qqBindSuccess") && isAdded()) {
            qqbutton.toggleOn();
            FYQqControl.getInstance().setQqaction("qqBindSuccessOK");
        } else if (FYQqControl.getInstance().getQqaction().equals("UnqqBindSuccess") && isAdded()) {
            qqbutton.toggleOff();
            FYQqControl.getInstance().setQqaction("UnqqBindSuccessOK");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The request runs on a background thread and writes FYUserCenterInfo only in
        // onPostExecute, so initview below still sees the values held before this request.
        usecenterReq usReq = new usecenterReq(getActivity());
        usReq.execute();

        // Layout and view ids are resolved by name at runtime through FYReSourceUtil, so renaming
        // a layout or id in the resources means changing these strings too.
        view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "fybindthirdlogin"), container, false);

        account_personal_btwx_information_layout = (RelativeLayout) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "account_personal_btwx_information_layout"));
        wxbutton = (ToggleButton) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "wxbutton"));
        qqbutton = (ToggleButton) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "qqbutton"));
        sinabutton = (ToggleButton) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "sinabutton"));
        bthirdLeftBtn_layout = (LinearLayout) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "bthirdLeftBtn_layout"));

        account_personal_bthird_veriycode_layout = (RelativeLayout) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "account_personal_bthird_veriycode_layout"));

        initview(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Does nothing when view is null; otherwise it uses the fields assigned in onCreateView, so it
     * must run after them.
     */
    public void initview(View view) {
        if (view != null) {
            // With Wechat_login "1" the WeChat row is shown or hidden by whether the WeChat app is
            // installed, and with "0" it is shown; the QQ checks below set the same row again.
            if (FYToolBarConfigHolder.getInstance().getWechat_login().equals("1")) {
                if (FYweixinControl.getInstance().IsWXIntalled(getActivity())) {
                    account_personal_btwx_information_layout.setVisibility(View.VISIBLE);
                    wxbutton.setVisibility(View.VISIBLE);
                } else if (!FYweixinControl.getInstance().IsWXIntalled(getActivity())) {
                    account_personal_btwx_information_layout.setVisibility(View.GONE);
                    wxbutton.setVisibility(View.GONE);
                }

            } else if (FYToolBarConfigHolder.getInstance().getWechat_login().equals("0")) {
                account_personal_btwx_information_layout.setVisibility(View.VISIBLE);
                wxbutton.setVisibility(View.VISIBLE);
            }

            // Both values of Qq_login show the QQ toggle and set the shared row visible; any other
            // value leaves them as they were.
            if (FYToolBarConfigHolder.getInstance().getQq_login().equals("1")) {
                account_personal_btwx_information_layout.setVisibility(View.VISIBLE);
                qqbutton.setVisibility(View.VISIBLE);
            } else if (FYToolBarConfigHolder.getInstance().getQq_login().equals("0")) {
                account_personal_btwx_information_layout.setVisibility(View.VISIBLE);
                qqbutton.setVisibility(View.VISIBLE);
            }
            bthirdRightBtn = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "bthirdRightBtn"));

            // Integer.valueOf throws NumberFormatException for text that is not a number, such as
            // an empty string; numbers other than 0 and 1 leave the toggle unchanged.
            if (Integer.valueOf(FYUserCenterInfo.getInstance().getQq_bind()) == 0) {
                qqbutton.toggleOff();
            } else if (Integer.valueOf(FYUserCenterInfo.getInstance().getQq_bind()) == 1) {
                qqbutton.toggleOn();
            }
            wxbutton.setVisibility(View.VISIBLE);
            // The WeChat flag is compared as a string, so only exactly "0" or "1" changes the
            // toggle.
            if (FYUserCenterInfo.getInstance().getWechat_bind().equals("0")) {
                wxbutton.toggleOff();
            } else if (FYUserCenterInfo.getInstance().getWechat_bind().equals("1")) {
                wxbutton.toggleOn();
            }

            bthirdLeftBtn_layout.setOnClickListener(this);
            qqbutton.setOnClickListener(this);
            sinabutton.setOnClickListener(this);
            wxbutton.setOnClickListener(this);
            bthirdRightBtn.setOnClickListener(this);

            fyBindQQDialog = new FyUnBindQQDialog();

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == FYReSourceUtil.getId(getActivity(), "qqbutton")) {
            qqbutton.setEnabled(false);
            token = FYUserData.getInstence().getToken();
            if (FYUserCenterInfo.getInstance().getQq_bind().equals("0")) {
                // The toggle is not changed here; onResume sets it from FYQqControl's action when
                // this fragment resumes.
                Intent intent = new Intent(getActivity(), FYQQBindEntryActivity.class);
                getActivity().startActivity(intent);
            } else if (FYUserCenterInfo.getInstance().getQq_bind().equals("1")) {
                if (FYUserCenterInfo.getInstance().getEnable_unbind_thirdparty().equals("1")) {
                    // The toggle is switched off before the user confirms; the dialog's cancel
                    // button switches it back on.
                    qqbutton.toggleOff();
                    FyUnBindQQDialog diaUnBindQQDialog = new FyUnBindQQDialog();
                    diaUnBindQQDialog.show(getFragmentManager(), "");
                } else if (FYUserCenterInfo.getInstance().getEnable_unbind_thirdparty().equals("0")) {
                    // When unbinding is not enabled, the weibo dialog is shown instead, and both
                    // of its buttons dismiss it and enable the toggles again.
                    FyUnBindSinaDialog sinaDialog = new FyUnBindSinaDialog();
                    sinaDialog.show(getFragmentManager(), "");
                }

            }
        } else if (id == FYReSourceUtil.getId(getActivity(), "sinabutton")) {
            // the sina button does nothing here
        } else if (id == FYReSourceUtil.getId(getActivity(), "bthirdRightBtn") || id == FYReSourceUtil.getId(getActivity(), "bthirdLeftBtn_layout")) {
            // Both back controls pop the top back stack entry, returning to the fragment shown
            // before this one when it was added with addToBackStack.
            getFragmentManager().popBackStack();
        } else if (id == FYReSourceUtil.getId(getActivity(), "wxbutton")) {
            wxbutton.setEnabled(false);
            if (FYUserCenterInfo.getInstance().getWechat_bind().equals("0")) {
                if (!FYweixinControl.getInstance().IsWXIntalled(getActivity())) {
                    // No flow starts, so the toggle stays off and takes taps again.
                    FYToast.show(getActivity(), "请下载安装微信");
                    wxbutton.setEnabled(true);
                } else {
                    // The toggle is shown on before WXLogin starts; onResume changes it again only
                    // for the "BindSuccess" or "UnBindSuccess" actions.
                    wxbutton.toggleOn();
                    FYweixinControl.getInstance().WXLogin(getActivity(), "bind");
                }
            } else if (FYUserCenterInfo.getInstance().getWechat_bind().equals("1")) {
                if (FYUserCenterInfo.getInstance().getEnable_unbind_thirdparty().equals("1")) {
                    // Same pattern as QQ: off first, and the WeChat dialog's cancel button turns
                    // it back on.
                    wxbutton.toggleOff();
                    FyUnBindWeixinDialog fyUnBindWeixinDialog = new FyUnBindWeixinDialog();
                    fyUnBindWeixinDialog.show(getFragmentManager(), "");
                } else if (FYUserCenterInfo.getInstance().getEnable_unbind_thirdparty().equals("0")) {
                    FyUnBindSinaDialog sinaDialog = new FyUnBindSinaDialog();
                    sinaDialog.show(getFragmentManager(), "");
                }
            }
        }
    }

    @Override
    public void switchFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.setCustomAnimations(FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_in"), FYReSourceUtil.getAnimId(getActivity(), "fy_push_left_out"), FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_in"), FYReSourceUtil.getAnimId(getActivity(), "fy_push_right_out"));
        // Current Fragment is replaced.
        ft.replace(FYReSourceUtil.getId(getActivity(), "userfragmentlayout"), fragment);
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, with the cost that this change can be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    /**
     * Confirms a QQ unbind; as an inner class it writes the fragment's qqbutton and token
     * directly.
     */
    class FyUnBindQQDialog extends DialogFragment implements View.OnClickListener {

        private View view;
        private Button fythirdlogincancelok, fythirdloginok;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "thirdlogindialog"), container, false);
            fythirdlogincancelok = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fythirdlogincancelok"));
            fythirdloginok = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fythirdloginok"));

            fythirdlogincancelok.setOnClickListener(this);
            fythirdloginok.setOnClickListener(this);
            // Outside taps do not close the dialog. The title feature is requested here, before
            // DialogFragment sets this view as the dialog content, because requestWindowFeature
            // must come before content is added.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return view;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == FYReSourceUtil.getId(getActivity(), "fythirdloginok")) {
                token = FYUserData.getInstence().getToken();
                Intent intent = new Intent(getActivity(), FYUnbinQQEntryActivity.class);
                // The confirm path leaves qqbutton off and disabled; the next onResume, after the
                // unbind activity closes, enables it and applies any "UnqqBindSuccess" action.
                getActivity().startActivity(intent);
                dismiss();
            } else if (id == FYReSourceUtil.getId(getActivity(), "fythirdlogincancelok")) {
                dismiss();
                // Cancel undoes the toggleOff from onClick and lets the toggle take taps again.
                qqbutton.toggleOn();
                qqbutton.setEnabled(true);
            }
        }

    }

    /**
     * Shown when unbinding is not enabled; both buttons close it and enable the toggles that
     * onClick disabled, since no flow runs and onResume does not follow.
     */
    class FyUnBindSinaDialog extends DialogFragment implements View.OnClickListener {

        private View view;
        private Button weiboUnbindlogincancel, weiboUnbindloginok;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "weibo_dialog"), container, false);
            weiboUnbindlogincancel = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "weiboUnbindlogincancel"));
            weiboUnbindloginok = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "weiboUnbindloginok"));

            weiboUnbindlogincancel.setOnClickListener(this);
            weiboUnbindloginok.setOnClickListener(this);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return view;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == FYReSourceUtil.getId(getActivity(), "weiboUnbindloginok")) {
                dismiss();
            } else if (id == FYReSourceUtil.getId(getActivity(), "weiboUnbindlogincancel")) {
                dismiss();
            }
            // These lines follow the branch, so they run on every click this dialog receives.
            wxbutton.setEnabled(true);
            qqbutton.setEnabled(true);
        }

    }

    /**
     * Confirms a WeChat unbind: confirm hands off to WXLogin in unbind mode, and cancel restores
     * the toggle that onClick switched off.
     */
    class FyUnBindWeixinDialog extends DialogFragment implements View.OnClickListener {

        private View view;
        private Button fythirdweixincancelok, fythirdweixinok;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(), "weixindialog"), container, false);
            fythirdweixincancelok = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fythirdweixincancelok"));
            fythirdweixinok = (Button) FyGetViewUtils.findViewId(view, FYReSourceUtil.getId(getActivity(), "fythirdweixinok"));

            fythirdweixincancelok.setOnClickListener(this);
            fythirdweixinok.setOnClickListener(this);
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return view;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == FYReSourceUtil.getId(getActivity(), "fythirdweixinok")) {
                token = FYUserData.getInstence().getToken();
                // wxbutton stays off and disabled here; onResume enables it again when the WeChat
                // screen returns.
                FYweixinControl.getInstance().WXLogin(getActivity(), "unbind");
                dismiss();
            } else if (id == FYReSourceUtil.getId(getActivity(), "fythirdweixincancelok")) {
                dismiss();
                wxbutton.toggleOn();
                wxbutton.setEnabled(true);
            }
        }

    }

    /**
     * Loads the current user's profile with a signed GET and copies it into FYUserCenterInfo on
     * success. Failures set status 4999 and show a toast, and a 401 code also finishes the
     * activity passed in, so the context must be an Activity for that path.
     */
    class usecenterReq extends AsyncTask<Void, Void, Map> {
        private FYToastUtil toastUtil;
        private String channelId = "";
        private String deviceId = "";
        private String appId = "";
        private String appversion = "";
        private Context context;
        private String sub_channel_id;


        /**
         * Takes a snapshot of the channel, device and app values once; getParameterStr sends these
         * snapshots in the query but signs values read again from FYConfig.
         */
        public usecenterReq(Context context) {
            this.context = context;
            this.channelId = FYConfig.getInstance(context).getChannelId();
            this.deviceId = FYConfig.getInstance(context).getDeviceId();
            this.appId = FYConfig.getInstance(context).getAppId();
            this.sub_channel_id = FYConfig.getInstance(context).getSub_channel_id();
            this.appversion = FYConfig.getInstance(context).getAppversion();
        }

        @Override
        protected void onPostExecute(Map result) {
            super.onPostExecute(result);
            // Runs on the main thread. For a body such as {status: 401, message: m}, status is
            // non-zero, so status is copied into code and m into desc, and failure then reads code
            // 401.
            if (result != null && !result.isEmpty()) {
                int errorCode = (Integer) result.get("status");
                if (errorCode == 0) {
                    success(result);
                } else {
                    result.put("code", result.get("status"));
                    result.put("desc", result.get("message"));
                    failure(result);
                }
            } else {
                // With no usable response, failure gets code "1", which optInt reads as 1, so the
                // 401 path is skipped and only the toast shows.
                Map map = new HashMap();
                map.put("code", "1");
                map.put("desc", "网络异常，请重试");
                map.put("message", "网络异常，请重试");
                failure(map);
            }
        }

        protected String getAction() {
            return "user/me";
        }

        /**
         * The seven fields in the map are signed with the app key through generateSign; the token
         * is URL-encoded both in the signed map and in the query, so both carry the same text.
         */
        protected String getParameterStr() {
            // 加签
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
            param.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId());
            param.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
            param.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
            param.put("os", "android");
            param.put("platform", FYConfig.getInstance(getActivity()).getPlatform());
            param.put("token", FYPlatformUtils.urlEncoding(FYUserData.getInstence().getToken()));
            String sign = FYPlatformUtils.generateSign(param, FYConfig.getInstance(getActivity()).getAppKey());
            return "app_id=" + this.appId + "&channel_id=" + this.channelId + "&sub_channel_id=" + this.sub_channel_id + "&device_id=" + this.deviceId + "&token=" + FYPlatformUtils.urlEncoding(FYUserData.getInstence().getToken()) + "&sign=" + sign + "&platform=" + FYConfig.getInstance(getActivity()).getPlatform() + "&os=android";
        }

        /**
         * Reads the profile from the nested data object, and status and message from the top level
         * of the response.
         */
        protected void success(Map result) {
            JSONObject data = new JSONObject(result);
            JSONObject userInfo = null;
            if (data.optJSONObject("data") != null) {
                userInfo = data.optJSONObject("data");
            }
            //4.4以下系统兼容
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Before KitKat the code reads data as a HashMap and wraps it itself; if the cast
                // fails the stack trace is printed and userInfo keeps the value found above.
                try {
                    Map dataMap = (HashMap) data.get("data");
                    userInfo = new JSONObject(dataMap);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            // From here on userInfo is dereferenced, so a success response needs a data object.
            FYUserCenterInfo.getInstance().setUid(userInfo.optString("uid"));
            FYUserCenterInfo.getInstance().setUsername(userInfo.optString("username"));
            FYUserCenterInfo.getInstance().setMobile(userInfo.optString("mobile"));
            FYUserCenterInfo.getInstance().setEmail(userInfo.optString("email"));
            FYUserCenterInfo.getInstance().setName(userInfo.optString("name"));
            FYUserCenterInfo.getInstance().setNickname(userInfo.optString("nickname"));
            FYUserCenterInfo.getInstance().setIdentity_no(userInfo.optString("identity_no"));
            // A missing or non-numeric qq_bind or wechat_bind defaults to 1, so such a response
            // marks the account as bound; optInt also accepts numeric strings, so both "0" and 0
            // store "0".
            FYUserCenterInfo.getInstance().setQq_bind(String.valueOf(userInfo.optInt("qq_bind", 1)));
            FYUserCenterInfo.getInstance().setWechat_bind(String.valueOf(userInfo.optInt("wechat_bind", 1)));
            FYUserCenterInfo.getInstance().setApp_login_times(String.valueOf(userInfo.optInt("app_login_times")));
            FYUserCenterInfo.getInstance().setIs_visitor(userInfo.optString("is_visitor"));
            FYUserCenterInfo.getInstance().setStatus(String.valueOf(data.optInt("status")));
            FYUserCenterInfo.getInstance().setMessage(data.optString("message"));
            // enable_unbind_thirdparty defaults to 0 when absent, so a tap on a bound toggle then
            // shows FyUnBindSinaDialog rather than an unbind dialog.
            FYUserCenterInfo.getInstance().setEnable_unbind_thirdparty(String.valueOf(userInfo.optInt("enable_unbind_thirdparty")));

        }

        /**
         * The toast uses the map's message, or a default text when the map has no message.
         */
        protected void failure(Map result) {
            FYUserCenterInfo.getInstance().setStatus("4999");
            JSONObject faildata = new JSONObject(result);
            JSONObject data = null;
            FYToast.show(getActivity(), faildata.optString("message", "网络不给力"));
            if (faildata.optJSONObject("data") != null) {
                data = faildata.optJSONObject("data");
            }
            //4.4以下系统兼容
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                try {
                    if (faildata.get("data") != null) {
                        Map dataMap = (HashMap) faildata.get("data");
                        data = new JSONObject(dataMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // code holds status for server errors or "1" for network errors; optInt gives 0 when
            // the value is absent or not numeric, so only 401, as a number or a numeric string,
            // triggers the user switch.
            String code = String.valueOf(faildata.optInt("code"));
            if (code.equals("401")) {
                // With data the switch gets its username, and without it the no-argument switch
                // runs. In both cases the activity is finished first, and the switch is posted 200
                // ms later through a Handler created here on the main thread.
                if (data != null) {
                    if (data.optString("username") != null) {
                        final String username = data.optString("username");
                        ((Activity) context).finish();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FYPlatform.getInstance().fyUserSwitch(username);
                            }
                        }, 200);
                    }
                } else {
                    ((Activity) context).finish();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FYPlatform.getInstance().fyUserSwitch();
                        }
                    }, 200);
                }
            }
        }

        @Override
        protected Map doInBackground(Void... params) {

            // Runs off the main thread: the URL is this literal plus the signed query, and the
            // body is parsed to a map for onPostExecute, which treats null or empty as a network
            // error.
            String action = "https://passport.platform.example/user/me";
            FYUrlConnection conn = new FYUrlConnection();
            String url = action + "?" + getParameterStr();
            String dataStr = conn.doGet(url);
            return FYJsonUtil.jsonStringToMap(dataStr);

        }
    }

}
