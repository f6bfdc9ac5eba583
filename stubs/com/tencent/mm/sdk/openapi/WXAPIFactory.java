// Stand-in for the Weixin SDK and the Weixin app behind it, which no registry serves: only the
// members this project calls.
// The Weixin app isn't here: registerApp and sendReq keep what they get for it, and handleIntent
// reads an Intent that it would send back, in this stand-in's own extras layout: "wx_errcode"
// (int) and "wx_code" for the answer to an auth request, "wx_scope" for a request of its own.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    /** The app id registered last and the request sent last, as the Weixin app would get them. */
    public static String registeredAppId;
    public static BaseReq sentReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sentReq = req;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent.hasExtra("wx_errcode")) {
                    SendAuth.Resp resp = new SendAuth.Resp();
                    resp.errCode = intent.getIntExtra("wx_errcode", 0);
                    resp.code = intent.getStringExtra("wx_code");
                    handler.onResp(resp);
                } else if (intent.hasExtra("wx_scope")) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = intent.getStringExtra("wx_scope");
                    handler.onReq(req);
                } else {
                    return false;
                }
                return true;
            }
        };
    }
}
