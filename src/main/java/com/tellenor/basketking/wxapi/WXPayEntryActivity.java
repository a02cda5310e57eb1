package com.tellenor.basketking.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unity3d.player.UnityPlayer;

/**
 * WeChat starts this activity with its reply to a payment; the errCode goes on to the game object
 * and function that UmintonSDKWxUnityHelper stored for payments.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    /**
     * These hide the WXEntryActivity fields of the same names, so payment replies reach their own
     * callback.
     */
    public static String GameObjectName;
    public static String CallbackFuncName;
    public static Context UnityContext;

    @Override
    public void onResp(BaseResp resp) {
        // Every reply, whatever its type, sends only its errCode; onReq is inherited and just
        // finishes.
        UnityPlayer.UnitySendMessage(GameObjectName, CallbackFuncName, String.valueOf(resp.errCode));
        finish();
    }
}
