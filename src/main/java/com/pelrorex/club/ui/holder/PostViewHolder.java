/*
 * Displays one graphic post in a list row: author avatar, name, time, text, an optional picture,
 * like and comment counts, and a preview of up to two comments. initView binds the views and
 * routes clicks on the like icon, share icon and comment count to onClick, while refreshView
 * rebuilds every view from the GraphicPost in data. The like icon's selected state is the flag the
 * two share: refreshView derives it from the post, and onClick sets it before sending the like
 * request and clears it only when that request fails.
 */
package com.pelrorex.club.ui.holder;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.net.HttpHelper;
import com.pelrorex.club.common.net.NetCallback;
import com.pelrorex.club.common.utils.TimeUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.GraphicPost;
import com.pelrorex.club.ui.bean.LikedUser;
import com.pelrorex.club.ui.cache.TopicDetailStore;
import com.pelrorex.club.ui.error.ShareHelper;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.topic.bean.PostCommentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class PostViewHolder extends BaseHolder {

    @BindView(R.id.layout_container)
    LinearLayout layout_container;

    @BindView(R.id.iv_icon)
    ImageView ivIcon;

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.tv_content)
    TextView tvContent;

    @BindView(R.id.iv_post_image)
    ImageView ivPostImage;

    @BindView(R.id.iv_like)
    ImageView ivLike;

    @BindView(R.id.tv_like_num)
    TextView tvLikeNum;

    @BindView(R.id.tv_like_anim)
    TextView tvLikeAnim;

    @BindView(R.id.tv_comment_num)
    TextView tvCommentNum;

    @BindView(R.id.iv_share)
    ImageView ivShare;

    @BindView(R.id.comment_layout)
    LinearLayout commentLayout;

    @BindView(R.id.tv_comment_first)
    TextView tvCommentFirst;

    @BindView(R.id.tv_comment_Second)
    TextView tvCommentSecond;

    @BindView(R.id.tv_comment_more)
    TextView tvCommentMore;

    public PostViewHolder(View view) {
        super(view);
    }

    @Override
    public final void initView(View convertView) {
        ButterKnife.bind(this, convertView);
        // The holder itself is the listener; onClick tells the three sources apart by view id.
        ivLike.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        tvCommentNum.setOnClickListener(this);
    }

    @Override
    protected final void refreshView() {
        GraphicPost item = (GraphicPost) data;
        ImageLoaderManager.getInstance().loadAvatar(item.getIcon(), R.drawable.avata_default, ivIcon);
        tvName.setText(item.getNickname());
        tvContent.setText(item.getContent());
        tvTime.setText(TimeUtils.formatTime(item.getCreated_at()));
        // Only an image equal to the empty string hides the picture; any other value, null
        // included, is handed to the image loader and the view is shown.
        if ("".equals(item.getImage())) {
            ivPostImage.setVisibility(View.GONE);
        } else {
            ImageLoaderManager.getInstance().loadImage(item.getImage(), R.drawable.common_rect_bg, ivPostImage);
            ivPostImage.setVisibility(View.VISIBLE);
        }
        // Zero likes show an empty label rather than 0; the comment count below follows the same
        // rule.
        tvLikeNum.setText(item.getLikes()>0?String.valueOf(item.getLikes()):"");
        // Logged-in users are matched by user_id against the post's liked list, stopping at the
        // first match; guests rely on the record ShareHelper keeps per post id, which onClick
        // updates after a successful guest like.
        boolean isLogged = LoginHelper.isLoggedIn(itemView.getContext());
        boolean isLiked = false;
        if (isLogged) {
            String userId = LoginHelper.getValue(itemView.getContext(), "user_id");
            List<LikedUser> likedUsers = item.getLikedUsers();
            if (likedUsers!=null) {
                Iterator<LikedUser> iterator = likedUsers.iterator();
                while (iterator.hasNext()) {
                    LikedUser likedUser = iterator.next();
                    if (likedUser.getUser_id().equals(userId)) {
                        isLiked = true;
                        break;
                    }
                }
            }
        } else {
            isLiked = ShareHelper.isLiked(itemView.getContext(), item.getId());
        }
        ivLike.setSelected(isLiked);

        int commentNum = item.getComment_count();
        tvCommentNum.setText(commentNum>0?String.valueOf(commentNum):"");
        // A zero count hides the whole preview; any positive count requires at least one entry in
        // comment_item, and a count of two or more requires two.
        if (commentNum == 0) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            SpannableString spannableString = null;
            List<PostCommentItem> commentItems = item.getComment_item();
            // Each preview line is "owner: content" with the owner part in the sender style and
            // the rest in the content style; for owner Ann and content Hi the text is "Ann: Hi",
            // styled 0 to 5 and 5 to 7.
            String content = commentItems.get(0).getOwner_name() + ": ";
            spannableString = new SpannableString( content + commentItems.get(0).getContent());
            spannableString.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.PostSenderStyle),
                    0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.PostContentStyle),
                    content.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvCommentFirst.setText(spannableString, TextView.BufferType.SPANNABLE);

            if (commentNum>= 2) {
                String content1 = commentItems.get(1).getOwner_name() + ": ";
                spannableString = new SpannableString(content1 + commentItems.get(1).getContent());
                spannableString.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.PostSenderStyle),
                        0, content1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.PostContentStyle),
                        content1.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvCommentSecond.setText(spannableString, TextView.BufferType.SPANNABLE);
                tvCommentSecond.setVisibility(View.VISIBLE);
            } else {
                tvCommentSecond.setVisibility(View.GONE);
            }

            // The more label appears only beyond two comments and carries the total, so a post
            // with five comments shows two previews and a label formatted with 5.
            if (commentNum> 2) {
                tvCommentMore.setText(itemView.getContext().getString(R.string.check_comment_more, String.valueOf(commentNum)));
                tvCommentMore.setVisibility(View.VISIBLE);
            } else {
                tvCommentMore.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(final View v) {
        // The base class sees every click before the checks below.
        super.onClick(v);
        if (v.getId() == R.id.iv_like) {
            // A selected icon means the post already counts as liked, so a further tap only shows
            // a toast and sends nothing.
            if (ivLike.isSelected()){
                ToastUtils.show(itemView.getContext(), R.string.has_liked_tips);
                return;
            }

            // Selecting before the request goes out makes further taps hit the early return while
            // the request is in flight.
            ivLike.setSelected(true);
            final GraphicPost item = (GraphicPost) data;
            Map<String, String> map = new HashMap<>();
            map.put("id", String.valueOf(item.getId()));
            // Guests also send a user_id here, whatever getValue returns when nobody is logged
            // in.
            map.put("user_id", LoginHelper.getValue(itemView.getContext(), "user_id"));
            Request request = new Request.Builder()
                    .url(HttpUrl.parse("https://api.example/lboard/post/like"))
                    .post(HttpHelper.buildFormBody(map)).build();
            // Both callbacks post their work to tvLikeNum so view changes run on the UI thread;
            // they update the item captured at click time.
            HttpHelper.enqueue(request, new NetCallback<Object>() {
                @Override
                public void onTaskSucc(Object result) {
                    tvLikeNum.post(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.anim_like_bottom_up);
                            tvLikeAnim.setVisibility(View.VISIBLE);
                            tvLikeAnim.startAnimation(animation);
                            // The rising label is hidden again 1000 ms after it starts.
                            tvLikeNum.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    tvLikeAnim.setVisibility(View.GONE);
                                }
                            }, 1000);
                            // A logged-in user is put at the front of the liked list, creating the
                            // list when it is null, and a guest like is recorded through
                            // ShareHelper, so the next refreshView keeps the icon selected.
                            boolean isLogged = LoginHelper.isLoggedIn(itemView.getContext());
                            if (isLogged) {
                                LikedUser likedUser = new LikedUser();
                                likedUser.setNickname(LoginHelper.getValue(itemView.getContext(), "user_name"));
                                likedUser.setUser_id(LoginHelper.getValue(itemView.getContext(), "user_id"));
                                List<LikedUser> likedUsers = item.getLikedUsers();
                                if (likedUsers == null) {
                                    likedUsers = new ArrayList<>();
                                }
                                likedUsers.add(0, likedUser);
                                item.setLikedUsers(likedUsers);
                            } else {
                                ShareHelper.markLiked(item.getId());
                            }

                            item.setLikes(item.getLikes() + 1);
                            // The store gets the post id together with the user id, or "unknown"
                            // for a guest.
                            TopicDetailStore.getInstance(itemView.getContext()).addTopicDetail(item.getId(),
                                    LoginHelper.isLoggedIn(itemView.getContext()) ?
                                            LoginHelper.getValue(itemView.getContext(), "user_id") : "unknown");
                            tvLikeNum.setText(String.valueOf(item.getLikes()));
                            ivLike.setSelected(true);
                            // Reports a statistics event named likesuss for the successful like.
                            BaofengStatistics.onUmengEvent(itemView.getContext(), "likesuss");
                        }
                    });
                }

                @Override
                public void onTaskError(NetError netError) {
                    final String message = netError.getErrorMessage();
                    tvLikeNum.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty server message falls back to the generic like error text.
                            if (TextUtils.isEmpty(message)) {
                                ToastUtils.show(itemView.getContext(), R.string.like_post_error);
                            } else {
                                ToastUtils.show(itemView.getContext(), message);
                            }
                            // Deselecting lets the user try the like again.
                            ivLike.setSelected(false);
                        }
                    });
                }
            });
        }else if (v.getId() == R.id.iv_share) {
            // Share and comment-count clicks are handed on through notifyClick with the clicked
            // view.
            notifyClick(v);
        } else if (v.getId() == R.id.tv_comment_num) {
            notifyClick(v);
        }
    }
}
