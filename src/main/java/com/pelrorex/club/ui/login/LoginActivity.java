/*
 * Signs a user in either by phone number or through Sina Weibo, WeChat or QQ via ShareSDK. Typing
 * a number switches the layout from the platform icons to the go button and protocol link. A valid
 * number then triggers a precheck whose status decides whether TelephoneLoginRegisterActivity
 * opens in register or login mode. Platform sign-in runs through ThirdLoginUtil, whose authorize
 * callbacks post 2003–2006 to the handler. On 2003 the stored platform token and user id are
 * posted to the login endpoint, and the answer comes back as 1001, 1003 or 2008. All network and
 * authorize results reach the UI only through handlerCallback.
 */
package com.pelrorex.club.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.JsonUtils;
import com.pelrorex.club.common.utils.MediaUtils;
import com.pelrorex.club.common.utils.PackageUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.BaseActivity;
import com.pelrorex.club.ui.activity.WebActivity;
import com.pelrorex.club.ui.bean.TokenItem;
import com.pelrorex.club.ui.bean.WebViewItem;
import com.pelrorex.club.ui.error.NetErrorHandler;
import com.pelrorex.club.ui.login.utils.EditTextWatcher;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.login.utils.ThirdLoginUtil;
import com.pelrorex.club.ui.login.utils.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity provide the function of telephone number login and third-party login, has provided protocol.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, IHandlerMessage, ThirdLoginUtil.AuthorizeListener, EditTextWatcher.TextChangeListener {
    static final String TAG = LoginActivity.class.getSimpleName();
    private ImageView backgroundImage;
    private View parentLayout;
    private View closeButton;

    private EditText telephoneInput;
    private ImageView goButton;
    /**
     * The visibility of this view doubles as the mode flag that onChanged reads: visible means
     * phone-entry mode.
     */
    private View userProtocolButton;
    private View otherLoginLayout;
    private View sinaWeiboButton;
    private View wechatButton;
    private View qqButton;

    /**
     * Set only when the input matches the number pattern. The go tap sends a request only while
     * the tag is true, so the number in use is always one that matched.
     */
    private String phoneNumber;
    /**
     * Parsed once in onCreate and reused for the platform login body in case 2003.
     */
    private MediaType jsonMediaType;
    private ToastHelper tipToast;
    /**
     * Inflated on the first invalid tap and reused after that.
     */
    private View toastView;
    Handler handler;
    /**
     * Set by loginWithPlatform. It is cleared by onResult, onCancel2, the callbacks of the case
     * 2003 login request and its JSONException branch. While it is true, further platform taps are
     * ignored.
     */
    boolean thirdLoginInProgress;

    /**
     * onCreate honours the platform extra only when it equals one of the three ShareSDK platform
     * names; any other value opens the plain login screen.
     */
    public static void startWithPlatform(Context context, String platName) {
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("platform", platName);
            context.startActivity(intent);
        }
    }

    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * initialize the button listener, telephone input listener and the go button activation control
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        backgroundImage = (ImageView) findViewById(R.id.common_bg);

        parentLayout = findViewById(R.id.parent_layout);

        closeButton = findViewById(R.id.close_btn);
        otherLoginLayout = findViewById(R.id.other_login);
        sinaWeiboButton = findViewById(R.id.iv_sina_weibo);
        wechatButton = findViewById(R.id.iv_wechat);
        qqButton = findViewById(R.id.iv_qq);
        userProtocolButton = findViewById(R.id.user_protocol);
        goButton = (ImageView) findViewById(R.id.go_btn);
        telephoneInput = (EditText) findViewById(R.id.telephone_area);

        AppUtil.fitStatusBar(parentLayout);

        //set input type
        telephoneInput.setInputType(InputType.TYPE_CLASS_PHONE);

        //set default disable, can't click
        goButton.setTag(false);

        //set listener
        goButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        sinaWeiboButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        userProtocolButton.setOnClickListener(this);

        // Every text change goes to onChanged, which handles both the mode switch and the
        // validation.
        EditTextWatcher editTextWatcher = new EditTextWatcher(telephoneInput);
        editTextWatcher.setListener(this);
        telephoneInput.addTextChangedListener(editTextWatcher);

        setErrorRootView(parentLayout);
        ImageLoaderManager.getInstance().loadImage(MediaUtils.toAssetUri("common_bg.png"), backgroundImage);

        BaofengStatistics.onUmengEvent(this, "enterphonepage");
        BaofengStatistics.onUmengEvent(this, "trylogin");

        jsonMediaType = MediaType.parse("application/json");

        // Registers this activity for the authorize callbacks (onSuccess, onResult, onCancel2) of
        // the shared ThirdLoginUtil instance. loginWithPlatform also makes that instance the
        // listener for platform actions.
        ThirdLoginUtil.getInstance().setAuthListener(this);

        tipToast = new ToastHelper();
        // The handler must exist before the loginWithPlatform call below, because the authorize
        // callbacks post to it.
        handler = new WeakMessageHandler<>(this);

        // An allowed platform extra starts the third-party flow at once, without a tap.
        if (getIntent().hasExtra("platform")) {
            String platform;
            platform = getIntent().getStringExtra("platform");
            if (SinaWeibo.NAME.equals(platform) ||
                    Wechat.NAME.equals(platform) ||
                    QQ.NAME.equals(platform)) {
                loginWithPlatform(platform);
            }
        }
    }

    /**
     * click logic, mainly about login, login auth and protocol
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.go_btn) {
            // The tag holds the validity flag written by onChanged; a null tag is ignored.
            if (goButton.getTag() == null) {
                return;
            }
            boolean able = (boolean) goButton.getTag();
            // The flag is true only after onChanged has matched the number pattern; otherwise a
            // tap shows the error toast.
            if (able) {
                LoginHelper.startLoadingAnimation(goButton);
                // The precheck is a GET with mobile and ifnone=smsvc as query parameters.
                HttpUrl httpUrl = HttpUrl.parse("https://gateway.example/api.example/user/precheck").newBuilder().build();
                httpUrl = httpUrl.newBuilder().addQueryParameter("mobile", phoneNumber).addQueryParameter("ifnone", "smsvc").build();

                Request request = new Request.Builder()
                        .url(httpUrl)
                        .get()
                        .build();
                HttpClient.enqueue(request, new NetCallback<Integer>() {
                    //handle server return info
                    @Override
                    public void onTaskError(NetError error) {
                        // Code 1002 stops the animation and shows the error.
                        Message msg = Message.obtain();
                        msg.what = 1002;
                        msg.obj = error;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onTaskSucc(Integer o) {
                        // The status travels in arg1 rather than obj.
                        Message msg = Message.obtain();
                        msg.what = 1000;
                        msg.arg1 = o;
                        handler.sendMessage(msg);
                    }

                    // Builds the envelope by hand, keeping only data.status and setting errno to
                    // 10000 when data exists. For example, {"data":{"status":1}} yields data 1. An
                    // empty body, or one without a data object, returns null.
                    @Override
                    public BaseNet onLoadFinish(String result) throws Exception {
                        JSONObject jsonObject;
                        BaseNet<Integer> netObject = null;
                        if (!TextUtils.isEmpty(result)) {
                            jsonObject = new JSONObject(result);
                            JSONObject object = JsonUtils.optJsonObject(jsonObject, "data");
                            if (object != null) {
                                netObject = new BaseNet<Integer>();
                                netObject.setData(JsonUtils.optInt(object, "status"));
                                netObject.setErrno(10000);
                            }
                        }
                        return netObject;
                    }
                });
                BaofengStatistics.onUmengEvent(this, "enterphonenext_click");

            } else {
                // For an invalid number, the custom toast layout is shown with the error text
                // placed in its show_msg view.
                if (toastView == null) {
                    toastView = LayoutInflater.from(this).inflate(R.layout.toast_telephone_error, null);
                }
                tipToast.showToast(this, getString(R.string.login_telephone_error), toastView, R.id.show_msg);
            }
        } else if (id == R.id.close_btn) {
            finish();
        } else if (id == R.id.user_protocol) {
            // Opens the user-agreement page in WebActivity, titled with login_user_rule.
            WebActivity.start(this,
                              new WebViewItem("http://mobile.example/app/statement.html",
                                              getString(R.string.login_user_rule)));
        } else if (id == R.id.iv_sina_weibo) {
            loginWithPlatform(SinaWeibo.NAME);
        } else if (id == R.id.iv_wechat) {
            // WeChat login is refused with a toast when its app package is not installed; the
            // other two platforms have no such check.
            if (!PackageUtils.isPackageInstalled(this, "com.tencent.mm")) {
                ToastUtils.show(this, R.string.wechat_not_installed);
            } else {
                loginWithPlatform(Wechat.NAME);
            }
        } else if (id == R.id.iv_qq) {
            loginWithPlatform(QQ.NAME);
        }
    }

    /**
     * Because of the thirdLoginInProgress guard, repeated taps start only one authorization. The
     * platform name is saved under plat_form because case 2003 reads it back to choose the from
     * value and the statistics label. With the shared ThirdLoginUtil as the action listener,
     * SSOSetting(false) and showUser(null) start authorization, and the results return through
     * ThirdLoginUtil to this activity's callbacks.
     */
    private void loginWithPlatform(String platform) {
        if (!thirdLoginInProgress) {
            thirdLoginInProgress = true;
            showEmpty();
            LoginHelper.saveValue(this, "plat_form", platform);
            ThirdLoginUtil loginUtil = ThirdLoginUtil.getInstance();
            Platform plat = ShareSDK.getPlatform(platform);
            if (plat != null) {
                plat.setPlatformActionListener(loginUtil);
                plat.SSOSetting(false);
                plat.showUser(null);
            }
            BaofengStatistics.onUmengEvent(LoginActivity.this, "ctherlogin_click");
        }
    }

    /**
     * input listen, use regular expression, set the button to light or not
     *
     * @param telephone permit length 11
     */
    @Override
    public void onChanged(String telephone) {
        // An empty field switches back to platform mode: Go and the protocol link are hidden and
        // the platform icons are shown.
        if (TextUtils.isEmpty(telephone)) {
            userProtocolButton.setVisibility(View.GONE);
            goButton.setVisibility(View.GONE);

            otherLoginLayout.setVisibility(View.VISIBLE);
            sinaWeiboButton.setVisibility(View.VISIBLE);
            wechatButton.setVisibility(View.VISIBLE);
            qqButton.setVisibility(View.VISIBLE);
        } else {
            // The first non-empty change switches the layout to phone mode, then validates like
            // every later change (a pasted number enables Go at once).
            if (userProtocolButton.getVisibility() == View.VISIBLE) {
                // Requires exactly 11 digits starting with 1, with 0, 1 or 3–9 as the second
                // digit. 13812345678 matches; 12812345678 fails on the second digit, and
                // 1381234567 fails with only 10 digits.
                Pattern p = Pattern.compile("^(1[0-1,3-9])\\d{9}$");
                Matcher m = p.matcher(telephone);
                if (m.matches()) {
                    phoneNumber = telephone;
                    goButton.setImageResource(R.drawable.login_go_btn);
                    goButton.setTag(true);
                } else {
                    goButton.setImageResource(R.drawable.login_go_unable_btn);
                    goButton.setTag(false);
                }
            } else {
                userProtocolButton.setVisibility(View.VISIBLE);
                goButton.setVisibility(View.VISIBLE);

                otherLoginLayout.setVisibility(View.GONE);
                sinaWeiboButton.setVisibility(View.GONE);
                wechatButton.setVisibility(View.GONE);
                qqButton.setVisibility(View.GONE);
                // Visibility is set before this call, so the recursion goes only one level deep.
                onChanged(telephone);
            }
        }
    }

    @Override
    public void onSuccess() {
        // Called once authorization succeeds. Case 2003 then builds the login request from the
        // third_token and third_user_id values read back through LoginHelper.
        handler.sendEmptyMessage(2003);
    }

    @Override
    public void onResult(ThirdLoginUtil.AuthorizeResultType type) {
        // Clears the flag so the user can try again. WECHAT_NOT leads to the WeChat-not-installed
        // toast (2005), and every other result type to the generic failure toast (2004).
        thirdLoginInProgress = false;
        if (type == ThirdLoginUtil.AuthorizeResultType.WECHAT_NOT) {
            handler.sendEmptyMessage(2005);
        } else {
            handler.sendEmptyMessage(2004);
        }
    }

    @Override
    public void onCancel2() {
        // A cancel clears the flag and leads to the cancel toast and a logout of all platforms
        // (2006).
        thirdLoginInProgress = false;
        handler.sendEmptyMessage(2006);
    }

    @Override
    public void handlerCallback(Message msg) {
        switch (msg.what) {
            case 1002: {
                LoginHelper.stopLoadingAnimation(goButton);
                NetErrorHandler.handleError(this, (NetError) msg.obj);
                break;
            }
            case 1000: {
                // Status 1 selects register, and the third argument is its negation: status 1
                // passes false, and any other status passes true.
                boolean register = (msg.arg1 == 1);
                TelephoneLoginRegisterActivity.start(this, phoneNumber, !register);
                LoginHelper.stopLoadingAnimation(goButton);
                // This screen closes once the phone flow has been handed to the next activity.
                finish();
                break;
            }
            case 1001: {
                ToastUtils.show(this, getString(R.string.login_succ));
                // A successful platform login stores the token as login data and closes.
                LoginHelper.saveLoginData(this, (TokenItem) msg.obj);
                finish();
                break;
            }
            case 1003: {
                hideError();
                // A failed platform login request is shown through NetErrorHandler.
                NetErrorHandler.handleError(this, (NetError) msg.obj);
                break;
            }
            case 2008: {
                // The login call succeeded but returned no token, so the session is cleared both
                // locally and on every platform.
                hideError();
                ToastUtils.show(this, R.string.login_fail);
                LoginHelper.logout(this);
                ThirdLoginUtil.logoutAll();
                break;
            }
            case 2003: {
                try {
                    String platName = LoginHelper.getValue(this, "plat_form");
                    JSONObject postObject = new JSONObject();
                    // from is qq, wechat or weibo depending on the saved platform name, and mobile
                    // when the name matches none of them, including a missing plat_form value.
                    postObject.put("from", TextUtils.equals(platName, QQ.NAME) ? "qq" : (TextUtils.equals(platName, Wechat.NAME) ? "wechat" : (TextUtils.equals(platName, SinaWeibo.NAME) ? "weibo" : "mobile")));
                    JSONObject infoObject = new JSONObject();
                    infoObject.put("access_token", LoginHelper.getValue(this, "third_token"));
                    infoObject.put("oauth_uid", LoginHelper.getValue(this, "third_user_id"));
                    postObject.put("data", infoObject);
                    RequestBody body = RequestBody.create(jsonMediaType, postObject.toString());

                    Request httpReq = new Request.Builder().url(HttpUrl.parse("https://gateway.example/api.example/user/login")).post(body).build();

                    HttpClient.enqueue(httpReq, new NetCallback<TokenItem>() {
                        @Override
                        public void onTaskSucc(TokenItem o) {
                            thirdLoginInProgress = false;
                            if (o != null) {
                                // The statistics label uses weixin and sina, which differ from the
                                // from values wechat and weibo; an unmatched platform sends an
                                // empty label.
                                String statmsg = "";
                                if (TextUtils.equals(platName, QQ.NAME)) {
                                    statmsg = "qq";
                                } else if (TextUtils.equals(platName, Wechat.NAME)) {
                                    statmsg = "weixin";
                                } else if (TextUtils.equals(platName, SinaWeibo.NAME)) {
                                    statmsg = "sina";
                                }

                                BaofengStatistics.onUmengEvent(LoginActivity.this, "loginsuss", statmsg);

                                Message msg = Message.obtain();
                                msg.what = 1001;
                                msg.obj = o;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(2008);
                            }
                        }

                        @Override
                        public BaseNet<TokenItem> onLoadFinish(String result) throws Exception {
                            //parse data
                            Gson gson = new Gson();
                            BaseNet<TokenItem> tmp = gson.fromJson(result,
                                                                   new TypeToken<BaseNet<TokenItem>>() {
                                                                   }.getType());
                            return tmp;
                        }

                        @Override
                        public void onTaskError(NetError error) {
                            // Code 1003 carries the error to the handler, where hideError runs
                            // before the error is shown.
                            thirdLoginInProgress = false;
                            Message msg = Message.obtain();
                            msg.what = 1003;
                            msg.obj = error;
                            handler.sendMessage(msg);
                        }
                    });
                } catch (JSONException e) {
                    // On a JSON failure the flag is cleared and the trace is printed, with no
                    // message to the user.
                    thirdLoginInProgress = false;
                    e.printStackTrace();
                }
                break;
            }
            case 2004: {
                hideError();
                ToastUtils.show(this, R.string.login_third_fail);
                // After a failed authorization, every platform session is logged out so that the
                // next attempt starts fresh.
                ThirdLoginUtil.logoutAll();
                break;
            }
            case 2006: {
                hideError();
                ToastUtils.show(this, R.string.login_third_cancel);
                ThirdLoginUtil.logoutAll();
                break;
            }
            case 2005: {
                hideError();
                // Unlike 2004 and 2006, this case does not call logoutAll.
                ToastUtils.show(this, R.string.wechat_not_installed);
                break;
            }
        }
    }

}
