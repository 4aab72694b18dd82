/*
 * Receives the IM SDK's send result for every message sent through IMConversation.sendRaw, not
 * only images. On success it reports the URL of the first image element, or an empty string when
 * the message has no image. On failure it reports VALUE_FALSE together with the SDK's error text.
 */
package com.raltator.jobnowchina.imkit;

import com.tencent.TIMElem;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

class ImageUploadCallback implements TIMValueCallBack {

	final IMConversation conversation;
	final ResultCallback callback;

	ImageUploadCallback(IMConversation conversation, ResultCallback callback) {
		this.conversation = conversation;
		this.callback = callback;
	}

	@Override
	public void onSuccess(Object timMessage) {
		extractImageUrl((TIMMessage) timMessage);
	}

	@Override
	public void onError(int i, String s) {
		callback.onDone(IMConversation.VALUE_FALSE, s);// s = error
	}

	public void extractImageUrl(TIMMessage message) {
		String imageUrl = "";
		// The element count is a long, so the index is cast to int for getElement.
		for (long i = 0, len = message.getElementCount(); i < len; i++) {
			TIMElem elem = message.getElement((int) i);
			if (elem instanceof TIMImageElem) {
				TIMImageElem imgElem = (TIMImageElem) elem;
				// Only the first TIMImage in the element's list is used, and the loop stops at the
				// first image element.
				TIMImage image = (TIMImage) imgElem.getImageList().get(0);
				imageUrl = image.getUrl();
				break;
			}
		}

		callback.onDone(imageUrl, null);
	}
}
