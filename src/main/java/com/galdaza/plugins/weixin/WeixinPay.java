package com.galdaza.plugins.weixin;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

/**
 * Cordova bridge to the Weixin API. getWxcode asks the Weixin app for an auth code; the answer
 * comes back through WXEntryActivity, which reads wxAPI and cbGetWxcode.
 */
public class WeixinPay extends CordovaPlugin {
    public static final String ACTION_GETWXCODE = "getWxcode";

    public static IWXAPI wxAPI;
    public static CallbackContext cbGetWxcode;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        wxAPI = WXAPIFactory.createWXAPI(cordova.getActivity(), Constants.APP_ID);
        wxAPI.registerApp(Constants.APP_ID);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action.equals(ACTION_GETWXCODE)) {
            cbGetWxcode = callbackContext;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            wxAPI.sendReq(req);
            return true;
        }
        return false;
    }
}
