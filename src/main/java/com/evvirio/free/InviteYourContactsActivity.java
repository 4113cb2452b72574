/*
 * Consent screen shown before contacts are invited. It shows an HTML-formatted message and terms,
 * and Allow passes the "from" extra on to AddfriendsToInviteActivity. Cancel opens
 * NavigationScreenActivity and adds an "Open" extra when the caller was Settings. Back and logo
 * just finish.
 */
package com.evvirio.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class InviteYourContactsActivity extends Activity {

    TextView tvMsg, tvCancel, tvTerms, tvLoggedInAs;
    Button btnAllow;
    String from = "";
    Intent intent;
    ImageView imgBack, imgLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_your_contacts);
        getIds();
        if (getIntent().hasExtra("from")) {
            from = getIntent().getStringExtra("from");
        }
        // Html.fromHtml renders the markup held in the string resources, so the text shows as
        // styled instead of as literal tags.
        tvMsg.setText(Html.fromHtml(getString(R.string.msg)));
        tvTerms.setText(Html.fromHtml(getString(R.string.by_using)));
        // Always cleared, so the logged-in line shows nothing.
        tvLoggedInAs.setText("");
        btnAllow.setOnClickListener(listener);
        tvCancel.setOnClickListener(listener);
        imgBack.setOnClickListener(listener);
        imgLogo.setOnClickListener(listener);
    }

    private void getIds() {
        tvLoggedInAs = (TextView) findViewById(R.id.tv_loggedInAS);
        tvMsg = (TextView) findViewById(R.id.tv_apex_app);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        btnAllow = (Button) findViewById(R.id.btn_allow);
        tvTerms = (TextView) findViewById(R.id.tv_terms);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgLogo = (ImageView) findViewById(R.id.img_logo);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();

            // There is no default, so a click from any other view id does nothing.
            switch (id) {
                case R.id.btn_allow:
                    intent = new Intent(InviteYourContactsActivity.this, AddfriendsToInviteActivity.class);
                    intent.putExtra("from", from);
                    startActivity(intent);
                    break;
                case R.id.img_back:
                    finish();
                    break;
                case R.id.img_logo:
                    finish();
                    break;
                case R.id.tv_cancel:
                    // The match ignores case, so "settings" also counts. Any other value,
                    // including empty, starts navigation without the extra. Both paths leave this
                    // activity on the back stack.
                    if (from.equalsIgnoreCase("Settings")) {
                        intent = new Intent(InviteYourContactsActivity.this, NavigationScreenActivity.class);
                        intent.putExtra("Open", from);
                        startActivity(intent);
                    } else {
                        intent = new Intent(InviteYourContactsActivity.this, NavigationScreenActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };
}
