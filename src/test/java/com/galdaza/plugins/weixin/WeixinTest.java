/*
 * Runs the Weixin auth flow under Robolectric. setUp starts the app and calls getWxcode on the
 * WeixinPay plugin with a recording callback, so every test begins with that callback held in
 * WeixinPay.cbGetWxcode. The tests check the request sent through WXAPIFactory, then feed
 * WXEntryActivity intents shaped like the Weixin app's answers and read the callback's results in
 * order. State shared through static fields (WeixinPay.cbGetWxcode, WXAPIFactory.sentReq,
 * WXAPIFactory.registeredAppId) is why setUp's execute must run before any answer is fed.
 */
package com.galdaza.plugins.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welnonia.ioochat.CordovaHarness;
import com.welnonia.ioochat.MainActivity;
import com.welnonia.ioochat.wxapi.WXEntryActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeixinTest {
    private MainActivity activity;
    private CordovaHarness.Callback callback;

    @Before
    public void setUp() throws Exception {
        activity = CordovaHarness.start();
        callback = new CordovaHarness.Callback();
        // execute returns true only for the "getWxcode" action, and it never reads its arguments,
        // so an empty array is enough.
        assertTrue(CordovaHarness.plugin(activity, "WeixinPay").execute("getWxcode", new JSONArray(), callback));
    }

    @Test
    public void getWxcodeKeepsTheCallbackAndAsksForAnAuthCode() {
        // assertSame checks that the plugin keeps this very object, not a copy, because the
        // answers must reach it later.
        assertSame(callback, WeixinPay.cbGetWxcode);
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.sentReq).scope);
        // Nothing is sent back yet, because the result only comes once WXEntryActivity receives an
        // answer.
        assertTrue(callback.isEmpty());
    }

    /** The Weixin app's answer to the auth request. */
    private static Intent answer(int errCode, String code) {
        return new Intent().putExtra("wx_errcode", errCode).putExtra("wx_code", code);
    }

    private void assertAnswer(PluginResult.Status status, String message) throws Exception {
        PluginResult result = callback.next();
        // getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(status.ordinal(), result.getStatus());
        assertEquals(message, result.getStrMessage());
        // The keepCallback flag lets one callback take the four answers this class sends to it.
        assertTrue(result.getKeepCallback());
    }

    private WXEntryActivity enter(Intent intent) {
        // Only create() is called, so the answer must be handled and finish() requested inside
        // onCreate.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    @Test
    public void wxEntryActivityHandsTheAnswerToTheCallbackAndFinishes() throws Exception {
        ActivityController<WXEntryActivity> controller =
                Robolectric.buildActivity(WXEntryActivity.class, answer(BaseResp.ErrCode.ERR_OK, "abc")).create();
        assertTrue(controller.get().isFinishing());
        assertAnswer(PluginResult.Status.OK, "abc");
        // newIntent gives the already created activity a second answer, which covers the
        // new-intent path as well as onCreate.
        controller.newIntent(answer(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertAnswer(PluginResult.Status.ERROR, "授权取消");

        assertTrue(enter(answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null)).isFinishing());
        assertAnswer(PluginResult.Status.ERROR, "授权被拒绝");
        // The code -99 matches none of the named error codes, so the fallback message is expected.
        assertTrue(enter(answer(-99, null)).isFinishing());
        assertAnswer(PluginResult.Status.ERROR, "授权中出现未知错误");

        // An intent with no wx_errcode extra carries no answer, so the activity finishes and the
        // callback gets nothing.
        assertTrue(enter(new Intent().putExtra("wx_scope", "snsapi_userinfo")).isFinishing());
        assertTrue(callback.isEmpty());
    }

    @Test
    public void appRegisterRegistersTheAppIdOnTheWeixinBroadcast() {
        // The field is cleared first so the assertion can only pass if the broadcast registers the
        // id again, not initialize.
        WXAPIFactory.registeredAppId = null;
        activity.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Broadcast receivers run on the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("YOUR_WX_APP_ID", WXAPIFactory.registeredAppId);
    }
}
