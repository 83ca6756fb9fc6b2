/*
 * Shows a welfare web page opened from FYPayPage with the payment info and an isMy flag. getUrl
 * builds an unsigned query from payInfo, FYConfig settings and the FYUserData token, adds the
 * flag, and appends the query to the welfare address from FYToolBarConfigHolder. Page events
 * arrive through loadMethod: "post_welfare_data" stores the conf text in FYWareWithData, where
 * FYPayPage's onPageFinished later reads it and pushes it into its own page, and
 * "close_welfare_layer" pops the fragment back stack.
 */
package com.brivania.platform.web.pay;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.brivania.platform.config.FYConfig;
import com.brivania.platform.control.FYToolBarConfigHolder;
import com.brivania.platform.help.FYPlatformUtils;
import com.brivania.platform.help.FYReSourceUtil;
import com.brivania.platform.model.FYPayInfo;
import com.brivania.platform.model.FYUserData;
import com.brivania.platform.model.FYWareWithData;

import java.util.HashMap;
import java.util.Map;

public class FYPayWelfareWith extends FYPayBasePage implements android.view.View.OnClickListener {

    private View view;
    private ImageButton fyPayPageClose;

    private String app_id = "";
    private String uid= "";
    private String uuid= "";
    private String player_id= "";
    private String player_name= "";
    private String server_id= "";
    private String vip_level= "";
    private String player_level= "";
    private String channel_id= "";
    private String sub_channel_id= "";
    private String os= "android";
    private String device_id= "";
    private String platform= "obdavex";
    private String token= "";
    private String pay_amount= "";


    /**
     * Both arguments are only stored here and read in getUrl; a null isMy would throw
     * NullPointerException when unboxed there.
     */
    public FYPayWelfareWith(Context context, FYPayInfo payInfo, Boolean isMy) {
        super(context);
        this.payInfo= payInfo;
        this.isMy= isMy;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(FYReSourceUtil.getLayoutId(getActivity(),"fywarepaylayout"),container,false);
        fyWebView = (WebView) view.findViewById(FYReSourceUtil.getId(getActivity(), "fyWareViewView"));
        setWebSeting(fyWebView);
        fyWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Unlike the payment page, any back key action, down or up, clears cookies; no
                // listener is notified, and returning false leaves the key unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // web back can remove cookis
                    CookieManager cookieManager = CookieManager.getInstance();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cookieManager.flush();
                        CookieManager.getInstance().removeAllCookies(null);
                    } else {
                        CookieSyncManager.createInstance(getActivity());
                        cookieManager.removeAllCookie();
                        CookieSyncManager.getInstance().sync();
                    }
                }
                return false;
            }
        });
        // A plain WebViewClient is used here, so this page has no loading dialog, external scheme
        // handling or error page.
        fyWebView.setWebViewClient(new WebViewClient());

        return view;
    }

    private FYPayInfo payInfo;

    private Boolean isMy;

    @Override
    public void loadMethod(String method,Map parameter) {
        super.loadMethod(method, parameter);
        // Every incoming method name is logged at error level under the tag "FYSDK".
        Log.e("FYSDK", method);
        if("post_welfare_data".equals(method)){
            // The conf parameter must be present: a missing key makes get return null and toString
            // throw NullPointerException.
            String ag_value = parameter.get("conf").toString();
            FYWareWithData.getInstence().setPostString( ag_value );
        }else if("close_welfare_layer".equals(method)){
            // Popping the back stack leaves this page and returns to the fragment beneath it.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public String getUrl() {
        HashMap<String, String> parameters= new HashMap<String, String>();
        parameters.put("app_id", FYConfig.getInstance(getActivity()).getAppId());
        parameters.put("uid", payInfo.getUid());
        parameters.put("uuid", payInfo.getUuid());
        parameters.put("player_id", payInfo.getRid());
        parameters.put("player_name", payInfo.getRname());
        parameters.put("server_id", payInfo.getZid());
        parameters.put("vip_level", payInfo.getVipLevel());
        parameters.put("player_level", payInfo.getLevel());
        parameters.put("channel_id", FYConfig.getInstance(getActivity()).getChannelId()); // 渠道ID
        parameters.put("sub_channel_id", FYConfig.getInstance(getActivity()).getSub_channel_id());
        parameters.put("os", "android");
        parameters.put("device_id", FYConfig.getInstance(getActivity()).getDeviceId());
        parameters.put("platform",  FYConfig.getInstance(getActivity()).getPlatform());
        parameters.put("token",  FYUserData.getInstence().getToken());
        parameters.put("pay_amount",payInfo.getAmount());
        // The c parameter is "my" when isMy is true and "first" otherwise.
        if(isMy) {
            parameters.put("c", "my");
        }else{
            parameters.put("c", "first");
        }
        // No signature is added, unlike the payment page's URL.
        String urlparamters = FYPlatformUtils.getUrlParameters(parameters);
        return FYToolBarConfigHolder.getInstance().getWelfare_uri() + "?" + urlparamters;
    }

    @Override
    public void onClick(View v) {
    }


}
