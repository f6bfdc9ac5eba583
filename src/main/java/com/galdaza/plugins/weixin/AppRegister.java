/*
 * Registers the app id from Constants with the WeChat SDK each time a broadcast is delivered to
 * this receiver.
 */
package com.galdaza.plugins.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
	msgApi.registerApp(Constants.APP_ID);
    }
}
