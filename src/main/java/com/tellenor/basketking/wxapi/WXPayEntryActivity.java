package com.tellenor.basketking.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tellenor.basketking.UmintonSDKWxUnityHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

/**
 * WeChat starts this activity with its reply to a payment; the errCode goes on to the game object
 * and function that UmintonSDKWxUnityHelper stored.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static String GameObjectName;
    public static String CallbackFuncName;
    public static Context UnityContext;

    private IWXAPI wxAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxAPI = WXAPIFactory.createWXAPI(this, UmintonSDKWxUnityHelper.APP_ID);
        wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        UnityPlayer.UnitySendMessage(GameObjectName, CallbackFuncName, String.valueOf(resp.errCode));
        finish();
    }
}
