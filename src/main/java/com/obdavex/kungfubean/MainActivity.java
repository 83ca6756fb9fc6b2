/*
 * Test screen that drives the SDKAccount SDK by hand. onCreate builds a grid of buttons and starts
 * the SDK with a game version and one listener. That listener's callbacks log results or mark
 * where a game would react to login, logout, payment, pause-page, exit and anti-addiction events.
 * After doInit, onCreate calls the SDK's own onCreate. Each button carries a string tag that
 * onClick matches to pick an SDK call, so the tags set in initView and the strings checked in
 * onClick must stay identical.
 */
package com.obdavex.kungfubean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivania.platform.SDKAccount;
import com.brivania.platform.base.bean.SDKDataInfo;
import com.brivania.platform.base.bean.SDKInitInfo;
import com.brivania.platform.base.bean.SDKPayInfo;
import com.brivania.platform.base.listener.SDKListener;
import com.brivania.platform.service.SDKResponse;

/**
 * The activity is its own click listener, so one onClick serves every button and tells them apart
 * only by tag.
 */
public class MainActivity extends Activity implements View.OnClickListener{

    //onStart
    @Override
    protected void onStart() {
        // The SDK is told before the base class runs, the same order used for restart, resume, new
        // intent and activity result below.
        SDKAccount.getInstance().onStart(this);
        super.onStart();
    }

    //onRestart
    @Override
    protected void onRestart() {
        SDKAccount.getInstance().onRestart(this);
        super.onRestart();
    }

    //onResume
    @Override
    protected void onResume() {
        SDKAccount.getInstance().onResumed(this);
        super.onResume();
    }

    //onNewIntent
    @Override
    protected void onNewIntent(Intent intent) {
        SDKAccount.getInstance().onNewIntent(this,intent);
        super.onNewIntent(intent);
    }

    //onPause
    @Override
    protected void onPause() {
        // For pause and stop the base class runs first and the SDK is told afterwards.
        super.onPause();
        SDKAccount.getInstance().onPaused(this);
    }

    //onStop
    @Override
    protected void onStop() {
        super.onStop();
        SDKAccount.getInstance().onStop(this);
    }

    //onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from screens the SDK opened reach it here first; the base class still receives
        // them afterwards.
        SDKAccount.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons exist before doInit is called, so a tap can reach onClick before
        // initCallback has reported.
        initView();

        //初始化信息
        SDKInitInfo sdkInitInfo = new SDKInitInfo();
        // Only the game version is filled in before the init info is handed to doInit.
        sdkInitInfo.setGameVersion("1.0");
        // Every SDK event for this activity comes back through this one listener, and each
        // callback branches on resp.getCode compared with SDKResponse constants.
        SDKAccount.getInstance().doInit(this, sdkInitInfo, new SDKListener() {
            @Override
            public void initCallback(SDKResponse resp) {
                if(resp.getCode() == SDKResponse.SUCCESS){
                    // Data values are cast to String, so a non-string value under this key would
                    // throw ClassCastException inside the callback.
                    String uuid = (String)resp.getData("uuid");
                    Log.i("FYSDK", "#single sdk uuid : " + uuid);
                }
            }

            @Override
            public void loginCallback(SDKResponse resp) {
                // The result code is logged for every login attempt, before any branch is taken.
                Log.e("FYSDK", resp.getCode()+"--");
                if(resp.getCode() == SDKResponse.SUCCESS){
                    // On success the SDK's uuid, token and platform and the channel's uid,
                    // nickname and username are read; only uid and uuid are logged.
                    String uuid = (String)resp.getData("uuid");
                    String token = (String)resp.getData("token");
                    String platform = (String)resp.getData("platform");

                    //渠道登陆信息
                    String uid = (String)resp.getData("uid");
                    String nickname = (String)resp.getData("nickname");
                    String username = (String)resp.getData("username");

                    Log.e("FYSDK", "uid="+uid+"uuid="+uuid);
                } else if(resp.getCode() == SDKResponse.LOGIN_CANCEL){
                    //玩家取消登陆

                } else if(resp.getCode() == SDKResponse.LOGIN_FAILURE){
                    //玩家登陆失败

                }
            }

            @Override
            public void logoutCallback(SDKResponse resp) {
                // Only a SUCCESS code enters the branch where the game does its cleanup after
                // logout; other codes are ignored.
                if(resp.getCode() == SDKResponse.SUCCESS){

                    //游戏收到退出事件进行善后工作
                    //游戏内部在这里自行进行善后处理

                }
            }

            @Override
            public void payCallback(SDKResponse resp) {
                // Success and cancel are told apart. Any other pay result code falls through with
                // no action.
                if(resp.getCode() == SDKResponse.SUCCESS){
                    //玩家支付成功

                } else if(resp.getCode() == SDKResponse.PAY_CANCEL){
                    //玩家取消支付

                }
            }

            @Override
            public void pausePageCallback(SDKResponse resp) {
                // SUCCESS here means the pause page was closed and the SDK is holding the game,
                // which the game should mirror.
                if(resp.getCode() == SDKResponse.SUCCESS){
                    //点击关闭游戏的暂停页面后由SDK执行游戏等待,游戏内部需要在这里响应逻辑进行游戏等待

                }
            }

            @Override
            public void exitGameCallback(SDKResponse resp) {
                // SUCCESS means the player chose exit from the pause page, so game-side shutdown
                // work belongs in this branch.
                if(resp.getCode() == SDKResponse.SUCCESS){
                    //点击暂停页退出游戏游戏内部需要在这里响应逻辑进行游戏退出相关善后工作

                }
            }

            @Override
            public void antiAddictionCallback(SDKResponse resp) {
                if(resp.getCode() == SDKResponse.SUCCESS){
                    return;
                }
            }

            @Override
            public void checkChargeCallback(SDKResponse resp) {

            }
        });

        //activity进入游戏必须执行SDK的onCreate
        SDKAccount.getInstance().onCreate(this);
    }

    @Override
    public void onClick(View v) {
        // Each button receives a String tag in initView. A view without a tag would make tag null,
        // and tag.equals would then throw NullPointerException.
        String tag = (String)v.getTag();
        // Tags are checked in order with equals, so each tag must be unique; the first matching
        // branch wins.
        if(tag.equals("btnLogin")){
            //执行登陆
            SDKAccount.getInstance().doLogin(this);
        } else if(tag.equals("btnLogout")){
            //登出操作建议置于pausePageCallback中处理
            SDKAccount.getInstance().doExitGame(this);

        } else if(tag.equals("btnSwitch")){
            //切换账号
            SDKAccount.getInstance().doSwitchAccount(this);
        } else if(tag.equals("btnPay")){
            // Builds a sample order with fixed user, role, server and product values and passes it
            // to doPay. The outcome arrives later in payCallback.
            Log.e("FYSDK", "btnPay");

            //执行支付
            SDKPayInfo sdkPayInfo = new SDKPayInfo();
            //游戏服务器里的每一个角色，用户名都必须不同，若相同，可能会导致充值类异常（二次确认or充值回调错乱）
            sdkPayInfo.setUserId("28");
            // These values and the role fields below are fixed strings. Real calls must supply a
            // distinct user name per role, as the note above states.
            sdkPayInfo.setUsername("用户1");
            sdkPayInfo.setRoleId("12015");
            sdkPayInfo.setRoleName("角色1");
            sdkPayInfo.setRoleLevel("7");
            //区服id与区服名称
            sdkPayInfo.setServerId("1");
            sdkPayInfo.setServerName("游戏区服1");
            //商品名与商品id
            sdkPayInfo.setProductId("com.obdavex.demo.p2");
            // The product id and name travel together and name the item being bought.
            sdkPayInfo.setProductName("ceshi");
            //商品数量
            sdkPayInfo.setAmount("100");
            //游戏下单成功后服务器回传的订单号，必填
            sdkPayInfo.setOrderId(String.valueOf(System.currentTimeMillis()));
            // The order id set just above is the current time in milliseconds as text, so two taps
            // within the same millisecond would produce the same id.
            sdkPayInfo.setNotifyUri("http://sdk.notify.example/test");
            sdkPayInfo.setExt("");
            //用户VIP等级
            sdkPayInfo.setVipLevel("1");
            //当前货币类型
            sdkPayInfo.setCoinType("CNY");
            // This second setExt replaces the empty value set earlier, so the order goes out with
            // ext "1234".
            sdkPayInfo.setExt("1234");


            // doPay receives this activity and the filled order; nothing here waits for the
            // result.
            SDKAccount.getInstance().doPay(this, sdkPayInfo);
        } else if(tag.equals("btnToolBarShow")){
            // doSetting takes true to show the toolbar and false to hide it, matching the two
            // toolbar buttons.
            SDKAccount.getInstance().doSetting(this, true);
        } else if(tag.equals("btnToolBarHide")){
            SDKAccount.getInstance().doSetting(this, false);
        } else if(tag.equals("btnUserCenter")){
            //个人中心
            SDKAccount.getInstance().doUserCenter(this);
        } else if(tag.equals("btnAntiAddiction")){

        } else if(tag.equals("btnEnterGame")){
            // Sends fixed pid and sid values through enterGame, the only SDK call in this method
            // that takes no activity.
            SDKDataInfo sdkEntergameInfo = new SDKDataInfo();
            sdkEntergameInfo.setPid("pn123");
            sdkEntergameInfo.setSid("11");
            SDKAccount.getInstance().enterGame(sdkEntergameInfo);
        } else if(tag.equals("btnUpdateRole")){
        } else if(tag.equals("btnUploadGameInfo")){
        } else if(tag.equals("btnQuitRole")){
        } else if(tag.equals("btnFYDataChannelId")){
        } else if(tag.equals("btnFYDataAppKey")){
        } else if(tag.equals("btnFYDataDeviceId")){
        }
    }
    /**
     * Builds the screen in code: a vertical parent, centered horizontally, holds six horizontal
     * rows. Each button gets its text, its tag, this activity as its click listener and the shared
     * wrap-content params.
     */
    private void initView()
    {
        // The third constructor argument is the layout weight, used with the full-size width and
        // height for the parent.
        android.widget.LinearLayout.LayoutParams parentLayoutP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17);
        // One params object is reused by every button, which holds only as long as no button
        // changes it.
        android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        android.widget.LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout parentLayout = new LinearLayout(this);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        {
            //第一横排按钮
            LinearLayout subLayout  = new LinearLayout(this);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setLayoutParams(rowLayoutParams);
            // Each row is attached to the parent before its buttons are added, so rows appear top
            // to bottom in the order of these addView calls.
            parentLayout.addView(subLayout);

            Button loginBtn = new Button(this);
            loginBtn.setLayoutParams(layoutParams);
            loginBtn.setText("用户登陆");
            loginBtn.setTag("btnLogin");
            loginBtn.setOnClickListener(this);
            subLayout.addView(loginBtn);

            Button logoutBtn = new Button(this);
            logoutBtn.setLayoutParams(layoutParams);
            logoutBtn.setText("用户退出");
            logoutBtn.setTag("btnLogout");
            logoutBtn.setOnClickListener(this);
            subLayout.addView(logoutBtn);

            Button switchBtn = new Button(this);
            switchBtn.setLayoutParams(layoutParams);
            switchBtn.setText("切换用户");
            switchBtn.setTag("btnSwitch");
            switchBtn.setOnClickListener(this);
            subLayout.addView(switchBtn);
        }

        {
            //第二横排按钮
            LinearLayout subLayout  = new LinearLayout(this);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setLayoutParams(rowLayoutParams);
            parentLayout.addView(subLayout);

            // The payment button's tag btnPay selects the branch in onClick that builds and sends
            // the sample order.
            Button payBtn = new Button(this);
            payBtn.setLayoutParams(layoutParams);
            payBtn.setText("用户支付");
            payBtn.setTag("btnPay");
            payBtn.setOnClickListener(this);
            subLayout.addView(payBtn);

            Button toolbarshowBtn = new Button(this);
            toolbarshowBtn.setLayoutParams(layoutParams);
            toolbarshowBtn.setText("工具栏开");
            toolbarshowBtn.setTag("btnToolBarShow");
            toolbarshowBtn.setOnClickListener(this);
            subLayout.addView(toolbarshowBtn);

            Button toolbarhideBtn = new Button(this);
            toolbarhideBtn.setLayoutParams(layoutParams);
            toolbarhideBtn.setText("工具栏关");
            toolbarhideBtn.setTag("btnToolBarHide");
            toolbarhideBtn.setOnClickListener(this);
            subLayout.addView(toolbarhideBtn);
        }

        {
            //第三横排按钮
            LinearLayout subLayout  = new LinearLayout(this);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setLayoutParams(rowLayoutParams);
            parentLayout.addView(subLayout);
            // Tags btnUserCenter and btnAntiAddiction must match the onClick strings exactly, or a
            // tap matches no branch.
            Button userCenterBtn = new Button(this);
            userCenterBtn.setLayoutParams(layoutParams);
            userCenterBtn.setText("用户中心");
            userCenterBtn.setTag("btnUserCenter");
            userCenterBtn.setOnClickListener(this);
            subLayout.addView(userCenterBtn);

            Button antiAddictionBtn = new Button(this);
            antiAddictionBtn.setLayoutParams(layoutParams);
            antiAddictionBtn.setText("防沉迷查询");
            antiAddictionBtn.setTag("btnAntiAddiction");
            antiAddictionBtn.setOnClickListener(this);
            subLayout.addView(antiAddictionBtn);
        }

        {
            //第四横排按钮
            LinearLayout subLayout  = new LinearLayout(this);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setLayoutParams(rowLayoutParams);
            parentLayout.addView(subLayout);

            // The enter-game button's tag leads to the enterGame call with fixed pid and sid.
            Button enterGameBtn = new Button(this);
            enterGameBtn.setLayoutParams(layoutParams);
            enterGameBtn.setText("进入游戏");
            enterGameBtn.setTag("btnEnterGame");
            enterGameBtn.setOnClickListener(this);
            subLayout.addView(enterGameBtn);

            Button updateRoleBtn = new Button(this);
            updateRoleBtn.setLayoutParams(layoutParams);
            updateRoleBtn.setText("角色升级");
            updateRoleBtn.setTag("btnUpdateRole");
            updateRoleBtn.setOnClickListener(this);
            subLayout.addView(updateRoleBtn);

            Button quitRoleBtn = new Button(this);
            quitRoleBtn.setLayoutParams(layoutParams);
            quitRoleBtn.setText("角色退出");
            quitRoleBtn.setTag("btnQuitRole");
            quitRoleBtn.setOnClickListener(this);
            subLayout.addView(quitRoleBtn);
        }

        {
            //第五横排按钮
            LinearLayout subLayout  = new LinearLayout(this);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setLayoutParams(rowLayoutParams);
            parentLayout.addView(subLayout);

            // Buttons in the last two rows carry tags that onClick checks by the same names.
            Button channelIdBtn = new Button(this);
            channelIdBtn.setLayoutParams(layoutParams);
            channelIdBtn.setText("数据中心渠道Id");
            channelIdBtn.setTag("btnFYDataChannelId");
            channelIdBtn.setOnClickListener(this);
            subLayout.addView(channelIdBtn);

            Button appKeyBtn = new Button(this);
            appKeyBtn.setLayoutParams(layoutParams);
            appKeyBtn.setText("数据中心AppKey");
            appKeyBtn.setTag("btnFYDataAppKey");
            appKeyBtn.setOnClickListener(this);
            subLayout.addView(appKeyBtn);
        }
        {
            //第六横排按钮
            LinearLayout subLayout  = new LinearLayout(this);
            subLayout.setOrientation(LinearLayout.HORIZONTAL);
            subLayout.setLayoutParams(rowLayoutParams);
            parentLayout.addView(subLayout);

            Button deviceIdBtn = new Button(this);
            deviceIdBtn.setLayoutParams(layoutParams);
            deviceIdBtn.setText("数据中心设备Id");
            deviceIdBtn.setTag("btnFYDataDeviceId");
            deviceIdBtn.setOnClickListener(this);
            subLayout.addView(deviceIdBtn);
        }

        // addContentView adds the layout on top of any content the activity already has instead of
        // replacing it, using the full-size parent params.
        addContentView(parentLayout, parentLayoutP);
    }
}
