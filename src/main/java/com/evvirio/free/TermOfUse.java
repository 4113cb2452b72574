/*
 * Displays the terms and conditions by loading a fixed web page into a WebView, but only when
 * CommonUtils reports the device online; otherwise it shows a toast and leaves the WebView blank.
 * Back and logo both close the screen through one shared listener. getTermAndCondition is a second
 * path that POSTs a JSON request and writes the returned text into tvTermsAndCondition. onStart
 * and onStop report the screen to analytics.
 */
package com.evvirio.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvirio.free.model.ServiceResponse;
import com.evvirio.free.utils.CommonUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * TermofUse is used to provide terms and conditions.
 * 
 */
public class TermOfUse extends Activity {

    private ImageView imgBack, imgLogo;
    private TextView tvTermsAndCondition;
    private WebView mainWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_term_of_use);
        // Binds the views before the listener registration and loadUrl below, which use them.
        getIDs();

        // click listeners for back and logo
        imgBack.setOnClickListener(listener);
        imgLogo.setOnClickListener(listener);

        // The check happens once; nothing in this class reloads the page if the connection comes
        // back later.
        if (CommonUtils.isOnline(this)) {
            mainWebview
                    .loadUrl("http://www.company.example/terms-and-conditions/");
        } else {
            Toast.makeText(TermOfUse.this,
                    getString(R.string.network_connection_error_msg),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method to get instance of all widgets.
     */
    private void getIDs() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgLogo = (ImageView) findViewById(R.id.img_logo);
        mainWebview = (WebView) findViewById(R.id.webview);
    }

    /**
     * Instance of listener for implementing events.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both ids just finish, so logo and back behave the same.
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_logo:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        CommonUtils.setScreenTrack("Terms of Use Screen", this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Shows a blocking progress dialog, then POSTs {"contentType":"1"} and lets Ion parse the
     * reply into a ServiceResponse; the callback dismisses the dialog first so it closes on
     * success, error and failure alike.
     */
    private void getTermAndCondition() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                "Please wait..");

        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("contentType", "1");

        Log.e("", "Json request " + requestJson.toString());
        Ion.with(TermOfUse.this)
                .load("http://203.0.113.10/trunk/api/termsAndCondition").
                setJsonObjectBody(requestJson)
                .as(new TypeToken<ServiceResponse>() {
                })
                .setCallback(new FutureCallback<ServiceResponse>() {

                    @Override
                    public void onCompleted(Exception e,
                            ServiceResponse result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // A null result means the request or parsing failed, with the cause in e;
                        // the else branch prints it and shows a generic toast.
                        if (result != null) {
                            Log.e("", "Response " + result.toString());
                            // Success is only the exact string "200"; any other code shows
                            // responseMessage when present and otherwise shows nothing.
                            if (result.responseCode != null
                                    && result.responseCode.equals("200")) {
                                tvTermsAndCondition.setText(result.termsAndCondition.toString().trim());
                            } else {
                                if (result.responseMessage != null) {
                                    Toast.makeText(TermOfUse.this,
                                            result.responseMessage,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            e.printStackTrace();
                            Toast.makeText(
                                    TermOfUse.this,
                                    "Server is not responding, Please try later.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
