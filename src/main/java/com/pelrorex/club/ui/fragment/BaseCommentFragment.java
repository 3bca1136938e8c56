/*
 * Base fragment for a comment bar tied to one referenced item. It shows a comment count, an input
 * field that opens an emoji and picture panel, and collect and share icons whose click handlers
 * subclasses fill in. A send runs onEmojiTextMsgSend, then an optional picture upload, then
 * sendComment and postComment; replySucc or replyFailed ends the send by clearing the sending
 * flag. Draft text and picture path are kept in DraftStore under refId and come back when the view
 * is built or the panel opens. Album, camera and crop results arrive through onActivityResult, and
 * EventBus events drive keyboard state and count refreshes, with registration in onViewCreated and
 * unregistration in onDestroy.
 */
package com.pelrorex.club.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.common.utils.ImageFileUtil;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.CommentPostBean;
import com.pelrorex.club.ui.dialog.TipsDialogForTopic;
import com.pelrorex.club.ui.presenter.CommentPresenter;
import com.pelrorex.club.ui.emoticon.EmoticonPanel;
import com.pelrorex.club.ui.emoticon.EmojiPicKeyboard;
import com.pelrorex.club.ui.helper.CameraPermissionChecker;
import com.pelrorex.club.ui.helper.DraftStore;
import com.pelrorex.club.ui.keyboard.KeyboardWatcher;
import com.pelrorex.club.ui.keyboard.OnKeyboardVisibilityListener;
import com.pelrorex.club.ui.listener.OnEventBusInterface;
import com.pelrorex.club.ui.listener.RefreshGraphicPostEvent;
import com.pelrorex.club.ui.login.LoginActivity;
import com.pelrorex.club.ui.login.utils.ImageCompressUtil;
import com.pelrorex.club.ui.login.utils.LoginHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the presenter's count and post callbacks and the emoji keyboard callbacks; the
 * setOnClickListener(this) calls compile only because BaseFragment is a View.OnClickListener.
 */
public class BaseCommentFragment extends BaseFragment implements CommentPresenter.CommentCountView, CommentPresenter.CommentPostView, EmojiPicKeyboard.EmojiKeyboardListener {
    /**
     * Request codes for startActivityForResult; onActivityResult matches them, so each must stay
     * distinct from the others and from RESULT_CODE_INTENT_COMMENT.
     */
    public static final int REQUEST_CODE_ALBUM = 2000;
    public static final int REQUEST_CODE_CAMERA = 2001;
    public static final int REQUEST_CODE_MODIFY_PHOTO = 2002;

    /**
     * When this value comes back as the request code, onActivityResult reloads the count and calls
     * onRefreshData.
     */
    public static final int RESULT_CODE_INTENT_COMMENT = 1002;
    public static final int RESULT_CODE_INTENT_SUBSCRIBE = 1003;

    /**
     * Composite key of the form "<id>_<type>_<title>" that loadCommentCount splits into the three
     * fields below; it is also the DraftStore key, so a draft saved for another item is not
     * restored.
     */
    protected String refId;
    /**
     * Stays 0 until loadCommentCount parses refId, and sendComment posts whatever value it holds.
     */
    protected long refIdNumber = 0;
    protected String refType = "";
    protected String refTitle = "";
    /**
     * Sent as ref_orig_url; nothing here assigns it, so subclasses set it.
     */
    protected String refOrigUrl;
    protected boolean collected = false;


    protected TextView commentCountView;
    protected EditText inputEditText;
    protected ImageView chatShareIcon;
    protected ImageView collectIcon;
    protected TipsDialogForTopic tipsDialog;
    protected View inputLayout;

    /**
     * Used together with picturePath: an upload happens only when this is true and the path is
     * non-empty.
     */
    protected boolean hasPicture;
    /**
     * Blocks a double submit. It is set before the upload or post starts and cleared in replySucc,
     * in replyFailed, and when sendComment stops on a null refId.
     */
    protected boolean sending = false;
    /**
     * Set by the panel's dismiss callback; while true, hideEmojiPanel returns false.
     */
    protected boolean emojiDismissed;

    protected String draftText = "";
    protected String picturePath;
    protected String commentContent;
    /**
     * Created on the first send and then kept for later sends.
     */
    protected String requestId;

    protected CommentPresenter commentPresenter;
    protected EmoticonPanel emoticonPanel;


    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }


    @Override
    public void onViewCreated( View view , Bundle savedInstanceState ) {
        // Guarded by isRegistered because EventBus throws if the same subscriber registers twice,
        // which would happen when the view is recreated.
        super.onViewCreated( view , savedInstanceState );
        if ( !EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().register( this );
        }

        // Built before initViews so the presenter exists before any view can trigger a send.
        commentPresenter = new CommentPresenter(getActivity());

        setErrorRootView( view );
        // initViews runs before initData and initEvent because both of those work on the views it
        // finds.
        initViews( view );

        initData();

        initEvent();
    }


    /**
     * Finds the bar's views, restores a draft that belongs to refId, and starts watching the
     * keyboard. refId must already be set when this runs, or no draft is restored.
     */
    protected void initViews( View view ) {
        inputLayout = view.findViewById( R.id.chat_input_layout);


        chatShareIcon = (ImageView) view.findViewById(R.id.chat_share);

        collectIcon = (ImageView) view.findViewById(R.id.iv_collection);


        collectIcon.setOnClickListener( this );
        chatShareIcon.setOnClickListener( this );

        commentCountView = (TextView) view.findViewById(R.id.tv_comment_count);
        inputEditText = (EditText) view.findViewById(R.id.input_send_edittext);


        // Restore the saved draft only if it belongs to the current ref id
        if ( TextUtils.equals( refId , DraftStore.getInstance( getActivity() ).getDraftRefId() ) ) {
            draftText = DraftStore.getInstance( getActivity() ).getDraftText();
        }
        // The hint and the draft are shown as one string with two colour spans. For example, a
        // 4-character hint and the draft "hello" give spans [0,4) and [4,9).
        if ( !TextUtils.isEmpty( draftText ) ) {
            // Seeds commentContent so that sending without editing still posts the restored draft.
            commentContent = draftText;
            String cursorHint = getContext().getString( R.string.draft_hint );
            SpannableString spanned = new SpannableString( cursorHint + draftText );
            spanned.setSpan( new ForegroundColorSpan( getContext().getResources().getColor( R.color.dc2814 ) ) , 0 , cursorHint.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            spanned.setSpan( new ForegroundColorSpan( getContext().getResources().getColor( R.color._999999 ) ) , cursorHint.length() , ( cursorHint.length() + draftText.length() ) , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            inputEditText.setText( spanned );
        }

        inputEditText.setOnClickListener( this );


        // When the keyboard closes, the panel is closed only if it shows neither the emoji grid
        // nor the picture view, so switching from the keyboard to the grid keeps the panel open.
        KeyboardWatcher.watchKeyboard( getActivity() , new OnKeyboardVisibilityListener() {
            @Override
            public final void onVisibilityChanged( boolean isKeyboardOpen ) {
                if ( !isKeyboardOpen ) {
                    if ( emoticonPanel == null || !( emoticonPanel.isEmojiPanelShowing() || emoticonPanel.isPicPanelShowing() ) ) {
                        hideEmojiPanel();
                    }
                }
            }
        } );

    }


    /**
     * Hook for subclasses; it runs after the views exist.
     */
    protected void initData() {
    }


    /**
     * Adds the comment-count click listener. Setting the same listener again on the share icon and
     * the input field replaces the earlier one.
     */
    public void initEvent() {

        chatShareIcon.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        inputEditText.setOnClickListener(this);
    }



    /**
     * Stores the flag and mirrors it in the icon's selected state.
     */
    public void updateCollectState(boolean isCollected){
        collected = isCollected;
        collectIcon.setSelected(collected);
    }


    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
    }


    @Override
    public void onClick( View view ) {
        if ( view.getId() == R.id.input_send_edittext ) {
            showEmojiPanel();
        } else if ( view.getId() == R.id.tv_comment_count ) {
            onCommentCountClick();
        }
else if (view.getId() == R.id.iv_collection) {
            onCollectClick();
        } else if (view.getId() == R.id.chat_share) {
            onShareClick();
        }
    }


    /**
     * No-op hooks for subclasses.
     */
    protected void onCollectClick(){

    }

    protected void onShareClick(){


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister( this );
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    /**
     * Hook called after a successful post, after a refresh event and on the comment request code;
     * it does nothing here.
     */
    protected void onRefreshData() {
    }


    protected void onCommentCountClick() {

    }


    @Override
    public void onSuccess( List<CommentPostBean> list , int pages , boolean isLike ) {

    }


    @Override
    public void onLoadMoreAllTopics( List<CommentPostBean> list , boolean hasMore ) {

    }


    /**
     * Requests the count for refId. It returns early when the fragment is detached, because the
     * presenter and the parameters need getActivity().
     */
    protected void loadCommentCount() {
        if ( !isAdded() ) {
            return;
        }
        CommentPresenter commentPresenter = new CommentPresenter( getActivity() );
        // Only an id containing "_" is parsed; otherwise no request is made.
        if ( !TextUtils.isEmpty( refId ) && refId.contains( "_" ) ) {
            try {
                // The ref id has the form "<id>_<type>_<title>"
                if ( !TextUtils.isEmpty( refId ) ) {
                    // For example, "123_video_Title" gives 123, "video" and "Title". A non-numeric
                    // first part or fewer than three parts throws; the catch prints the error and
                    // no request is sent.
                    String[] index = refId.split( "_" );
                    refIdNumber = Long.valueOf( index[ 0 ] );
                    refType = index[ 1 ];
                    refTitle = index[ 2 ];
                }
                Map<String , String> param = new HashMap<String , String>();
                // The number is sent as a decimal string.
                param.put( "ref_id" , "" + refIdNumber );
                param.put( "ref_type" , refType );

                commentPresenter.requestCommentCount( param , this );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }




    @Override
    public void onSuccess( int commentCount ) {
        if ( commentCount > 0 ) {
            commentCountView.setText( String.valueOf( commentCount ) );
        } else {
            commentCountView.setText( "" );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFailure( int error ) {

    }


    @Override
    public void onEmojiTextMsgSend( String msg ) {
        if ( isAdded() ) {
            commentContent = msg;
            // Replaces the coloured draft display with the plain message text.
            inputEditText.setText( commentContent );

            // The panel closes before the checks, so it is gone even when the send stops early.
            hideEmojiPanel();

            if ( !NetworkUtils.isNetworkAvailable( getActivity() ) ) {
                ToastUtils.show( getActivity() , R.string.no_net );
                return;
            }
            if (!LoginHelper.isLoggedIn(getActivity())){

                LoginActivity.start(getActivity());
                return;
            }
            if ( sending ) {
                ToastUtils.show( getActivity() , getActivity().getString( R.string.send_comment_repeat_tip ) );
                return;
            }
            // Set before the async upload or post; the presenter callbacks clear it.
            sending = true;
            if ( TextUtils.isEmpty( requestId ) ) {
                requestId = UUID.randomUUID().toString();
            }
            // With a picture attached, upload it first; the comment is sent once the upload succeeds
            if ( hasPicture && !TextUtils.isEmpty( picturePath ) ) {
                // The upload carries only the user token; uploadPicSucc later passes the server's
                // picture path to sendComment.
                Map<String , String> param = new HashMap<String , String>();
                param.put( "token" , LoginHelper.getValue( getActivity(), "user_token" ) );
                commentPresenter.uploadPicture( param , picturePath , this );
            } else {
                // With no picture, pid is sent as an empty string.
                sendComment( "" );
            }
        }

    }


    /**
     * picpath is the value returned by the upload, or "" when there is no picture.
     */
    protected void sendComment( String picpath ) {
        if ( !isAdded() ) {
            return;
        }
        // Clears the flag before returning so a later send is not blocked.
        if ( refId == null ) {
            sending = false;
            return;
        }

        Map<String , String> param = new HashMap<String , String>();
        param.put( "user_id" , LoginHelper.getValue( getActivity() , "user_id" ) );
        param.put( "pid" , TextUtils.isEmpty( picpath ) ? "" : picpath );
        // A null or empty comment becomes "" instead of a missing value.
        param.put( "content" , TextUtils.isEmpty( commentContent ) ? "" : commentContent );
        param.put( "ref_id" , refIdNumber + "" );
        param.put( "ref_type" , refType );
        param.put( "ref_title" , refTitle );
        param.put( "ref_orig_url" , refOrigUrl );
        param.put( "token" , LoginHelper.getValue( getActivity() , "user_token" ) );

        // The presenter reports back through replySucc or replyFailed.
        commentPresenter.postComment( getActivity() , param , this );
    }


    @Override
    public void onPicSelectAlbum() {
        if ( emoticonPanel != null ) {
            emoticonPanel.prepareForPicSelect();
        }

        Intent intent = new Intent( Intent.ACTION_PICK , null );
        intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI , "image/*" );
        startActivityForResult( intent , REQUEST_CODE_ALBUM );
    }

    @Override
    public void onPicSelectCamera() {
        // A device without a camera gets a toast and nothing starts.
        if ( CameraPermissionChecker.hasCamera( getActivity() ) ) {
            PackageManager pm = getActivity().getPackageManager();
            // The permission is checked through PackageManager against the package name given
            // here; if it is not granted, a toast is shown and no intent starts.
            boolean permission = ( PackageManager.PERMISSION_GRANTED == pm.checkPermission( "android.permission.CAMERA" , "com.pelrorex.baofeng" ) );
            if ( !permission ) {
                ToastUtils.show( getActivity() , "\u65e0\u6743\u9650\u4f7f\u7528\u76f8\u673a\uff0c\u8bf7\u6388\u6743" );
                return;
            }
            if ( emoticonPanel != null ) {
                emoticonPanel.prepareForPicSelect();
            }
            Intent intent = new Intent( "android.media.action.IMAGE_CAPTURE" );
            // The camera writes the full photo to the camera photo path, which the
            // REQUEST_CODE_CAMERA branch reads back to crop.
            intent.putExtra( MediaStore.EXTRA_OUTPUT , Uri.fromFile( new File( ImageFileUtil.getCameraPhotoPath( getActivity() ) ) ) );
            intent.putExtra( "orientation" , 0 );
            startActivityForResult( intent , REQUEST_CODE_CAMERA );
        } else {
            Toast.makeText( getActivity() ,
                    getActivity().getResources().getString( R.string.user_no_camera ) , Toast.LENGTH_SHORT )
                    .show();
        }

    }


    @Override
    public void onPicDel() {
        picturePath = "";
        hasPicture = false;
        if ( emoticonPanel != null ) {
            emoticonPanel.setPicture( picturePath , refId );
        }
    }

    @Override
    public void updateTextInFragment(String text) {
        draftText = text;
        DraftStore.getInstance( getActivity() ).saveDraftText(draftText);
        DraftStore.getInstance( getActivity() ).putString( "comment_temp_send_msg_refid" , refId );

        if ( TextUtils.isEmpty( draftText ) ) {
            inputEditText.setText( "" );
            inputEditText.setHint( R.string.chat_edittext_hint );
        } else {
            String cursorHint = getContext().getString( R.string.draft_hint );
            SpannableString spanned = new SpannableString( cursorHint + text );
            spanned.setSpan( new ForegroundColorSpan( getContext().getResources().getColor( R.color.dc2814 ) ) , 0 , cursorHint.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            // Same two-span layout as in initViews: the hint range is followed by the draft range.
            spanned.setSpan( new ForegroundColorSpan( getContext().getResources().getColor( R.color._999999 ) ) , cursorHint.length() , ( cursorHint.length() + draftText.length() ) , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            inputEditText.setText( spanned );
        }

    }

    @Override
    public void onEmojiSelectDTCount() {

    }



    /**
     * Creates a new panel on each call. It then reloads the draft text and, only when the stored
     * picture's ref id equals refId and its path is non-empty, the draft picture.
     */
    protected final void showEmojiPanel() {
        emoticonPanel = new EmoticonPanel( getActivity() , new EmoticonPanel.EmoticonPanelListener() {
            @Override
            public final void onDismissed() {
                emojiDismissed = true;
            }
        } );
        emoticonPanel.show( "emoji" , "" , "" , this );

        if ( TextUtils.equals( refId , DraftStore.getInstance( getActivity() ).getDraftRefId() ) ) {
            draftText = DraftStore.getInstance( getActivity() ).getDraftText();
        }

        emoticonPanel.setDraftText( draftText );
        // Restore a saved picture only if it belongs to the current ref id
        if ( TextUtils.equals( refId , DraftStore.getInstance( getActivity() ).getString( "comment_temp_send_img_refid" , "" ) ) && !TextUtils.isEmpty( DraftStore.getInstance( getActivity() ).getDraftImagePath() ) ) {
            // Restoring the picture sets hasPicture too, so the next send uploads it.
            picturePath = DraftStore.getInstance( getActivity() ).getDraftImagePath();
            hasPicture = true;
            emoticonPanel.setPicture( DraftStore.getInstance( getActivity() ).getDraftImagePath() , refId );
        }


    }


    /**
     * Returns true only when a panel existed and emojiDismissed is false. For example, with an
     * open panel and no dismiss callback yet, it returns true; after the callback, it returns
     * false.
     */
    protected final boolean hideEmojiPanel() {
        boolean keyboardHidden = false;
        if ( emoticonPanel != null ) {
            emoticonPanel.dismiss();
            emoticonPanel = null;
            keyboardHidden = true;
        }
        return !emojiDismissed ? keyboardHidden : false;
    }


    @Override
    public void replySucc() {
        picturePath = "";
        hasPicture = false;
        sending = false;
        inputEditText.setText( "" );
        inputEditText.setHint( R.string.chat_edittext_hint );
        DraftStore.getInstance( getActivity() ).saveDraftImagePath( "" );
        DraftStore.getInstance( getActivity() ).saveDraftText( "" );
        loadCommentCount();
        onRefreshData();
        ToastUtils.show( getActivity() , getString( R.string.comment_new_succ ) );

    }


    @Override
    public void replyFailed( boolean isBan , String failCause ) {
        sending = false;
        if ( isBan ) {
            TipsDialogForTopic.Builder builder = new TipsDialogForTopic.Builder();
            if ( TextUtils.isEmpty( failCause ) ) {
                builder.setTitle( getResources().getString( R.string.user_is_banned_in_topic ) );
            } else {
                builder.setTitle( getResources().getString( R.string.user_is_banned_anywhere ) );
                builder.setContent( failCause );
            }
            builder.setConfirmText( getResources().getString( R.string.OK ) );
            builder.hideCancelButton();
            builder.hideCloseButton();
            builder.setIcon( R.drawable.icon_create_topic_failed );
            // The builder is applied only when the dialog is created; an existing dialog keeps its
            // earlier text.
            if ( tipsDialog == null ) {
                tipsDialog = new TipsDialogForTopic( getActivity() , R.style.CommonDialogStyle , builder );
            }
            // Confirm dismisses the dialog and nulls the field, so the next ban builds a new
            // dialog from a new builder.
            tipsDialog.setOnConfirmListener( new TipsDialogForTopic.OnConfirmListener() {
                @Override
                public final void onConfirm() {
                    if ( tipsDialog != null ) {
                        tipsDialog.dismiss();
                        tipsDialog = null;
                    }
                }
            } );
            // The dialog can only be closed with the confirm button.
            tipsDialog.setCancelable( false );
            tipsDialog.setCanceledOnTouchOutside( false );
            tipsDialog.show();
        } else {
            ToastUtils.show( getActivity() , getString( R.string.comment_new_fail ) );
        }

    }


    @Override
    public void uploadPicSucc( String picPath ) {
        sendComment( picPath );

    }


    @Override
    public void uploadPicFailed() {
        replyFailed( false , "uploadPicFailed" );
    }


    /**
     * Shown 300 ms later so the window returning from another activity can settle. The run checks
     * getActivity() because the fragment may detach during the delay. The forced toggle runs only
     * when the window's soft input mode is not already set to visible.
     */
    private void showSoftInput() {
        if ( emoticonPanel == null || !emoticonPanel.isEmojiPanelShowing() ) {
            inputEditText.postDelayed( new Runnable() {
                @Override
                public void run() {
                    if ( getActivity() == null ) {
                        return;
                    }
                    InputMethodManager inputManager = (InputMethodManager)getActivity()
                            .getSystemService( Context.INPUT_METHOD_SERVICE );
                    if ( getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE ) {
                        inputManager.toggleSoftInput( 0 , InputMethodManager.SHOW_FORCED );
                    }
                }
            } , 300 );
        }
    }


    /**
     * Starts a square crop: 1:1 aspect, 600×600 PNG written to the picture cache path, with no
     * data in the result. The REQUEST_CODE_MODIFY_PHOTO branch therefore decodes the file, and the
     * request code comes from the parameter, not from the constant.
     */
    public void cutPhoto( Activity activity , Uri uri , int REQUEST_CODE_MODIFY_PHOTO ) {

        Intent intent = new Intent( "com.android.camera.action.CROP" );
        intent.setDataAndType( uri , "image/*" );
        intent.putExtra( "crop" , "true" );
        intent.putExtra( "aspectX" , 1 );
        intent.putExtra( "aspectY" , 1 );

        intent.putExtra( "outputX" , 600 );
        intent.putExtra( "outputY" , 600 );
        intent.putExtra( "scale" , true );
        intent.putExtra( "return-data" , false );
        intent.putExtra( "output" , Uri.fromFile( new File( ImageFileUtil.getPicCachePath( activity ) ) ) );
        intent.putExtra( "outputFormat" , Bitmap.CompressFormat.PNG.toString() );
        intent.putExtra( "noFaceDetection" , true );
        startActivityForResult( intent , REQUEST_CODE_MODIFY_PHOTO );
    }


    @Subscribe
    public void onEventMainThread( OnEventBusInterface.OnSoftKeyboardEvent event ) {
        if ( !event.open ) {
            onSoftKeyboardClosed();
        } else {
            onSoftKeyboardOpen();
        }
    }


    public void onSoftKeyboardClosed() {

        if ( emoticonPanel != null ) {
            emoticonPanel.onSoftKeyboardClosed();
        }
    }


    public void onSoftKeyboardOpen() {
        if ( emoticonPanel != null ) {
            emoticonPanel.onSoftKeyboardOpen();
        }
    }


    @Override
    public void onActivityResult( int requestCode , int resultCode , Intent data ) {
        switch ( requestCode ) {
            case RESULT_CODE_INTENT_COMMENT:
                loadCommentCount();
                onRefreshData();
                break;
        }

        switch ( requestCode ) {
            case REQUEST_CODE_ALBUM:
                // Without data (for example, when the picker is cancelled), only the keyboard is
                // reopened below.
                if ( data != null && data.getData() != null ) {
                    try {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getActivity().getContentResolver().query( selectedImage , filePathColumn , null , null ,
                                null );
                        // A null cursor means the URI's own path is used as the file path.
                        if ( cursor == null ) {
                            Bitmap bitmap = BitmapFactory.decodeFile( selectedImage.getPath() );
                            picturePath = selectedImage.getPath();
                            // Compress pictures whose decoded size is too large into the cache file
                            if ( bitmap.getByteCount() > 35000000 ) {
                                ImageCompressUtil.compressImage( getActivity() , selectedImage.getPath() ,
                                        "comment_pic_cache.png" );
                                picturePath = ImageFileUtil.getPicCachePath( getActivity() );
                            }

                            Bitmap bm2 = BitmapFactory.decodeFile( picturePath );
                            // The second compression again starts from the picked file, and its
                            // output replaces the same cache file.
                            if ( bm2.getByteCount() > 11000000 ) {
                                ImageCompressUtil.compressImage( getActivity() , selectedImage.getPath() ,
                                        "comment_pic_cache.png" );
                                picturePath = ImageFileUtil.getPicCachePath( getActivity() );
                            }
                            Logger.debug( "xq" , "bm2 size is " + bm2.getByteCount() );

                            hasPicture = true;

                            if ( emoticonPanel != null ) {
                                emoticonPanel.setPicture( picturePath , refId );
                            }
                        } else {
                            // The MediaStore DATA column gives the file path of the picked image.
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex( filePathColumn[ 0 ] );
                            picturePath = cursor.getString( columnIndex );
                            cursor.close();

                            Bitmap bitmap = BitmapFactory.decodeFile( picturePath );
                            // A bitmap that cannot be decoded leaves hasPicture unchanged, so
                            // nothing is attached.
                            if ( bitmap != null ) {
                                if ( bitmap.getByteCount() > 35000000 ) {
                                    ImageCompressUtil.compressImage( getActivity() , picturePath , "comment_pic_cache.png" );
                                    picturePath = ImageFileUtil.getPicCachePath( getActivity() );
                                }

                                Bitmap bm2 = BitmapFactory.decodeFile( picturePath );
                                if ( bm2.getByteCount() > 11000000 ) {
                                    ImageCompressUtil.compressImage( getActivity() , picturePath , "comment_pic_cache.png" );
                                    picturePath = ImageFileUtil.getPicCachePath( getActivity() );
                                }

                                hasPicture = true;

                                Logger.debug( "xq" , "bm2 size is " + bm2.getByteCount() );
                                if ( emoticonPanel != null ) {
                                    emoticonPanel.setPicture( picturePath , refId );
                                }

                            }
                        }
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    } finally {
                        // The keyboard comes back whether decoding succeeded or threw.
                        showSoftInput();
                    }
                    break;
                }
                showSoftInput();
                break;

            case REQUEST_CODE_CAMERA:
                // A confirmed photo goes on to cropping; a cancelled one only reopens the
                // keyboard.
                if ( resultCode == Activity.RESULT_OK ) {
                    cutPhoto( getActivity() , Uri.fromFile( new File( ImageFileUtil.getCameraPhotoPath( getActivity() ) ) ) ,
                            REQUEST_CODE_MODIFY_PHOTO );
                } else {
                    showSoftInput();
                }
                break;

            case REQUEST_CODE_MODIFY_PHOTO:
                // The crop result is read from the cache file; a decodable file marks the picture
                // as attached and updates the panel preview.
                Bitmap bm = BitmapFactory.decodeFile( ImageFileUtil.getPicCachePath( getActivity() ) );
                if ( bm != null ) {
                    hasPicture = true;
                    picturePath = ImageFileUtil.getPicCachePath( getActivity() );

                    if ( emoticonPanel != null ) {
                        emoticonPanel.setPicture( picturePath , refId );
                    }
                }
                showSoftInput();
                break;

        }
        super.onActivityResult( requestCode , resultCode , data );
    }


    @Subscribe
    public void onEvent( RefreshGraphicPostEvent refreshGraphicPostEvent ) {
        loadCommentCount();
        onRefreshData();

    }


}
