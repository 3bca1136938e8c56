/*
 * Renders one comment row: avatar, name, time, and the text, prefixed with a reply marker when the
 * comment answers someone. Taps on the text, the row or the reply button post an EventMessage
 * naming the comment's owner, and a long press copies the text. Only the comment's owner sees a
 * delete button. It asks for confirmation, sends a delete request and reports the outcome through
 * an EventDelete, or sends the user to log in again when the server answers 10003.
 */
package com.pelrorex.club.ui.topic.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.common.utils.TimeUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.dialog.DeleteCommentPop;
import com.pelrorex.club.ui.login.LoginActivity;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.topic.bean.PostCommentItem;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class PostCommentView extends BaseAdapterItemView<PostCommentItem> implements View.OnClickListener{

    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.layout_container)
    LinearLayout layoutContainer;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_reply)
    TextView tvReply;
    @BindView(R.id.tv_del)
    TextView tvDel;
    @BindView(R.id.tv_content)
    TextView tvContent;
    /**
     * Confirmation popup, created anew on each delete tap.
     */
    private DeleteCommentPop mDeleteCommentPop;
    /**
     * Stored user id read once in the constructor; owner checks in bind use this value even if the
     * login changes later.
     */
    String userId;
    public PostCommentView(Context context) {
        super(context);
        userId = LoginHelper.getValue(getContext(), "user_id");
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_post_comment;
    }

    @Override
    public void onViewInflated() {
        ButterKnife.bind(this);
    }

    @Override
    public void bind(PostCommentItem item, int position) {
        super.bind(item, position);

    }

    /**
     * Sets listeners on every bind so a recycled row acts on its current item; the row container
     * is forced to screen width.
     */
    @Override
    public void bind(final PostCommentItem item) {
        layoutContainer.getLayoutParams().width = mScreenWidth;
        ImageLoaderManager.getInstance().loadAvatar(item.getOwner_avatar(), R.drawable.avata_default, ivAvatar);
        tvName.setText(item.getOwner_name());
        String content = item.getContent();

        int index = 0;
        // With a reply id, the formatted reply string goes before the content and the span length
        // is the reply name's length plus four: for a three-character name, the first seven
        // characters get the span. Without one, index stays 0 and the span is empty.
        if (item.getReply_id() != null && !item.getReply_id().isEmpty()) {
            content = getContext().getString(R.string.replay_to, item.getReply_name()) + content;
            index = (3 + item.getReply_name().length()) + 1;
        }

        // The span does nothing on click and only removes the link underline, so the covered
        // prefix reads as plain text.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(clickableSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the text view pass touches to its spans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(spannableString);
        // The time is followed by a spaced middle dot as a separator.
        tvTime.setText(TimeUtils.formatTime(item.getCreated_at()) + " \u00b7 ");
        tvContent.setOnClickListener(this);
        // Copies the trimmed content without the reply prefix and returns true, so the long press
        // is not also handled as a click.
        tvContent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) tvContent.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(item.getContent().trim());
                CharSequence text = clipboard.getText();

                ToastUtils.show(view.getContext(), R.string.tips_long_click_copy);
                return true;
            }
        });
        tvReply.setOnClickListener(this);
        layoutContainer.setOnClickListener(this);
        // Re-enabled on each bind because deleteComment disables it and only a new bind turns it
        // back on.
        tvDel.setEnabled(true);

        // A null stored id never matches, so logged-out users always get reply and no delete.
        if (userId != null && userId.equals(item.getOwner_id())) {
            tvDel.setVisibility(View.VISIBLE);
            tvDel.setEnabled(true);
            tvDel.setOnClickListener(this);
            tvReply.setVisibility(View.GONE);
        } else {
            tvDel.setVisibility(View.GONE);
            tvReply.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Text and row taps post EventMessage with showKeyboard false, while the reply button posts it
     * with true. Delete only opens the popup, and the request is sent from its confirm callback.
     */
    @Override
    public void onClick(View v) {
        if ((R.id.tv_content == v.getId()) || (R.id.layout_container == v.getId())) {
            EventBus.getDefault().post(new EventMessage(item.getOwner_id(), item.getOwner_name(), false));
        } else if (R.id.tv_reply == v.getId()) {
            EventBus.getDefault().post(new EventMessage(item.getOwner_id(), item.getOwner_name(), true));
        } else if (R.id.tv_del == v.getId()) {
            mDeleteCommentPop = new DeleteCommentPop(getContext(), new DeleteCommentPop.OnDeleteCommentListener() {
                @Override
                public void onDeleteCommentItem() {
                    // The row position from getPosition travels unchanged into the EventDelete
                    // posted afterwards.
                    deleteComment(String.valueOf(item.getId()), item.getOwner_id(), getPosition());
                }
            });
            mDeleteCommentPop.show();
        }
    }

    /**
     * Names the user to reply to and whether the keyboard should open; onClick fills it from the
     * comment's owner.
     */
    public class EventMessage{
        public String reply_id;
        public String reply_name;
        public boolean showKeyboard;
        public EventMessage(String reply_id, String reply_name, boolean showKeyboard){
            this.reply_id = reply_id;
            this.reply_name = reply_name;
            this.showKeyboard = showKeyboard;
        }
    }

    /**
     * Result of a delete request: success flag, the comment id and the row position it came from.
     */
    public class EventDelete{
        public boolean succ;
        public String commentId;
        public int pos;
        public EventDelete(boolean succ, String commentId, int pos){
            this.succ = succ;
            this.commentId = commentId;
            this.pos = pos;
        }
    }

    /**
     * Sends the comment id, owner id and stored token as a form POST. Success posts EventDelete
     * with true. Error code 10003 runs the re-login flow on the UI thread through post. Any other
     * error posts EventDelete with false.
     */
    private void deleteComment(final String commentId, String owner_id, final int pos) {
        // Disabling first keeps repeated taps from sending a second request for the same comment.
        tvDel.setEnabled(false);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("id", commentId);
        paramMap.put("user_id", owner_id);
        paramMap.put("token", LoginHelper.getValue(getContext(), "user_token"));

        String requestUrl = "https://api.forum.example/lboard/comment/delete";
        Request request = new Request.Builder()
                .url(HttpUrl.parse(requestUrl))
                .post(HttpClient.toFormBody(paramMap))
                .build();
        HttpClient.enqueue(request, new NetCallback<Object>() {
            @Override
            public void onTaskSucc(Object result) {
                super.onTaskSucc(result);
                EventBus.getDefault().post(new EventDelete(true, commentId, pos));
            }

            @Override
            public void onTaskError(int httpStatusCode) {
                super.onTaskError(httpStatusCode);
                // 10003：登录凭证已失效，需要重新登录
                if (httpStatusCode == 10003) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showReLogin();
                        }
                    });
                }else {
                    EventBus.getDefault().post(new EventDelete(false, commentId, pos));
                }
            }
        });

    }

    /**
     * Shows a toast, logs out and opens the login screen; a logout exception is printed and does
     * not stop the login screen from opening.
     */
    private void showReLogin() {
        ToastUtils.show(getContext(), R.string.token_timeout_relogin_please);
        try {
            LoginHelper.logout(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoginActivity.start(getContext());
    }
}
