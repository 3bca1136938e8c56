/*
 * Lets a logged-in user compose a reply made of text, an image, or both, and send it to the
 * community whose id arrives in the start intent. When an image is attached, sending takes two
 * requests: the file is first uploaded as multipart form data, and the pid from that response is
 * passed to postReply, which posts the reply fields as a form; a text-only reply calls postReply
 * directly with no pid. Network callbacks report back by sending message codes through the weak
 * handler, and handlerCallback turns them into toasts, a ban dialog or closing the screen. The
 * sending flag is set before the first request and cleared in each success and error path of the
 * callbacks.
 */
package com.pelrorex.club.ui.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.CameraUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.MediaUtils;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.common.view.CommonDialog;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.BaseActivity;
import com.pelrorex.club.ui.dialog.SelectPicDialog;
import com.pelrorex.club.ui.dialog.TipsDialogForTopic;
import com.pelrorex.club.ui.listener.OnEventBusInterface;
import com.pelrorex.club.ui.login.LoginActivity;
import com.pelrorex.club.ui.login.utils.ImageCompressUtil;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.topic.bean.PostSendResult;
import com.pelrorex.club.ui.topic.bean.TopicPicUploadItem;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Implements IHandlerMessage so that the message codes below, sent through handler, are handled in
 * handlerCallback on this activity.
 */
public class ReplyTopicActivity extends BaseActivity implements View.OnClickListener, IHandlerMessage {

    /**
     * Sent when the post request returns a post object; handlerCallback then sets result code 3000
     * and finishes the screen.
     */
    private static final int HANDLER_EDIT_REPLY_TOPIC_SUCCESSFULLY = 1;

    /**
     * Sent when the image upload fails, before any post request is made.
     */
    private static final int HANDLER_EDIT_REPLY_TOPIC_FAILED = 2;

    /**
     * Sent for post errors other than the ban and re-login cases; the numeric error code is placed
     * in msg.obj as a string.
     */
    private static final int HANDLER_NEW_POST_FAILED = 3;

    /**
     * Sent with the server's error message in msg.obj, which becomes the content of the ban
     * dialog.
     */
    private static final int HANDLER_USER_IS_BANNED = 4;

    EditText inputEdit;//输入编辑区

    ImageView coverImage;//图片区

    private TextView sendView;

    private TextView backView;

    TextView addPicView;//添加图片按钮

    /**
     * Holds -1 when the start intent carries no id extra; sent as community_id in postReply.
     */
    private long communityId;//当前贴子的社区id

    /**
     * Local file path of the picked or cropped image; the upload reads it only when hasPic is
     * true.
     */
    private String picturePath = "";//图片地址

    /**
     * Trimmed text captured when sending or exiting; postReply reads this field, not the edit box.
     */
    private String content;//回复内容

    /**
     * Besides marking an attached image, this keeps the send button enabled while the text is
     * empty.
     */
    private boolean hasPic;//是否有图片

    /**
     * Guards against starting a second send while the upload or post is still running.
     */
    boolean sending;//是否正在回复

    WeakMessageHandler<ReplyTopicActivity> handler;

    /**
     * Kept while the ban dialog is showing and set back to null when it is confirmed.
     */
    TipsDialogForTopic tipsDialog;

    /**
     * The noticeId parameter is sent under the id extra, which onCreate reads as communityId.
     */
    public static void start(Context context, long noticeId) {
        Intent intent = new Intent(context, ReplyTopicActivity.class);
        intent.putExtra("id", noticeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_topic);

        // Created before any listener is attached, because the focus callback and the network
        // callbacks post through it.
        handler = new WeakMessageHandler<ReplyTopicActivity>(this);

        ImageView bgView = (ImageView) findViewById(R.id.common_bg);
        ImageLoaderManager.getInstance().displayImage(MediaUtils.toAssetUri("common_bg.png"), bgView);

        AppUtil.fitStatusBar(findViewById(R.id.title_layout));

        inputEdit = (EditText) findViewById(R.id.et_input);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        sendView = (TextView) findViewById(R.id.tv_send);
        backView = (TextView) findViewById(R.id.txt_back);
        addPicView = (TextView) findViewById(R.id.tv_add_pic);

        setErrorRootView(findViewById(R.id.rl_topic));

        // Listeners are attached only after every view field is found, since the watcher and
        // onClick use sendView, inputEdit and addPicView.
        inputEdit.addTextChangedListener(textWatcher);
        coverImage.setOnClickListener(this);
        sendView.setOnClickListener(this);
        backView.setOnClickListener(this);
        addPicView.setOnClickListener(this);

        Intent intent = getIntent();
        communityId = intent.getLongExtra("id", -1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Asks for the soft keyboard 500 ms after the window gains focus, and only for a logged-in
        // user; the request runs through handler, so it is tied to this activity.
        super.onWindowFocusChanged(hasFocus);
        //判断是否登陆
        final boolean isLoggedIn = LoginHelper.isLoggedIn(getApplicationContext());
        if (hasFocus && isLoggedIn) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        // The cover image view both shows the chosen picture and acts as the button that opens the
        // picture source dialog.
        if (v.getId() == R.id.iv_cover) {
            hideKeyboard();
            SelectPicDialog selectPicDialog = new SelectPicDialog(ReplyTopicActivity.this);
            selectPicDialog.show();
        } else if (v.getId() == R.id.tv_add_pic) {
            //删除图片点击处理
            if (hasPic) {
                // addPicView switches between add and delete labels; a tap only removes the image
                // in the delete state, and send stays enabled only if non-blank text remains.
                // picturePath is left unchanged, but hasPic being false keeps it out of the next
                // send.
                hasPic = false;
                if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    sendView.setEnabled(false);
                }
                coverImage.setImageResource(R.drawable.add_pic_selector);
                addPicView.setText(getText(R.string.add_pic));
            }
        } else if (v.getId() == R.id.txt_back) {
            //返回按钮
            exitWithConfirm();
        } else if (v.getId() == R.id.tv_send) {
            //判断是否登陆
            final boolean isLoggedIn = LoginHelper.isLoggedIn(getApplicationContext());
            // Checks run in order of login, then network, then the sending flag, so a tap while a
            // send is in progress does nothing.
            if (!isLoggedIn) {
                LoginActivity.start(this);
            } else if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.show(this, getString(R.string.net_status_not_avavible));
            } else if (!sending) {
                //发送评论或者图片
                hideKeyboard();

                // Whitespace-only text counts as empty, so it cannot be sent without an image.
                content = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content) && !hasPic) {
                    ToastUtils.show(this, getString(R.string.reply_empty_hint));
                    return;
                }

                // Set before either request, so the flag stays true from the upload through to the
                // end of the post.
                sending = true;
                //友盟统计
                BaofengStatistics.onUmengEvent(this, "trypost");

                if (hasPic) {
                    showLoading();
                    //如果有图片，先上传图片,拿到pid
                    String url = "https://gateway.example/upstream.example/extra/image/upload";
                    // The picked file goes as raw octet-stream bytes in the image part, with the
                    // user token as a separate form part named token.
                    File file = new File(picturePath);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                    // 参数分开设置
                    MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addPart(Headers.of("Content-Disposition", "form-data; name=\"token\""),
                                    RequestBody.create(null, LoginHelper.getValue(this, "user_token")))
                            .addPart(Headers.of("Content-Disposition",
                                    "form-data; name=\"image\";filename=\"" + file.getName() + "\""),
                            requestBody);
                    MultipartBody multipartBody = requestBodyBuilder.build();
                    Request request = new Request.Builder().url(HttpUrl.parse(url)).post(multipartBody).build();

                    // On success the pid from the upload response is handed to postReply, which
                    // makes the second request; sending is not cleared in between.
                    HttpClient.enqueue(request, new NetCallback() {

                        @Override
                        public void onTaskSucc(Object bean) {
                            TopicPicUploadItem upLoad = (TopicPicUploadItem) bean;
                            postReply(upLoad.getPid());
                        }

                        @Override
                        public BaseNet<TopicPicUploadItem> onLoadFinish(String responseString) throws Exception {
                            Type type = new TypeToken<BaseNet<TopicPicUploadItem>>() {
                            }.getType();
                            BaseNet<TopicPicUploadItem> baseNet = new Gson().fromJson(responseString, type);
                            return baseNet;
                        }

                        @Override
                        public void onTaskError(NetError err) {
                            // Cleared here and again in the handler case for this message.
                            sending = false;
                            handler.sendEmptyMessage(HANDLER_EDIT_REPLY_TOPIC_FAILED);
                        }
                    });

                } else {
                    // Text-only reply: postReply turns the null pid into an empty string.
                    postReply(null);
                }
            }
        }
    }

    private void hideKeyboard() {
        // 隐藏键盘
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    /**
     * Asks for confirmation only when there is non-blank text or an image; cancel keeps the screen
     * open and OK finishes it without sending. Also refreshes the content field as a side effect.
     */
    private void exitWithConfirm() {
        //退出回复，如果已经编辑，需要提示;
        content = inputEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(content) || hasPic) {
            hideKeyboard();
            final CommonDialog dialog = new CommonDialog(this, R.style.CommonDialogStyle);
            dialog.setContentView(R.layout.reply_quit_dialog);
            dialog.init(this);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_border);
            View cancle = dialog.findViewById(R.id.reply_quit_cancle_btn);// 取消按钮
            View ok = dialog.findViewById(R.id.reply_quit_ok_btn);// 确定按钮
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        } else {
            hideKeyboard();
            finish();
        }
    }

    /**
     * Posts the reply as a form with every key present: a null or empty pid or content becomes an
     * empty string. For example, a text-only reply of hi in community 42 sends pid as empty,
     * content as hi and community_id as 42, together with the stored user id and token and the
     * device id.
     */
    final void postReply(String pid) {
        showLoading();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", LoginHelper.getValue(this, "user_id"));
        paramsMap.put("pid", TextUtils.isEmpty(pid) ? "" : pid);
        paramsMap.put("content", TextUtils.isEmpty(content) ? "" : content);
        paramsMap.put("did", CameraUtils.getDeviceId(getApplicationContext()));
        paramsMap.put("token", LoginHelper.getValue(this, "user_token"));
        paramsMap.put("community_id", String.valueOf(communityId));

        String url = "https://board.example/lboard/post/add";
        Request request = new Request.Builder().url(HttpUrl.parse(url)).post(HttpClient.buildFormBody(paramsMap)).build();

        HttpClient.enqueue(request, new NetCallback() {

            @Override
            public void onTaskSucc(Object bean) {
                PostSendResult upLoad = (PostSendResult) bean;
                super.onTaskSucc(upLoad);
                sending = false;
                // A response without a post object clears sending but shows no message and leaves
                // the screen open; with one, the success message is sent and SenPostEvent is
                // posted on the default EventBus.
                if (upLoad.getPost() != null) {
                    handler.sendEmptyMessage(HANDLER_EDIT_REPLY_TOPIC_SUCCESSFULLY);
                    EventBus.getDefault().post(new OnEventBusInterface.SenPostEvent());
                }
            }

            @Override
            public BaseNet<PostSendResult> onLoadFinish(String responseString) throws Exception {
                Type type = new TypeToken<BaseNet<PostSendResult>>() {
                }.getType();
                BaseNet<PostSendResult> baseNet = new Gson().fromJson(responseString, type);
                return baseNet;
            }

            @Override
            public void onTaskError(NetError err) {
                super.onTaskError(err);

                final int errorCode = err.getErrorCode();
                final String errorMessage = err.getErrorMessage();
                // Error 20001 counts as a ban only when its message contains the
                // user_is_banned_key string; any other 20001 falls to the generic failure case.
                if (errorCode == 20001 && !TextUtils.isEmpty(errorMessage) &&
                        errorMessage.contains(ReplyTopicActivity.this.getResources().getString(R.string.user_is_banned_key))) {
                    handler.obtainMessage(HANDLER_USER_IS_BANNED, errorMessage).sendToTarget();
                } else if (10005 == errorCode) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sending = false;
                            hideError();
                        }
                    });
                    ToastUtils.show(ReplyTopicActivity.this, R.string.token_timeout_relogin_please);
                    // A logout failure is only printed, so the login screen still opens.
                    try {
                        LoginHelper.logout(ReplyTopicActivity.this);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    LoginActivity.start(ReplyTopicActivity.this);
                } else {
                    // handlerCallback does not read this code; it only shows the generic failure
                    // toast.
                    Message msg = handler.obtainMessage(HANDLER_NEW_POST_FAILED);
                    msg.obj = String.valueOf(errorCode);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2000 returns a picked image URI, 2001 starts a 1:1, 400 by 400 PNG crop of
        // the image at getUpdateImagePath, and 2002 loads the cropped temp file as the reply
        // image.
        switch (requestCode) {
            case 2000:
                if (resultCode == RESULT_OK && data.getData() != null) {
                    // 选择照片
                    try {
                        Uri uri = data.getData();
                        String[] filePathCols = {MediaStore.Images.Media.DATA};
                        // A content URI is resolved through its DATA column; when the resolver
                        // returns no cursor, the URI's own path is used as the file path.
                        Cursor c = getContentResolver().query(uri, filePathCols, null, null, null);
                        if (c == null) {
                            picturePath = uri.getPath();//从文件中选择,直接获取图片路径
                        } else {
                            c.moveToFirst();
                            int columnIndex = c.getColumnIndex(filePathCols[0]);
                            picturePath = c.getString(columnIndex);
                            c.close();
                        }
                        // 文件不存在或路径为空时为 -1
                        long imageSize = -1L;
                        if (picturePath != null && picturePath.trim().length() != 0) {
                            File imageFile = new File(picturePath);
                            if (imageFile.exists() && imageFile.isFile()) {
                                imageSize = imageFile.length();
                            }
                        }
                        // When the path is blank or the file is missing, the screen and hasPic
                        // stay as they were.
                        if (imageSize >= 0) {
                            Logger.verbose("xq", "bm1 size is " + imageSize);
                            // Files over 35,000,000 bytes are compressed to update_tem.png and the
                            // temp path replaces picturePath; for example, a 40,000,000-byte photo
                            // is replaced, while a 3,000,000-byte one is sent as is.
                            if (imageSize > 35*1000000) {
                                ImageCompressUtil.compressImage(this, picturePath, "update_tem.png");
                                picturePath = ImageCompressUtil.getUpdateTempImagePath(this);
                            }
                            hasPic = true;
                            sendView.setEnabled(true);
                            Logger.verbose("xq", "picturePath is " + picturePath);
                            ImageLoaderManager.getInstance().displayImage("file:///" + picturePath, coverImage);
                            addPicView.setText(getText(R.string.delete_pic));

                        }
                    } catch (Exception e) {
                        // Failures are only printed, so a failed pick shows the user no message.
                        e.printStackTrace();
                    }
                }
                break;

            case 2001:
                if (resultCode == RESULT_OK) {
                    // 裁剪
                    Uri uri = Uri.fromFile(new File(ImageCompressUtil.getUpdateImagePath(this)));
                    String tempImagePath = ImageCompressUtil.getUpdateTempImagePath(this);

                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("crop", "true");
                    // aspectX aspectY 是宽高的比例
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    // outputX,outputY是剪裁图片的宽高
                    intent.putExtra("outputX", 400);
                    intent.putExtra("outputY", 400);
                    intent.putExtra("scale", true);
                    // With return-data false and EXTRA_OUTPUT set, the crop result is written to
                    // the temp file rather than returned in the intent.
                    intent.putExtra("return-data", false);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempImagePath)));
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                    intent.putExtra("noFaceDetection", true); // no face
                    // detection
                    startActivityForResult(intent, 2002);
                }
                break;
            case 2002:
                // 拍照
                Bitmap bm = BitmapFactory.decodeFile(ImageCompressUtil.getUpdateTempImagePath(this));
                if (bm != null) {
                    Logger.verbose("xq", "bitmap size is " + bm.getByteCount());
                    hasPic = true;
                    sendView.setEnabled(true);
                    coverImage.setImageBitmap(bm);
                    addPicView.setText(getText(R.string.delete_pic));
                    // picturePath is set after the views, to the same temp file that the upload
                    // will send.
                    picturePath = ImageCompressUtil.getUpdateTempImagePath(this);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event goes through exitWithConfirm and is consumed; repeats from a
        // held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //返回按钮，如果已经编辑，需要提示;
            exitWithConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Limits the too-long toast to one per edit; onTextChanged resets it before each
     * afterTextChanged.
     */
    private int tooLongWarnCount = 0;
    /**
     * Caps the input at 1000 characters and keeps the send button in step with the text and
     * hasPic.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;//记录输入的内容
            tooLongWarnCount = 0;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count,
                                            int after) {}

        @Override
        public final void afterTextChanged(Editable s) {
            selectionStart = inputEdit.getSelectionStart();
            selectionEnd = inputEdit.getSelectionEnd();
            // The watcher removes itself while it deletes and resets text, so its own edits do not
            // call it again; it is added back at the end.
            inputEdit.removeTextChangedListener(textWatcher);
            if (!TextUtils.isEmpty(inputEdit.getText())) {
                sendView.setEnabled(true);
                // Each pass deletes the character before the cursor and moves the selection back
                // by one; for example, pasting 5 characters at the end of 998 gives 1003, and
                // three passes remove the last 3 pasted characters.
                while (temp.length() > 1000) {
                    if (tooLongWarnCount <= 0) {
                        Toast.makeText(ReplyTopicActivity.this,
                                getString(R.string.tips_input_too_many), Toast.LENGTH_SHORT).show();
                        tooLongWarnCount ++;
                    }
                    s.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                }
            } else {
                // Empty text disables send only when no image is attached.
                if (!hasPic) {
                    sendView.setEnabled(false);
                }
            }
            // Writing the edited text back and restoring the cursor happens even when nothing was
            // deleted.
            inputEdit.setText(s);
            inputEdit.setSelection(selectionStart);
            inputEdit.addTextChangedListener(textWatcher) ;
        }
    };

    @Override
    public void handlerCallback(Message msg) {
        switch (msg.what) {
            case HANDLER_EDIT_REPLY_TOPIC_SUCCESSFULLY:
                sending = false;
                // The caller receives result code 3000 for a successful reply.
                setResult(3000);
                //友盟统计回复成功
                BaofengStatistics.onUmengEvent(this, "postsuss");
                ToastUtils.show(this, getString(R.string.post_succ));
                finish();
                break;
            case HANDLER_EDIT_REPLY_TOPIC_FAILED:
                sending = false;
                ToastUtils.show(this, getString(R.string.updata_error));
                hideError();
                break;

            case HANDLER_NEW_POST_FAILED:
                sending = false;
                hideError();
                ToastUtils.show(this, getString(R.string.new_post_failed));
                break;

            case HANDLER_USER_IS_BANNED:

                sending = false;
                final String message = String.valueOf(msg.obj);
                //Tips弹层
                TipsDialogForTopic.Builder config = new TipsDialogForTopic.Builder();
                // The ban message from postReply is never empty, so that path reaches the else
                // branch, with the global-ban title and the message as content.
                if (TextUtils.isEmpty(message)) {
                    config.setTitle(getResources().getString(R.string.user_is_banned_in_topic));
                } else {
                    config.setTitle(getResources().getString(R.string.user_is_banned_anywhere));
                    config.setContent(message);
                }
                config.setConfirmText(getResources().getString(R.string.OK));
                config.hideCancelButton();
                config.hideCloseButton();
                config.setIcon(R.drawable.icon_create_topic_failed);

                // A dialog still showing from an earlier ban is reused and keeps its first config;
                // confirming dismisses it and clears the field, so the next ban builds a new one.
                if(tipsDialog == null){
                    tipsDialog = new TipsDialogForTopic(ReplyTopicActivity.this, R.style.CommonDialogStyle, config);
                }
                tipsDialog.setOnConfirmListener(new TipsDialogForTopic.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if(tipsDialog != null){
                            tipsDialog.dismiss();
                            tipsDialog = null;
                        }
                    }
                });
                // Back and outside taps are disabled, so only the confirm button closes the
                // dialog.
                tipsDialog.setCancelable(false);
                tipsDialog.setCanceledOnTouchOutside(false);
                tipsDialog.show();
                //把错误视图隐藏掉
                hideError();
                break;

            default:
                break;
        }
    }
}
