// Stand-in for the Weixin SDK and the Weixin app behind it, which no registry serves: only the
// members this project calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
