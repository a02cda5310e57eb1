/*
 * Receives WeChat's replies through its open SDK and passes each one on to Unity as a string.
 * onCreate, and onNewIntent when the activity is reused, hand the launching intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp. Each callback finishes the activity, so
 * it lives for one reply only. The target object and method are the static GameObjectName and
 * CallbackFuncName, and they must be set before a reply arrives.
 */
package com.tellenor.basketking.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tellenor.basketking.UmintonSDKWxUnityHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat starts this activity with its reply to a login, share or mini-program request; the reply
 * goes on to the game object and function that UmintonSDKWxUnityHelper stored.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static String GameObjectName;
    public static String CallbackFuncName;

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
        // setIntent keeps getIntent in step with the intent now being handled.
        setIntent(intent);
        wxAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String message;
        // A login reply becomes JSON with errCode, code and state. A mini-program reply passes
        // extMsg unchanged. Any other reply sends only its errCode as decimal text.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            JSONObject json = new JSONObject();
            try {
                json.put("errCode", auth.errCode);
                json.put("code", auth.code);
                json.put("state", auth.state);
            } catch (JSONException e) {
                Log.e("WXEntryActivity", "onResp", e);
            }
            message = json.toString();
        } else if (resp instanceof WXLaunchMiniProgram.Resp) {
            message = ((WXLaunchMiniProgram.Resp) resp).extMsg;
        } else {
            message = String.valueOf(resp.errCode);
        }
        UnityPlayer.UnitySendMessage(GameObjectName, CallbackFuncName, message);
        finish();
    }
}
