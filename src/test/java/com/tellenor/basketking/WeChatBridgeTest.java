/*
 * Exercises UmintonSDKWxUnityHelper against the real WeChat OpenSDK, capturing every request on
 * its way out. Hand-made responses are then fed to the entry activities, and the test reads back
 * what reaches the game. Before each test the helper's static API is reset and wrapped in a
 * recording proxy, so sent and answers hold only that test's requests, in order, with the return
 * value of each. A reply is observed as the first UnityPlayer log line the entry activity writes,
 * in the form object.method(argument). Each test covers one kind of call: setup, login, pay,
 * shares or mini programs.
 */
package com.tellenor.basketking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.tellenor.basketking.wxapi.WXEntryActivity;
import com.tellenor.basketking.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The helper's calls go through the real WeChat OpenSDK, which answers "not installed" here;
 * what it is asked to send is recorded on the way. Replies are handed to onResp as WeChat would.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatBridgeTest {
    /**
     * JUnit makes a new test instance per test, so the helper and both lists start fresh each
     * time. The helper's API field is static, which is why init resets it.
     */
    private final UmintonSDKWxUnityHelper helper = new UmintonSDKWxUnityHelper();
    /**
     * These two lists run in parallel: sent.get(i) is the i-th request passed to sendReq, and
     * answers.get(i) is what the real API returned for it.
     */
    private final List<BaseReq> sent = new ArrayList<>();
    private final List<Boolean> answers = new ArrayList<>();
    private Context context;

    @Before
    public void init() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // wxAPI is static, so a value left by an earlier test would survive into this one.
        // Clearing it lets this test's WechatInit build a new API for wx_first_app.
        Field api = UmintonSDKWxUnityHelper.class.getDeclaredField("wxAPI");
        api.setAccessible(true);
        api.set(null, null);
        helper.WechatInit("wx_first_app", context);
        // The API that WechatInit just built, kept as the target the proxy forwards to.
        IWXAPI real = (IWXAPI) api.get(null);
        // Puts a dynamic proxy in the static field in place of the real API. Every call is
        // forwarded unchanged and its result is returned; sendReq calls are also recorded.
        api.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    Object answer = method.invoke(real, args);
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                        // The cast holds because IWXAPI declares sendReq as returning a boolean.
                        answers.add((Boolean) answer);
                    }
                    return answer;
                }));
    }

    private String replyOf(Class<? extends Activity> entry, BaseResp resp) {
        Activity activity = Robolectric.buildActivity(entry).setup().get();
        // Clears the logs written while the activity was being built, so index 0 below is the
        // reply that onResp writes.
        ShadowLog.clear();
        ((IWXAPIEventHandler) activity).onResp(resp);
        // Each entry activity finishes itself once it has passed the reply on.
        assertTrue(activity.isFinishing());
        return ShadowLog.getLogsForTag("UnityPlayer").get(0).msg;
    }

    @Test
    public void setUpAndChecksAnswerWithoutWeChatAndOnlyTheFirstInitRegisters() {
        helper.WechatInit("wx_second_app", context);
        // The second WechatInit, made with an API already set, leaves APP_ID at the first id.
        assertEquals("wx_first_app", UmintonSDKWxUnityHelper.APP_ID);
        assertEquals("Unity-Android 已联通", helper.TestAndroidAPI());
        assertFalse(helper.IsWechatInstalled());
        assertEquals(0, helper.IsWechatAppSupportAPI());
    }

    @Test
    public void loginAsksForUserInfoWithTheStateAndItsReplyReachesTheGame() throws Exception {
        helper.LoginWechat("ignored", "rand42", "LoginObj", "OnLogin");
        SendAuth.Req req = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("rand42", req.state);
        // The request is still built and passed to sendReq; only the real API's answer is false.
        assertFalse(answers.get(0));

        SendAuth.Resp ok = new SendAuth.Resp();
        ok.code = "AUTHCODE";
        ok.state = "rand42";
        // A success carries errCode 0 with the code and state as JSON. The denial below drops the
        // code field, keeps state, and shows ERR_AUTH_DENIED as -4.
        assertEquals("LoginObj.OnLogin({\"errCode\":0,\"code\":\"AUTHCODE\",\"state\":\"rand42\"})",
                replyOf(WXEntryActivity.class, ok));
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        refused.state = "rand42";
        assertEquals("LoginObj.OnLogin({\"errCode\":-4,\"state\":\"rand42\"})", replyOf(WXEntryActivity.class, refused));
    }

    @Test
    public void payFillsTheRequestAndItsReplyGoesToThePayNames() {
        // Login goes first, so the pay request is sent.get(1).
        helper.LoginWechat("ignored", "r", "LoginObj", "OnLogin");
        helper.WechatPayReq("wxpay", "partner", "prepay", "nonce", "1700000000", "sign", "RSA", "PayObj", "OnPay", context);
        PayReq req = (PayReq) sent.get(1);
        // packageValue is the fixed Sign=WXPay whatever the arguments; prepayId and signType are
        // copied from them.
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("prepay", req.prepayId);
        assertEquals("RSA", req.signType);
        // The pay entry activity is handed the caller's context through a static field.
        assertEquals(context, WXPayEntryActivity.UnityContext);

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A pay reply passes only errCode, here ERR_USER_CANCEL as -2.
        assertEquals("PayObj.OnPay(-2)", replyOf(WXPayEntryActivity.class, resp));
    }

    @Test
    public void sharesCarryTheirKindTheSceneAndTheContentAndTheReplyIsTheErrCode() {
        helper.WechatShareText(SendMessageToWX.Req.WXSceneTimeline, "hello", "ShareObj", "OnShare");
        helper.WechatShareImage(SendMessageToWX.Req.WXSceneSession, new byte[]{1, 2}, new byte[]{3}, "ShareObj", "OnShare");
        helper.WechatShareWebPage(SendMessageToWX.Req.WXSceneFavorite, "https://www.example.com/", "t", "d", new byte[]{4}, "ShareObj", "OnShare");
        String[] kinds = {"text", "img", "webpage"};
        int[] scenes = {SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneFavorite};
        for (int i = 0; i < 3; i++) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(i);
            // Each transaction id is the kind name followed by digits, for example img followed by
            // some number; the id itself is shown if the match fails.
            assertTrue(req.transaction, req.transaction.matches(kinds[i] + "\\d+"));
            assertEquals(scenes[i], req.scene);
        }
        assertEquals("hello", ((WXTextObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject).text);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // A new response has errCode 0, so the share reply reads OnShare(0).
        assertEquals("ShareObj.OnShare(0)", replyOf(WXEntryActivity.class, resp));
    }

    @Test
    public void miniProgramMapsItsVersionAndTheReplyIsTheExtMsg() {
        String[] versions = {"release", "preview", "develop", "nightly"};
        // Of the four version strings, release, preview and develop map to their SDK types, and
        // nightly, which is not one of them, falls back to 0.
        int[] types = {WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE, WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW,
                WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST, 0};
        for (int i = 0; i < versions.length; i++) {
            // Each call sends exactly one request, so the i-th version's request is sent.get(i).
            helper.WechatMiniProgram("gh_origin", "pages/index", versions[i], "ext", "MiniObj", "OnMini");
            WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent.get(i);
            assertEquals(types[i], req.miniprogramType);
            assertEquals("gh_origin", req.userName);
            assertEquals("ext", req.extData);
        }

        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"from\":\"mini\"}";
        // The mini program's extMsg reaches the game as it is, with no added quoting.
        assertEquals("MiniObj.OnMini({\"from\":\"mini\"})", replyOf(WXEntryActivity.class, resp));
    }
}
