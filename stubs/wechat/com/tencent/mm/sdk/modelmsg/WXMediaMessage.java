// Stand-in for the WeChat SDK (no registry serves it): only the members that Share_new calls.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public Object mediaObject;
	public byte[] thumbData;
}
