/*
 * Callback pair that receives either a parsed JSON reply or a failure message string.
 */
package com.valmetor.gbpassenger.utils;

import org.json.JSONObject;

/**
 *  response http 回调的JSONOBJECT 状态可以看HttpHelper里的getResponseMessage
 */

public interface ResponseCallback {

	void onSuccess(JSONObject jobj);
	
	void onFailure(String s);
}
