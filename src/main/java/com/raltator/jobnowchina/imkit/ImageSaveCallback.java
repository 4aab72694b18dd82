/*
 * Sits between ImageUploadCallback and the caller's callback when an image message is sent. On
 * success it stores the uploaded URL on the IMMessage and saves it. It then always forwards the
 * same URL and error to the caller.
 */
package com.raltator.jobnowchina.imkit;

class ImageSaveCallback implements ResultCallback {

	final IMConversation conversation;
	final IMMessage message;
	final ResultCallback callback;

	ImageSaveCallback(IMConversation conversation, IMMessage message,
			ResultCallback callback) {
		this.conversation = conversation;
		this.message = message;
		this.callback = callback;
	}

	@Override
	public void onDone(Object imageUri, String errorMsg) {
		handleImageResult((String) imageUri, errorMsg);
	}

	public void handleImageResult(String imageUri, String errorMsg) {
		if (errorMsg == null) {
			message.setImageUri(imageUri);
			message.save();
		}
		callback.onDone(imageUri, errorMsg);
	}
}
