/*
 * Declares where upload answers go as JSON; CloudManager's JsonCallback calls the object form once
 * per task, on the UI thread.
 */
package com.raltator.jobnowchina.upload;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Raw answer of a CloudManager upload, for callers that want the JSON rather than an
 * UploadCallback. CloudManager answers with an object:
 * {"code":0,"message":"SUCCESS","taskId":n,"data":{"url":..,"resource_path":..}} on success,
 * code -1 on failure and -2 when cancelled.
 */
public interface CallBackListener {

	void postBack(JSONObject respObj);

	void postBack(JSONArray respArray);
}
