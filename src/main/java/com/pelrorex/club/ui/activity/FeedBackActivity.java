/*
 * Takes feedback text and posts it as a form to the feedback endpoint, adding the user id when
 * someone is logged in. onClick sends the send button to send, which checks the text, disables the
 * button and enqueues the request. Both network callbacks move back to the UI thread. Success
 * shows thanks and closes the page; failure turns the button back on and shows an error toast.
 */
package com.pelrorex.club.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.login.utils.LoginHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 意见反馈 (opened by the web pages' startFeed): a text box and send. The text is posted as a form
 * (content, and user_id when logged in); success thanks the user and closes the page.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private static final String FEEDBACK_URL = "https://api.club.example/base/feedback";

    private EditText contentView;
    private View sendView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contentView = (EditText) findViewById(R.id.feedback_content);
        sendView = findViewById(R.id.feedback_send);
        sendView.setOnClickListener(this);
        findViewById(R.id.feedback_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_back) {
            finish();
        } else if (v.getId() == R.id.feedback_send) {
            send();
        }
    }

    private void send() {
        // Trimming comes first, so input of only spaces counts as empty: "   " becomes "" and
        // shows the empty-input toast without sending.
        String content = contentView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, R.string.feedback_empty);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        if (LoginHelper.isLoggedIn(this)) {
            params.put("user_id", LoginHelper.getValue(this, "user_id"));
        }
        Request request = new Request.Builder().url(FEEDBACK_URL).post(HttpClient.buildFormBody(params)).build();
        // one send at a time
        sendView.setEnabled(false);
        // From here until a callback runs, the button stays disabled, so repeated taps cannot
        // enqueue more requests.
        HttpClient.enqueue(request, new NetCallback<Object>() {
            @Override
            public void onTaskSucc(Object data) {
                // Toasts and finish go through runOnUiThread, so which thread the callback arrives
                // on does not matter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(FeedBackActivity.this, R.string.feedback_succ);
                        finish();
                    }
                });
            }

            @Override
            public void onTaskError(NetError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button is turned back on only on failure. On success the page
                        // closes, so it stays disabled.
                        sendView.setEnabled(true);
                        ToastUtils.show(FeedBackActivity.this, R.string.feedback_fail);
                    }
                });
            }
        });
    }
}
