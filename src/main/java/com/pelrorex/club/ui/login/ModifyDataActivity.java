/*
 * Lets a signed-in user edit their avatar, nickname and gender, starting from values read through
 * LoginHelper. Clicks open bottom-sheet dialogs or other activities. Gallery, camera and crop
 * results arrive in onActivityResult, which sets photoPath and calls uploadAvatar. Each network
 * request goes through HttpClient.enqueue, and its callbacks post a Message with a what code from
 * 2003 to 2006 to handler; handlerCallback switches on those same codes. A successful avatar
 * upload stores the new URL and then calls submitProfile, which sends only the nickname or gender
 * fields that differ from the original* baselines; a successful profile update copies the sent
 * values into those baselines.
 */
package com.pelrorex.club.ui.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.pelrorex.club.common.utils.PackageUtils;
import com.pelrorex.club.common.utils.MediaUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.common.utils.CameraUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.BaseActivity;
import com.pelrorex.club.ui.activity.EditActivity;
import com.pelrorex.club.ui.bean.TokenInfo;
import com.pelrorex.club.ui.error.NetErrorHandler;
import com.pelrorex.club.ui.login.bean.PicUploadItem;
import com.pelrorex.club.ui.login.utils.ThumbnailUtil;
import com.pelrorex.club.ui.login.utils.LoginHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 修改资料
 */
public class ModifyDataActivity extends BaseActivity implements View.OnClickListener, IHandlerMessage {

    /**
     * Created in onCreate as a WeakMessageHandler around this activity. Every network callback
     * posts its result through it, so it must exist before any request is enqueued.
     */
    Handler handler;
    private ImageView backgroundImage, headerImage;
    private View logoutButton, rootLayout;
    private TextView nicknameText, genderText;
    private Dialog genderDialog;
    private View maleButton, femaleButton, secretButton;
    private Dialog photoDialog;
    private View headLayout, genderLayout, nicknameLayout, takePhotoButton, choosePhotoButton, cancelButton;

    /**
     * Gender code currently chosen: "male", "female", "unknown", or whatever was stored under
     * user_sex. submitProfile compares it with originalGender to decide whether gender is sent.
     */
    private String gender;
    /**
     * Values last known to the server. They are loaded in onCreate, and name and gender are
     * refreshed after a successful profile update (code 2005).
     */
    private String originalName, originalGender, originalAvatar;
    /**
     * updatedName and updatedGender hold only the fields carried by the latest profile request and
     * are null otherwise. photoPath is the local file that uploadAvatar sends. avatarUrl is the
     * URL returned by the last upload.
     */
    private String updatedName, updatedGender, photoPath, avatarUrl;
    /**
     * Set once a new picture has been picked or cropped; it selects the upload branch for
     * login_finish_btn.
     */
    private boolean photoChanged;

    /**
     * Does nothing when context is null.
     */
    public static void start(Context context) {
        if (context != null){
            context.startActivity(new Intent(context, ModifyDataActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_modify_data);

        logoutButton = findViewById(R.id.tv_logout);
        backgroundImage = (ImageView) findViewById(R.id.common_bg);
        rootLayout = findViewById(R.id.parent_layout);
        nicknameLayout = findViewById(R.id.nickname_layout);
        genderLayout = findViewById(R.id.gender_layout);
        headLayout = findViewById(R.id.head_layout);
        headerImage = (ImageView) findViewById(R.id.iv_header);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        genderText = (TextView) findViewById(R.id.tv_gender);

        logoutButton.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
        setErrorRootView(rootLayout);

        BaofengStatistics.onUmengEvent(this, "perfectdatapage");
        handler = new WeakMessageHandler<ModifyDataActivity>(this);

        // The stored avatar URL, name and gender fill the views and also become the baselines that
        // submitProfile compares against.
        originalAvatar = LoginHelper.getValue(this, "user_avatar");
        if (!TextUtils.isEmpty(originalAvatar)) {
            ImageLoaderManager.getInstance().displayImage(originalAvatar, 0, headerImage);
        }

        originalName = LoginHelper.getValue(this, "user_name");
        if (!TextUtils.isEmpty(originalName)) {
            nicknameText.setText(originalName);
        }
        originalGender = LoginHelper.getValue(this, "user_sex");
        gender = originalGender;

        // Any stored gender other than "male" or "female", including null or "unknown", is shown
        // as secret.
        genderText.setText(getString(R.string.gender_secret));
        if (TextUtils.equals("male", originalGender)) {
            genderText.setText(getString(R.string.gender_male));
        } else if (TextUtils.equals("female", originalGender)) {
            genderText.setText(getString(R.string.gender_female));
        }

        ImageLoaderManager.getInstance().loadImage(MediaUtils.toAssetUri("common_bg.png"), backgroundImage);
    }

    /**
     * Writes a thumbnail of the picked image to the fixed cache name and points photoPath at it.
     * If that throws, photoPath keeps whatever the caller set, which is the original file path.
     */
    private void cachePhoto(String path) {
        try {
            ThumbnailUtil.saveThumbnail(this, path, "login_photo_cache.png");
            photoPath = ThumbnailUtil.buildThumbPath(this, "login_photo_cache.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called by all three gender buttons after they set gender. Because it submits at once, each
     * pick that differs from originalGender sends a request, while picking the stored value again
     * sends nothing.
     */
    private void onGenderChosen(String text) {
        genderText.setText(text);
        genderDialog.dismiss();
        submitProfile();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the page and both lazily built dialogs, so clicks are dispatched by
        // view id.
        int viewId = v.getId();
        if (viewId == R.id.close_btn) {
            finish();
        } else if (viewId == R.id.tv_logout) {
            LoginHelper.logout(this);
            ToastUtils.show(this, getString(R.string.setting_logout_succ));
            finish();
        } else if (viewId == R.id.gender_choose_male) {
            gender = "male";
            onGenderChosen(getString(R.string.gender_male));
        } else if (viewId == R.id.gender_choose_female) {
            gender = "female";
            onGenderChosen(getString(R.string.gender_female));
        } else if (viewId == R.id.gender_choose_secret) {
            gender = "unknown";
            onGenderChosen(getString(R.string.gender_secret));
        } else if (viewId == R.id.gender_layout) {
            // Built on first use and then reused. The sheet is pinned to the bottom and stretched
            // to the full screen width.
            if (genderDialog == null) {
                genderDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_login_gender_select, null);
                maleButton = view.findViewById(R.id.gender_choose_male);
                femaleButton = view.findViewById(R.id.gender_choose_female);
                secretButton = view.findViewById(R.id.gender_choose_secret);

                maleButton.setOnClickListener(this);
                femaleButton.setOnClickListener(this);
                secretButton.setOnClickListener(this);

                genderDialog.setContentView(view);
                Window dialogWindow = genderDialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = (int) getResources().getDisplayMetrics().widthPixels;
                dialogWindow.setAttributes(lp);
            }
            genderDialog.show();
        } else if (viewId == R.id.head_layout) {
            if (photoDialog == null) {
                photoDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_login_photo_select, null);
                choosePhotoButton = view.findViewById(R.id.login_choose_photo);
                takePhotoButton = view.findViewById(R.id.login_take_photo);
                cancelButton = view.findViewById(R.id.login_btn_cancel);

                choosePhotoButton.setOnClickListener(this);
                takePhotoButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);

                photoDialog.setContentView(view);
                Window dialogWindow = photoDialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = (int) getResources().getDisplayMetrics().widthPixels;
                dialogWindow.setAttributes(lp);
            }
            photoDialog.show();
        } else if (viewId == R.id.nickname_layout) {
            // The edited nickname comes back to onActivityResult as the "result" extra under
            // request code 2010.
            EditActivity.start(this,"修改昵称",originalName);
        } else if (viewId == R.id.login_choose_photo) {
            // On Android M and later without storage permission, this tap either shows a hint,
            // when the system says a rationale is due after an earlier refusal, or requests the
            // permission with code 0. The picker opens only when the permission is already held or
            // on older releases.
            boolean hasStoragePermission = PackageUtils.hasPermission(ModifyDataActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!hasStoragePermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                //没有开启权限: refused before gives the hint, the first try asks
                if (shouldShowRequestPermissionRationale) {
                    //引导用户手动开启权限
                    ToastUtils.show(this, R.string.login_read_storge_is_ban);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            0);
                }
            } else {
                // Picks an image from external media; the content Uri comes back under request
                // code 2000.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, 2000);
            }
            // The photo sheet is dismissed whichever branch ran.
            photoDialog.dismiss();
        } else if (viewId == R.id.login_take_photo) {
            // Without a camera only a toast is shown. The permission flow then mirrors the gallery
            // branch, using the camera permission.
            boolean cameraAvaiable = CameraUtils.hasCamera(ModifyDataActivity.this);
            if (cameraAvaiable) {
                boolean hasCameraPermission = PackageUtils.hasPermission(ModifyDataActivity.this, Manifest.permission.CAMERA);
                if (!hasCameraPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                    //没有开启权限: refused before gives the hint, the first try asks
                    if (shouldShowRequestPermissionRationale) {
                        //引导用户手动开启权限
                        ToastUtils.show(this, R.string.login_camera_is_ban);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                                0);
                    }
                } else {
                    // The camera writes its image to the take-photo cache path, which case 2001
                    // reads back for cropping.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ThumbnailUtil.buildThumbPath(ModifyDataActivity.this, "login_take_photo_cache.png"))));
                    intent.putExtra("orientation", 0);
                    startActivityForResult(intent, 2001);
                }
            } else {
                ToastUtils.show(this, R.string.login_not_found_camera);
            }
            photoDialog.dismiss();
        } else if (viewId == R.id.login_btn_cancel) {
            photoDialog.dismiss();
        } else if (viewId == R.id.login_finish_btn) {
            BaofengStatistics.onUmengEvent(this, "perfectdatanext_click");
            // The condition reduces to !photoChanged. With no new picture, only the profile fields
            // are submitted. Otherwise the loading view is shown and the avatar is uploaded first;
            // its success (code 2003) then calls submitProfile.
            if (!TextUtils.isEmpty(originalAvatar) && !photoChanged || !photoChanged) {
                submitProfile();
            } else {
                showLoading();
                uploadAvatar();
            }
        }
    }


    private static final String URL_updateProfile = "https://api.club.example/user/profile/update";
    /**
     * Sends the changed profile fields as JSON; the response is handled through codes 2005 and
     * 2006.
     */
    private void submitProfile() {
        String nickname = nicknameText.getText().toString();
        // Nothing is sent when neither nickname nor gender differs from the baselines, or when the
        // nickname fails validation, which shows its own toast.
        boolean needSumibtProfile = !TextUtils.equals(nicknameText.getText().toString(), originalName) || !TextUtils.equals(originalGender, gender);
        if (!needSumibtProfile || !isValidNickname(nickname)) {
            return;
        }

        showLoading();
        Request.Builder builder = new Request.Builder().url(HttpUrl.parse(URL_updateProfile));
        // Reset so that a later success (code 2005) saves only the fields this request carried.
        updatedName = null;
        updatedGender = null;
        Map<String, Object> params = new HashMap<>();
        // The token is always included, so params is never empty here.
        params.put("token", LoginHelper.getValue(this, "user_token"));
        if (!TextUtils.equals(nickname, originalName)) {
            updatedName = nicknameText.getText().toString();
            params.put("name", updatedName);
        }

        // A null or empty gender is compared and sent as "". For example, originalGender "male"
        // and gender "female" put gender=female in the body, while an unchanged name is left out.
        String actualGender = TextUtils.isEmpty(gender) ? "" : gender;
        if (!TextUtils.equals(originalGender, actualGender)) {
            updatedGender = actualGender;
            params.put("gender", updatedGender);
        }

        // Because the token is always present, the body is the JSON form of the map, for example
        // {"token":…,"gender":"female"}.
        String requestBody = params.size() == 0 ? null : String.valueOf(new JSONObject(params));
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestBody);
        builder.post(body);
        // A success posts TokenInfo as code 2005; a failure posts the NetError as code 2006.
        HttpClient.enqueue(builder.build(), new NetCallback<TokenInfo>() {// 提交个人信息
            @Override
            public void onTaskSucc(TokenInfo result) {
                Message message = Message.obtain();
                message.what = 2005;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public BaseNet<TokenInfo> onLoadFinish(String json) throws Exception {
                // Parses the raw response into a BaseNet wrapping TokenInfo. The anonymous
                // TypeToken keeps the generic type for Gson.
                Gson gson = new Gson();
                return gson.fromJson(json, new TypeToken<BaseNet<TokenInfo>>() {
                }.getType());
            }

            @Override
            public void onTaskError(NetError error) {
                Message message = Message.obtain();
                message.obj = error;
                message.what = 2006;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Accepts 4 to 32 chars inclusive, counted as Java chars. For example, "abc" (3) and a 33-char
     * name get the too-long toast, while "abcd" passes. An empty or null nickname gets the empty
     * toast.
     */
    private boolean isValidNickname(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(this, R.string.login_nickname_empty);
            return false;
        } else {
            int length = nickname.length();
            if (length > 32 || length < 4) {
                ToastUtils.show(this, R.string.login_nickname_too_many);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are 2000 for the gallery pick, 2001 for the camera capture, 2002 for the
        // crop and 2010 for the nickname edit.
        switch (requestCode) {
            case 2000:
                // For a gallery result, resultCode is not checked, only that a Uri came back.
                if (data != null && data.getData() != null) {
                    try {
                        Uri imgUri = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Resolves the Uri to a file path through the MediaStore DATA column. If
                        // the query returns no cursor, the Uri's own path is used.
                        Cursor cursor = getContentResolver().query(imgUri, filePathColumn, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            photoPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                            cursor.close();
                            cachePhoto(photoPath);
                        } else {
                            photoPath = imgUri.getPath();
                            cachePhoto(imgUri.getPath());
                        }

                        // Either branch marks the picture as changed and uploads at once. Any
                        // exception in the lookup or the upload setup is printed and skips both
                        // steps.
                        photoChanged = true;
                        uploadAvatar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2001:
                // A successful capture is passed on to cropping; a cancelled capture does nothing.
                if (resultCode == RESULT_OK) {
                    File uri = new File(ThumbnailUtil.buildThumbPath(this, "login_take_photo_cache.png"));
                    Uri imageUri = Uri.fromFile(uri);
                    // 启动裁剪
                    Intent cropintent = new Intent("com.android.camera.action.CROP");
                    // Asks the system crop activity for a square 180×180 PNG. The image is written
                    // to the cut cache file instead of being returned in the Intent, and the
                    // result arrives under code 2002.
                    cropintent.setDataAndType(imageUri, "image/*");
                    cropintent.putExtra("crop", "true");
                    cropintent.putExtra("aspectX", 1);
                    cropintent.putExtra("aspectY", 1);
                    cropintent.putExtra("outputX", 180);
                    cropintent.putExtra("outputY", 180);
                    cropintent.putExtra("scale", true);
                    cropintent.putExtra("return-data", false);
                    cropintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ThumbnailUtil.buildThumbPath(this, "login_photo_cut_cache.png"))));
                    cropintent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
                    cropintent.putExtra("noFaceDetection", true);
                    startActivityForResult(cropintent, 2002);
                }
                break;
            case 2002:
                // Only a successful crop builds and uploads the cut cache path.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // photoPath now names the cropped file, which uploadAvatar reads.
                photoPath = ThumbnailUtil.buildThumbPath(this, "login_photo_cut_cache.png");
                if (!TextUtils.isEmpty(photoPath)) {
                    photoChanged = true;
                    uploadAvatar();
                }
                break;
            case 2010:
                // The returned nickname is shown only if it is valid. submitProfile then sends it
                // if it differs from originalName.
                if (data != null){
                    String s = data.getStringExtra("result");
                    if (isValidNickname(s)){
                        nicknameText.setText(s);
                        submitProfile();
                    }
                }
                break;
        }
    }

    //上传头像
    private void uploadAvatar() {
        // Sends photoPath as a multipart form with a token part and an image part named after the
        // file, typed application/octet-stream. A success posts the PicUploadItem as code 2003; a
        // failure posts the NetError as code 2004. photoPath must be set before this is called.
        File imageFile = new File(photoPath);
        RequestBody imageBody = RequestBody.create(MediaType.parse("application/octet-stream"), imageFile);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        MultipartBody requestBody = builder
                .setType(MultipartBody.FORM)
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"token\""), RequestBody.create(null, LoginHelper.getValue(this, "user_token")))
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"image\";" + "filename=\""
                        + imageFile.getName() + "\""), imageBody).build();
        Request request = new Request.Builder().url(HttpUrl.parse("https://api.club.example/user/avatar/update"))
                .post(requestBody).build();
        HttpClient.enqueue(request, new NetCallback<PicUploadItem>() {
            @Override
            public void onTaskSucc(PicUploadItem item) {
                PicUploadItem picData = item;
                Message msg = Message.obtain();
                msg.obj = picData;
                msg.what = 2003;
                handler.sendMessage(msg);
            }

            @Override
            public BaseNet<PicUploadItem> onLoadFinish(String json) throws Exception {
                Gson gson = new Gson();
                // Same Gson pattern as the profile request, typed to PicUploadItem.
                return gson.fromJson(json, new TypeToken<BaseNet<PicUploadItem>>() {
                }.getType());
            }

            @Override
            public void onTaskError(NetError error) {
                Message message = Message.obtain();
                message.obj = error;
                message.what = 2004;
                handler.sendMessage(message);
            }
        });

    }

    @Override
    public void handlerCallback(Message msg) {
        // Runs for each posted result code, and hideError is called first in every case.
        hideError();
        switch (msg.what) {
            case 2003: {
                PicUploadItem photo = ((PicUploadItem) msg.obj);
                // The returned avatar URL is saved under user_avatar and displayed. submitProfile
                // then sends any pending nickname or gender change, or returns without a request
                // if there is none.
                avatarUrl = photo.getAvatar();
                LoginHelper.saveValue(this, "user_avatar", avatarUrl);
                ToastUtils.show(this, getString(R.string.login_finish_update_head_succ));
                ImageLoaderManager.getInstance().displayImage(avatarUrl, 0, headerImage);
                submitProfile();
            }
            break;
            case 2004: {
                NetError error = (NetError) msg.obj;
                NetErrorHandler.handleError(this, error);
                // A failed upload is passed to NetErrorHandler and also gets a specific toast.
                // photoChanged stays set, so the finish button would upload again.
                ToastUtils.show(this, getString(R.string.login_finish_update_head_fail));
            }
            break;
            case 2005: {
                // The baselines take the values just sent, so a repeat call with no further edits
                // sends nothing. updatedName and updatedGender are null for any field the request
                // left out.
                originalName = nicknameText.getText().toString();
                originalGender = gender;
                ToastUtils.show(this, getString(R.string.login_finish_data_succ));
                LoginHelper.saveUserInfo(this, updatedName, updatedGender);
            }
            break;
            case 2006: {
                // A profile failure is passed only to NetErrorHandler; unlike an avatar failure,
                // no extra toast is shown here.
                NetError error = (NetError) msg.obj;
                NetErrorHandler.handleError(this, error);
            }
            break;
        }
    }

}
