// Stand-in for the WeChat SDK: WeChat sign-in is not rebuilt here, and WeChat is not installed, so
// isWXAppInstalled answers false. Called members only.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendAuth.Req req);
}
