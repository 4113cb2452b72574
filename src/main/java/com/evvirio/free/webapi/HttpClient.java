/*
 * Posts a JSON object to a URL and returns the response body as text, or null on a non-200 status,
 * a missing entity or any exception. SendHttpPost creates a new AndroidHttpClient for each call
 * and closes it in its outer finally block, and convertStreamToString reads the body line by line.
 * The static weburl keeps the last URL passed in and is shared by all calls.
 */
package com.evvirio.free.webapi;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpClient {
	private static final String TAG = "HttpClient";

	private static String weburl = "";
	private Context context;

	public static String SendHttpPost(JSONObject jsonObjSend, String url ) {

		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		HttpPost httpPostRequest = new HttpPost(url);
		Log.i("HttpClient Method URL", url);
		weburl = url;
		
		try {
			//gen the json obj to string
			httpPostRequest.setEntity(new StringEntity(jsonObjSend.toString(), "UTF-8"));

			// Send the request body as JSON
			httpPostRequest.setHeader("Content-Type", "application/json; charset=UTF-8");

			HttpParams httpParameters = new BasicHttpParams();
			// This is the socket read timeout in milliseconds, so 3000000 lets a read stall for up
			// to 50 minutes; no connect timeout is set here.
			int timeoutSocket = 3000000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			httpPostRequest.setParams(httpParameters);
			// Start time for the round-trip duration, which is logged only after a 200 response.
			long t = System.currentTimeMillis();
			HttpResponse response = httpclient.execute(httpPostRequest);

			int statusCode = response.getStatusLine().getStatusCode();
			if ( statusCode != HttpStatus.SC_OK) {
				Log.w(TAG, "Error " + statusCode + " while communicating webservice.");
				return null;
			}

			Log.i(TAG, "HTTPResponse received in [" + (System.currentTimeMillis() - t) + "ms]");

			// Read response data into buffer
			HttpEntity entity = response.getEntity();
			if (entity == null) return null;
			InputStream inputStream = null;		     
			String responseString = null;

			// The inner finally closes the stream and releases the entity even when reading fails,
			// before the outer finally closes the client.
			try {
				inputStream = entity.getContent();
				responseString  = convertStreamToString(inputStream);

			} finally {
				if (inputStream != null)
					inputStream.close(); 
				entity.consumeContent();
			}
			return responseString;

		} catch (Exception e) {
			// Aborting frees the connection held by a request that failed partway through.
			httpPostRequest.abort();
			Log.d(TAG, "Error while communicating webservice from http://203.0.113.10/trunk/api/");
			e.printStackTrace();
			return null;
		} finally {
			if (httpclient != null) 
				httpclient.close();
		}    
	}

	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine strips line endings, so each line gets "\n" back; a non-empty body
				// always ends with a newline, and an empty body gives an empty string.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.i("Response",sb.toString());
		return sb.toString();
	}
}
