/*
 * Bridges Unity calls to the WeChat Open SDK for login, payment, text, image and web page sharing,
 * and mini-program launch. WechatInit must run first, since it creates and registers the single
 * static IWXAPI that every other method calls. Before each request, the methods write the Unity
 * target object and callback names into static fields of WXEntryActivity or WXPayEntryActivity;
 * each call overwrites the names left by the previous one. All state is static, so every instance
 * shares one API, one app id and one pay request.
 */
package com.tellenor.basketking;

import android.content.Context;
import android.util.Log;

import com.tellenor.basketking.wxapi.WXEntryActivity;
import com.tellenor.basketking.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class UmintonSDKWxUnityHelper {

    /**
     * One PayReq reused for every payment; each WechatPayReq call overwrites all the fields it
     * sends.
     */
    private static PayReq req = new PayReq();
    private static IWXAPI wxAPI = null;
    public static String APP_ID;

    private static Context UnityContent;

    public void WechatInit(String app_id,Context unitycon)
    {
        // Only the first call creates and registers the API; later calls, even with another
        // app_id, keep the first APP_ID.
        if (wxAPI == null){
            APP_ID = app_id;
            wxAPI = WXAPIFactory.createWXAPI(unitycon, APP_ID);
            wxAPI.registerApp(APP_ID);
        }
    }

    public String TestAndroidAPI()
    {
        // Fixed string the Unity side can read to confirm the Java bridge answers.
        return "Unity-Android 已联通";
    }

    public boolean IsWechatInstalled()
    {
        // Needs WechatInit first, since wxAPI starts out null.
        return wxAPI.isWXAppInstalled();
    }

    public int IsWechatAppSupportAPI()
    {
        return wxAPI.getWXAppSupportAPI();
    }

    /**
     * Requests WeChat authorization with the snsapi_userinfo scope, registering the stored APP_ID
     * again before sending.
     */
    public void LoginWechat(String app_id,String loginRand,String gameobjectname,String callbackfunc)
    {
        wxAPI.registerApp(APP_ID);
        Log.d("Unity","进入登录环节");
        WXEntryActivity.GameObjectName = gameobjectname;
        WXEntryActivity.CallbackFuncName = callbackfunc;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // loginRand travels as the OAuth state value, which WeChat echoes back so the reply can be
        // matched to this request.
        req.state = loginRand;
        wxAPI.sendReq(req);
    }

    /**
     * Fills the shared PayReq from the given order fields and sends it; the context is stored for
     * WXPayEntryActivity next to the callback names.
     */
    public void WechatPayReq(final String appId, final String partnerId, final String prepayId,
                             final String nonceStr, final String timeStamp, final String sign, final String signType,
                             String gameobjectname,String callbackfunc,Context context) {

        WXPayEntryActivity.GameObjectName = gameobjectname;
        WXPayEntryActivity.CallbackFuncName = callbackfunc;
        WXPayEntryActivity.UnityContext = context;
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        // Fixed package value that WeChat app payment expects.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        req.signType = signType;
        wxAPI.sendReq(req);
        Log.d("UmintonSDKWxUnityHelper", "WechatPayReq");
    }

    /**
     * Shares plain text to the given scene, using the same message as both text and description.
     */
    public void WechatShareText(int sharescene,String sharemessage,String gameobjectname,String callbackfunc)
    {
        WXEntryActivity.GameObjectName = gameobjectname;
        WXEntryActivity.CallbackFuncName = callbackfunc;

        WXTextObject textObject = new WXTextObject();
        textObject.text = sharemessage;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = sharemessage;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "text" followed by the current time in milliseconds, which tags
        // the request so its reply can be told apart.
        req.transaction = BuildTransaction("text");
        req.message = msg;
        req.scene = sharescene;

        wxAPI.sendReq(req);
    }

    public void WechatShareImage(int sharescene,byte[] imageData,byte[] thumbData,String gameobjectname,String callbackfunc)
    {
        WXEntryActivity.GameObjectName = gameobjectname;
        WXEntryActivity.CallbackFuncName = callbackfunc;

        // The full image bytes go in the image object, while thumbData carries the small preview.
        WXImageObject imgObj = new WXImageObject(imageData);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = BuildTransaction("img");
        req.message = msg;
        req.scene = sharescene;
        wxAPI.sendReq(req);
    }

    public void WechatShareWebPage(int sharescene,String url,String title,String des,byte[] thumbByte,String gameobjectname,String callbackfunc)
    {
        WXEntryActivity.GameObjectName = gameobjectname;
        WXEntryActivity.CallbackFuncName = callbackfunc;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        // The web page object is passed to the message constructor as its media object.
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.thumbData = thumbByte;
        msg.description = des;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = BuildTransaction("webpage");
        req.message = msg;
        req.scene = sharescene;

        wxAPI.sendReq(req);
    }

    /**
     * Opens a mini program by its original id and page path, passing date along as extData;
     * version selects the release, preview or develop build.
     */
    public void WechatMiniProgram(String originId,String path,String version,String date,String gameobjectname,String callbackfunc)
    {
        WXEntryActivity.GameObjectName = gameobjectname;
        WXEntryActivity.CallbackFuncName = callbackfunc;

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originId; // 填小程序原始 id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.extData = date;
        int miniprogramVersion = 0;       //可选打开 开发版，体验版和正式版
        // Any other version string leaves the type at its initial 0, and a null version throws
        // here, as switching on a null String always does.
        switch (version)
        {
            case "release": //正式版
                miniprogramVersion = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                break;
            case "preview": //体验版
                miniprogramVersion = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
                break;
            case "develop": //开发版
                miniprogramVersion = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
                break;
        }
        req.miniprogramType = miniprogramVersion;

        wxAPI.sendReq(req);

    }

    /**
     * Joins a type prefix with the current time in milliseconds, and a null type gives the number
     * alone. Two requests of the same type in the same millisecond get the same id.
     */
    private String BuildTransaction(final String type)
    {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


}
