// Stand-in for the WeChat SDK: WeChat sign-in is not rebuilt here, and WeChat is not installed, so
// no request is sent. Called members only.
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {
	public static class Req {
		public String scope;
		public String state;
	}
}
