/*
 * Callback contract for service calls: one success path carrying a JSON object, and three failure
 * paths for object, array or plain-string error bodies. Every callback receives the HTTP status
 * code and the API name, so one handler can serve several requests.
 */
package com.evvirio.free.delegates;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Interface provides method of including success and failure of calling Services  
 */
public interface OnResponseHandler {
    public void onSuccess(int statusCode, String apiName, JSONObject successResponse);
    public void onFailure(int statusCode, String apiName, JSONObject errorResponse);
    public void onFailure(int statusCode, String apiName, JSONArray errorResponse);
    public void onFailure(int statusCode, String apiName, String error);

}
