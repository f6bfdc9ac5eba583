/*
 * Holds the app id that AppRegister registers with the SDK, plus the merchant settings.
 */
package com.galdaza.plugins.weixin;

public class Constants {

	public static final String APP_ID = "YOUR_WX_APP_ID";// 替换成自己的appid

	// 商户号，填写商户对应参数
	public static final String MCH_ID = "";

	// 商户API密钥，填写相应参数
	public static final String API_KEY = "";

}
