// Stand-in for the WeChat SDK (no registry serves it): only the members that Share_new calls.
// It asks the PackageManager whether WeChat is installed and hands requests to it as Intents.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId = appId;

			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage(WECHAT_PACKAGE);
				intent.putExtra("appId", registeredAppId);
				intent.putExtra("scene", req.scene);
				intent.putExtra("transaction", req.transaction);
				intent.putExtra("imagePath", ((WXImageObject) req.message.mediaObject).imagePath);
				intent.putExtra("thumbData", req.message.thumbData);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
