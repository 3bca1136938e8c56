/*
 * Resets the password for the phone number passed in through start. The user requests an SMS code,
 * then types that code and a new password. A single login request carrying mobile, passwd and
 * smsvc completes the reset, and on success the returned token is saved as login data. Network
 * callbacks never touch views: they post Message objects (100 success, 101 login error, 102
 * SMS-request error) to a WeakMessageHandler that calls handlerCallback. The countdown timer and
 * the enabled state of retrySendIdentify together limit how often a code can be requested.
 */
package com.pelrorex.club.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.MediaUtils;
import com.pelrorex.club.common.utils.SpannableUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.BaseActivity;
import com.pelrorex.club.ui.bean.TokenItem;
import com.pelrorex.club.ui.error.NetErrorHandler;
import com.pelrorex.club.ui.login.utils.EditTextWatcher;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.login.utils.PasswordValidator;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, handler target and text-change listener, so all three entry
 * points share the fields below.
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener, IHandlerMessage, EditTextWatcher.TextChangeListener {

    static final String TAG = FindPasswordActivity.class.getSimpleName();

    private ImageView backgroundImage;
    private ImageView goButton;
    private View parentLayout;
    private View closeButton;

    private EditText smsIdentifyArea;
    private EditText passwordArea;
    /**
     * This label is both the send button and the countdown display, and its enabled flag is what
     * onClick checks before sending another code.
     */
    private TextView retrySendIdentify;

    /**
     * Read from the number_value extra in onCreate, then used in the hint text, the SMS request
     * and the login body.
     */
    private String phoneNumber;
    private TextView inputHintMsg;

    /**
     * Assigned in onCreate; callbacks post here so that UI work runs in handlerCallback.
     */
    Handler handler;
    /**
     * Counts down 60 s with a 1 s tick. It is built as a field initializer, but its callbacks use
     * retrySendIdentify, which only onCreate assigns, so start() must follow onCreate.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated: 59400 ms left shows "59s".
            retrySendIdentify.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // The message and the retry phrase are concatenated so that the phrase can be found
            // and coloured inside the full string.
            String sourceString = getString(R.string.login_no_receive_identify) + getString(R.string.login_retry_send_identify);

            SpannableString target = SpannableUtils.highlight(retrySendIdentify.getContext(),
                                                              sourceString,
                                                              getString(R.string.login_retry_send_identify),
                                                              R.color._fa2925);
            retrySendIdentify.setText(target);
            // Re-enabling the label is what lets onClick send another code.
            retrySendIdentify.setEnabled(true);
        }
    };

    /**
     * Passes the number under number_value, the key onCreate reads back. A null context starts
     * nothing.
     */
    public static void start(Context context, String phoneNumber) {
        if (context != null) {
            Intent intent = new Intent(context, FindPasswordActivity.class);
            intent.putExtra("number_value", phoneNumber);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_find_password);

        backgroundImage = (ImageView) findViewById(R.id.common_bg);
        parentLayout = findViewById(R.id.parent_layout);
        AppUtil.fitStatusBar(parentLayout);

        inputHintMsg = (TextView) findViewById(R.id.input_hint_msg);
        smsIdentifyArea = (EditText) findViewById(R.id.sms_identify_area);
        passwordArea = (EditText) findViewById(R.id.login_password_area);
        retrySendIdentify = (TextView) findViewById(R.id.retry_send_identify);
        closeButton = findViewById(R.id.close_btn);
        goButton = (ImageView) findViewById(R.id.go_btn);

        //set input type
        smsIdentifyArea.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Masks the typed password.
        passwordArea.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        //set listener
        goButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        retrySendIdentify.setOnClickListener(this);

        // Both watchers report to this activity, so a change in either field re-evaluates the go
        // button through onChanged.
        EditTextWatcher smsTextWatcher = new EditTextWatcher(smsIdentifyArea);
        smsTextWatcher.setListener(this);
        smsIdentifyArea.addTextChangedListener(smsTextWatcher);

        EditTextWatcher passwordTextWatcher = new EditTextWatcher(passwordArea);
        passwordTextWatcher.setListener(this);
        passwordArea.addTextChangedListener(passwordTextWatcher);

        // A missing intent or an empty number ends the screen, because every request needs the
        // number.
        if (getIntent() == null) {
            finish();
        }

        ImageLoaderManager.getInstance().loadImage(MediaUtils.toAssetUri("common_bg.png"), backgroundImage);

        phoneNumber = getIntent().getStringExtra("number_value");
        if (TextUtils.isEmpty(phoneNumber)) {
            finish();
        }

        BaofengStatistics.onUmengEvent(this, "forgotpasswordpage");
        handler = new WeakMessageHandler<>(this);
        // The number is inserted into the hint string and then highlighted with the same colour as
        // the retry phrase.
        String informationString = getString(R.string.please_input_identify_code, phoneNumber);
        SpannableString target = SpannableUtils.highlight(this,
                                                          informationString,
                                                          phoneNumber,
                                                          R.color._fa2925);
        inputHintMsg.setText(target);
        // The label starts as a send prompt, enabled, so the first code can be requested without
        // waiting.
        retrySendIdentify.setText(getString(R.string.login_send_identify_code));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_btn) {
            finish();
        } else if (id == R.id.retry_send_identify) {
            // Only an enabled label may start a request; it is disabled again as soon as the
            // request is queued.
            if (retrySendIdentify.isEnabled()) {
                // Sends a GET with the number as the mobile query parameter.
                HttpUrl httpUrl = HttpUrl.parse("https://gateway.example/api.example/user/smsvc").newBuilder().build();
                httpUrl = httpUrl.newBuilder().addQueryParameter("mobile", phoneNumber).build();

                Request request = new Request.Builder()
                        .url(httpUrl)
                        .get()
                        .build();
                // Only failures get handling; success needs no UI change because the countdown is
                // already running.
                HttpClient.enqueue(request, new NetCallback() {
                    //handle server return info
                    @Override
                    public BaseNet onLoadFinish(String result) throws Exception {
                        // Parses the body into the base envelope, with no typed payload.
                        Gson gson = new Gson();
                        BaseNet tmp = gson.fromJson(result,
                                                    new TypeToken<BaseNet>() {
                                                    }.getType());
                        return tmp;
                    }

                    @Override
                    public void onTaskError(NetError error) {
                        // Code 102 hands the error to NetErrorHandler on the handler's thread and
                        // leaves the countdown running.
                        Message msg = Message.obtain();
                        msg.what = 102;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }
                });
                // The label is disabled and the countdown starts when the request is queued, not
                // when it answers, so even a failed request waits 60 s before a retry.
                retrySendIdentify.setEnabled(false);
                //count down before a retry is allowed
                countDownTimer.start();
            }

        } else if (id == R.id.go_btn) {
            BaofengStatistics.onUmengEvent(this, "forgotpasswordnext_click");
            final String identify = smsIdentifyArea.getText().toString();
            // The SMS code is checked with isValidPassword and the new password with
            // isValidAccount. Each failure shows its own toast and sends nothing.
            if (!PasswordValidator.isValidPassword(identify)) {
                ToastUtils.show(this, R.string.login_identify_format_error);
                return;
            }

            String password = passwordArea.getText().toString();
            if (!PasswordValidator.isValidAccount(password)) {
                ToastUtils.show(this, R.string.login_password_format_error);
                return;
            }
            // The animation runs until handlerCallback receives 100 or 101.
            LoginHelper.startLoadingAnimation(goButton);

            // Body shape: {"from":"mobile","data":{"mobile":…,"passwd":…,"smsvc":…}}.
            JSONObject postObject = new JSONObject();
            final String from = "mobile";
            try {
                postObject.put("from", from);
                JSONObject infoObject = new JSONObject();
                infoObject.put("mobile", phoneNumber);
                infoObject.put("passwd", password);
                infoObject.put("smsvc", identify);
                postObject.put("data", infoObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MediaType jsonType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(jsonType, postObject.toString());

            Request httpReq = new Request.Builder().url(HttpUrl.parse("https://gateway.example/api.example/user/login")).post(body).build();

            // Typed to TokenItem so that onTaskSucc receives the parsed payload.
            HttpClient.enqueue(httpReq, new NetCallback<TokenItem>() {
                @Override
                public void onTaskSucc(TokenItem o) {
                    // Only a non-null token is forwarded, as message 100.
                    if (o != null) {
                        Message msg = Message.obtain();
                        msg.what = 100;
                        msg.obj = o;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public BaseNet<TokenItem> onLoadFinish(String result) throws Exception {
                    //parse data
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic argument, so Gson builds data as a TokenItem
                    // rather than a map.
                    BaseNet<TokenItem> tmp = gson.fromJson(result,
                                                           new TypeToken<BaseNet<TokenItem>>() {
                                                           }.getType());
                    return tmp;
                }

                @Override
                public void onTaskError(NetError error) {
                    // Code 101 stops the animation and reports the error.
                    Message msg = Message.obtain();
                    msg.what = 101;
                    msg.obj = error;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    @Override
    public void onChanged(String number) {
        // Enables Go only while both fields are non-empty. The argument is ignored and both fields
        // are re-read, because either watcher may call this.
        if (TextUtils.isEmpty(smsIdentifyArea.getText().toString()) || TextUtils.isEmpty(passwordArea.getText().toString())) {
            goButton.setImageResource(R.drawable.login_go_unable_btn);
            goButton.setEnabled(false);
        } else {
            goButton.setImageResource(R.drawable.login_go_btn);
            goButton.setEnabled(true);
        }
    }

    @Override
    public void handlerCallback(Message msg) {
        switch (msg.what){
            case 100:{
                // On success the activity stops the animation, stores the token as login data and
                // closes.
                LoginHelper.stopLoadingAnimation(goButton);
                ToastUtils.show(this, getString(R.string.login_find_password_succ));
                LoginHelper.saveLoginData(this, (TokenItem) msg.obj);
                finish();
                break;
            }
            case 101:{
                LoginHelper.stopLoadingAnimation(goButton);
                NetError error = (NetError) msg.obj;
                NetErrorHandler.handleError(this, (NetError) msg.obj);
                // Error code 10005 also closes the screen after reporting; any other code leaves
                // the form open for another try.
                if(error.getErrorCode()==10005){
                    finish();
                }
                break;
            }
            case 102:{
                // An SMS-request failure is only reported; the countdown keeps running.
                NetErrorHandler.handleError(this, (NetError) msg.obj);
                break;
            }
        }
    }
}
