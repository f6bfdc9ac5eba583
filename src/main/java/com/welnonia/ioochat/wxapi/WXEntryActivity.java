/*
 * Receives WeChat SDK callbacks. Each intent, whether at creation or on re-delivery, is handed to
 * the shared API object held by WeixinPay, which then calls onReq or onResp. An authorization
 * response becomes a Cordova result, carrying the auth code on success or a message otherwise.
 * That result goes to the JavaScript callback stored in WeixinPay, and the activity then closes.
 */
package com.welnonia.ioochat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galdaza.plugins.weixin.WeixinPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.apache.cordova.PluginResult;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	WeixinPay.wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	// Replacing the stored intent keeps getIntent consistent with the intent that is being
	// handled.
	setIntent(intent);
	WeixinPay.wxAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
	finish();
    }

    @Override
    public void onResp(BaseResp resp) {
	String resmsg = "授权中出现未知错误";
	switch (resp.errCode) {
	case BaseResp.ErrCode.ERR_OK:
	    resmsg = "授权成功";
	    break;
	case BaseResp.ErrCode.ERR_USER_CANCEL:
	    resmsg = "授权取消";
	    break;
	case BaseResp.ErrCode.ERR_AUTH_DENIED:
	    resmsg = "授权被拒绝";
	    break;
	}
	// type 1 is the SendAuth response
	if (resp.getType() == 1) {
	    SendAuth.Resp sendAuthrsp = (SendAuth.Resp) resp;
	    PluginResult sendResult;
	    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
		sendResult = new PluginResult(PluginResult.Status.OK, sendAuthrsp.code);
	    } else {
		sendResult = new PluginResult(PluginResult.Status.ERROR, resmsg);
	    }
	    sendResult.setKeepCallback(true);
	    WeixinPay.cbGetWxcode.sendPluginResult(sendResult);
	}
	finish();
    }

}
