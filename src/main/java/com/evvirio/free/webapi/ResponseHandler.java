/*
 * Passes the async JSON client callbacks on to an OnResponseHandler and tags each result with the
 * apiName given at construction, so one delegate can tell calls apart. onStart shows a modal
 * "Please wait.." dialog and onFinish dismisses it, so progressDialog holds that dialog between
 * the two callbacks. Each failure variant (an object, array or plain-text body) is logged and then
 * forwarded to the delegate's onFailure together with apiName.
 */
package com.evvirio.free.webapi;

import android.app.ProgressDialog;
import android.content.Context;

import com.evvirio.free.delegates.OnResponseHandler;
import com.evvirio.free.utils.CommonUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Purpose
 * This Class is used to handle all JSONObject ResponseHandler request of the Application 
 */
public class ResponseHandler extends JsonHttpResponseHandler  {

	private Context mContext;
	private String apiName;
	private OnResponseHandler onResponseHandler;
	private ProgressDialog progressDialog;

	public ResponseHandler(Context context, String apiName,OnResponseHandler onResponseHandler) {
		mContext = context;
		this.apiName = apiName;
		this.onResponseHandler = onResponseHandler;
	}

	@Override
	public void onSuccess(int statusCode, JSONObject response) {
		super.onSuccess(response);

		// When CheckIfNull reports no delegate, the response is only logged and never delivered.
		if(CommonUtils.CheckIfNull(onResponseHandler)){
			CommonUtils.printOnConsole("On Success == apiName : "+apiName + "==  onResponseHandler  Null Pointer Exception");
		}else{
			CommonUtils.printOnConsole("On Success ==  apiName == "+apiName+"/n"+" response:"+response.toString());
			onResponseHandler.onSuccess(statusCode,apiName,response);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try
		{
			// If show throws, the exception is caught and the request still goes ahead, and
			// progressDialog keeps its earlier value.
			progressDialog = ProgressDialog.show(mContext, "","Please wait..");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		CommonUtils.printOnConsole("On Start "+apiName);
	}

	@Override
	public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
		String reason = "";
		if(errorResponse != null){
			reason = "Object *" + e.toString() +"*"  +errorResponse.toString();
			CommonUtils.printOnConsole("On Failure ==  " + reason +" ==  status code == " + statusCode);
		}
		else{
			CommonUtils.printOnConsole("On Failure ==  JSONObject ==  status code == " + statusCode);
		}
		// Only this object-body variant guards the delegate call, so a delegate exception here is
		// printed and swallowed.
		try {
			onResponseHandler.onFailure(statusCode,apiName,errorResponse);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

	}

	@Override
	public void onFailure(int statusCode, Throwable e, JSONArray errorResponse) {
		String reason = "";
		if(errorResponse != null){
			reason = "Array *" + e.toString() +"*" + errorResponse.toString();
			CommonUtils.printOnConsole("On Failure ==  " + reason +" ==  status code == " + statusCode);
		}
		else{
			CommonUtils.printOnConsole("On Failure == JSONArray  ==  status code == " + statusCode);
		}
		onResponseHandler.onFailure(statusCode,apiName,errorResponse);
	}

	@Override
	public void onFailure(int statusCode, Throwable e, String errorResponse) {
		String reason = "";
		if(errorResponse != null){
			reason = "String *" + e.toString() +"*" + errorResponse;
			CommonUtils.printOnConsole("On Failure ==  " + reason +" ==  status code == " + statusCode);
		}
		else{
			CommonUtils.printOnConsole("On Failure ==  String  ==  status code == " + statusCode);
		}
		onResponseHandler.onFailure(statusCode,apiName,errorResponse);

	}

	@Override
	public void onFinish() {
		super.onFinish();
		try
		{
			// progressDialog stays null when onStart could not show a dialog, and the isShowing
			// check skips a dialog that is already dismissed.
			if(progressDialog!=null)
			{
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		CommonUtils.printOnConsole("On Finish"+apiName);
	}
}
