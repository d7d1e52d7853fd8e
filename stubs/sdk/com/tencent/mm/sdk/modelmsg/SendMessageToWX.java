// Stand-in for the WeChat open SDK's SendMessageToWX: the request that shares a message to a chat or the timeline.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
		}

		@Override
		public void toBundle(Bundle b) {
			super.toBundle(b);
			b.putInt(ConstantsAPI.KEY_SCENE, scene);
			if (message != null) {
				b.putString(ConstantsAPI.KEY_TITLE, message.title);
				b.putString(ConstantsAPI.KEY_DESCRIPTION, message.description);
				b.putByteArray(ConstantsAPI.KEY_THUMB_DATA, message.thumbData);
				if (message.mediaObject != null) {
					b.putString(ConstantsAPI.KEY_WEBPAGE_URL, message.mediaObject.webpageUrl);
				}
			}
		}
	}
}
