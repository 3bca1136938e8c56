/*
 * Runs one screen for a phone number passed in by start(): in login mode it posts the number and a
 * password, and in register mode it posts the number, an SMS code and a new password. onCreate
 * reads the intent extras once into loginMode and phoneNumber, and most later branches depend on
 * them. Clicks go through validateInput before a request is queued on HttpClient. Each network
 * callback wraps its outcome in a Message with a numeric code, 100 to 104, and posts it to
 * handler; handlerCallback stops the loading animation and then saves the token, shows an error or
 * finishes.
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
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.common.utils.MediaUtils;
import com.pelrorex.club.common.utils.SpannableUtils;
import com.pelrorex.club.common.utils.ToastUtils;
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
 * Registers itself as the click listener, the handler callback target and the text-change listener
 * for both input fields, so the methods below all run against the same fields.
 */
public class TelephoneLoginRegisterActivity extends BaseActivity implements View.OnClickListener,IHandlerMessage,EditTextWatcher.TextChangeListener{
    
    

    private View parentLayout;
    private TextView titleView;
    private TextView inputHintView;
    private EditText telephoneInput;
    private EditText passwordInput;
    private TextView waitTimeView;
    private ImageView registerGoButton;
    private ImageView goButton;
    private View forgetPasswordView;
    private View closeButton;
    private ImageView backgroundImage;
    
    /**
     * Read once in onCreate from the "type_value" extra, defaulting to true (login). It decides
     * the hints, the visible controls, which button animates and how the inputs are validated.
     */
    private boolean loginMode;
    private String phoneNumber;
    
    static final String TAG=TelephoneLoginRegisterActivity.class.getSimpleName();
    
    /**
     * A null context is ignored silently. The number travels as "number_value" and the mode as
     * "type_value", which are the keys onCreate reads back.
     */
    public static void start(Context context,String number,boolean isLoginMode){
        if(context!=null){
            Intent _intent=new Intent(context,TelephoneLoginRegisterActivity.class);
            _intent.putExtra("type_value", isLoginMode);//true 登录 false 注册
            _intent.putExtra("number_value", number);
            context.startActivity(_intent);
        }
    }
    
    /**
     * Counts down 60 seconds in 1-second steps before another SMS code can be requested. onCreate
     * starts it in register mode, and a click on waitTimeView restarts it.
     */
    private CountDownTimer countDownTimer=new CountDownTimer(60*1000L, 1*1000L) {
        
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are left after integer division, so 42,500 ms left shows as "42s".
            waitTimeView.setText(millisUntilFinished / 1000 + "s");
        }
        
        @Override
        public void onFinish() {
            // The retry phrase is both appended to the message and passed as the highlight target,
            // so only that phrase is drawn in the accent colour.
            String _msg=getString(R.string.login_no_receive_identify)+getString(R.string.login_retry_send_identify);
            SpannableString _tSpannableString=SpannableUtils.highlight(waitTimeView.getContext(),
                    _msg, getString(R.string.login_retry_send_identify), R.color._fa2925);
            waitTimeView.setText(_tSpannableString);
            // Re-enables the countdown view, which the resend click disabled, so it can be tapped
            // again.
            waitTimeView.setEnabled(true);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        backgroundImage=(ImageView) findViewById(R.id.common_bg);
        parentLayout=findViewById(R.id.parent_layout);
        AppUtil.fitStatusBar(parentLayout);
        titleView=(TextView) findViewById(R.id.show_title);
        inputHintView=(TextView) findViewById(R.id.input_hint_msg);
        telephoneInput=(EditText) findViewById(R.id.telephone_area);
        passwordInput=(EditText) findViewById(R.id.login_password_area);
        waitTimeView=(TextView) findViewById(R.id.wait_time);
        registerGoButton=(ImageView) findViewById(R.id.register_go_btn);
        goButton=(ImageView) findViewById(R.id.go_btn);
        forgetPasswordView=findViewById(R.id.forget_password);
        closeButton=findViewById(R.id.close_btn);
        forgetPasswordView.setOnClickListener(this);
        goButton.setOnClickListener(this);
        registerGoButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        waitTimeView.setOnClickListener(this);
        // Plain, unmasked text by default. Register mode switches this field to password masking
        // further down.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Each input gets its own watcher, but both report to onChanged, which rechecks every
        // required field no matter which one changed.
        EditTextWatcher _editTextWatcher=new EditTextWatcher(telephoneInput);
        _editTextWatcher.setListener(this);
        telephoneInput.addTextChangedListener(_editTextWatcher);
        _editTextWatcher=new EditTextWatcher(passwordInput);
        _editTextWatcher.setListener(this);
        passwordInput.addTextChangedListener(_editTextWatcher);
        if(getIntent()==null){
            finish();
        }

        // Loads the background from the app's assets instead of from the layout.
        ImageLoaderManager.getInstance().displayImage(MediaUtils.toAssetUri("common_bg.png"),backgroundImage);

        loginMode=getIntent().getBooleanExtra("type_value", true);
        phoneNumber=getIntent().getStringExtra("number_value");
        if(TextUtils.isEmpty(phoneNumber)){
            finish();
        }

        // Created before either mode can enqueue a request, so network callbacks always find a
        // handler to post to.
        handler=new WeakMessageHandler<>(this);

        if(loginMode){
            BaofengStatistics.onUmengEvent(this,"loginpage");
            titleView.setText(getString(R.string.telephone_login));
            telephoneInput.setHint(getString(R.string.input_telephone_password));
            // In login mode telephoneInput holds the password, not a phone number, so it is
            // masked. It is later sent as "passwd".
            telephoneInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

            String msg=getString(R.string.please_input_password,phoneNumber);
            SpannableString tSpannableString=SpannableUtils.highlight(this,
                    msg, phoneNumber, R.color._fa2925);
            inputHintView.setText(tSpannableString);

        }else{
            BaofengStatistics.onUmengEvent(this,"registerpage");
            // Register mode starts the resend countdown straight away, which assumes a code was
            // sent before this screen opened.
            countDownTimer.start();
            titleView.setText(getString(R.string.telephone_register));
            telephoneInput.setHint(getString(R.string.input_sms_password));
            // In register mode telephoneInput holds the numeric SMS code, and passwordInput holds
            // the new password.
            telephoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
            String msg=getString(R.string.please_input_identify_code,phoneNumber);
            SpannableString tSpannableString=SpannableUtils.highlight(this,
                    msg, phoneNumber, R.color._fa2925);
            inputHintView.setText(tSpannableString);

            // Register mode shows the second field, the countdown and the register button, and
            // hides the login button and the forgotten-password link.
            passwordInput.setVisibility(View.VISIBLE);
            waitTimeView.setVisibility(View.VISIBLE);
            registerGoButton.setVisibility(View.VISIBLE);
            goButton.setVisibility(View.GONE);
            forgetPasswordView.setVisibility(View.GONE);
            
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.forget_password) {
            BaofengStatistics.onUmengEvent(this, "forgotpassword_click");
            // Hands the number to the password recovery screen and closes this one, so going back
            // does not return here.
            FindPasswordActivity.start(this, phoneNumber);
            finish();

        } else if (i == R.id.go_btn) {
            BaofengStatistics.onUmengEvent(this, "loginnext_click");
            if (validateInput()) {
                try {
                    // The animation keeps running until handlerCallback stops it, which happens
                    // after a 100 or 101 message is handled.
                    LoginHelper.startLoadingAnimation(currentGoButton());
                    // Body shape: {"from":"mobile","data":{"mobile":…,"passwd":…}}.
                    JSONObject json = new JSONObject();
                    json.put("from", "mobile");
                    JSONObject data = new JSONObject();
                    data.put("mobile", phoneNumber);
                    data.put("passwd", telephoneInput.getText().toString());
                    json.put("data", data);
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
                    HttpClient.enqueue(new Request.Builder().url(HttpUrl.parse("https://gateway.club.example/api.club.example/user/login")).post(body).build(), new NetCallback<TokenItem>() {
                        @Override
                        public void onTaskSucc(TokenItem result) {
                            // A null parsed result sends no message, so the animation keeps
                            // running and the screen stays as it is.
                            if (result != null) {
                                BaofengStatistics.onUmengEvent(TelephoneLoginRegisterActivity.this,
                                        "loginsuss", "phone");
                                // Code 100 marks a successful login, and the TokenItem rides along
                                // in obj for handlerCallback to save.
                                Message message = Message.obtain();
                                message.what = 100;
                                message.obj = result;
                                TelephoneLoginRegisterActivity.this.handler.sendMessage(message);
                            }
                        }

                        @Override
                        public BaseNet<TokenItem> onLoadFinish(String result) throws Exception {
                            // Parses the raw response into the BaseNet envelope. NetCallback
                            // passes the unwrapped TokenItem to onTaskSucc.
                            return new Gson().fromJson(result, new TypeToken<BaseNet<TokenItem>>() {
                            }.getType());
                        }

                        @Override
                        public void onTaskError(NetError netError) {
                            // Code 101 carries the login failure to NetErrorHandler by way of the
                            // handler.
                            Message message = Message.obtain();
                            message.what = 101;
                            message.obj = netError;
                            TelephoneLoginRegisterActivity.this.handler.sendMessage(message);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(i==R.id.register_go_btn){
            BaofengStatistics.onUmengEvent(this,"registernext_click");


            if(validateInput()){
                LoginHelper.startLoadingAnimation(currentGoButton());
                // Same envelope as the login request, with "smsvc" added for the code typed into
                // telephoneInput.
                JSONObject json=new JSONObject();
                try {
                    json.put("from", "mobile");
                    JSONObject data=new JSONObject();
                    data.put("mobile", phoneNumber);
                    // In register mode "passwd" comes from passwordInput, not from telephoneInput
                    // as it does when logging in.
                    data.put("passwd", passwordInput.getText().toString());
                    data.put("smsvc", telephoneInput.getText().toString());
                    json.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody body=RequestBody.create(MediaType.parse("application/json"), json.toString());
                HttpClient.enqueue(new Request.Builder().url(HttpUrl.parse("https://gateway.club.example/api.club.example/user/login")).post(body).build(), new NetCallback<TokenItem>() {
                    @Override
                    public void onTaskSucc(TokenItem result) {
                        if(result!=null){
                            Message message=Message.obtain();
                            // Code 102 is a successful registration, which is handled like a
                            // login: the token is saved and the screen closes.
                            message.what=102;
                            message.obj=result;
                            handler.sendMessage(message);
                        }
                    }
                    
                    @Override
                    public BaseNet<TokenItem> onLoadFinish(String result) throws Exception {
                        return new Gson().fromJson(result, new TypeToken<BaseNet<TokenItem>>(){}.getType());
                    }
                    
                    @Override
                    public void onTaskError(NetError netError) {
                        Message message=Message.obtain();
                        // Code 103 carries registration failures.
                        message.what=103;
                        message.obj=netError;
                        handler.sendMessage(message);
                    }
                });
            }
        } else if (i == R.id.close_btn) {
            finish();
        }else if (i == R.id.wait_time) {

            BaofengStatistics.onUmengEvent(this, "resend_click");
            // Disabled until the countdown's onFinish, so repeated taps cannot queue several SMS
            // requests while the timer runs.
            waitTimeView.setEnabled(false);
            countDownTimer.start();
            // Requests a new SMS code with the number as the "mobile" query parameter, using GET
            // with no body.
            HttpUrl.Builder builder = HttpUrl.parse("https://gateway.club.example/api.club.example/user/smsvc").newBuilder();
            builder.addQueryParameter("mobile", phoneNumber);
            // onTaskSucc is not overridden here, so a successful resend changes nothing on screen
            // beyond the countdown that has already restarted.
            HttpClient.enqueue(new Request.Builder().url(builder.build()).get().build(), new NetCallback<BaseNet>() {
                @Override
                public BaseNet onLoadFinish(String result) throws Exception {
                    return new Gson().fromJson(result, new TypeToken<BaseNet>() {
                    }.getType());
                }

                @Override
                public void onTaskError(NetError netError) {
                    Message message = Message.obtain();
                    // Code 104 reports a resend failure. It does not re-enable waitTimeView, which
                    // stays disabled until the timer finishes.
                    message.what = 104;
                    message.obj = netError;
                    handler.sendMessage(message);
                }
            });
        }
    }
    
    /**
     * Picks the button visible in the current mode, so starting and stopping the animation always
     * target the same view.
     */
    private ImageView currentGoButton(){
        return loginMode ? goButton : registerGoButton;
    }
    
    /**
     * Shows a toast and returns false at the first failed check, so the user sees only one error
     * at a time.
     */
    private boolean validateInput(){
        if(loginMode){
            // Login mode checks only telephoneInput, which holds the password, using
            // isValidAccount.
            if(!PasswordValidator.isValidAccount(telephoneInput.getText().toString())){
                ToastUtils.show(TelephoneLoginRegisterActivity.this, R.string.login_password_format_error);
                return false;
            }
            return true;
        }else{
            // Register mode checks the SMS code with isValidPassword first, then the new password
            // with isValidAccount.
            if(!PasswordValidator.isValidPassword(telephoneInput.getText().toString())){
                ToastUtils.show(TelephoneLoginRegisterActivity.this, R.string.login_identify_format_error);
                return false;
            }
            if(!PasswordValidator.isValidAccount(passwordInput.getText().toString())){
                ToastUtils.show(TelephoneLoginRegisterActivity.this, R.string.login_password_format_error);
                return false;
            }
            return true;
        }
    }

    /**
     * Only swaps the button image to show whether the required fields are filled. The buttons stay
     * clickable, and the real check runs in validateInput on click.
     */
    @Override
    public void onChanged(String string) {
        if(loginMode){
            if(TextUtils.isEmpty(telephoneInput.getText().toString())){
                goButton.setImageResource(R.drawable.login_go_unable_btn);
            }else{
                goButton.setImageResource(R.drawable.login_go_btn);
            }
        }else{
            // Both fields must be non-empty in register mode. If one of them is cleared, the image
            // goes back to the disabled look.
            if(TextUtils.isEmpty(telephoneInput.getText().toString())
                    ||TextUtils.isEmpty(passwordInput.getText().toString())){
                registerGoButton.setImageResource(R.drawable.login_go_unable_btn);
            }else{
                registerGoButton.setImageResource(R.drawable.login_go_btn);
            }
        }
    }

    /**
     * Holds the WeakMessageHandler built in onCreate. Network callbacks post results here instead
     * of updating the views directly.
     */
    Handler handler;

    @Override
    public void handlerCallback(Message message) {
        // Runs before the switch for every code, so it also runs for 104, when no button animation
        // was started.
        LoginHelper.stopLoadingAnimation(currentGoButton());
        switch (message.what){
            // Codes 100 and 102 save the token and close the screen. Codes 101, 103 and 104 hand
            // the NetError to NetErrorHandler and keep the screen open for another try.
            case 100:
                ToastUtils.show(TelephoneLoginRegisterActivity.this,getString(R.string.login_succ));
                LoginHelper.saveLoginData(TelephoneLoginRegisterActivity.this, (TokenItem) message.obj);
                finish();
                break;
            case 101:
                NetErrorHandler.handleError(TelephoneLoginRegisterActivity.this, (NetError) message.obj);
                break;
            case 102:
                ToastUtils.show(TelephoneLoginRegisterActivity.this,getString(R.string.register_succ));
                LoginHelper.saveLoginData(TelephoneLoginRegisterActivity.this, (TokenItem) message.obj);
                finish();
                break;
            case 103:
                NetErrorHandler.handleError(TelephoneLoginRegisterActivity.this, (NetError) message.obj);
                break;
            case 104:
                NetErrorHandler.handleError(this, (NetError) message.obj);
                break;
        }
    }
}
