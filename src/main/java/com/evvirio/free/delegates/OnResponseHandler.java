package com.evvirio.free.delegates;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Interface provides method of including success and failure of calling Services  
 */
public interface OnResponseHandler {
    public void onSuccess(int requestCode, String responseText, JSONObject successResponse);
    public void onFailure(int requestCode, String responseText, JSONObject errorResponse);
    public void onFailure(int requestCode, String responseText, JSONArray errorResponse);
    public void onFailure(int requestCode, String responseText, String error);

}
