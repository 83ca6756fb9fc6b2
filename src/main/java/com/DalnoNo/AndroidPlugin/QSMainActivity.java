/*
 * Unity activity that starts crash reporting and the SDKAccount SDK, forwards lifecycle events and
 * activity results to SDKAccount, and exposes string-based bridge methods for Unity to call.
 * Bridge calls pass a function name and JSON to SDKAccount or FYService and return their string
 * result. Asynchronous results come back through UnitySendMessage to the GameObject
 * FYSDKBridgeCallback. The SDK is told of start, restart, resume, new intents and activity results
 * before the base class handles them, and of pause, stop and destroy after it.
 */
package com.DalnoNo.AndroidPlugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.brivania.platform.SDKAccount;
import com.brivania.platform.base.listener.SDKBridgeCallback;
import com.brivania.service.FYService;
import com.brivania.service.FYServiceBridgeCallback;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class QSMainActivity extends UnityPlayerActivity {


    /**
     * LOG_TAG 日志标记
     */
    private static final String LOG_TAG = "QSMainActivity";

    /**
     * Set in onCreate to the most recently created instance; nothing in this class clears it.
     */
    public static QSMainActivity mainActivity;

    public void showToastTips(String content){
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;

        //初始化bugly
        CrashReport.initCrashReport(this);

        //初始化SDK
        SDKAccount.getInstance().onCreate(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onStart() {
        // The SDK hears of the start before the base class runs. The restart, resume, new-intent
        // and activity-result hooks follow the same order.
        SDKAccount.getInstance().onStart(this);
        super.onStart();
    }

    @Override
    protected void onRestart() {
        SDKAccount.getInstance().onRestart(this);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        SDKAccount.getInstance().onResumed(this);
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SDKAccount.getInstance().onNewIntent(this,intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // For pause, stop and destroy the base class runs first, the reverse of the start-side
        // hooks.
        super.onPause();
        SDKAccount.getInstance().onPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKAccount.getInstance().onStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKAccount.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKAccount.getInstance().onDestroy(this);
    }

    /**
     * Starts the SDK bridge with infoJson. Every later callback from the SDK is forwarded as a
     * Unity message named funcName, carrying that callback's JSON.
     */
    public void FYSDKBridgeDoInit(String infoJson){
        SDKAccount.getInstance().bridgeDoInit(this, infoJson, new SDKBridgeCallback() {
            @Override
            public void callback(String funcName, String infoJson) {
                //执行回调
                UnityPlayer.UnitySendMessage("FYSDKBridgeCallback", funcName, infoJson);
            }
        });
    }

    /**
     * Synchronous pass-through to SDKAccount. The logged line includes the full JSON payload.
     */
    public String FYSDKBridgeCallFunc(String funcName, String infoJson){
        //三方桥接调用
        Log.i("FYSDKBridgeCallFunc","#callFunc->funcName:" + funcName + "->infoJson:" + infoJson);
        return SDKAccount.getInstance().bridgeCallFunc(this, funcName, infoJson);
    }

    /**
     * doServiceInit is handled apart: it registers a callback that sends results to the same
     * FYSDKBridgeCallback object, and this method returns "" at once. Any other name returns
     * FYService's reply directly.
     */
    public String FYServiceBridgeCallFunc(String funcName, String infoJson){
        Log.i("FYServiceBridgeCallFunc","#callFunc->funcName:" + funcName + "->infoJson:" + infoJson);
        String result = "";
        //这里特殊处理下
        if("doServiceInit".equals(funcName)){
            FYService.getInstance().bridgeDoServiceInit(this, infoJson, new FYServiceBridgeCallback() {
                @Override
                public void callback(String funcName, String infoJson) {
                    //执行回调
                    UnityPlayer.UnitySendMessage("FYSDKBridgeCallback", funcName, infoJson);
                }
            });
        }else{
            //三方桥接调用
            result = FYService.getInstance().bridgeCallFunc(this, funcName, infoJson);
        }

        return result;
    }
    
}
